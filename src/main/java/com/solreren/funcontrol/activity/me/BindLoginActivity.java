/*
 * Asks for a phone number to bind and requests an SMS code for it; leaving the screen instead
 * discards the stored login. A number accepted by Utils.isMobileNO triggers getSendCode, which
 * sends a GET to HOST_APP_SENDBINDSMS with the number appended. Code 0 opens BindPhoneCodeActivity
 * with the number as the phone extra; an error carrying msg shows it and a tips dialog whose
 * button disables further sends. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy, receiving JGKongData on the main thread.
 */
package com.solreren.funcontrol.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

//绑定手机号码
public class BindLoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_phone;
    private LinearLayout clear_layout;
    private TextView send_code;
    private LinearLayout back_layout;
    private String thirdOpenId = "";


    private ImageView iv_BackArrow;
    private TextView tv_Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_bindlogin);
        // The isRegistered guard avoids a second register call, which EventBus rejects by throwing
        // for a subscriber already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)  //参数是0-1的
                .init();
        ViewGroup tabToolbar = findViewById(R.id.tb_Toolbar_new);
        tv_Title = tabToolbar.findViewById(R.id.tv_Title);
        tv_Title.setTextColor(getResources().getColor(R.color.black));
        tv_Title.setText(R.string.bind_phonenumber);
        iv_BackArrow = tabToolbar.findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = tabToolbar.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        iv_BackArrow.setOnClickListener(this);

        et_phone = findViewById(R.id.et_phone);
        clear_layout = findViewById(R.id.clear_layout);
        clear_layout.setOnClickListener(this);
        send_code = findViewById(R.id.send_code);
        send_code.setOnClickListener(this);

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

    /**
     * Priority 100 delivers before lower-priority subscribers. Only MSG_WXCODE_GET events with a
     * String payload are read, together with the WXAUTHCODE value, which defaults to an empty
     * string.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {

        if (JGStringConfig.MSG_WXCODE_GET.equals(event.getEventName())) {
            Object object = event.getData();
            if (object != null && object instanceof String) {// 微信登录
                String code = (String) object;
                String authCode = (String) SPUtils.get(JGStringConfig.WXAUTHCODE, "");

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow and its layout share one path: the login data is cleared, MSG_ISLOGIN is
        // posted so listeners see the changed state, and HomeDeviceActivity replaces this screen.
        if (R.id.iv_BackArrow == v.getId() || R.id.back_layout == v.getId()) {
            JGManager.getInstance().shutKeyBoard(this);
            JGManager.getInstance();
            JGManager.clearLoginData("BindLoginActivity [onClick]");
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ISLOGIN));
            IntentUtils.getInstence().intent(HomeDeviceActivity.class);
            finish();
        } else if (R.id.clear_layout == v.getId()) {
            et_phone.setText("");
            clear_layout.setVisibility(View.GONE);
        } else if (R.id.send_code == v.getId()) {
            // The number must pass Utils.isMobileNO before any request is made; a mismatch only
            // shows no_match_phone.
            if (Utils.isMobileNO(et_phone.getText().toString())) {
                getSendCode(et_phone.getText().toString());
            } else {
                ToastUtils.showShort(getString(R.string.no_match_phone));
            }
        }
    }

    private void showtips() {
        // Returns when the activity is destroyed, because the reply can arrive after the screen is
        // gone and a dialog cannot attach to a destroyed activity's window.
        if (ImageUtil.isDestroy(this)) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);

        View currentview = View.inflate(this, R.layout.dialog_phone_fail_container, null);
        dialog.setContentView(currentview);//将布局设置给Dialog

        Window dialogWindow = dialog.getWindow();

        dialogWindow.setGravity(Gravity.CENTER);//设置弹出位置

        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹出宽度

        dialog.show();//显示对话框
        dialog.setCanceledOnTouchOutside(true);//点击弹出框以外的地方关闭弹出框

        currentview.findViewById(R.id.knows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Disabling send_code after the tip stops this screen from requesting another
                // code; nothing in this activity enables it again.
                send_code.setEnabled(false);
            }
        });
    }

    private void getSendCode(final String phone) {

        // Cancels any outstanding request under the getSendCode tag before a new one is sent.
        JGHttpRequest.getInstance().cancelTag("getSendCode");
        Utils.getAppVersionCode(this);
        // For example, phone 13812345678 gives HOST_APP_SENDBINDSMS followed by 13812345678.
        String url = JGNetAddress.HOST_APP_SENDBINDSMS + phone;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String tag, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);

                    if (jsonObject.getInt("code") == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(getString(R.string.send_code_tips));
                            }
                        });
                        // On code 0 the keyboard is closed and BindPhoneCodeActivity opens with
                        // the number; this activity is not finished, so it stays on the back
                        // stack.
                        JGManager.getInstance().shutKeyBoard(BindLoginActivity.this);
                        Intent intent = new Intent(BindLoginActivity.this, BindPhoneCodeActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else if (jsonObject.has("msg")) {
                        // A nonzero code with msg shows it and then the tips dialog; a nonzero
                        // code without msg shows nothing.
                        final String msg = jsonObject.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(msg);
                                showtips();
                            }
                        });

                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged, and the button stays enabled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String tag, JGHttpRequest.FailMessage message) {
                // A network failure only shows please_look_net_status; send_code stays enabled, so
                // the user can try again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(getString(R.string.please_look_net_status));
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JGManager.getInstance().shutKeyBoard(this);
        // Unregisters only when registered, matching the guard in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
