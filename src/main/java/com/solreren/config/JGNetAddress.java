/*
 * Holds every server endpoint as a string constant built by appending a path to one base address.
 * The base comes from the system property jg.api.base, with a local default. It is read once, when
 * the class is first loaded, so the property must be set before any endpoint is touched, and
 * changing it later has no effect. Paths are joined with no separator, so the base must end with a
 * slash.
 */
package com.solreren.config;

// Server addresses: one base address (system property "jg.api.base") plus a path per call.
public class JGNetAddress {
    /**
     * Every constant below is computed from this value during class initialization, in declaration
     * order.
     */
    public static final String BASE_HOST = System.getProperty("jg.api.base", "http://127.0.0.1:18080/");

    // 账号
    public static final String HOST_APP_GETSMS = BASE_HOST + "user/sms/login/";
    /**
     * Constants ending in a slash expect the caller to append a further path segment; those
     * without one are complete paths.
     */
    public static final String HOST_APP_SENDBINDSMS = BASE_HOST + "user/sms/bind/";
    public static final String HOST_APP_LOGINSMS = BASE_HOST + "user/login/sms";
    public static final String HOST_APP_LOGINPWD = BASE_HOST + "user/login/password";
    public static final String HOST_APP_POST_CODE = BASE_HOST + "user/login/wx";
    public static final String HOST_APP_BINDMOBILE = BASE_HOST + "user/bind/mobile";
    public static final String HOST_APP_BINDWX = BASE_HOST + "user/bind/wx";
    public static final String HOST_APP_UNBINDWX = BASE_HOST + "user/unbind/wx";
    public static final String HOST_APP_USERINFO = BASE_HOST + "user/info/";
    public static final String HOST_APP_UPDATEUSER = BASE_HOST + "user/profile";
    public static final String HOST_APP_LOGOUT = BASE_HOST + "user/logout/";
    public static final String HOST_APP_FLUSH_TOKEN = BASE_HOST + "user/token/refresh";
    /**
     * Ends with avatarUrl=, so the caller's text becomes that parameter's value exactly as it is
     * appended.
     */
    public static final String HOST_APP_AVATAR = BASE_HOST + "user/avatar?avatarUrl=";
    public static final String HOST_RED_DOT_INFO = BASE_HOST + "user/reddot";
    // 社区
    public static final String HOST_APP_TOKEN = BASE_HOST + "bbs/token";
    public static final String HOST_APP_BBS_URLS = BASE_HOST + "bbs/urls";
    // 应用
    public static final String HOST_APP_AGREEMENT = BASE_HOST + "app/agreement/";
    public static final String HOST_APP_UPDATE = BASE_HOST + "app/update/";
    public static final String HOST_FEED_BACK_URL = BASE_HOST + "app/feedback";
    public static final String HOST_LOG_UPLOAD = BASE_HOST + "app/log/upload";
    /**
     * Ends with ?, so query parameters go straight after it, the same as HOST_OPEN_TEMPLATE.
     */
    public static final String HOST_DEVICE_IMAGE = BASE_HOST + "device/images?";
    public static final String HOST_USER_EVENT = BASE_HOST + "app/events";
    // 上传
    public static final String HOST_GET_OSSTOKEN = BASE_HOST + "oss/token";
    public static final String HOST_GET_ARWEN_OSS = BASE_HOST + "oss/arwen/";
    /**
     * Download prefix under the same base; the caller appends a file path to it.
     */
    public static final String HOST_OSS_DOWNLOAD = BASE_HOST + "cdn/";
    // 壁纸 / DIY
    public static final String HOST_ADDRESS_CITY = BASE_HOST + "arwen/cities";
    public static final String HOST_EFFECT = BASE_HOST + "arwen/effects";
    public static final String HOST_THEME_ACTIVITY = BASE_HOST + "arwen/theme/activity";
    public static final String HOST_COMPONENT_LIST = BASE_HOST + "diy/components";
    public static final String HOST_GET_DIY_WALL_VIDEO = BASE_HOST + "diy/wall/videos";
    public static final String HOST_TEMPLATE_ALL = BASE_HOST + "diy/template/";
    public static final String HOST_DIY_LIKE = BASE_HOST + "diy/template/like";
    public static final String HOST_OPEN_TEMPLATE = BASE_HOST + "h5/template?";
    // 艺术作品
    public static final String HOST_MANA_CHANNEL = BASE_HOST + "mana/channels";
    public static final String HOST_MANA_CHANNEL_RECOM = BASE_HOST + "mana/channel/recommend/";
    public static final String HOST_MANA_INFO = BASE_HOST + "mana/info/";
    public static final String HOST_MANA_INFO_LIST = BASE_HOST + "mana/list/";
    public static final String HOST_MANA_VIDEO = BASE_HOST + "mana/video/";
}
