package com.solreren.funcontrol.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.net.NetWorkMonitorManager;

// The cloud push service is remote: registering and binding the account alias are kept here as
// local state.
public class JGPushManager {

    private static final String TAG = "JGPushManager";
    private static final String CHANNEL_ID = "push";

    private boolean registered = false;
    private String alias = "";

    private static final JGPushManager INSTANCE = new JGPushManager();

    public static JGPushManager getInstance() {
        return INSTANCE;
    }

    // Registration needs the network; checkPush retries it after a network change.
    public void initCloudCfg() {
        Context context = JGNetGlobal.getApplicationContext();
        registered = NetWorkMonitorManager.getAPNType(context) != 0;
        Log.d(TAG, "initCloudCfg registered=" + registered);
    }

    public void initPushChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) JGNetGlobal.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void checkPush() {
        if (!registered) {
            initCloudCfg();
            if (registered) {
                bindAliMsg();
            }
        }
    }

    // The alias is the signed-in user's id; without a login nothing is bound.
    public void bindAliMsg() {
        if (TextUtils.isEmpty((String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, ""))) {
            alias = "";
            return;
        }
        alias = String.valueOf(SPUtils.get(JGStringConfig.MSG_USERID, 0));
        Log.d(TAG, "bindAliMsg alias=" + alias + ", registered=" + registered);
    }
}
