package com.solreren.funcontrol.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.uicommon.utils.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

// A tapped push notification opens the activity with its payload (JSON) in the extra
// PUSH_MSG_JSON: a device message ({messageId, content}) goes to Flutter, a page ({url}) opens in
// the web screen. Each payload is handled once.
public class PushMessageHandle {

    private final Activity activity;

    public PushMessageHandle(Activity activity) {
        this.activity = activity;
    }

    public void handle() {
        Intent intent = activity.getIntent();
        String json = intent == null ? null : intent.getStringExtra(JGStringConfig.PUSH_MSG_JSON);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        intent.removeExtra(JGStringConfig.PUSH_MSG_JSON);
        try {
            JSONObject message = new JSONObject(json);
            if (message.has("messageId")) {
                EventBus.getDefault().post(new JGKongData(JGStringConfig.PUSH_MSG_IOT, json));
            } else if (!TextUtils.isEmpty(message.optString("url"))) {
                Bundle bundle = new Bundle();
                bundle.putString("h5_type", message.getString("url"));
                IntentUtils.getInstence().intent(WebJumpActivity.class, bundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
