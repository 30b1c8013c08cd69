/*
 * Signs a user in with a phone number and an SMS code, then loads and caches their profile. The
 * number arrives as the "phone" intent extra. A 60-second TimeCount keeps the resend link
 * disabled, and a tap after it ends restarts the timer and requests a new SMS. When VerifyCodeView
 * reports a full code, getCodeLogin posts it, stores the returned user ID and tokens in SPUtils,
 * and queues message 1 on the main-looper handler 500 ms later. That message runs getUserInfo,
 * which reads the stored ID back, saves the profile fields, posts the login event when an account
 * is present, and closes the screen.
 */
package com.solreren.funcontrol.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.bean.JGPostHeaderData;
import com.solreren.bean.LoginCode;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.push.JGPushManager;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.VerifyCodeView;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks; onClick dispatches on the ID of the clicked view.
 */
public class PhoneCodeActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout back_layout;
    private TextView tv_Title;
    private ImageView iv_BackArrow;
    /**
     * Taken from the "phone" extra, shown in phone_tv and sent with both the login and the resend
     * requests; it is null if the extra is absent.
     */
    private String phone;
    private TextView re_send;
    private static final String LOGINACTION = "login";
    private static final String REGISTERACTION = "register";

    private TextView phone_tv;


    /**
     * Created once in initView and shared by the first countdown and every resend; calling start
     * again restarts the full 60-second count.
     */
    TimeCount mTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_code);
        initView();
    }


    private void initView() {


        ImmersionBar.with(this).statusBarDarkFont(true, 0.2F).init();
        ViewGroup tb_Toolbar_new = findViewById(R.id.tb_Toolbar_new);
        tv_Title = tb_Toolbar_new.findViewById(R.id.tv_Title);
        tv_Title.setTextColor(getResources().getColor(R.color.black));
        tv_Title.setText(R.string.edit_code);
        iv_BackArrow = tb_Toolbar_new.findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = tb_Toolbar_new.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);

        try {
            // Pushes the toolbar down by dp_15 plus the status bar height. The cast assumes a
            // LinearLayout parent; any exception here is printed and the toolbar keeps the margin
            // it had.
            ViewGroup tb_Toolbar = findViewById(R.id.tb_Toolbar_new);
            LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams) tb_Toolbar.getLayoutParams();
            newLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            tb_Toolbar.setLayoutParams(newLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");

        // 60000 ms in total with a 1000 ms tick, so the resend label counts down in whole seconds
        // before onFinish restores it.
        mTime = new TimeCount(60000, 1000);

        re_send = (TextView) findViewById(R.id.re_send);
        re_send.setOnClickListener(this);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        phone_tv.setText(phone);
        // The countdown starts as soon as the screen opens, so resend stays disabled for the first
        // minute.
        mTime.start();
        VerifyCodeView verifyCodeView = (VerifyCodeView) findViewById(R.id.verify_code_view);
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {

                // Runs when the view reports a complete code; the whole entered text is sent
                // together with the phone number from the intent.
                getCodeLogin(phone,verifyCodeView.getEditContent());
            }

            @Override
            public void invalidContent() {
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout){
            JGManager.getInstance().shutKeyBoard(PhoneCodeActivity.this);
            finish();

        } else if (v.getId() == R.id.re_send){
            // Restarting the timer first greys the link out again while the new SMS is requested;
            // re_send only takes clicks after onFinish has made it clickable.
            mTime.start();
            getSendCode(phone);

        } else if (v.getId() == R.id.pass_tv){
            JGManager.getInstance().shutKeyBoard(PhoneCodeActivity.this);
            IntentUtils.getInstence().intent(AcountActivity.class);


        }

    }


    /**
     * Requests a new SMS code with a GET to the GETSMS address with the phone number appended.
     * Only a response whose code is 0 shows the confirmation toast; other codes and unparsable
     * bodies show nothing.
     */
    private void getSendCode(String phone) {
        JGHttpRequest.getInstance().cancelTag("getSendCode");
        Utils.getAppVersionCode(PhoneCodeActivity.this);
        String url = JGNetAddress.HOST_APP_GETSMS + phone;
        JGHttpRequest.getInstance().requestGet(url,null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");

                    if (code == 0){
                        // Posted through runOnUiThread so the toast shows on the UI thread,
                        // whichever thread runs the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(getString(R.string.send_code_tips));
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

            }
        });
    }


    //根据手机号码/验证码进行登录
    private void getCodeLogin(String phone, String smscod){
        // Posts mobile and smsCode as a JSON body made by Gson from a LoginCode, with headers
        // built by JGNetGlobal from the JSON content type. Any exception while building or sending
        // is printed, and no login takes place.
        try{

            JGPostHeaderData jgPostHeaderData = new JGPostHeaderData();
            jgPostHeaderData.setContent("application/json;charset=UTF-8");

            String url = JGNetAddress.HOST_APP_LOGINSMS;
            LoginCode loginCode = new LoginCode();
            loginCode.setMobile(phone);
            loginCode.setSmsCode(smscod);
            // FormBody.create is the factory inherited from RequestBody, so the body is the raw
            // JSON text with the JSON media type, not form-encoded fields.
            RequestBody body = FormBody.create(MediaType.parse("application/json;charset=UTF-8"), GsonUtils.toJson(loginCode));
            JGHttpRequest.getInstance().requestBodyPost(url,null,body, new JGHttpRequest.RequestJsonCallback() {
                @Override
                public void onSuccess(String url, JSONObject response) {
                    try {
                        // Code 0 means success. Each of userId, accessToken and refreshToken is
                        // stored only when present and non-null, so a missing field leaves the
                        // value stored earlier in place.
                        int codenum = response.getInt("code");
                        if (codenum == 0) {
                            if (!response.isNull("data")) {
                                JSONObject login_user = response.getJSONObject("data");
                                if (!login_user.isNull("userId")){
                                    int user_id = login_user.getInt("userId");
                                    SPUtils.put(JGStringConfig.MSG_USERID, user_id);
                                }

                                if (!login_user.isNull("accessToken")){
                                    String accessToken = login_user.getString("accessToken");
                                    SPUtils.put(JGStringConfig.MSG_ACCESSTOKEN, accessToken);
                                }

                                if (!login_user.isNull("refreshToken")){
                                    String refreshToken = login_user.getString("refreshToken");
                                    SPUtils.put(JGStringConfig.MSG_REFRESHTOKEN, refreshToken);
                                }


                                // what=1 selects getUserInfo in handleMessage; the false payload
                                // is never read. onDestroy removes this message if the screen
                                // closes during the 500 ms delay.
                                handler.sendMessageDelayed(handler.obtainMessage(1, false), 500);



                            }

                        }else {
                            // A failure code shows the server's "msg" text in a toast; without
                            // that field nothing is shown.
                            if(response.has("msg")){

                                String msg = response.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(msg);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

                }
            },JGNetGlobal.getPOSTHttpHeaders(jgPostHeaderData));


        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Bound to the main looper, so getUserInfo always starts on the UI thread, whichever thread
     * delivered the login response.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@androidx.annotation.NonNull Message msg) {
            if (msg.what == 1) {

                getUserInfo();
            }
        }
    };


    /**
     * 获取用户信息
     */

    private void getUserInfo() {

        // Reads back the ID stored by getCodeLogin. The literal is only the fallback SPUtils
        // returns when no ID is stored, and the cast assumes an Integer was saved.
        int mUserId = (int) SPUtils.get(JGStringConfig.MSG_USERID, 102700001);
        JGHttpRequest.getInstance().cancelTag("getUserInfo");
        String url = JGNetAddress.HOST_APP_USERINFO + mUserId;
        JGHttpRequest.getInstance().requestGet(url,null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String result) {

                // The raw response goes to JGDebugManager before it is parsed.
                JGDebugManager.getInstance().debugHttpMsg(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codenum = jsonObject.getInt("code");
                    if (codenum == 0) {
                        // Each profile field is saved only when present and non-null; an absent
                        // field keeps whatever SPUtils held before.
                        if (!jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!data.isNull("userId")) {
                                int userId = data.getInt("userId");
                                SPUtils.put(JGStringConfig.MSG_USERID, userId);
                            }

                            if (!data.isNull("mobile")) {
                                String mobile = data.getString("mobile");
                                SPUtils.put(JGStringConfig.MSG_MOBILE, mobile);
                            }

                            if (!data.isNull("nickname")) {
                                String nickname = data.getString("nickname");
                                SPUtils.put(JGStringConfig.MSG_NIKENAME, nickname);
                            }

                            if (!data.isNull("avatar")) {
                                String avatar = data.getString("avatar");
                                SPUtils.put(JGStringConfig.MSG_AVATAR, avatar);
                            }

                            if (!data.isNull("gender")) {
                                int gender = data.getInt("gender");
                                SPUtils.put(JGStringConfig.MSG_GENDER, gender);
                            }

                            if (!data.isNull("birthday")) {
                                String birthday = data.getString("birthday");
                                SPUtils.put(JGStringConfig.MSG_BIRTHDAY, birthday);
                            }
                            if (!data.isNull("address")) {
                                String address = data.getString("address");
                                SPUtils.put(JGStringConfig.MSG_ADDRESS, address);
                            }

                            if (!data.isNull("headIndex")) {
                                int headIndex = data.getInt("headIndex");
                                SPUtils.put(JGStringConfig.MSG_HEADINDEX, headIndex);
                            }

                            // Only a response with an account completes the login: push binding,
                            // closing the keyboard and the MSG_ISLOGIN event on EventBus all
                            // depend on it, while the other fields are saved either way.
                            if (!data.isNull("account")) {
                                String account = data.getString("account");
                                SPUtils.put(JGStringConfig.MSG_ACCOUNT, account);

                                JGPushManager.getInstance().bindAliMsg();
                                JGManager.getInstance().shutKeyBoard(PhoneCodeActivity.this);
                                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ISLOGIN));
                                JGManager.getInstance().shutKeyBoard(PhoneCodeActivity.this);

                            }
                            // Without a thirdUserInfo object, MSG_HADBIND is reset to 0. With one,
                            // hadBind, nickName and headimgurl are each stored when present.
                            if (!data.isNull("thirdUserInfo")) {
                                JSONObject thirdUserInfo = data.getJSONObject("thirdUserInfo");
                                if (!thirdUserInfo.isNull("hadBind")) {
                                    int hadBind = thirdUserInfo.getInt("hadBind");
                                    SPUtils.put(JGStringConfig.MSG_HADBIND, hadBind);
                                }
                                if (!thirdUserInfo.isNull("nickName")) {
                                    String nickName = thirdUserInfo.getString("nickName");
                                    SPUtils.put(JGStringConfig.MSG_WXNAME, nickName);
                                }
                                if (!thirdUserInfo.isNull("headimgurl")) {
                                    String headimgurl = thirdUserInfo.getString("headimgurl");
                                    SPUtils.put(JGStringConfig.MSG_WXHEADURL, headimgurl);
                                }
                                if (!thirdUserInfo.isNull("city")) {
                                    String city = thirdUserInfo.getString("city");
                                }
                            } else {
                                SPUtils.put(JGStringConfig.MSG_HADBIND, 0);
                            }

                            // Reached only for code 0 with non-null data, so every other outcome
                            // leaves the screen open.
                            finish();

                        }
                    } else {
                        // As in the login step, a failure code shows the server's "msg" text only
                        // when that field exists.
                        if(jsonObject.has("msg")){

                            String msg = jsonObject.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(msg);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

            }
        });
    }


    /**
     * 验证码超时重发机制
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Makes the link clickable again and restores its blue colour; each earlier tick had
            // disabled it.
            re_send.setClickable(true);
            re_send.setTextColor(getResources().getColor(R.color.blue_007AFF));
            re_send.setText(getString(R.string.re_send));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Keeps the link disabled and grey, showing whole seconds by integer division; for
            // example 42700 ms left gives "(42)".
            re_send.setClickable(false);
            re_send.setTextColor(getResources().getColor(R.color.black_40));
            re_send.setText(getString(R.string.re_send) + "(" + millisUntilFinished / 1000 + ")");
        }
    }

    @Override
    protected void onDestroy() {
        JGManager.getInstance().shutKeyBoard(PhoneCodeActivity.this);
        if (handler != null) {
            // Clears the pending getUserInfo trigger, and with the next call every other queued
            // message, so the profile fetch cannot start after the activity is destroyed.
            handler.removeMessages(1);
            handler.removeCallbacksAndMessages(null);
        }
        if (mTime != null) {
            // Cancelling stops onTick and onFinish from changing re_send once the activity is
            // gone.
            mTime.cancel();
        }
        super.onDestroy();
    }



}
