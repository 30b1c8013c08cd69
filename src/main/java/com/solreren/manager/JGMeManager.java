/*
 * Keeps the signed-in user's profile and a set of server-supplied "me" page URLs in one lazily
 * created shared instance. requestBBS fetches the URLs, stores each one through its setter and
 * then posts an EventBus event. In test mode the URL getters return paths on a fixed test host
 * instead. updatePersonInfoMsg stores a UserInfoBean and posts it as JSON. On success the bean is
 * written through SPUtils, under the same keys getUserInfoBean reads back. Both requests handle
 * reply code 2004 by asking the main-thread handler to retry after two seconds.
 */
package com.solreren.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solreren.base.ToastUtils;
import com.solreren.bean.JGPostHeaderData;
import com.solreren.bean.UserInfoBean;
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

public class JGMeManager {

    /**
     * Shared instance, created by the first getInstance call.
     */
    private static JGMeManager instance;
    /**
     * Last bean passed to updatePersonInfoMsg; saveUserForSp and the 2004 retry both read it, so
     * it is set before the update request goes out.
     */
    private UserInfoBean mUserInfoBean;
    private String profile;
    private String home;


    //ME
    private String logoff; //退出
    private String notice; //公告发布
    private String collection;  //我的收藏
    private String followers;  //我的粉丝
    private String following;   //我的关注
    private String comment;     //我的评论
    private String communication; //我的交流
    private String notify;      //我的通知
    private String favorite;    //我的点赞、收藏
    private String message;     //我的消息
    private String feedback;     //意见反馈

    //用户信息
    private String avatar;      //头像
    private String account;     //帐号
    private String moblie;      //电话号码
    private String nickname;    //昵称
    private String birthday;    //生日
    private String address;     //地址
    private int gender;         //性别
    private int userId;         //用户Id
    private int headIndex;      //头像索引值

    /**
     * Handler message id for the profile-update retry; it differs from MSG_NO_TOKEN (5), so each
     * retry can be removed without touching the other.
     */
    private static int CONNECT_ACCESSTOKEN_MSG = 1;
    /**
     * Delay in milliseconds before the profile-update retry, so 2000 means two seconds.
     */
    private static int CONNECT_WAIT_MSG_TIME = 2000;

    /**
     * Delay in milliseconds before the BBS retry, also two seconds.
     */
    private static final int MSG_TIMER_TIME = 2000;

    /**
     * Appending ADDDATA to a date such as 1900-01-01 gives the same yyyy-MM-dd HH:mm shape as
     * INITDATA.
     */
    public static String ADDDATA = " 00:00";
    public static String INITDATA = "1900-01-01 00:00";

    /**
     * Bound to the main looper, so retries scheduled from network callbacks always run on the UI
     * thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Profile retry: calls JGInforManager.flush first and then resends the last stored
            // bean.
            if (msg.what == CONNECT_ACCESSTOKEN_MSG) {
                JGInforManager.getInstance().flush();
                updatePersonInfoMsg(mUserInfoBean);
            } else if (msg.what == MSG_NO_TOKEN) {
                requestBBS();
            }
        }
    };

    public static JGMeManager getInstance() {
        if (instance == null) {
            instance = new JGMeManager();
        }
        return instance;
    }

    /**
     * A null bean is ignored, so the stored bean the retry depends on is never replaced by null.
     */
    public void updatePersonInfoMsg(UserInfoBean userInfoBean) {
        if (userInfoBean == null) {
            return;
        }
        mUserInfoBean = userInfoBean;
        sendUpdatePersonInfo(mUserInfoBean);
    }

    /**
     * Builds a new bean on every call from the stored keys, with "" and 0 as defaults; before any
     * successful update, for example, userId reads 0. The mUserInfoBean field is neither read nor
     * changed here.
     */
    public UserInfoBean getUserInfoBean() {
        UserInfoBean mUserInfoBean = new UserInfoBean();

        //用户信息
        mUserInfoBean.setAccount((String) SPUtils.get(JGStringConfig.MSG_ACCOUNT, ""));
        mUserInfoBean.setAddress((String) SPUtils.get(JGStringConfig.MSG_ADDRESS, ""));
        mUserInfoBean.setMoblie((String) SPUtils.get(JGStringConfig.MSG_MOBILE, ""));
        mUserInfoBean.setBirthday((String) SPUtils.get(JGStringConfig.MSG_BIRTHDAY, ""));
        mUserInfoBean.setAvatar((String) SPUtils.get(JGStringConfig.MSG_AVATAR, ""));
        // The int cast expects the value stored under this key to be an Integer, which is how
        // saveUserForSp writes getUserId.
        mUserInfoBean.setUserId((int) SPUtils.get(JGStringConfig.MSG_USERID, 0));
        mUserInfoBean.setNickname((String) SPUtils.get(JGStringConfig.MSG_NIKENAME, ""));
        mUserInfoBean.setHeadIndex((int) SPUtils.get(JGStringConfig.MSG_HEADINDEX, 0));
        mUserInfoBean.setGender((int) SPUtils.get(JGStringConfig.MSG_GENDER, 0));
        return mUserInfoBean;
    }

    /**
     * Writes the same nine keys getUserInfoBean reads, taking values from mUserInfoBean; it is
     * called only after the server answers code 0.
     */
    private void saveUserForSp() {
        //用户信息
        SPUtils.put(JGStringConfig.MSG_ACCOUNT, mUserInfoBean.getAccount());
        SPUtils.put(JGStringConfig.MSG_ADDRESS, mUserInfoBean.getAddress());
        SPUtils.put(JGStringConfig.MSG_MOBILE, mUserInfoBean.getMoblie());
        SPUtils.put(JGStringConfig.MSG_BIRTHDAY, mUserInfoBean.getBirthday());
        SPUtils.put(JGStringConfig.MSG_AVATAR, mUserInfoBean.getAvatar());
        SPUtils.put(JGStringConfig.MSG_USERID, mUserInfoBean.getUserId());
        SPUtils.put(JGStringConfig.MSG_NIKENAME, mUserInfoBean.getNickname());
        SPUtils.put(JGStringConfig.MSG_HEADINDEX, mUserInfoBean.getHeadIndex());
        SPUtils.put(JGStringConfig.MSG_GENDER, mUserInfoBean.getGender());
    }

    /*****************************发送修改个人信息***************************/

    private int iCircleVersion = 1;

    /**
     * With the default version 1, collect and message both report false until setCircleVersion is
     * given 1001 or more.
     */
    private static int IBASECIRCLEVERSION = 1001;

    public boolean IsCircleSupportCollect() {
        return iCircleVersion >= IBASECIRCLEVERSION;
    }

    public boolean IsCircleSupportMessage() {
        return iCircleVersion >= IBASECIRCLEVERSION;
    }

    /**
     * The default version 1 already meets this threshold, so IsCircleSupportAllFile is true unless
     * the version is set below 1, for example 0.
     */
    private static int IBASEALLFILE = 1;

    public boolean IsCircleSupportAllFile() {
        return iCircleVersion >= IBASEALLFILE;
    }

    public void setCircleVersion(int version) {
        iCircleVersion = version;
    }

    /**
     * Base used by the getters in test mode; each getter appends its own page path, and getHome
     * returns the base with no path.
     */
    public String fanchenIp = "http://172.18.14.209:8080";

    /**
     * Serializes the bean with GsonUtils into a JSON request body and posts it; the result comes
     * back only through toasts and JGKongData events, not a return value.
     */
    private void sendUpdatePersonInfo(UserInfoBean bean) {
        try {
            String accessToken = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");
            JGPostHeaderData postHeaderData = new JGPostHeaderData();
            postHeaderData.setContent("application/json;charset=UTF-8");
            postHeaderData.setAccessToken(accessToken);
            String url = JGNetAddress.HOST_APP_UPDATEUSER;
            RequestBody requestBody = FormBody.create(MediaType.parse("application/json;charset=UTF-8"), GsonUtils.toJson(bean));
            JGHttpRequest.getInstance().requestBodyPost(url, null, requestBody, new JGHttpRequest.RequestJsonCallback() {
                @Override
                public void onSuccess(String url, JSONObject json) {
                    try {
                        // If the reply has no code field, getInt throws and the catch below ends
                        // the callback without posting any event.
                        int code = json.getInt("code");
                        if (code == 0) {

                            // Storage, toast and event all run on the UI thread; storage comes
                            // before the event, so listeners that call getUserInfoBean see the new
                            // values.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    saveUserForSp();
                                    ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.update_success));
                                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ME_UPDATEPERSON_INFO));
                                }
                            });
                        } else if (code == 2004) {
                            mHandler.removeMessages(CONNECT_ACCESSTOKEN_MSG);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_ACCESSTOKEN_MSG), CONNECT_WAIT_MSG_TIME);
                        } else {
                            // Other codes post the fail event and toast only when the reply
                            // carries msg; without msg nothing is reported.
                            if (json.has("msg")) {
                                String msg = json.getString("msg");
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ME_UPDATEPERSON_INFO_FAIL));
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
                public void onFailure(String url, JGHttpRequest.FailMessage message) {
                    // A transport failure posts the same fail event as a server error, but with a
                    // fixed resource string in the toast.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ME_UPDATEPERSON_INFO_FAIL));
                            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.updatedesktop_fail));
                        }
                    });
                }
            }, JGNetGlobal.getHttpHeaders());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * The test-mode check runs on each call, so switching the debug flag takes effect without
     * refetching.
     */
    public String getHome() {
        if (JGDebugManager.getInstance().isFcTest()) {
            return fanchenIp;
        }
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getCollection() {
        if (JGDebugManager.getInstance().isFcTest()) {
            // Test-mode paths all end in refer=app, which matches the suffix setMessage adds to
            // the server value.
            return fanchenIp + "/pages/my/collect?refer=app";
        }
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getFollowers() {
        if (JGDebugManager.getInstance().isFcTest()) {
            return fanchenIp + "/pages/profile/followers?refer=app";
        }
        return followers;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public String getLogoff() {
        return logoff;
    }

    public void setLogoff(String logoff) {
        this.logoff = logoff;
    }

    public String getFollowing() {
        if (JGDebugManager.getInstance().isFcTest()) {
            return fanchenIp + "/pages/profile/following?refer=app";
        }
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getComment() {
        if (JGDebugManager.getInstance().isFcTest()) {
            return fanchenIp + "/pages/my/comment?refer=app";
        }
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommunication() {
        if (JGDebugManager.getInstance().isFcTest()) {
            return fanchenIp + "/pages/my/communication?refer=app";
        }
        return communication;
    }

    public void setCommunication(String communication) {
        this.communication = communication;
    }

    public String getNotify() {
        if (JGDebugManager.getInstance().isFcTest()) {
            return fanchenIp + "/pages/my/notify?refer=app";
        }
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getFavorite() {
        if (JGDebugManager.getInstance().isFcTest()) {
            return fanchenIp + "/pages/my/LikeAndFavorite?refer=app";
        }
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    /**
     * Unlike most URL getters, this has no test-mode branch and always returns the stored value.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Appends the suffix to whatever is passed, so "x" is stored as "x?refer=app"; a value that
     * already has the suffix gets it a second time.
     */
    public void setMessage(String message) {
        this.message = message + "?refer=app";
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMoblie() {
        return moblie;
    }

    public void setMoblie(String moblie) {
        this.moblie = moblie;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    /**
     * Static, so it is shared by every caller regardless of instance; isArwenControl reads it.
     */
    private static int currentItem;

    public static int getCurrentItem() {
        return currentItem;
    }

    public static void setCurrentItem(int currentItem) {
        JGMeManager.currentItem = currentItem;
    }

    private static boolean isUpdate;

    public static boolean isIsUpdate() {
        return isUpdate;
    }

    /**
     * Posts the state event on every call, even when the value is unchanged.
     */
    public static void setIsUpdate(boolean isUp) {
        isUpdate = isUp;
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ME_APP_UPDATE_STATE));
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * False only when the current item is 2 or 3; for 0, 1 or 4 it returns true.
     */
    public boolean isArwenControl() {
        return getCurrentItem() != 2 && getCurrentItem() != 3;
    }

    /**
     * Handler message id for the BBS retry; it must stay distinct from CONNECT_ACCESSTOKEN_MSG
     * (1).
     */
    private static final int MSG_NO_TOKEN = 5;

    /**
     * Set true on the first code 0 reply with non-null data; nothing here sets it back, so later
     * calls return at once.
     */
    private boolean mIsGetBBSData = false;

    public void requestBBS() {
        if (mIsGetBBSData) {
            return;
        }
        // Cancels requests tagged requestBBS before starting a new one.
        JGHttpRequest.getInstance().cancelTag("requestBBS");
        String url = JGNetAddress.HOST_APP_BBS_URLS;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String json) {
                // Passes the raw reply text to the debug manager before parsing.
                JGDebugManager.getInstance().debugHttpMsg(json);
                try {
                    JSONObject rootJson = new JSONObject(json);
                    int code = rootJson.getInt("code");
                    if (code == 0) {
                        if (!rootJson.isNull("data")) {
                            // The flag is set before fields are read, so a JSONException partway
                            // still marks the data as loaded, and fields read before the error
                            // keep their new values.
                            mIsGetBBSData = true;
                            JSONObject dataJson = rootJson.getJSONObject("data");
                            // Each key is optional; an absent or null key leaves the earlier value
                            // in place.
                            if (!dataJson.isNull("profile")) {
                                String profile = dataJson.getString("profile");
                                JGMeManager.getInstance().setProfile(profile);
                            }

                            if (!dataJson.isNull("feedback")) {
                                String feedback = dataJson.getString("feedback");
                                JGMeManager.getInstance().setFeedback(feedback);
                            }

                            if (!dataJson.isNull("avatar")) {
                                String avatar = dataJson.getString("avatar");
                            }
                            if (!dataJson.isNull("home")) {
                                String home = dataJson.getString("home");
                                JGMeManager.getInstance().setHome(home);
                            }

                            if (!dataJson.isNull("notice")) {
                                String notice = dataJson.getString("notice");
                                JGMeManager.getInstance().setNotice(notice);
                            }

                            if (!dataJson.isNull("message")) {
                                // setMessage adds "?refer=app" to this value.
                                String message = dataJson.getString("message");
                                JGMeManager.getInstance().setMessage(message);
                            }

                            if (!dataJson.isNull("collection")) {
                                String collection = dataJson.getString("collection");
                                JGMeManager.getInstance().setCollection(collection);
                            }

                            if (!dataJson.isNull("followers")) {
                                String followers = dataJson.getString("followers");
                                JGMeManager.getInstance().setFollowers(followers);
                            }

                            if (!dataJson.isNull("logoff")) {
                                String logoff = dataJson.getString("logoff");
                                JGMeManager.getInstance().setLogoff(logoff);
                            }

                            if (!dataJson.isNull("following")) {
                                String following = dataJson.getString("following");
                                JGMeManager.getInstance().setFollowing(following);
                            }

                            if (!dataJson.isNull("comment")) {
                                String comment = dataJson.getString("comment");
                                JGMeManager.getInstance().setComment(comment);
                            }

                            if (!dataJson.isNull("communication")) {
                                String communication = dataJson.getString("communication");
                                JGMeManager.getInstance().setCommunication(communication);
                            }

                            if (!dataJson.isNull("favorite")) {
                                String favorite = dataJson.getString("favorite");
                                JGMeManager.getInstance().setFavorite(favorite);
                            }

                            if (!dataJson.isNull("notify")) {
                                String notify = dataJson.getString("notify");
                                JGMeManager.getInstance().setNotify(notify);
                            }

                            // Posted once, after all present keys are stored, so listeners can
                            // read every getter.
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_BBS_URL));
                        }
                    } else if (code == 2004) {
                        JGInforManager.getInstance().flush();
                        mHandler.removeMessages(MSG_NO_TOKEN);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NO_TOKEN), MSG_TIMER_TIME);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure schedules no retry, and the flag stays false, so a later call can try again.
            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage message) {

            }
        });
    }
}
