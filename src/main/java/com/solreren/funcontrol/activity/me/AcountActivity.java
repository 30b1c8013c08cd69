/*
 * Logs a user in with account and password, or hands off to WeChat authorization, and also manages
 * the clear buttons and an agreement checkbox that must be ticked first. A login click passes the
 * agreement and flight-mode checks, then loginByPass posts the credentials as JSON. On code 0 it
 * stores the user id and tokens in SPUtils and, through the main-thread handler, calls getUserInfo
 * 500 ms later. getUserInfo reads that stored id back, saves the profile fields and finishes the
 * activity; a 2004 reply flushes JGInforManager and schedules another getUserInfo after 2000 ms.
 * onDestroy drops all pending handler messages so no fetch fires once the screen is gone.
 */
package com.solreren.funcontrol.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreren.base.ToastUtils;
import com.solreren.bean.JGPostHeaderData;
import com.solreren.bean.LoginUser;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.ui.PrivacyShowActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.push.JGPushManager;
import com.solreren.funcontrol.wxapi.WXEntryActivity;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGInforManager;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录页面
 */
public class AcountActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Account input; its text becomes LoginUser's account, and its watcher shows clear_layout
     * while it has text.
     */
    private EditText et_phone;
    /**
     * Password input, declared as TextView but bound to R.id.et_pass; its text becomes the
     * password, and its watcher toggles pass_layout.
     */
    private TextView et_pass;
    private LinearLayout clear_layout;
    private LinearLayout pass_layout;
    private LinearLayout back_layout;
    /**
     * Agreement checkbox; its starting state comes from the intent, and login is refused while it
     * is unchecked.
     */
    private CheckBox mAgreementCheckBox;
    /**
     * Link to the code-based LoginActivity; the same view is looked up again in initView to
     * receive the click listener.
     */
    private TextView phone_tv;

    private ImageView iv_BackArrow;
    private TextView tv_Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_login);
        // Pans the window instead of resizing it, so the focused field stays visible above the
        // soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false, 0.2f)  //参数是0-1的
                .init();
        tv_Title = findViewById(R.id.tv_Title);
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);

        back_layout = findViewById(R.id.back_layout_center);
        back_layout.setOnClickListener(this);
        // Moves the centered toolbar down by the status bar height plus 15dp so it sits below the
        // status bar; any failure, such as the layout params not being RelativeLayout's, is only
        // logged and the toolbar keeps its default position.
        try {
            ViewGroup titleLayout = findViewById(R.id.tb_Toolbar_center);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            // For example, a 72 px status bar and dp_15 resolving to 45 px give a top margin of
            // 117 px.
            int topMargin = JGManager.getInstance().getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.dp_15);
            titleParams.setMargins(0, topMargin, 0, 0);
            titleLayout.setLayoutParams(titleParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pass_layout = findViewById(R.id.pass_layout);
        pass_layout.setOnClickListener(this);

        et_pass = findViewById(R.id.et_pass);
        phone_tv = findViewById(R.id.phone_tv);
        et_phone = findViewById(R.id.et_phone);
        clear_layout = findViewById(R.id.clear_layout);
        clear_layout.setOnClickListener(this);
        TextView login_bt = findViewById(R.id.login);
        login_bt.setOnClickListener(this);
        LinearLayout wechat = findViewById(R.id.wchat);
        wechat.setOnClickListener(this);

        TextView Phone_login = findViewById(R.id.phone_tv);
        Phone_login.setOnClickListener(this);
        initAgreement();

        // The clear-password button is shown only while the field has text.
        et_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pass_layout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The clear-phone button is shown only while the field has text.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clear_layout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; agreementIsSelect is evaluated only for the login button, and
        // when it returns false no later branch matches, so the click ends after its toast.
        if (R.id.back_layout_center == v.getId()) {
            JGManager.getInstance().shutKeyBoard(this);
            this.finish();
        } else if (R.id.clear_layout == v.getId()) {
            et_phone.setText("");
            clear_layout.setVisibility(View.GONE);

        } else if (R.id.phone_tv == v.getId()) {
            // Opens LoginActivity and finishes this one, so pressing back there does not return to
            // this screen.
            IntentUtils.getInstence().intent(LoginActivity.class);
            JGManager.getInstance().shutKeyBoard(this);
            this.finish();
        } else if (R.id.login == v.getId() && agreementIsSelect()) {
            //飞行模式
            if (JGInforTips.getInstance().isFlyMode()) {
                return;
            }
            // Records a user event labelled with the password-login string before the request is
            // sent.
            JGEventManager.getInstance();
            JGEventManager.setSendUserEvent1024(getString(R.string.password_tv));
            loginByPass(et_phone.getText().toString(), et_pass.getText().toString());
        } else if (R.id.wchat == v.getId()) {
            setBund();
        } else if (R.id.pass_layout == v.getId()) {
            et_pass.setText("");
            pass_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示微信登录确认弹框
     */
    private void setBund() {
        // Shows a centered, full-width confirmation dialog; only the confirm button starts
        // wxLogin, while cancel or a touch outside just dismisses it.
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);

        View currentview = View.inflate(this, R.layout.dialog_bind_item_container, null);
        dialog.setContentView(currentview);//将布局设置给Dialog

        Window dialogWindow = dialog.getWindow();

        dialogWindow.setGravity(Gravity.CENTER);//设置弹出位置

        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹出宽度

        dialog.show();//显示对话框
        dialog.setCanceledOnTouchOutside(true);//点击弹出框以外的地方关闭弹出框

        currentview.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        currentview.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
                dialog.dismiss();
            }
        });

    }

    /**
     * 微信授权登录
     */
    private void wxLogin() {
        // Stops with the install_wx toast when isWeixinAvilible reports no client, so
        // WXEntryActivity is started only when it passes.
        if (!JGInforTips.getInstance().isWeixinAvilible(this.getBaseContext())) {
            ToastUtils.showShort(getResources().getString(R.string.install_wx));
            return;
        }
        JGManager.getInstance().shutKeyBoard(this);
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("type", "Login");
        startActivity(intent);
    }

    /**
     * 手机号密码登录post请求
     */
    private void loginByPass(String phone, String pass) {
        // Any exception while building or sending the request is caught and logged, and the user
        // sees nothing.
        try {
            JGPostHeaderData headData = new JGPostHeaderData();
            headData.setContent("application/json;charset=UTF-8");
            String url = JGNetAddress.HOST_APP_LOGINPWD;
            LoginUser loginUser = new LoginUser();
            loginUser.setAccount(phone);
            loginUser.setPassword(pass);
            // The body is LoginUser serialized by GsonUtils, labelled
            // application/json;charset=UTF-8 to match the content type set in headData.
            RequestBody requestBody = FormBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    GsonUtils.toJson(loginUser));

            // Posts to HOST_APP_LOGINPWD with headers from getPOSTHttpHeaders(headData); the
            // parsed JSON reply is acted on only in onSuccess.
            JGHttpRequest.getInstance().requestBodyPost(url, null, requestBody, new JGHttpRequest.RequestJsonCallback() {
                @Override
                public void onSuccess(String tag, JSONObject responseJson) {
                    try {
                        // Code 0 means success; userId, accessToken and refreshToken are each
                        // stored only when present and non-null, so a missing field leaves any
                        // earlier stored value in place. If data itself is null, nothing happens.
                        if (responseJson.getInt("code") == 0) {
                            if (!responseJson.isNull("data")) {
                                JSONObject jsonObject = responseJson.getJSONObject("data");
                                if (!jsonObject.isNull("userId")) {
                                    int userId = jsonObject.getInt("userId");
                                    // The id goes both to JGNetGlobal and to SPUtils; getUserInfo
                                    // later reads it back from SPUtils.
                                    JGNetGlobal.setUserId(userId);
                                    SPUtils.put(JGStringConfig.MSG_USERID, userId);
                                }
                                if (!jsonObject.isNull("accessToken")) {
                                    String accessToken = jsonObject.getString("accessToken");

                                    SPUtils.put(JGStringConfig.MSG_ACCESSTOKEN, accessToken);
                                }
                                if (!jsonObject.isNull("refreshToken")) {
                                    String refreshToken = jsonObject.getString("refreshToken");

                                    SPUtils.put(JGStringConfig.MSG_REFRESHTOKEN, refreshToken);
                                }
                                //请求个人信息数据
                                handler.sendMessageDelayed(handler.obtainMessage(1, false), 500);
                            }
                        } else if (responseJson.has("msg")) {
                            final String msg = responseJson.getString("msg");
                            // Posted through runOnUiThread so the toast and field resets run on
                            // the UI thread, whatever thread delivers the callback. A nonzero code
                            // without msg does nothing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(msg);
                                    et_phone.clearFocus();
                                    et_pass.clearFocus();
                                    // The buttons are hidden once the text is cleared.
                                    et_phone.setText("");
                                    clear_layout.setVisibility(View.GONE);
                                    et_pass.setText("");
                                    pass_layout.setVisibility(View.GONE);

                                }
                            });

                        }

                    } catch (JSONException e) {
                        // A malformed reply, such as one without code, is only logged, and the
                        // user stays on this screen.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String tag, JGHttpRequest.FailMessage message) {

                }
            }, JGNetGlobal.getPOSTHttpHeaders(headData));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取个人信息数据
     */
    private void getUserInfo() {
        try {
            // Reads the id saved by loginByPass, defaulting to 0 when none is stored; the cast
            // expects an Integer to have been stored.
            int s_user_id = (Integer) SPUtils.get(JGStringConfig.MSG_USERID, 0);
            // Cancels any outstanding request under the getUserInfo tag before a new one is
            // issued, so a retry does not overlap an earlier fetch.
            JGHttpRequest.getInstance().cancelTag("getUserInfo");
            // The id is appended to the path; for example, id 1234 gives HOST_APP_USERINFO
            // followed by 1234.
            String url = JGNetAddress.HOST_APP_USERINFO + s_user_id;
            JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
                @Override
                public void onSuccess(String tag, String responseString) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        int code = jsonObject.getInt("code");
                        // On code 0, each profile field present and non-null in data overwrites
                        // its SPUtils entry; absent fields keep their old values.
                        if (code == 0) {
                            if (!jsonObject.isNull("data")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                if (!jsonObject1.isNull("userId")) {
                                    int userId = jsonObject1.getInt("userId");
                                    SPUtils.put(JGStringConfig.MSG_USERID, userId);
                                }
                                if (!jsonObject1.isNull("mobile")) {
                                    String mobile = jsonObject1.getString("mobile");
                                    SPUtils.put(JGStringConfig.MSG_MOBILE, mobile);
                                }
                                if (!jsonObject1.isNull("nickname")) {
                                    String nickname = jsonObject1.getString("nickname");
                                    SPUtils.put(JGStringConfig.MSG_NIKENAME, nickname);
                                }
                                if (!jsonObject1.isNull("avatar")) {
                                    String avatar = jsonObject1.getString("avatar");

                                    SPUtils.put(JGStringConfig.MSG_AVATAR, avatar);
                                }
                                if (!jsonObject1.isNull("gender")) {
                                    int gender = jsonObject1.getInt("gender");
                                    SPUtils.put(JGStringConfig.MSG_GENDER, gender);
                                }
                                if (!jsonObject1.isNull("birthday")) {
                                    String birthday = jsonObject1.getString("birthday");
                                    SPUtils.put(JGStringConfig.MSG_BIRTHDAY, birthday);
                                }
                                if (!jsonObject1.isNull("address")) {
                                    String address = jsonObject1.getString("address");
                                    SPUtils.put(JGStringConfig.MSG_ADDRESS, address);
                                }
                                if (!jsonObject1.isNull("headIndex")) {
                                    int headIndex = jsonObject1.getInt("headIndex");
                                    SPUtils.put(JGStringConfig.MSG_HEADINDEX, headIndex);
                                }
                                if (!jsonObject1.isNull("account")) {
                                    String account = jsonObject1.getString("account");
                                    SPUtils.put(JGStringConfig.MSG_ACCOUNT, account);

                                    // Only a present account triggers the login side effects:
                                    // bindAliMsg, the MSG_ISLOGIN event and closing the keyboard.
                                    JGPushManager.getInstance().bindAliMsg();

                                    //发送登录事件
                                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ISLOGIN));
                                    JGManager.getInstance().shutKeyBoard(AcountActivity.this);
                                }
                                // Runs whenever data is non-null, even without account; this is
                                // where a successful reply closes the screen.
                                finish();
                            }
                        } else if (code == 2004) {
                            // Code 2004 flushes JGInforManager and schedules a retry. Removing
                            // pending retries first keeps at most one queued, so repeated 2004
                            // replies retry every 2000 ms until another code arrives or the
                            // activity is destroyed.
                            JGInforManager.getInstance();
                            JGInforManager.flush();

                            //延时重新请求个人信息
                            handler.removeMessages(CONNECT_ACCESSTOKEN_MSG);
                            handler.sendMessageDelayed(handler.obtainMessage(CONNECT_ACCESSTOKEN_MSG), CONNECT_WAIT_MSG_TIME);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String tag, JGHttpRequest.FailMessage message) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so getUserInfo always starts on the UI thread; what 1 is the
     * post-login fetch and CONNECT_ACCESSTOKEN_MSG is the 2004 retry, and both make the same call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getUserInfo();
            } else if (msg.what == CONNECT_ACCESSTOKEN_MSG) {
                getUserInfo();
            }
        }
    };
    /**
     * Retry message code; it differs from 1, so removeMessages on it leaves the first delayed
     * fetch queued.
     */
    private static int CONNECT_ACCESSTOKEN_MSG = 2;
    /**
     * Delay before each retry, in milliseconds.
     */
    private static int CONNECT_WAIT_MSG_TIME = 2000;

    @Override
    protected void onDestroy() {
        //防止键盘未关闭
        JGManager.getInstance().shutKeyBoard(this);
        // Clears every queued fetch, so neither the delayed login fetch nor a retry runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds the prefix, user agreement, connector and privacy policy strings into one spannable
     * with two clickable ranges, each opening PrivacyShowActivity with its own title.
     */
    private void initAgreement() {
        TextView textview = findViewById(R.id.agreement);
        if (textview instanceof TextView) {
            // A transparent highlight hides the background that LinkMovementMethod paints behind a
            // tapped span.
            textview.setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
        String splitAgrs = getString(R.string.sign_in_for_your_agreement);
        String conjunctionAndArgs = getString(R.string.with);
        String userAgs = getString(R.string.user_agreement);
        String privacyPolicy = getString(R.string.privacy_policy);
        SpannableStringBuilder agreementStrBuilder = new SpannableStringBuilder();
        // The span bounds are fixed offsets, not computed from the strings. The first span covers
        // indices 7 to 12 and the second runs from 14 to the end, so they line up with the titles
        // only when the prefix is 7 characters, the user agreement title 6 and the connector 1.
        agreementStrBuilder.append(splitAgrs).append(userAgs).append(conjunctionAndArgs).append(privacyPolicy);
        //用户协议 区间
        agreementStrBuilder.setSpan(new AgreementTextClick(getString(R.string.user_agree)), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私政策 区间
        agreementStrBuilder.setSpan(new AgreementTextClick(getString(R.string.user_hide)), 14, agreementStrBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for taps to reach the ClickableSpan onClick.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(agreementStrBuilder);
        // The checkbox starts from the agreementIsSelect extra, and is unchecked when the extra is
        // absent.
        mAgreementCheckBox = findViewById(R.id.agreement_select);
        //设置是否已勾选
        mAgreementCheckBox.setChecked(getIntent().getBooleanExtra("agreementIsSelect", false));
    }

    /**
     * Clickable span that stores the title passed to PrivacyShowActivity and draws its text in
     * blue_007AFF without an underline.
     */
    private class AgreementTextClick extends ClickableSpan {
        private String mTitleStr;

        public AgreementTextClick(String title) {
            mTitleStr = title;
        }

        @Override
        public void onClick(View view) {
            // Resets the tapped view's highlight, then closes the keyboard and opens the document
            // page with this span's title.
            if (view instanceof TextView) {
                ((TextView) view).setHighlightColor(getResources().getColor(android.R.color.transparent));
            }
            JGManager.getInstance().shutKeyBoard(AcountActivity.this);
            Intent intent = new Intent(AcountActivity.this, PrivacyShowActivity.class);
            intent.putExtra("title", mTitleStr);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns the checkbox state and, when it is unchecked, shows agreement_tips as a side effect,
     * so callers need no toast of their own.
     */
    private boolean agreementIsSelect() {
        if (mAgreementCheckBox.isChecked()) {
            return true;
        } else {
            ToastUtils.showShort(getString(R.string.agreement_tips));
            return false;
        }
    }
}
