/*
 * Caches device image URL entries, keyed by name, from a paged GET endpoint, and refreshes the
 * login tokens through the static flush. pullDeviceImgUrlData clears the cache, resets the page to
 * 1 and the retry count to 0, and requests the first page. The shared callback merges each page
 * into the map. If more pages remain, it asks mHandler to fetch the next one 1000 ms later. On
 * failure, it asks mHandler to repeat the same page after 10000 ms. flush sends both stored
 * tokens. On success it saves the new ones and calls JGHttpManager.getBInfo. Missing or rejected
 * tokens clear login data and post a logout event.
 */
package com.solreren.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solreren.base.ToastUtils;
import com.solreren.bean.BindLoginCode;
import com.solreren.bean.DeviceImgUrlBean;
import com.solreren.bean.TokenRefresh;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.R;
import com.solreren.network.net.JGHttpRequest;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息管理器，目前只有设备Image Url配置
 */

public class JGInforManager {

    /**
     * Delay in milliseconds between page requests, and below it the delay before retrying a failed
     * page.
     */
    private static final int MSG_TIMER_DEVICES_TIME = 1000;
    private static final int MSG_TIMER_TRY_TIME = 10000;
    /**
     * When the retry count reaches this value, retrying stops. After a fresh start, a failure
     * gives one retry; a second failure in a row ends the attempts.
     */
    private static final int TRY_TIME_MAX = 2;

    /**
     * Message what codes handled by mHandler.
     */
    private static final int MSG_TIMER_DEVICES = 2;
    private static final int MSG_TIMER_TRY = 3;

    /**
     * The key is the bean's name, so an entry whose name repeats on a later page overwrites the
     * earlier one.
     */
    private ConcurrentHashMap<String, DeviceImgUrlBean> mDeviceImgUrlBeanMap = new ConcurrentHashMap<>();

    /**
     * Current page and page size, shared by pullDeviceImgUrlData, the callback and the handler;
     * the handler always requests the page stored here.
     */
    private int mPageIndex, mPageSize;

    private int TRY_TIME = 0;

    public static JGInforManager getInstance() {
        return JGInforManager.SingletonHolder.instance;
    }

    private JGInforManager() {
    }

    /**
     * Returns null for a null or empty keyword, or for a name not yet loaded, so callers must
     * check the result.
     */
    public DeviceImgUrlBean getDeviceImgUrlBean(final String keyword) {
        DeviceImgUrlBean img = null;

        if (TextUtils.isEmpty(keyword)) {
            return img;
        }
        if (mDeviceImgUrlBeanMap.containsKey(keyword)) {
            img = mDeviceImgUrlBeanMap.get(keyword);
        }
        return img;
    }

    /**
     * Calling this again restarts from page 1 with an empty cache and a fresh retry count.
     */
    public void pullDeviceImgUrlData(final int pageSize) {
        mPageIndex = 1;
        mPageSize = pageSize;
        TRY_TIME = 0;
        mDeviceImgUrlBeanMap.clear();
        JGHttpRequest.getInstance().requestGet(getDeviceImgUrlDataReqUrl(mPageIndex, mPageSize), null, mDeviceImgUrlReqCallback);
    }

    private JGHttpRequest.RequestStringCallback mDeviceImgUrlReqCallback = new JGHttpRequest.RequestStringCallback() {

        @Override
        public void onSuccess(String url, String response) {
            // Any successful reply resets the retry count, so a later failure gets its own retry.
            TRY_TIME = 0;
            try {
                JSONObject reqObj = new JSONObject(response);
                int code = reqObj.getInt("code");
                // A non-zero code ends paging quietly; no retry is scheduled.
                if (code != 0) {
                    return;
                }
                // The entries sit in a "data" array nested inside the outer "data" object; if
                // either is missing, a JSONException is thrown, logged, and paging stops.
                JSONObject data = reqObj.getJSONObject("data");
                JSONArray jsonData = data.getJSONArray("data");
                Gson gson = new Gson();
                for (int i = 0; i < jsonData.length(); ++i) {
                    JSONObject imgJson = jsonData.getJSONObject(i);
                    DeviceImgUrlBean imgeBean = gson.fromJson(imgJson.toString(), DeviceImgUrlBean.class);
                    if (mDeviceImgUrlBeanMap.containsKey(imgeBean.getName())) {
                        mDeviceImgUrlBeanMap.replace(imgeBean.getName(), imgeBean);
                    } else {
                        mDeviceImgUrlBeanMap.put(imgeBean.getName(), imgeBean);
                    }
                }
                // With totalPage 3, page 1 moves the index to 2 and schedules a request, page 2
                // moves it to 3, and page 3 schedules nothing. The index is advanced before
                // scheduling, so the handler fetches the next page.
                int totalPage = data.getInt("totalPage");
                if (mPageIndex < totalPage) {
                    mPageIndex++;
                    int waitTime = MSG_TIMER_DEVICES_TIME;
                    // Dropping any queued page request first leaves one pending request at a time.
                    mHandler.removeMessages(MSG_TIMER_DEVICES);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER_DEVICES), waitTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
            // mPageIndex is not advanced on failure, so the retry asks for the same page again.
            mHandler.removeMessages(MSG_TIMER_TRY);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER_TRY), MSG_TIMER_TRY_TIME);
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER_DEVICES: //获取设备图url数据
                    JGHttpRequest.getInstance().requestGet(getDeviceImgUrlDataReqUrl(mPageIndex, mPageSize), null, mDeviceImgUrlReqCallback);
                    break;
                case MSG_TIMER_TRY:
                    // The count is raised before the check. The first retry sees 1, which is below
                    // 2, and sends the request. The next failure makes it 2, and the handler
                    // returns without a request.
                    TRY_TIME++;
                    if (TRY_TIME >= TRY_TIME_MAX) {
                        return;
                    }
                    JGHttpRequest.getInstance().requestGet(getDeviceImgUrlDataReqUrl(mPageIndex, mPageSize), null, mDeviceImgUrlReqCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Query parameters are appended directly to the base address. For example, page 2 with size 20
     * adds "pageIndex=2&pageSize=20".
     */
    private String getDeviceImgUrlDataReqUrl(final int pageIndex, final int pageSize) {
        return JGNetAddress.HOST_DEVICE_IMAGE + "pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }

    /**
     * 刷新token
     */
    public static void flush() {
        // An empty string is the default for tokens that are missing from preferences.
        String flush = "";
        String accessToken = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, flush);
        // Without an access token, no request is made: the stored refresh token is blanked, login
        // data is cleared, and a logout event is posted.
        if ("".equals(accessToken)) {
            SPUtils.put(JGStringConfig.MSG_REFRESHTOKEN, flush);
            JGManager.getInstance().clearLoginData("JGInforManager [flush] JGStringConfig.MSG_REFRESHTOKEN empty");
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
            return;
        }
        String refreshToken = (String) SPUtils.get(JGStringConfig.MSG_REFRESHTOKEN, flush);

        // With an access token but an empty refresh token, the method returns without a request
        // and without logging out.
        if (!TextUtils.isEmpty(refreshToken)) {
            try {
                String url = JGNetAddress.HOST_APP_FLUSH_TOKEN;
                BindLoginCode st = new BindLoginCode();
                TokenRefresh tokenRefresh = new TokenRefresh();
                tokenRefresh.setAccessToken(accessToken);
                tokenRefresh.setRefreshToken(refreshToken);

                // The body is the Gson JSON of both current tokens, sent with the JSON media type.
                RequestBody body = FormBody.create(MediaType.parse("application/json;charset=UTF-8"), GsonUtils.toJson(tokenRefresh));

                JGHttpRequest.getInstance().requestBodyPost(url, null, body, new JGHttpRequest.RequestJsonCallback() {
                    @Override
                    public void onSuccess(String url, JSONObject jsonObject) {
                        try {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                if (!jsonObject.isNull("data")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // Each new token is stored only when it is present and
                                    // non-null; an omitted one keeps its old value.
                                    if (!data.isNull("accessToken")) {
                                        String newAccessToken = data.getString("accessToken");
                                        SPUtils.put(JGStringConfig.MSG_ACCESSTOKEN, newAccessToken);
                                    }
                                    if (!data.isNull("refreshToken")) {
                                        String newRefreshToken = data.getString("refreshToken");
                                        SPUtils.put(JGStringConfig.MSG_REFRESHTOKEN, newRefreshToken);
                                    }
                                    // After the tokens are stored, the community data is fetched
                                    // again. This closes the loop started by the 2004 branch of
                                    // getBBSInfo, which calls flush.
                                    JGHttpManager.getInstance().getBBSInfo();

                                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGIN_FLUSH));
                                }
                            } else if (code == 2004) {

                                // Code 2004 from the refresh endpoint ends the session and shows
                                // the repeat-login toast on the UI thread. Other non-zero codes
                                // change nothing.
                                JGManager.getInstance().clearLoginData("JGInforManager [flush] 2004");
                                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.repeat_login));
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // An unparseable reply is treated like a rejected refresh: login data
                            // is cleared and a logout event is posted.
                            e.printStackTrace();
                            JGManager.getInstance().clearLoginData("JGInforManager [flush] JSONException");
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
                        }
                    }

                    @Override
                    public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
                        // A failed refresh request also logs the user out; it is never retried.
                        JGManager.getInstance().clearLoginData("JGInforManager [flush] onFailure");
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
                    }
                }, JGNetGlobal.getHttpHeaders());
            } catch (Exception e) {
                // Exceptions thrown while building or sending the request lead to the same logout
                // as a failed refresh.
                e.printStackTrace();
                JGManager.getInstance().clearLoginData("JGInforManager [flush] Exception");
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
            }
        }
    }

    /**
     * Holder class whose static initialiser creates the single instance when getInstance is first
     * called.
     */
    private static class SingletonHolder {
        private static final JGInforManager instance = new JGInforManager();
    }
}
