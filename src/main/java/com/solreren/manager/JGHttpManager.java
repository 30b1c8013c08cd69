/*
 * Fetches the community (BBS) login data and the app update info from the server, and keeps a
 * small counter. A single lazily created instance handles both requests. getBBSInfo posts the
 * stored user id and account. On code 0 it saves the returned token and id to preferences and to
 * JGManager, then posts two EventBus events. On code 2004 it calls JGInforManager.flush and queues
 * a message that makes mHandler call getBBSInfo again on the main thread 2000 ms later. A
 * successful flush also calls getBBSInfo itself. getUpdateApp parses the reply into
 * UpdateManager.checkUpdate or shows a toast.
 */
package com.solreren.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.bean.BBSInfo;
import com.solreren.bean.JGPostHeaderData;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.R;
import com.solreren.network.net.JGHttpRequest;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br> ClassName:   JGHttpManager
 * <br> Description: 网路请求管理类
 */
public class JGHttpManager {

    /**
     * 无版本更新
     */
    public static final int NONE_UPDATE = 0;
    /**
     * 请求成功code
     */
    public static final int CODE_200 = 200;

    public static final int MAX_COUNT_5 = 5;

    public static final String STATUS = "status";

    /**
     * Values for the type argument of getUpdateApp; only UPDATE_ME makes an empty update reply
     * show the "no version update" toast, and HOME stays silent.
     */
    public static final String UPDATE_HOME = "HOME";
    public static final String UPDATE_ME = "ME";

    /**
     * Message what code for the delayed getBBSInfo retry; the delay below is in milliseconds.
     */
    private static int CONNECT_ACCESSTOKEN_MSG = 1;
    private static int CONNECT_WAIT_MSG_TIME = 2000;

    /**
     * Changed only through add and setrepeat and read through getCountH5; nothing else in this
     * class reads it.
     */
    private int countH5 = 0;


    /**
     * Returns the singleton instance.
     *
     * @return the jg http manager
     */
    public static JGHttpManager getInstance() {
        // The JVM creates the instance when SingletonHolder is first loaded, so the first call
        // builds it once without explicit locking.
        return JGHttpManager.SingletonHolder.instance;
    }

    /**
     * 获取社区基本信息
     */
    public void getBBSInfo() {
        // If nothing is stored yet, the user id falls back to the fixed default shown and the
        // account to an empty string; the casts expect the stored values to be an Integer and a
        // String.
        int userId = (int) SPUtils.get(JGStringConfig.MSG_USERID, 102700001);
        String account = (String) SPUtils.get(JGStringConfig.MSG_ACCOUNT, "");
        try {
            JGPostHeaderData jgPostHeaderData = new JGPostHeaderData();
            jgPostHeaderData.setContent("application/json;charset=UTF-8");
            String url = JGNetAddress.HOST_APP_TOKEN;
            BBSInfo bbsInfo = new BBSInfo();
            bbsInfo.setUserId(userId);
            bbsInfo.setAccount(account);
            // The body is the Gson JSON of BBSInfo, sent with the JSON media type rather than as
            // form fields.
            RequestBody body = FormBody.create(MediaType.parse("application/json;charset=UTF-8"),
                    GsonUtils.toJson(bbsInfo));
            JGHttpRequest.getInstance().requestBodyPost(url, null, body, new JGHttpRequest.RequestJsonCallback() {
                @Override
                public void onSuccess(String url, JSONObject jsonObject) {

                    try {
                        // If "code" is missing, getInt throws a JSONException, which the catch
                        // below only logs, so nothing is stored or posted.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            if (!jsonObject.isNull("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                // Each field is written only when it is present and non-null; a
                                // missing field leaves the previously stored token or id in place.
                                if (!data.isNull("accessToken")) {
                                    String bbsAccessToken = data.getString("accessToken");
                                    SPUtils.put(JGStringConfig.MSG_BBS_ACCESSTOKEN, bbsAccessToken);
                                    JGManager.getInstance().setBbtoken(bbsAccessToken);
                                }

                                if (!data.isNull("bbsId")) {
                                    int bbsId = data.getInt("bbsId");
                                    SPUtils.put(JGStringConfig.MSG_BBS_BBSID, bbsId);
                                    JGManager.getInstance().setBbid(bbsId);
                                }

                                // Both events are posted whenever "data" is non-null, even if
                                // neither field was present.
                                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_BBS_TOKEN));
                                EventBus.getDefault().post(new JGKongData("EVENT_FLUTTER_BBSCHANGE"));

                            }
                        } else if (code == 2004) {
                            // token expired: refresh it, then retry after a delay
                            JGInforManager.getInstance().flush();

                            // Clearing any pending retry first keeps at most one queued; repeated
                            // 2004 replies push the retry back to 2000 ms from the latest reply
                            // instead of stacking calls.
                            mHandler.removeMessages(CONNECT_ACCESSTOKEN_MSG);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_ACCESSTOKEN_MSG), CONNECT_WAIT_MSG_TIME);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

                }
            }, JGNetGlobal.getHttpHeaders());
        } catch (Exception e) {
            // This catches exceptions thrown while building or sending the request; the callbacks
            // run later and are not covered by it.
            e.printStackTrace();
        }

    }

    /**
     * Re-requests the BBS info when the delayed retry message arrives.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so the retried getBBSInfo starts on the main
        // thread, whatever thread queued the message.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CONNECT_ACCESSTOKEN_MSG) {
                // Removes any other queued copies so that a single retry results in one request.
                mHandler.removeMessages(CONNECT_ACCESSTOKEN_MSG);
                getBBSInfo();
            }
        }
    };

    /**
     * Starts false. It becomes true as soon as any update response arrives and is reset to false
     * on a JSON parse error or a request failure. It is exposed through getIsUpdate.
     */
    private boolean bGetUpdate = false;

    public boolean getIsUpdate() {
        return bGetUpdate;
    }

    /**
     * 获取升级信息
     */
    public void getUpdateApp(final Activity activity, final String type) {
        // Cancels earlier requests filed under this tag before a new check starts.
        JGHttpRequest.getInstance().cancelTag("getUpdateApp");
        String buildVersion = Utils.getAppVersionCode(JGNetGlobal.getApplicationContext());
        // The version code is appended straight to the address, so a version code of "25" gives
        // HOST_APP_UPDATE followed by "25".
        String url = JGNetAddress.HOST_APP_UPDATE + buildVersion;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String response) {
                JGDebugManager.getInstance().debugHttpMsg("getUpdateApp  " + response);
                bGetUpdate = true;
                try {
                    JSONObject reqObj = new JSONObject(response);
                    int code = reqObj.getInt("code");
                    // With code 0, a non-null "data" means an update is offered. A null or missing
                    // "data" means there is none, and JGMeManager's flag is set to match.
                    if (code == 0) {
                        if (!reqObj.isNull("data")) {
                            JGMeManager.getInstance().setIsUpdate(true);

                            JSONObject data = reqObj.getJSONObject("data");

                            // These defaults are used for any field the server omits: empty
                            // strings, and update mode 0.
                            String appVersion = "";
                            int updateMode = 0;
                            String content = "";
                            String md5 = "";
                            String lastVersion = "";
                            if (!data.isNull("lastVersion")) {
                                lastVersion = data.getString("lastVersion");
                            }
                            if (!data.isNull("appVersion")) {
                                appVersion = data.getString("appVersion");
                            }
                            if (!data.isNull("updateMode")) {
                                updateMode = data.getInt("updateMode");
                            }
                            if (!data.isNull("content")) {
                                content = data.getString("content");
                            }
                            if (!data.isNull("md5")) {
                                md5 = data.getString("md5");
                            }
                            // The anonymous Runnable can capture only final locals, so the parsed
                            // values are copied into final variables before being posted to the UI
                            // thread.
                            final int finalUpdateMode = updateMode;
                            final String finalMd5 = md5;
                            final String finalAppVersion = appVersion;
                            final String finalContent = content;
                            final String finalUpdate = lastVersion;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Update mode 0 passes false as the last argument; any other
                                    // value, such as 1 or 2, passes true.
                                    if (finalUpdateMode == 0) {
                                        UpdateManager.getInstance(activity).checkUpdate(finalMd5, finalAppVersion, finalContent, 1.0F, finalUpdate, false);
                                    } else {
                                        UpdateManager.getInstance(activity).checkUpdate(finalMd5, finalAppVersion, finalContent, 1.0F, finalUpdate, true);
                                    }
                                }
                            });
                        } else {
                            JGMeManager.getInstance().setIsUpdate(false);
                            if (JGHttpManager.UPDATE_ME.equals(type)) {
                                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.no_version_update));
                            }
                        }
                    } else {
                        // For a non-zero code, the server's "msg" is shown on the UI thread only
                        // when the key exists; otherwise the reply is dropped without notice.
                        if (reqObj.has("msg")) {
                            final String msg = reqObj.getString("msg");
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(msg);
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    // A parse failure counts as no update result, so the flag is cleared even
                    // though a response arrived.
                    bGetUpdate = false;
                    JGDebugManager.getInstance().debugH5("getIsUpdate getUpdateApp JSONException～～");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
                // A failed request also clears the flag; no retry is scheduled.
                bGetUpdate = false;
                JGDebugManager.getInstance().debugH5("getIsUpdate getUpdateApp onFailure～～");
            }
        });
    }

    /**
     * Adds one on each call, with no upper bound; setrepeat puts it back to zero.
     */
    public void add() {
        countH5++;
    }

    public void setrepeat() {
        countH5 = 0;
    }

    public int getCountH5() {
        return countH5;
    }

    /**
     * Holder class whose static initialiser creates the single instance on first access.
     */
    private static class SingletonHolder {
        private static final JGHttpManager instance = new JGHttpManager();
    }

}
