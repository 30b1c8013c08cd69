/*
 * Shows either the user agreement or the privacy policy in a BridgeWebView with JavaScript
 * enabled. The title extra is compared with the user_agree and user_hide resources, which picks
 * the heading and a type of "userAgreement" or "privacyAgreement". getArgeement requests
 * HOST_APP_AGREEMENT plus that type. On code 0 it saves data.agreement in url and loads it on the
 * UI thread. On code 2004 it flushes JGInforManager and posts a message to mHandler that calls
 * getArgeement again after 2000 ms, so it keeps retrying for as long as the server answers 2004.
 * Other codes, parse errors and failed requests leave the page empty.
 */
package com.solreren.funcontrol.activity.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.solreren.base.Utils;
import com.solreren.config.JGNetAddress;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGInforManager;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyShowActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_layout;
    private TextView title_tv;
    public BridgeWebView webview_provacy;
    private ImageView iv_BackArrow;

    private String url = "";
    /**
     * Stays null when the title matches neither string, and the request URL then ends in the text
     * "null".
     */
    private String type;
    /**
     * what value and delay in milliseconds for the 2004 retry message.
     */
    private static int CONNECT_ACCESSTOKEN_MSG = 1;
    private static int CONNECT_WAIT_MSG_TIME = 2000;

    private String JGKONGUSERAGREE = "";
    private String JGKONGHIDE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_show);
        JGKONGUSERAGREE = getBaseContext().getString(R.string.user_agree);
        JGKONGHIDE = getBaseContext().getString(R.string.user_hide);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
        title_tv = findViewById(R.id.tv_Title);
        Toolbar.LayoutParams lp = (Toolbar.LayoutParams) title_tv.getLayoutParams();
        // Adds LEFT to the title's gravity; the cast requires the title's parent to be a Toolbar.
        lp.gravity |= Gravity.LEFT;

        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);

        findViewById(R.id.back_layout_icon).setOnClickListener(this);
        try {
            ViewGroup tab = findViewById(R.id.tb_Toolbar_icon);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            tab.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = getIntent().getStringExtra("title");
        webview_provacy = findViewById(R.id.webview_provacy);

        if (JGKONGUSERAGREE.equals(title)) {
            title_tv.setText(getBaseContext().getString(R.string.user_new_agree));
            type = "userAgreement";
        } else if (JGKONGHIDE.equals(title)) {
            title_tv.setText(getBaseContext().getString(R.string.user_new_hide));
            type = "privacyAgreement";
        }
        // The request is asynchronous, so url is usually still "" at the check below; the page
        // normally loads from the success callback.
        getArgeement();

        webview_provacy.getSettings().setJavaScriptEnabled(true);

        if (!"".equals(url)) {
            webview_provacy.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout_icon:
                finish();
                break;
        }
    }

    private void getArgeement() {
        JGHttpRequest.getInstance().cancelTag("getArgeement");
        Utils.getAppVersionCode(this);

        String url1 = JGNetAddress.HOST_APP_AGREEMENT + type;
        JGHttpRequest.getInstance().requestGet(url1, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.getInt("code");
                    // 0 means the agreement link was returned; 2004 triggers a flush and a delayed
                    // retry; any other code is ignored.
                    if (code == 0) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            // getString throws JSONException when "agreement" is missing, and the
                            // catch below then leaves the page blank.
                            PrivacyShowActivity.this.url = json.getString("agreement");

                            // loadUrl is run through runOnUiThread so the WebView is touched only
                            // on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webview_provacy.loadUrl(PrivacyShowActivity.this.url);
                                }
                            });
                        }
                    } else if (code == 2004) {
                        JGInforManager.getInstance().flush();
                        // Removing any pending retry first keeps at most one retry message queued.
                        mHandler.removeMessages(CONNECT_ACCESSTOKEN_MSG);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_ACCESSTOKEN_MSG), CONNECT_WAIT_MSG_TIME);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

            }
        });
    }

    /**
     * Runs on the main looper and only reacts to CONNECT_ACCESSTOKEN_MSG, which reissues
     * getArgeement.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CONNECT_ACCESSTOKEN_MSG) {
                getArgeement();
            }
        }
    };

}
