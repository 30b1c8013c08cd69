/*
 * Shows the signed-in account name, the phone number and the WeChat binding state, and lets the
 * user bind or unbind WeChat, open the account-cancellation page or log out. initView reads cached
 * values from SPUtils and picks the bound or unbound layout from the stored hadbind flag. Each
 * successful bind or unbind writes the new state back to SPUtils and calls initView again to
 * redraw. Binding starts WXEntryActivity, and a later JGKongData event named LOGINTOBIND triggers
 * loginBindCode. Requests answered with code 2004 call JGInforManager flush and are reposted
 * through mHandler after CONNECT_WAIT_MSG_TIME milliseconds.
 */
package com.solreren.funcontrol.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.bean.BindWXBean;
import com.solreren.bean.JGPostHeaderData;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.wxapi.WXEntryActivity;
import com.solreren.manager.JGInforManager;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    private boolean isbind = false;
    private TextView  iphone;
    /**
     * WeChat auth code cached from SPUtils; loginBindCode re-reads it before every request, so
     * this field may lag behind the stored value.
     */
    private String authCode = "";
    private String account = "";
    private String moblie = "";
    private TextView jmgo_name;
    /**
     * Binding flag from SPUtils: 1 means bound and 0 means unbound; any other value leaves both
     * layouts as inflated and makes chat_layout clicks do nothing.
     */
    private int hadbind = 0;
    private String headimgurl = "";
    private RoundedImageView iv_head;
    private String nickName = "";
    private TextView name_tv;
    private LinearLayout written_off_layout;
    private LinearLayout tobind_layout;
    private LinearLayout wx_layout;
    private TextView tv_Title;
    private ImageView iv_BackArrow;
    private LinearLayout back_layout;

    /**
     * Main-looper handler that runs loginBindCode only for message what 1; its queue is separate
     * from mHandler's.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loginBindCode();
            }
        }
    };

    /**
     * Message codes for mHandler, one per request that can be retried after a 2004 response: bind,
     * unbind and logout.
     */
    private static int CONNECT_ACCESSTOKEN_MSG = 1;
    private static int CONNECT_UNBIND_ACCESSTOKEN_MSG = 2;
    private static int CONNECT_UNLOGIN_ACCESSTOKEN_MSG = 3;
    /**
     * Retry delay in milliseconds, so a retry fires about 2 seconds after the 2004 response.
     */
    private static int CONNECT_WAIT_MSG_TIME = 2000;
    /**
     * Runs on the main looper, so every retried request is started from the UI thread; it
     * dispatches each message code to the method that sent it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CONNECT_ACCESSTOKEN_MSG) {
                loginBindCode();
            } else if (msg.what == CONNECT_UNBIND_ACCESSTOKEN_MSG) {
                requestCode();
            } else if (msg.what == CONNECT_UNLOGIN_ACCESSTOKEN_MSG) {
                loginOut();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_account);
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception. Registration comes before initView so LOGINTOBIND events are not missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ADJUST_PAN shifts the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Runs from onCreate and again after each successful bind or unbind. Because it re-finds the
     * views and re-reads SPUtils every time, it also works as the refresh step. Setting a listener
     * again replaces the previous one.
     */
    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();

        tv_Title = findViewById(R.id.tv_Title);
        Toolbar.LayoutParams layoutParams2 = (Toolbar.LayoutParams) tv_Title.getLayoutParams();
        // OR-ing in Gravity.LEFT keeps the existing vertical gravity bits and adds left alignment
        // for the title.
        layoutParams2.gravity = layoutParams2.gravity | Gravity.LEFT;

        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);

        LinearLayout back_layout_icon = findViewById(R.id.back_layout_icon);
        back_layout_icon.setOnClickListener(this);
        // Pushes the toolbar down by dp_15 plus the status bar height. For example, 45 px plus 72
        // px gives a 117 px top margin. The catch covers a null toolbar or a parent that is not a
        // LinearLayout.
        try {
            ViewGroup settingToolBar = findViewById(R.id.tb_Toolbar_icon);
            LinearLayout.LayoutParams ToolBarParams = (LinearLayout.LayoutParams) settingToolBar.getLayoutParams();
            ToolBarParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            settingToolBar.setLayoutParams(ToolBarParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Missing keys fall back to "" or 0, so a fresh install shows blank text and the unbound
        // layout.
        authCode = (String) SPUtils.get(JGStringConfig.WXAUTHCODE, "");
        moblie = (String) SPUtils.get(JGStringConfig.MSG_MOBILE, "");
        account = (String) SPUtils.get(JGStringConfig.MSG_ACCOUNT, "");
        // The cast needs MSG_HADBIND to be stored as an Integer; this file always writes it as an
        // int.
        hadbind = (int) SPUtils.get(JGStringConfig.MSG_HADBIND, 0);
        jmgo_name = findViewById(R.id.jmgo_name);
        iphone = findViewById(R.id.iphone);
        name_tv = findViewById(R.id.name_tv);
        LinearLayout chat_layout = findViewById(R.id.chat_layout);
        tobind_layout = findViewById(R.id.tobind_layout);
        iv_head = findViewById(R.id.iv_head);
        written_off_layout = findViewById(R.id.written_off_layout);
        written_off_layout.setOnClickListener(this);
        String wxHead = (String) SPUtils.get(JGStringConfig.MSG_WXHEADURL, "");
        String wxName = (String) SPUtils.get(JGStringConfig.MSG_WXNAME, "");
        JGDebugManager.getInstance().debugFlutterMsg("wxHead=" + wxHead + "，hadbind=" + hadbind);
        chat_layout.setOnClickListener(this);
        wx_layout = findViewById(R.id.wx_layout);

        written_off_layout = findViewById(R.id.written_off_layout);
        written_off_layout.setOnClickListener(this);

        TextView chat_desc = findViewById(R.id.chat_desc);
        // Bound state hides the bind prompt and shows the WeChat name and avatar. The avatar is
        // loaded only while the activity is not destroyed and the URL is non-empty.
        if (hadbind == 1) {
            tobind_layout.setVisibility(View.GONE);
            wx_layout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(wxName)) {
                name_tv.setText(wxName);
            }
            if (!ImageUtil.isDestroy(AccountSecurityActivity.this) && !TextUtils.isEmpty(wxHead)) {
                ImageUtil.load(iv_head, wxHead);
            }
        } else if (hadbind == 0) {
            // Unbound state shows the click-to-bind hint and hides the WeChat card.
            chat_desc.setText(R.string.click_bind);
            tobind_layout.setVisibility(View.VISIBLE);
            wx_layout.setVisibility(View.GONE);
        }

        // Setting "" in the empty case also clears stale text left from an earlier initView run.
        if (TextUtils.isEmpty(account)) {
            jmgo_name.setText("");
        } else {
            jmgo_name.setText(account);
        }
        if (TextUtils.isEmpty(moblie)) {
            iphone.setText("");
        } else {
            iphone.setText(moblie);
        }
        TextView sign_out = findViewById(R.id.sign_out);
        sign_out.setOnClickListener(this);
        setTitleBarViewTitle(R.string.account_and_security);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout_icon:
                finish();
                break;
            case R.id.chat_layout:
                // The same row toggles the state: bound opens the unbind confirmation, unbound
                // opens the bind confirmation.
                if (hadbind == 1) {
                    setUnbund();
                } else if (hadbind == 0) {
                    setBund();
                }
                break;
            case R.id.written_off_layout:
                // Opens the H5 page with h5_type "logoff" for account cancellation.
                Bundle bundle = new Bundle();
                bundle.putString("h5_type", "logoff");
                IntentUtils.getInstence().intent(FruitCircleOtherH5Activity.class, bundle);
                break;
            case R.id.sign_out:
                // Logs out at once, with no confirmation dialog.
                loginOut();
                break;
            default:
                break;
        }
    }

    /**
     * Priority 100 delivers the event here before lower-priority subscribers in the same thread
     * mode, and MAIN runs it on the UI thread.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData gpeventData) {
        String key = gpeventData.getEventName();
        if (JGStringConfig.LOGINTOBIND.equals(key)) {
            // Re-reads the flag from SPUtils instead of trusting the field. If the account is
            // already bound, the failure dialog is shown instead of sending another bind; if it is
            // unbound, the stored auth code is posted.
            hadbind = (int) SPUtils.get(JGStringConfig.MSG_HADBIND, 0);
            if (hadbind == 1) {
                setFailbund();
            } else if (hadbind == 0) {
                loginBindCode();
            }
        }
    }

    /**
     * Unbind confirmation. Only the confirm button calls requestCode; cancel or a touch outside
     * dismisses the dialog without a request.
     */
    private void setUnbund() {
        final Dialog dialog = new Dialog(AccountSecurityActivity.this, R.style.DialogTheme);
        View layout = View.inflate(AccountSecurityActivity.this, R.layout.dialog_unbind_item_container, null);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Centered and full width, with height fitted to content; the same setup is used by the
        // bind and failure dialogs.
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View cancel_btn = dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View sure_btn = dialog.findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
                dialog.dismiss();
            }
        });
    }

    /**
     * Bind confirmation. Confirm starts wxLogin; the bind request itself is sent later from
     * onJGKongEventGet.
     */
    private void setBund() {
        final Dialog dialog = new Dialog(AccountSecurityActivity.this, R.style.DialogTheme);
        View layout = View.inflate(AccountSecurityActivity.this, R.layout.dialog_bind_item_container, null);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View cancel_btn = dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View sure_btn = dialog.findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
                dialog.dismiss();
            }
        });
    }

    /**
     * Single-button notice for a failed bind, used for code 2006, for unexpected codes that carry
     * a msg, and when an already-bound account triggers LOGINTOBIND.
     */
    private void setFailbund() {
        final Dialog dialog = new Dialog(AccountSecurityActivity.this, R.style.DialogTheme);
        View layout = View.inflate(AccountSecurityActivity.this, R.layout.dialog_phone_fail_container, null);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View knows = dialog.findViewById(R.id.knows);
        knows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts an unbind request whose JSON body carries the stored access token under
     * "Jmgo-AccessToken", for example {"Jmgo-AccessToken":"<token>"}. The headers come from
     * JGNetGlobal. A retry re-reads the token, so it uses whatever value the flush stored.
     */
    private void requestCode() {
        try {
            String accessToken = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");
            JGPostHeaderData jgPostHeaderData = new JGPostHeaderData();
            jgPostHeaderData.setContent("application/json;charset=UTF-8");
            String url = JGNetAddress.HOST_APP_UNBINDWX;
            Map<String, Object> stringMap = new HashMap<>();
            stringMap.put("Jmgo-AccessToken", accessToken);
            JSONObject jsonObject = new JSONObject(stringMap);//Map——>JSONObject
            RequestBody requestBody = FormBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            JGHttpRequest.getInstance().requestBodyPost(url, null, requestBody, new JGHttpRequest.RequestJsonCallback() {
                @Override
                public void onSuccess(String url, JSONObject jsonObject) {
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // The app avatar is cleared only when it equals the WeChat head URL,
                            // so a separately chosen avatar survives the unbind.
                            String jmAvater = (String) SPUtils.get(JGStringConfig.MSG_AVATAR, "");
                            String wxHeadUrl = (String) SPUtils.get(JGStringConfig.MSG_WXHEADURL, "");
                            if (jmAvater.equals(wxHeadUrl)) {
                                SPUtils.put(JGStringConfig.MSG_AVATAR, "");
                            }
                            // Clears all WeChat data and sets hadbind to 0 before initView runs,
                            // so the redraw shows the unbound layout.
                            SPUtils.put(JGStringConfig.MSG_WXNAME, "");
                            SPUtils.put(JGStringConfig.MSG_WXHEADURL, "");
                            SPUtils.put(JGStringConfig.WXAUTHCODE, "");
                            SPUtils.put(JGStringConfig.MSG_HADBIND, 0);

                            // initView touches views, so it runs through ThreadUtils.runOnUiThread
                            // together with the success toast.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView();
                                    ToastUtils.showShort(getString(R.string.unbind_success));
                                }
                            });
                        } else if (code == 2004) {
                            // access token expired: refresh and retry the unbind request
                            JGInforManager.getInstance().flush();
                            // Removing earlier messages first keeps at most one unbind retry
                            // queued when several 2004 replies arrive.
                            mHandler.removeMessages(CONNECT_UNBIND_ACCESSTOKEN_MSG);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_UNBIND_ACCESSTOKEN_MSG), CONNECT_WAIT_MSG_TIME);
                        } else {
                            // Other codes only show the server's msg when one is present.
                            // onFailure is empty, so a network failure leaves the screen
                            // unchanged.
                            if (jsonObject.has("msg")) {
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
                public void onFailure(String url, JGHttpRequest.FailMessage failMsg) {
                }
            }, JGNetGlobal.getHttpHeaders());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the stored WeChat auth code, serialized by Gson from BindWXBean, to the bind endpoint.
     * The response decides between a refresh on success, the failure dialog, or a delayed retry.
     */
    private void loginBindCode() {
        try {
            JGPostHeaderData jgPostHeaderData = new JGPostHeaderData();
            jgPostHeaderData.setContent("application/json;charset=UTF-8");
            // Read fresh on each call so a retry queued through mHandler sends the latest stored
            // code.
            authCode = (String) SPUtils.get(JGStringConfig.WXAUTHCODE, "");
            String url = JGNetAddress.HOST_APP_BINDWX;
            BindWXBean bindWXBean = new BindWXBean();
            bindWXBean.setAuthCode(authCode);
            RequestBody requestBody = FormBody.create(MediaType.parse("application/json;charset=UTF-8"), GsonUtils.toJson(bindWXBean));
            JGHttpRequest.getInstance().requestBodyPost(url, null, requestBody, new JGHttpRequest.RequestJsonCallback() {
                @Override
                public void onSuccess(String url, JSONObject jsonObject) {
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // Each data field is stored only when it is present and not JSON null.
                            // nickName and headimgurl are also kept in fields.
                            if (!jsonObject.isNull("data")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (!dataObject.isNull("thirdOpenId")) {
                                    String thirdOpenId = dataObject.getString("thirdOpenId");
                                    SPUtils.put(JGStringConfig.MSG_WXCODE_OPENID, thirdOpenId);
                                }
                                if (!dataObject.isNull("thirdUnionId")) {
                                    String thirdUnionId = dataObject.getString("thirdUnionId");
                                    SPUtils.put(JGStringConfig.MSG_WXCODE_UNIONUD, thirdUnionId);
                                }
                                if (!dataObject.isNull("jmgoUid")) {
                                    int jmUid = dataObject.getInt("jmgoUid");
                                    SPUtils.put(JGStringConfig.MSG_USERID, jmUid);
                                }
                                if (!dataObject.isNull("nickName")) {
                                    nickName = dataObject.getString("nickName");
                                    SPUtils.put(JGStringConfig.MSG_WXNAME, nickName);
                                }
                                if (!dataObject.isNull("headimgurl")) {
                                    headimgurl = dataObject.getString("headimgurl");
                                    SPUtils.put(JGStringConfig.MSG_WXHEADURL, headimgurl);
                                }
                                // The server's hadBind value decides which layout initView draws
                                // next; if data lacks it, the previous flag stays and the unbound
                                // layout can remain.
                                if (!dataObject.isNull("hadBind")) {
                                    int hadBind = dataObject.getInt("hadBind");
                                    SPUtils.put(JGStringConfig.MSG_HADBIND, hadBind);
                                }
                            }
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView();
                                    ToastUtils.showShort(getString(R.string.bind_success));
                                }
                            });
                        } else if (code == 2006) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setFailbund();
                                }
                            });
                        } else if (code == 2004) {
                            // access token expired: refresh and retry the bind request
                            JGInforManager.getInstance().flush();
                            mHandler.removeMessages(CONNECT_ACCESSTOKEN_MSG);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_ACCESSTOKEN_MSG), CONNECT_WAIT_MSG_TIME);
                        } else {
                            // Other codes show both the failure dialog and the server msg; without
                            // a msg nothing appears.
                            if (jsonObject.has("msg")) {
                                String msg = jsonObject.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFailbund();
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
                public void onFailure(String url, JGHttpRequest.FailMessage failMsg) {
                }
            }, JGNetGlobal.getHttpHeaders());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs out locally first by clearing login data and posting MSG_LOGOUT, then calls the server.
     * The local state is therefore gone whatever the response is.
     */
    private void loginOut() {
        // Read before clearLoginData runs, so the URL uses the id stored when logout began. For
        // example, id 1234 gives HOST_APP_LOGOUT + "1234", and a missing id gives "0".
        int usrid = (int) SPUtils.get(JGStringConfig.MSG_USERID, 0);
        // Cancels in-flight requests tagged "getSendCode" before leaving.
        JGHttpRequest.getInstance().cancelTag("getSendCode");
        Utils.getAppVersionCode(this);
        String url = JGNetAddress.HOST_APP_LOGOUT + String.valueOf(usrid);
        JGManager.getInstance().clearLoginData("AccountSecurityActivity [loginOut]");
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 0 opens HomeDeviceActivity and closes this screen; other codes except
                    // 2004 are ignored.
                    if (code == 0) {
                        IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                        finish();
                    } else if (code == 2004) {
                        // A retry runs the whole of loginOut again, including clearLoginData and
                        // the MSG_LOGOUT event.
                        JGInforManager.getInstance().flush();
                        mHandler.removeMessages(CONNECT_UNLOGIN_ACCESSTOKEN_MSG);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_UNLOGIN_ACCESSTOKEN_MSG), CONNECT_WAIT_MSG_TIME);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMsg) {

            }
        });
    }

    /**
     * 打开微信进行绑定
     */
    private void wxLogin() {
        // Shows a toast and stops when WeChat is not installed, so WXEntryActivity is never
        // started without it.
        boolean isInstall = JGInforTips.getInstance().isWeixinAvilible(this.getBaseContext());
        if (!isInstall) {
            ToastUtils.showShort(getResources().getString(R.string.install_wx));
            return;
        }
        // The "bind" type extra is passed to WXEntryActivity.
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("type", "bind");
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        // Drops any pending bind, unbind or logout retry so it does not run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // Unregisters from EventBus so events stop reaching the finished activity; the guard skips
        // unregistering when it was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
