/*
 * Shows a confirmation screen for logging in through a scanned code, with the current user's
 * nickname and avatar read from SPUtils and the scan's login URL read from the intent extras. When
 * the login button is tapped and no access token is stored, the user is sent to LoginActivity and
 * this screen closes. Otherwise requestQrResult adds a loginType parameter to the scanned URL and
 * sends a GET request with the global headers. A reply with a non-empty msg is shown as a toast
 * before the screen closes. A reply that cannot be parsed, or a failed request, shows the net_none
 * text and closes the screen.
 */
package com.solreren.funcontrol.activity.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登陆
 */
public class JGScanLogin extends BaseActivity implements View.OnClickListener {
    private ImageView iv_BackArrow;
    private JGTextBoldView tv_Title;

    /**
     * Filled from the SCAN_PARAM_LOGIN extra; it stays "" when the intent has no extras, and
     * Bundle.getString sets it to null when extras exist but the key is absent.
     */
    private String login = "";
    private String jump = "";
    /**
     * Read once in initView; onClick checks it to choose between the login screen and the scan
     * request, so a token saved after this screen opens is not seen.
     */
    private String token = "";
    /**
     * Holds the server's "msg" text; the delayed runnable reads this field, so a reply without
     * "msg" leaves it "" and neither a toast nor finish happens.
     */
    private String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanlogin);
        // Dark status bar icons over a light background, with 0.2 as the fallback darkening where
        // dark icons are unsupported.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
        initView();
    }

    private void initView() {

        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        tv_Title = findViewById(R.id.tv_Title);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        findViewById(R.id.back_layout_icon).setOnClickListener(this);
        // Pushes the toolbar down by dp_15 plus the status bar height so it clears the immersive
        // status bar; the cast throws if the toolbar's parent is not a LinearLayout, and the catch
        // then keeps the default margins.
        try {
            ViewGroup tab = findViewById(R.id.tb_Toolbar_icon);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            tab.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_Title.setText(getResources().getString(R.string.login_sure));

        token = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");
        String account = (String) SPUtils.get(JGStringConfig.MSG_ACCOUNT, "");
        String name = (String) SPUtils.get(JGStringConfig.MSG_NIKENAME, "");

        ImageView head_view = findViewById(R.id.me_iv_head);
        JGTextBoldView nameView = findViewById(R.id.login_name);
        // The stored account, not the token, picks the header: with an account the nickname and
        // avatar are shown, otherwise the click_login text and the unlogin image.
        if (!TextUtils.isEmpty(account)) {
            nameView.setText(name);
            setHeadImage(head_view);
        } else {
            nameView.setText(R.string.click_login);
            ImageUtil.loadSrc(head_view, R.mipmap.unlogin);
        }


        // Both extras come from the scanning screen; jump is stored next to login.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            login = extras.getString("SCAN_PARAM_LOGIN");
            jump = extras.getString("SCAN_PARAM_JUMP");
        }

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.phone_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_layout_icon:
                finish();
                break;
            case R.id.login:
                // Without a token the scan cannot be confirmed, so the login screen opens and this
                // one finishes; the user has to scan again after logging in.
                if (TextUtils.isEmpty(token)) {
                    IntentUtils.getInstence().intent(LoginActivity.class);
                    finish();
                    return;
                }
                requestQrResult(login);
                break;
            case R.id.phone_tv:
                finish();
                break;
        }
    }

    /**
     * Prefers MSG_AVATAR and falls back to MSG_WXHEADURL; Glide shows unlogin while loading and on
     * error, and caches both source and resized images on disk.
     */
    private void setHeadImage(ImageView view) {
        String imageUrl = (String) SPUtils.get(JGStringConfig.MSG_AVATAR, "");
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = (String) SPUtils.get(JGStringConfig.MSG_WXHEADURL, "");
        }
        Glide.with(this).load(imageUrl)
                .placeholder(R.mipmap.unlogin)
                .error(R.mipmap.unlogin)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    /**
     * 登录参数请求
     */
    private void requestQrResult(String uri) {
        // Cancels requests filed under the requestQrResult tag before a new one is sent.
        JGHttpRequest.getInstance().cancelTag("requestQrResult");
        Uri mUri = Uri.parse(uri);
        Uri.Builder mBuilder = mUri.buildUpon();
        mBuilder.appendQueryParameter("loginType", "jmgoapp");
        String url = mBuilder.toString();
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // getInt throws JSONException when "code" is missing or not numeric, which
                    // sends that reply to the catch branch below.
                    jsonObject.getInt("code");
                    if (jsonObject.has("msg")) {
                        JGScanLogin.this.msg = jsonObject.getString("msg");
                    }
                    // UI work is posted to the main looper, so the toast and finish run on the UI
                    // thread whichever thread delivers the callback.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(JGScanLogin.this.msg)) {
                                ToastUtils.showShort(JGScanLogin.this.msg);
                                finish();
                            }
                        }
                    }, 500);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is treated like a network failure: net_none
                    // toast, then close.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_none));
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
                // The 10 ms post only moves the failure toast and finish onto the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_none));
                        finish();
                    }
                }, 10);
            }
        }, JGNetGlobal.getHttpHeaders());
    }
}
