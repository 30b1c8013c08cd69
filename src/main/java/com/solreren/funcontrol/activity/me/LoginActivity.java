/*
 * Runs the phone-number login screen. It clears any stored login, tells other screens the user is
 * logged out, and builds the agreement text with two tappable links. Login only goes ahead once
 * the agreement box is ticked, either by sending an SMS code and moving to PhoneCodeActivity or by
 * confirming a dialog that opens WXEntryActivity. Bus events received while the screen is open
 * close it or redirect to BindLoginActivity. The bus registration made in onCreate is released in
 * onDestroy.
 */
package com.solreren.funcontrol.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.ui.PrivacyShowActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.wxapi.WXEntryActivity;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录操作类
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    //初始化widget
    //标题操作参数
    private TextView tv_Title;
    private ImageView iv_BackArrow;
    private LinearLayout back_layout;
    //输入手机号
    private EditText et_phone;
    private LinearLayout clear_layout;
    private CheckBox mAgreementCheckBox;
    /**
     * Not read anywhere in this class.
     */
    private boolean debugWx = true;

    /**
     * Page titles for the two agreement links. They are filled in onCreate before initView builds
     * the spans, and the spans read them only when tapped.
     */
    private String JGKONGUSERAGREE = "";
    private String JGKONGHIDE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_login);
        //发送通知，退出登录状态
        JGManager.getInstance().clearLoginData("LoginActivity onCreate");
        // This post runs before this instance registers, so the screen never receives its own
        // logout event. Registered subscribers such as PersonHomeActivity do receive it and tell
        // their web page the user logged out.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
        JGKONGUSERAGREE = getBaseContext().getString(R.string.user_agree);
        JGKONGHIDE = getBaseContext().getString(R.string.user_hide);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2F).init();
        //标题
        //返回按键
        tv_Title = (TextView) findViewById(R.id.tv_Title);
        iv_BackArrow = (ImageView) findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        //返回按键监听器
        back_layout = (LinearLayout) findViewById(R.id.back_layout_center);
        back_layout.setOnClickListener(this);
        //透明 Actionbar 的处理
        try {
            ViewGroup tb_Toolbar_center = findViewById(R.id.tb_Toolbar_center);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tb_Toolbar_center.getLayoutParams();
            layoutParams.setMargins(0,
                    getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            tb_Toolbar_center.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //输入框
        et_phone = (EditText) findViewById(R.id.et_phone);
        clear_layout = (LinearLayout) findViewById(R.id.clear_layout);
        clear_layout.setOnClickListener(this);
        //发送验证码
        TextView send_code = (TextView) findViewById(R.id.send_code);
        send_code.setOnClickListener(this);
        //微信登录
        LinearLayout wchat = (LinearLayout) findViewById(R.id.wchat);
        wchat.setOnClickListener(this);
        TextView pass = (TextView) findViewById(R.id.pass_tv);
        pass.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.agreement);
        // The highlight colour is set to transparent so tapping a link leaves no coloured
        // background behind.
        if (textView instanceof TextView) {
            textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
        String tips = getString(R.string.sign_in_for_your_agreement);
        String and = getString(R.string.with);
        final String text1 = getString(R.string.user_agreement);
        final String text2 = getString(R.string.privacy_policy);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(tips).append(text1).append(and).append(text2);
        // The spans use fixed character offsets into the combined text (tips + text1 + and +
        // text2). The first covers characters 7 to 12, and the second runs from 14 to the end of
        // the text.
        spannableString.setSpan(new TextClick(), 7, 13,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextClick2(), 14, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would pass no taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        mAgreementCheckBox = (CheckBox) findViewById(R.id.agreement_select);
        //输入改变
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                clear_layout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout_center) {
            //收起键盘
            JGManager.getInstance().shutKeyBoard(LoginActivity.this);
            finish();
        } else if (v.getId() == R.id.clear_layout) {
            et_phone.setText("");
            // setText("") fires onTextChanged, which also updates the button, so it is hidden
            // after clearing, not before.
            clear_layout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.pass_tv) {
            //收起键盘
            JGManager.getInstance().shutKeyBoard(LoginActivity.this);
            Bundle bundle = new Bundle();
            // Opens AcountActivity with agreementIsSelect fixed to false, whatever the checkbox
            // shows, and closes this screen.
            bundle.putBoolean("agreementIsSelect", false);
            IntentUtils.getInstence().intent(AcountActivity.class, bundle);
            finish();
        } else if (v.getId() == R.id.send_code) {
            //发送验证码
            if (agreementIsSelect()) {
                //队列模式时不响应事件
                if (JGInforTips.getInstance().isFlyMode()) {
                    return;
                }
                //用户选择自定义事件
                JGEventManager.getInstance().setSendUserEvent1024(getString(R.string.code_tv));
                //检验手机号是否符合规范
                if (Utils.isMobileNO(et_phone.getText().toString())) {
                    //联网请求发送验证码
                    this.getSendCode(et_phone.getText().toString());
                    Intent intent = new Intent(this, PhoneCodeActivity.class);
                    intent.putExtra("phone", et_phone.getText().toString());
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showShort(getString(R.string.no_match_phone));
                }
            }
        } else if (v.getId() == R.id.wchat) {
            if (agreementIsSelect()) {
                setBund();
            }
        }
    }

    /**
     * Shows a centred, full-width confirmation dialog that can also be closed by touching outside
     * it. Only the confirm button starts wxLogin, and the dialog closes after that call returns.
     */
    private void setBund() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bind_item_container, null));
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
                dialog.dismiss();
            }
        });
    }


    //第三方管理器部分接口
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        if (JGStringConfig.MSG_ISLOGIN.equals(event.getEventName())) {
            //收起键盘
            JGManager.getInstance().shutKeyBoard(LoginActivity.this);
            finish();
        } else if (JGStringConfig.LOGINTOBIND.equals(event.getEventName())) {
            //二合一登录
            IntentUtils.getInstence().intent(BindLoginActivity.class);
            //收起键盘
            JGManager.getInstance().shutKeyBoard(LoginActivity.this);
            finish();
        }
    }

    /**
     * Requests an SMS code by appending the raw number to HOST_APP_GETSMS, after cancelling
     * anything pending under the tag "getSendCode". Utils.getAppVersionCode is called, but its
     * result is not used.
     */
    private void getSendCode(String mobileNO) {
        JGHttpRequest.getInstance().cancelTag("getSendCode");
        Utils.getAppVersionCode(this);
        String url = JGNetAddress.HOST_APP_GETSMS + mobileNO;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String tag, String result) {
                try {
                    // 正常返回结果
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.getInt("code");
                    // Only code 0 gives feedback. Any other code, a failure callback, or a
                    // JSONException (which is printed) ends silently.
                    if (statusCode == 0) {
                        // The toast goes through runOnUiThread, so it runs on the main thread
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //提示已发送验证码
                                ToastUtils.showShort(getString(R.string.send_code_tips));
                            }
                        });
                        //收起键盘
                        JGManager.getInstance().shutKeyBoard(LoginActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String tag, JGHttpRequest.FailMessage failMessage) {
            }
        });
    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        //用户选择自定义事件
        JGEventManager.getInstance().setSendUserEvent1024(getString(R.string.wx_chat));
        //先验证微信是否安装
        if (!JGInforTips.getInstance().isWeixinAvilible(getBaseContext())) {
            ToastUtils.showShort(getBaseContext().getString(R.string.install_wx));
        } else {
            //收起键盘
            JGManager.getInstance().shutKeyBoard(LoginActivity.this);
            Intent intent = new Intent(this, WXEntryActivity.class);
            intent.putExtra("type", "Login");//判断是 登录，
            startActivity(intent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //收起键盘
        JGManager.getInstance().shutKeyBoard(LoginActivity.this);
        // The check keeps unregister from failing when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns the checkbox state. When the box is unticked it also shows the agreement toast, so
     * callers only need to stop.
     */
    private boolean agreementIsSelect() {
        if (mAgreementCheckBox.isChecked()) {
            return true;
        } else {
            ToastUtils.showShort(getString(R.string.agreement_tips));
            return false;
        }

    }

    /**
     * Link for the first span. A tap opens PrivacyShowActivity with the user-agreement title.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (widget instanceof TextView) {
                ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
            }
            //收起键盘
            JGManager.getInstance().shutKeyBoard(LoginActivity.this);
            Intent intent = new Intent(LoginActivity.this, PrivacyShowActivity.class);
            intent.putExtra("title", JGKONGUSERAGREE);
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
     * Same as TextClick, but for the second span. It passes the user_hide title.
     */
    private class TextClick2 extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (widget instanceof TextView) {
                ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
            }
            //收起键盘
            JGManager.getInstance().shutKeyBoard(LoginActivity.this);
            Intent intent = new Intent(LoginActivity.this, PrivacyShowActivity.class);
            intent.putExtra("title", JGKONGHIDE);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            ds.setUnderlineText(false);
        }
    }
}
