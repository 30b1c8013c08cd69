/*
 * Handles the step where the user types an SMS code to bind the phone number passed in by the
 * intent to the open id and union id stored in SPUtils. Opening the screen starts a 60 s countdown
 * that locks the resend link, and tapping resend restarts it and asks for a new SMS. A complete
 * code is posted by getCodeLogin, which on success stores the tokens and, 500 ms later through
 * handler, calls getUserInfo. getUserInfo caches the profile and moves on to the home screen, or
 * on code 2004 retries through mHandler every 2000 ms. onDestroy clears both handlers and the
 * timer.
 */
package com.solreren.funcontrol.activity.me;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.bean.BindLoginCode;
import com.solreren.bean.JGPostHeaderData;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.push.JGPushManager;
import com.solreren.manager.JGInforManager;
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

public class BindPhoneCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOGINACTION = "login";
    private static final String REGISTERACTION = "register";
    private String phone = "";
    private TextView phone_tv, re_send;
    /**
     * Created and first started in initView, restarted by the resend tap and cancelled in
     * onDestroy, so it must exist before either of those runs.
     */
    TimeCount mTime;
    /**
     * Refilled from SPUtils on every submit, so a value stored after the screen opened is still
     * picked up.
     */
    private String thirdOpenId = "";
    private LinearLayout back_layout;

    private TextView tv_Title;
    private ImageView iv_BackArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        ViewGroup toolbar = findViewById(R.id.tb_Toolbar_new);
        tv_Title = (TextView) toolbar.findViewById(R.id.tv_Title);
        tv_Title.setTextColor(getResources().getColor(R.color.black));
        tv_Title.setText(R.string.edit_code);
        iv_BackArrow = toolbar.findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = toolbar.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);

        // The same number is shown on screen, used in the resend URL and sent as the mobile field
        // of the bind request.
        phone = getIntent().getStringExtra("phone");
        mTime = new TimeCount(60000, 1000);
        // Started at once so the resend link stays locked from the moment the screen appears,
        // before any tap can send a second SMS.
        mTime.start();
        re_send = findViewById(R.id.re_send);
        re_send.setOnClickListener(this);
        phone_tv = findViewById(R.id.phone_tv);
        phone_tv.setText(phone);
        final VerifyCodeView verifyCodeView = findViewById(R.id.verify_code_view);
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The whole entered code is submitted as soon as the view reports it complete,
                // with no local checks; invalidContent is left empty, so invalid input does
                // nothing.
                getCodeLogin(phone, verifyCodeView.getEditContent());
            }

            @Override
            public void invalidContent() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_layout) {
            finish();
        } else if (view.getId() == R.id.re_send) {
            // TimeCount makes re_send unclickable on every tick, so this branch is normally
            // reached only after onFinish; start runs the full 60 s again before the new SMS is
            // requested.
            mTime.start();
            getSendCode(phone);
        }
    }

    private void getSendCode(String mobile) {
        // Drops any pending request registered under the "getSendCode" tag so repeated resends do
        // not pile up.
        JGHttpRequest.getInstance().cancelTag("getSendCode");
        String appVersionCode = Utils.getAppVersionCode(BindPhoneCodeActivity.this);
        // The mobile number is appended directly to the base path, so the request has no query
        // string or body.
        String url = JGNetAddress.HOST_APP_SENDBINDSMS + mobile;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    // Only code 0 gives feedback; any other code, a parse error or a failed
                    // request leaves the screen silent.
                    if (json.getInt("code") == 0) {
                        ToastUtils.showShort(getString(R.string.send_code_tips));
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
     * Sends mobile, SMS code, union id and open id as one JSON body; empty strings are sent for
     * ids that were never stored.
     */
    private void getCodeLogin(String mobile, String smsCode) {
        try {
            JGPostHeaderData mPostHeaderData = new JGPostHeaderData();
            mPostHeaderData.setContent("application/json;charset=UTF-8");
            thirdOpenId = (String) SPUtils.get(JGStringConfig.MSG_WXCODE_OPENID, "");
            String wxUnionId = (String) SPUtils.get(JGStringConfig.MSG_WXCODE_UNIONUD, "");
            String url = JGNetAddress.HOST_APP_BINDMOBILE;
            BindLoginCode bindCode = new BindLoginCode();
            bindCode.setMobile(mobile);
            bindCode.setSmsCode(smsCode);
            bindCode.setUnionId(wxUnionId);
            bindCode.setOpenId(thirdOpenId);
            String bindJson = GsonUtils.toJson(bindCode);
            // The body carries the Gson output as raw JSON with the same content type that is also
            // set in the header data passed to getPOSTHttpHeaders.
            RequestBody body = FormBody.create(MediaType.parse("application/json;charset=UTF-8"), bindJson);
            JGHttpRequest.getInstance().requestBodyPost(url, null, body, new JGHttpRequest.RequestJsonCallback() {
                @Override
                public void onSuccess(String url, JSONObject jsonObject) {
                    try {
                        // The tokens are stored only on code 0 and only when "data" is present;
                        // each token is saved separately, so a response with just one of them
                        // updates just that one.
                        if (jsonObject.getInt("code") == 0) {
                            if (!jsonObject.isNull("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (!data.isNull("accessToken")) {
                                    String accessToken = data.getString("accessToken");
                                    SPUtils.put(JGStringConfig.MSG_ACCESSTOKEN, accessToken);
                                }

                                if (!data.isNull("refreshToken")) {
                                    String refreshToken = data.getString("refreshToken");
                                    SPUtils.put(JGStringConfig.MSG_REFRESHTOKEN, refreshToken);
                                }
                                // The profile fetch is scheduled as soon as "data" is non-null,
                                // even when neither token came back; the 500 ms delay runs on the
                                // main looper, and handler only looks at the what value.
                                handler.sendMessageDelayed(handler.obtainMessage(CONNECT_ACCESSTOKEN_MSG, Boolean.valueOf(false)), 500);
                            }
                        } else {
                            // For non-zero codes the server's "msg" is toasted; runOnUiThread
                            // makes sure the toast is shown on the main thread whatever thread the
                            // callback uses.
                            if (jsonObject.has("msg")) {
                                final String msgs = jsonObject.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(msgs);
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
            }, JGNetGlobal.getPOSTHttpHeaders(mPostHeaderData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Main-looper handler that reacts only to CONNECT_ACCESSTOKEN_MSG by calling getUserInfo; it
     * is the first-attempt path after binding.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CONNECT_ACCESSTOKEN_MSG) {
                getUserInfo();
            }
        }
    };
    /**
     * Delay in milliseconds before getUserInfo is retried after a 2004 response.
     */
    private static int CONNECT_WAIT_MSG_TIME = 2000;
    /**
     * The what value shared by both handlers; onDestroy removes it by its literal value 1.
     */
    private static int CONNECT_ACCESSTOKEN_MSG = 1;

    /**
     * Fetches the profile, saves each non-null field to SPUtils and finishes the login flow;
     * fields that are absent or null keep whatever was stored before.
     */
    private void getUserInfo() {
        JGHttpRequest.getInstance().cancelTag("getUserInfo");
        String url = JGNetAddress.HOST_APP_UPDATEUSER;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("code");
                    String nickname = "";
                    String mobile = "";
                    String account = "";
                    String avatar = "";
                    int gender = 0;
                    int headIndex = 0;
                    String birthday = "";
                    String address = "";
                    int userId = 0;
                    // Local defaults only matter for the checks further down; for example, avatar
                    // stays "" when the response has no avatar, which lets the third-party image
                    // be used.
                    if (code == 0) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!data.isNull("userId")) {
                                userId = data.getInt("userId");
                                SPUtils.put(JGStringConfig.MSG_USERID, userId);
                            }
                            if (!data.isNull("mobile")) {
                                mobile = data.getString("mobile");
                                SPUtils.put(JGStringConfig.MSG_MOBILE, mobile);
                            }
                            if (!data.isNull("nickname")) {
                                nickname = data.getString("nickname");
                                SPUtils.put(JGStringConfig.MSG_NIKENAME, nickname);
                            }
                            if (!data.isNull("avatar")) {
                                avatar = data.getString("avatar");
                                SPUtils.put(JGStringConfig.MSG_AVATAR, avatar);
                            }
                            if (!data.isNull("gender")) {
                                gender = data.getInt("gender");
                                SPUtils.put(JGStringConfig.MSG_GENDER, gender);
                            }
                            if (!data.isNull("birthday")) {
                                birthday = data.getString("birthday");
                                SPUtils.put(JGStringConfig.MSG_BIRTHDAY, birthday);
                            }
                            if (!data.isNull("address")) {
                                address = data.getString("address");
                                SPUtils.put(JGStringConfig.MSG_ADDRESS, address);
                            }
                            if (!data.isNull("headIndex")) {
                                headIndex = data.getInt("headIndex");
                                SPUtils.put(JGStringConfig.MSG_HEADINDEX, headIndex);
                            }
                            // Only a non-null account completes the login: it binds the push
                            // alias, posts MSG_ISLOGIN, hides the keyboard and opens
                            // HomeDeviceActivity. Without an account the user stays on this
                            // screen.
                            if (!data.isNull("account")) {
                                account = data.getString("account");
                                SPUtils.put(JGStringConfig.MSG_ACCOUNT, account);
                                JGPushManager.getInstance().bindAliMsg();
                                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ISLOGIN));
                                JGManager.getInstance().shutKeyBoard(BindPhoneCodeActivity.this);
                                IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                            }
                            // A non-null hadBind posts MSG_ISLOGIN again, so a response with both
                            // account and hadBind sends the event twice.
                            if (!data.isNull("thirdUserInfo")) {
                                JSONObject thirdUserInfo = data.getJSONObject("thirdUserInfo");
                                if (!thirdUserInfo.isNull("hadBind")) {
                                    int hadBind = thirdUserInfo.getInt("hadBind");
                                    SPUtils.put(JGStringConfig.MSG_HADBIND, hadBind);
                                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ISLOGIN));
                                }

                                // The third-party nickname overwrites the nickname saved from data
                                // just above.
                                if (!thirdUserInfo.isNull("nickname")) {
                                    nickname = thirdUserInfo.getString("nickname");
                                    SPUtils.put(JGStringConfig.MSG_NIKENAME, nickname);
                                }
                                // The third-party head image is used only as a fallback: if
                                // data.avatar was null, avatar is still "" and headimgurl is
                                // stored; if data.avatar was set, it is kept.
                                if (TextUtils.isEmpty(avatar)) {
                                    if (!thirdUserInfo.isNull("headimgurl")) {
                                        avatar = thirdUserInfo.getString("headimgurl");
                                        SPUtils.put(JGStringConfig.MSG_AVATAR, avatar);
                                    }
                                }

                                if (!thirdUserInfo.isNull("city")) {
                                    String city = thirdUserInfo.getString("city");
                                }
                            }
                        }
                    } else {
                        // Code 2004 flushes JGInforManager and schedules one more attempt 2000 ms
                        // later; removing pending messages first keeps at most one retry queued,
                        // and the loop goes on until a different code comes back or the screen is
                        // destroyed.
                        if (code == 2004) {
                            JGInforManager.getInstance().flush();
                            mHandler.removeMessages(CONNECT_ACCESSTOKEN_MSG);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_ACCESSTOKEN_MSG), CONNECT_WAIT_MSG_TIME);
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
     * Second main-looper handler with the same behaviour as handler, used only for the 2004 retry
     * path.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CONNECT_ACCESSTOKEN_MSG) {
                getUserInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears delayed getUserInfo calls in both handlers and stops the countdown, so neither
        // network callbacks nor ticks are triggered by this screen after it is gone.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeCallbacksAndMessages(null);
        }
        mHandler.removeCallbacksAndMessages(null);
        mTime.cancel();
        super.onDestroy();
    }

    /**
     * 计时器类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick locks the link again and shows the whole seconds left; for example, 59400
            // ms remaining shows "(59)".
            re_send.setClickable(false);
            re_send.setTextColor(getResources().getColor(R.color.black_40));
            re_send.setText(getString(R.string.re_send) + "(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Unlocks the link and restores its label without the counter, which makes resend
            // possible again.
            re_send.setClickable(true);
            re_send.setTextColor(getResources().getColor(R.color.blue_007AFF));
            re_send.setText(getString(R.string.re_send));
        }
    }
}
