/*
 * Gathers string keys, message and event tags, method-channel and method names, Bluetooth UUIDs
 * and integer codes into one class of public static fields, plus two helpers that classify
 * component type codes. Nothing here computes anything at run time except a few concatenated
 * strings and the two helpers. Fields declared static final with literal values are compile-time
 * constants, which the compiler copies into every class that reads them. The many plain static
 * fields are instead read at run time, and any class can reassign them. After such a change, every
 * later read in the app sees the new value.
 */
package com.solreren.config;

/**
 * Final, so no subclass can add or shadow fields; it has no instance state, so every member is
 * reached through the class name.
 */
public final class JGStringConfig {
    // google tv类型
    public final static String TV_STRING_TYPE = "com.google.tv.string";
    // google tv返回来的是app信息
    public final static String TV_APPINFOR_TYPE = "appconfig";
    // google tv返回来的是桌面信息
    public final static String TV_DESKTOPINFOR_TYPE = "reqestinfo";
    //桌面信息广播
    public static String ARWEN_DESKINFOR = "arwcfg";
    //连接成功
    public static String DEVICE_MSG_CONNECT = "DEVICE_MSG_CONNECT";
    /**
     * Each ..._ARWENSCREEN field pairs with the field just above it whose name lacks the suffix.
     * The two string values differ only by that suffix, which keeps the two tags distinct wherever
     * they are compared.
     */
    public static String DEVICE_MSG_CONNECT_ARWENSCREEN = "DEVICE_MSG_CONNECT_ARWENSCREEN";
    public static String DEVICE_MSG_STRON = "DEVICE_MSG_STRON";
    public static String MSG_KEY_MODEL = "KEY_MODEL";
    /**
     * The three UUID strings are in the 128-bit form built on the Bluetooth base UUID, and only
     * their leading group differs. UUID comparison is exact, so a change to any digit means that
     * service or characteristic no longer matches.
     */
    public static String BLE_SERVICE_UUID = "00009a9b-0000-1000-8000-00805f9b34fb";
    public static String DEVICE_INFO_CHARACTER_UUID = "00009001-0000-1000-8000-00805f9b34fb";
    public static String CONTROL_CHARACTER_UUID = "00009002-0000-1000-8000-00805f9b34fb";
    public static String JMGO_CONTROLLER_JOYSTICK_HEAD = "JMGO_CONTROLLER_JOYSTICK:";
    /**
     * Built by concatenation while the class initialises, so the value is the joystick head
     * followed immediately by the event text, with no separator added. Because the head is not
     * final, a later reassignment of it does not change this already-built string, and this field
     * can also be reassigned on its own.
     */
    public static String CONNECT_WAIT_MSG = JMGO_CONTROLLER_JOYSTICK_HEAD + "PLAYER ONE CONNECTED";
    public static String DISCONNECT_WAIT_MSG = JMGO_CONTROLLER_JOYSTICK_HEAD + "PLAYER DISCONNECTED";
    /**
     * Same prefix convention as the joystick head above. Neither head ends in a space, so any
     * payload appended to it follows the colon directly.
     */
    public static String JMGO_CONTROLLER_MOUSE_HEAD = "JMGO_CONTROLLER_MOUSE:";
    /**
     * Unlike the two heads above it, this one is final, so its literal is inlined into callers at
     * compile time and cannot be reassigned.
     */
    public static final String JMGO_CONTROLLER_IMAGE_CORRECTION_HEAD = "JMGO_IMAGE_CORRECTION:";
    //重置设备
    public static String MSG_TYPE_RETRY = "MSG_TYPE_RETRY";
    public static String MSG_TYPE_RETRY_ARWENSCREEN = "MSG_TYPE_RETRY_ARWENSCREEN";
    //重彻设备成功
    public static String MSG_TYPE_CONNECTERROR = "MSG_TYPE_CONNECTERROR";
    public static String MSG_TYPE_CONNECTERROR_ARWENSCREEN = "MSG_TYPE_CONNECTERROR_ARWENSCREEN";
    //连接失败
    public static String MSG_TYPE_DISCONFIG = "MSG_TYPE_DISCONFIG";
    public static String MSG_TYPE_DISCONFIG_ARWENSCREEN = "MSG_TYPE_DISCONFIG_ARWENSCREEN";
    //点击断开连接
    public static String MSG_TYPE_CLICK_DISCONFIG = "MSG_TYPE_CLICK_DISCONFIG";
    //游戏手柄信息
    public static String MSG_TYPE_GAMEHANDLE = "MSG_TYPE_GAMEHANDLE";
    public static String MSG_TYPE_GAMEDEVICES = "deviceOneId";
    //mosue信息
    public static String MSG_TYPE_MOUSE = "MSG_TYPE_MOUSE";
    /**
     * From here on, values switch between upper-case tags and short lower-case keys. Every match
     * is on the exact string, so case and spelling of the literal matter, while the field name can
     * be renamed freely.
     */
    public static String MSG_TYPE_INFO = "info";
    public static String MSG_TYPE_INPUT = "MSG_TYPE_INPUT";
    public static String MSG_TYPE_CONFIG = "sysconfig";
    public static String MSG_TYPE_DEWARPING = "MSG_TYPE_DEWARPING";
    public static String MSG_TYPE_GETPARTDEVICEINFO = "getPartDeviceInfo";
    public static String MSG_TYPE_DESKTOPINFO = "arwendesktop";
    /**
     * Holds a dotted system property name rather than a message tag. SCREEN_OVERLAY_PROP below
     * follows the same form.
     */
    public static final String SCREEN_SHOT_PROP = "vendor.jmgo.screenshot.support";
    /**
     * These int codes are not a contiguous range: they run 0, 1, 2 and then jump to 10. Code that
     * range-checks them must not assume a 0..n span.
     */
    public static final int ARWEN_WARING_NONE = 0;
    public static final int ARWEN_WARPING_WIFI = 1;
    public static final int HIGH_ARWEN_WARPING = 2;
    public static final int HIGH_ARWEN_DEWARPING = 10;
    public static final String SCREEN_OVERLAY_PROP = "vendor.jmgo.support.image.overlay";
    /**
     * The network error codes run 1 to 3, and no field here is given the value 0.
     */
    public static final int NET_ERROR_MSG_NOIP = 1;    //没有IP地址时
    public static final int NET_ERROR_MSG_ROUTE = 2;   //没有路由信息
    public static final int NET_ERROR_MSG_TIMEOUT = 3; //应用连接超时

    /**
     * This is a plain static int, not final, so it is not a compile-time constant. It cannot serve
     * as a switch case label, and any class can change the limit for all readers.
     */
    public static int MAX_PAGE_NUM = 9;

    /**
     * In this group the field names carry the MANA wording, but the wire values are lower-case
     * words of the form "..._project". Comparisons see only the literal.
     */
    public static String MSG_TYPE_CHANGE_MANA = "change_project";
    public static String MSG_TYPE_MORE_MANA = "more_project";
    public static String MSG_TYPE_SELECT_MANA = "select_project";
    public static String MSG_TYPE_CHANGE_MANA_MANAID = "select_project";

    /**
     * These four wall-related keys are plain lower-case words with no common prefix. Each must
     * therefore be matched whole rather than by prefix.
     */
    public static String MSG_ARWEN_CHANGE_WALL_TIME = "change_time";
    public static String MSG_ARWEN_MANAGER_DEL_WALL = "del_wall";
    public static String MSG_ARWEN_MANAGER_REFRESH_WALL = "refresh_wall";
    public static String MSG_ARWEN_MANAGER_HIDE_WALL = "hide_wall";
    //切换TAG
    public static String MSG_CLICK_ARWEN_TAB = "click_arwen_tab";
    //发送项目ID
    public static String MSG_FLUTTER_UPLOAD = "MSG_FLUTTER_UPLOAD";
    /**
     * This one is final while its neighbour above is not, so only this one can be used as a switch
     * case label.
     */
    public static final String MSG_FLUTTER_PAGECHAGNE = "MSG_FLUTTER_PAGECHAGNE";
    //屏幕死机后，重新启动APP
    public static String MSG_OPEN_APP = "launch_app";
    /**
     * Request and reply keys for property, capture, overlay and version exchanges sit together
     * here. Each is a distinct lower-case literal.
     */
    public static String MSG_REQUEST_PROP = "get_prop";
    public static String MSG_DOMAIN_PROP = "prop_info";
    public static String MSG_DOMAIN_SCREEN_CAPTURE = "screen_capture";
    public static String MSG_DOMAIN_IMAGE_OVERLAY = "image_overlay";
    public static String MSG_DOMAIN_APP = "app_version";
    public static String MSG_ARWEN_INIT_DATA = "init_data";
    public static String MSG_DEFAULTPAGE_CHANGE = "defaultpage_change";
    public static String MSG_FRESH_DESKTOP = "fresh_all_desktop";
    public static String MSG_FRESH_DESKTOP_FLUTTER = "MSG_FRESH_DESKTOP_FLUTTER";
    public static String MSG_FRESH_DEF_PAGE = "fresh_def_page";
    public static String MSG_FRESH_SUPERCHILD_PAGEDATA = "fresh_superchild";
    public static String MSG_FRESH_PART_PAGE = "fresh_part_page";
    /**
     * The values in this run are camelCase or single lower-case words rather than MSG_ style tags,
     * so they read like payload keys. Matching stays exact string equality.
     */
    public static String MSG_TYPE_VOLUME = "currentVolume";
    public static String MSG_TYPE_MUSIC = "music";
    public static String MSG_TYPE_CLOCK = "clock";
    public static String MSG_TYPE_WEATHER = "weather";
    public static String MSG_TYPE_MANA = "mana";
    public static String MSG_TYPE_DIY = "diy";
    public static String MSG_TYPE_FLOW = "flow";
    public static String MSG_TYPE_MANAURL_INFO = "manaImageUrl";
    public static String MSG_TYPE_DEWARPING_CMD = "dewarping";
    public static String MSG_TYPE_SUSPEND_DEWARPING = "suspend";
    public static String MSG_TYPE_DEWARPING_PATTERN = "pattern";
    public static String MSG_TYPE_DEWARPING_CORRECT = "correct";
    public static String MSG_TYPE_DEWARPING_IMG = "dewarping_image";
    public static String MSG_TYPE_DEWARPING_RESULT = "dewarping_result";
    /**
     * These flags are the strings "0" and "1", not ints, and NEED is "0" while NEED_NOT is "1". A
     * check such as Integer.parseInt(x) == 1 therefore means "not needed", and equals on the
     * string form is the direct comparison.
     */
    public static String MSG_TYPE_DEWARPING_NEED = "0";
    public static String MSG_TYPE_DEWARPING_NEED_NOT = "1";
    public static String MSG_TYPE_FITTING_CMD = "fitting";
    public static String MSG_TYPE_FITTING_IMG = "fitting_image";
    public static String MSG_TYPE_FITTING_RESULT = "fitting_result";

    public static String MSG_TYPE_DEWARPINGCMD_PATTERN = "pattern";
    public static String MSG_TYPE_DEWARPINGCMD_CONTRAST = "contrast";
    public static String MSG_TYPE_DEWARPINGCMD_EXIT = "exit";//返回桌面
    public static String MSG_TYPE_DEWARPINGCMD_RESET = "reset"; //恢复出厂设置
    public static String MSG_TYPE_DEWARPINGCMD_IMAGE = "image";
    /**
     * More "0"/"1" string flags: SHOW is "1" and HIDE is "0", RESULT_OLD is "0" and RESULT_NEW is
     * "1". The same literal means different things depending on which field is being compared.
     */
    public static String MSG_TYPE_DEWARPINGCMD_PATTERN_SHOW = "1";
    public static String MSG_TYPE_DEWARPINGCMD_PATTERN_HIDE = "0";
    public static String MSG_TYPE_DEWARPINGCMD_RESULT_OLD = "0";
    public static String MSG_TYPE_DEWARPINGCMD_RESULT_NEW = "1";

    public static String MSG_ACTIVE_CONNECTION = "Active_connection";
    public static String MSG_HADBIND = "hadBind";
    public static String MSG_CONNECT_RESULT = "connect_result";
    public static String MSG_TYPE_RECEIVE_ARWEN_MSG = "arwensync";
    /**
     * These are ints 0 and 1, while CIRCLE_CALL_INPUT_RET_TYPE below is the string key "type". The
     * key and the value come from separate fields.
     */
    public static final int CIRCLE_CALL_INPUT_COVER_TYPE = 0;
    public static final int CIRCLE_CALL_INPUT_UP_TYPE = 1;
    /**
     * Each name in this group is a single lower-case or camelCase string, and they mix snake_case
     * and camelCase, so the exact spelling must be copied. Renaming a field is harmless, but
     * editing a literal changes what gets matched.
     */
    public static String CIRCLE_CALL_COMMON_BACK = "app_page_back";
    public static String CIRCLE_CALL_OPEN = "webCallPageJump";
    public static String CIRCLE_CALL_OPEN_TEMPLATE = "open_template";
    public static String CIRCLE_CALL_DESTORY = "webCallPageBack";
    public static String CIRCLE_CALL_VERSION = "getCircleVersion";
    public static String CIRCLE_CALL_EVENT = "buried_track";
    public static String CIRCLE_CALL_PARAM = "vercode";
    public static String CIRCLE_CALL_RET = "ver";
    public static String CIRCLE_CALL_INPUT = "show_input_type";
    public static String CIRCLE_CALL_INPUT_RET_TYPE = "type";
    public static String CIRCLE_URL_JUMP = "url";

    /**
     * This pairs a request name with the key "app_ver"; the two literals are unrelated strings, so
     * neither can be derived from the other.
     */
    public static String CIRCLE_CALL_GET_APPVERSION = "webCallGetJmgoVer";
    public static String APP_CALL_PASS_APPVERSION = "app_ver";

    //wifi名称变化
    public static String MSG_WIFI_NAME_CHANGE = "MSG_WIFI_NAME_CHANGE";
    //隐藏连接loading
    public static final String HIDE_CONNECTING_DIALOG = "hide_connecting_dialog";

    public static String LOGINTOBIND = "login_to_bind";

    public static String PUSH_MSG_IOT = "PUSH_MSG_IOT";
    public static String PUSH_MSG_JSON = "push_msg_json";

    //断开连接
    public static String NET_DISCONNECT = "NET_DISCONNECT";
    //连接
    public static String NET_CONNECT = "NET_CONNECT";
    public static String WATCH_NET_DIS = "WATCH_NET_DIS";


    /**
     * This equals the literal Android's WifiManager.UNKNOWN_SSID, which WifiInfo.getSSID returns
     * when the SSID cannot be read. Comparing against this field detects that case.
     */
    public static final String WIFISSID_UNKNOW = "<unknown ssid>";

    /**
     * Final and non-final fields alternate in this group, so only some of these tags are usable as
     * switch case labels.
     */
    public final static String MSG_ACTIVE_DISCONNECT = "active_disconnect";
    public final static String MSG_TYPE_CAST_RESULT = "cast_result";
    public static String MSG_CAST_DISCONNECT = "cast_disconnect";
    public static String MSG_CAST_STATE_CHANGE = "cast_state_change";
    public final static String MSG_TYPE_CAST = "cast";
    public static final String MSG_OPEN = "open";
    public static String MSG_CONNECT_OVER_TIME = "msg_connect_over_time";
    //需要请求权限
    public static String MSG_PERMISSION_REQ = "permission_req";
    //所有页面结束
    public static String MSG_FINISH = "finish";
    //连接超时
    public static String MSG_ERROR_RESULT = "msg_error_result";
    //发送结果
    public static String MSG_SEND_RESULT = "msg_send_result";
    //启动接收端
    public static String MSG_SCREEN_START_SUC = "msg_screen_start_suc";


    //跳转操作页面
    public static int TYPE_JUMP = 5;
    //当前WIFI是否支持矫正
    public static int TYPE_RET_NET_NONE = 0;
    /**
     * The TYPE_RET_* ints run 0 to 4, TYPE_JUMP is 5 and TYPE_OPEN_WEBVIEW is 6. TYPE_WARING_*
     * reuse 0 and 1, so they form their own value space. All of these are non-final, so none can
     * be a case label.
     */
    public static int TYPE_RET_IP_CONNECT = 1;
    public static int TYPE_RET_LOGIN = 2;
    public static int TYPE_RET_WARPING_WIFI = 3;
    public static int TYPE_RET_TOASET = 4;
    public static int TYPE_WARING_WAIT = 1;
    public static int TYPE_WARING_WIFI = 0;
    public static int TYPE_OPEN_WEBVIEW = 6;

    //登录成功
    public static String MSG_ISLOGIN = "is_Login_succed";
    //我的界面账号信息发生变化
    public static String MSG_ME_UPDATEPERSON_INFO = "update_succed";
    //我的界面账号信息发生变化
    public static String MSG_ME_UPDATEPERSON_INFO_FAIL = "update_succed_fail";
    /**
     * Lower-case keys for account and profile values begin here. Each one is matched by exact
     * string.
     */
    public static String MSG_ME_HEAD = "my_head";
    public static String MSG_PERSON_INFO = "person_info";
    //响应震动
    public static String MSG_ME_ISVIB = "IS_vibrate";
    //响应声控
    public static String MSG_ME_ISVIDEO = "IS_video";
    //版本升级状态
    public static String MSG_ME_APP_UPDATE_STATE = "app_update";

    /**
     * Screen, light and theme tags follow. Some names and values differ noticeably, for example
     * MSG_THEME_CHANGE holds "title_sel", so search by field, not by value.
     */
    public static String MSG_EXIT_CAST_VIEW = "exit_cast_view";

    public static String MSG_AMBIENT_LIGHT = "ambient_light";

    public static String MSG_AMBIENT_LIGHT_MSG = "ambient_light";

    public static String MSG_THEME_CHANGE = "title_sel";

    //记录是否多工程主题变化
    public static String MSG_ZONEMODE_CHANGE = "MSG_ZONEMODE_CHANGE";

    //点击神经网络LIKE
    public static String MSG_GOOD_MODE_LIKE = "MSG_GOOD_MODE_LIKE";
    //点击神经网络RED
    public static String MSG_GOOD_RED = "MSG_GOOD_RED";

    //是否在多工程主界面
    public static String MSG_SWITCHTAB = "switchTab";
    /**
     * The value repeats the field name, a pattern shared by several upper-case tags in this class.
     */
    public static String MSG_SCAN_WARINGDIALOG_EXIT = "MSG_SCAN_WARINGDIALOG_EXIT";

    //退出登录
    public static String MSG_LOGOUT = "logout";

    //登录成功初始化界面标志
    public static String MSG_FIRST_CONNECT_DEVICE = "first_coonnect_device";
    /**
     * Both first-run markers are lower-case keys with the "first_" prefix.
     */
    public static String MSG_FIRST_ARWEN_MANAGER = "first_arwen_manager";


    //首次跳转
    public static String MSG_FIRST_START = "first_start";

    //登录响应状态
    public static String MSG_LOGIN_FLUSH = "login_flush";

    //退出登录状态
    public static final String LOGOFF = "logoff";

    /**
     * The two update tags differ only in STATE versus INFO, so a typo can silently select the
     * other one.
     */
    public static String MSG_DEVICESTATE_UPDATE = "MSG_DEVICESTATE_UPDATE";
    public static String MSG_DEVICEINFO_UPDATE = "MSG_DEVICEINFO_UPDATE";
    //设备蓝牙MAC
    public static String MSG_TYPE_BLEMAC_INFO = "MSG_TYPE_BLEMAC_INFO";
    //拍照完成
    public static String MSG_TAKE_PHOTO_SUCCED = "MSG_TAKE_PHOTO_SUCCED";
    /**
     * This is the fitting counterpart of MSG_TAKE_PHOTO_SUCCED; the names differ only by the
     * FITTING_ segment.
     */
    public static String MSG_TAKE_FITTING_PHOTO_SUCCED = "MSG_TAKE_FITTING_PHOTO_SUCCED";

    /**
     * The NFC keys share the upper-case "NFC_" prefix and are matched exactly.
     */
    public static String MSG_NFC_DEVICEIP = "NFC_IP";
    public static String MSG_NFC_DEVICEUID = "NFC_UID";
    public static String MSG_NFC_DEVICENAME = "NFC_DEVICE";
    public static String MSG_NFC_TYPE = "NFC_TYPE";

    //状态变化
    public static final String ACTION_GAMEDEVICES_ID = "GAMEDEVICES_ID";

    //别的模块请求跳转设备列表
    public static String MSG_TYPE_JUMP_DEVICE = "MSG_TYPE_JUMP_DEVICE";
    /**
     * These jump tags use the MSG_TYPE_JUMP_ prefix, like MSG_TYPE_JUMP_DEVICE above.
     */
    public static String MSG_TYPE_JUMP_ARWEN = "MSG_TYPE_JUMP_ARWEN";
    public static String MSG_TYPE_JUMP_OVERLAY = "MSG_TYPE_JUMP_OVERLAY";

    /**
     * MSG_BBS_URL is an upper-case tag, while the three key values after it are lower-case with a
     * "bbs_" prefix.
     */
    public static String MSG_BBS_URL = "MSG_BBS_URL";
    public static String MSG_BBS_BBSID = "bbs_ID";
    public static String MSG_BBS_ACCESSTOKEN = "bbs_accessToken";
    public static String MSG_BBS_TOKEN = "bbs_token";


    //app主线程信息
    public static String MSG_ACCESSTOKEN = "accessToken";
    /**
     * These are camelCase or snake_case keys for account fields. MSG_REFRESHTOKEN and
     * FLUTTER_TOKEN_FLUSH both hold "refreshToken", so the same literal is reached through two
     * names.
     */
    public static String MSG_HEADINDEX = "headIndex";
    public static String MSG_ACCOUNT = "account";
    public static String MSG_GENDER = "gender";
    public static String MSG_REFRESHTOKEN = "refreshToken";
    public static String MSG_HIS_REACHABILITY = "reachabilityStatus";
    /**
     * This is the only final field in this block, so it is the only one here that is a
     * compile-time constant.
     */
    public static final String FLUTTER_LOG = "log";
    public static String MSG_WXNAME = "wc_name";
    public static String MSG_WXHEADURL = "wc_headUrl";
    public static String MSG_USERID = "userId";
    public static String MSG_NIKENAME = "nickname";
    public static String MSG_AVATAR = "avatar";
    public static String MSG_DEVICE_ISCONNECT = "is_deviceconnect";
    public static String MSG_DEVICE_CONNECT_IMAGEURL = "deviceConnectImageUrl";
    public static String MSG_BIRTHDAY = "birthday";
    public static String MSG_ADDRESS = "address";
    public static String MSG_MOBILE = "mobile";
    public static String MSG_DEVICE_SIMPLE_NAME = "dev_name";
    public static String MSG_DEVICE_IP = "is_deviceIp";


    /**
     * Several of these keys hold short camelCase names, and the value casing must be kept exactly.
     */
    public static String MSG_HANDLE_PUSH_MSG = "handle_push_msg";//推送信息
    public static String MSG_WXCODE_GET = "msgWxCode";
    public static String WXAUTHCODE = "authCode";
    public static String MSG_WXCODE_OPENID = "thirdOpenId";
    public static String MSG_WXCODE_UNIONUD = "thirdUnionId";



    /**
     * These two are non-final single strings.
     */
    public static String MSG_GET_SCREEN_CAPTURE = "get_screen_capture";
    public static String DEBUG_SPE_MSG = "nxfdebug";


    //event bus notice event
    public static final String EVENT_FLUTTER_SCREENSHOT = "FLUTTER_SCREENSHOT"; // flutter推送截屏
    /**
     * The event names are final literals, so they can serve as switch case labels. Some values
     * carry an "EVENT_" prefix and others don't, so copy each literal exactly.
     */
    public static final String EVENT_FLUTTER_BBSCHANGE = "EVENT_FLUTTER_BBSCHANGE"; //flutter推送切换bbs账号
    public static final String EVENT_FLUTTER_DEWARPING = "FLUTTER_DEWARPING"; //flutter推送矫正开关事件
    public static final String EVENT_FLUTTER_AMBILIGHT = "FLUTTER_AMBILIGHT"; //flutter推送智能补光
    public static final String EVENT_FLUTTER_FOCUS = "FLUTTER_FOCUS"; //flutter切换自动对焦开关
    public static final String EVENT_FLUTTER_LEBO = "FLUTTER_LEBO";
    public static final String EVENT_FLUTTER_CONTROL = "FLUTTER_CONTROL";
    public static final String EVENT_FLUTTER_FITTING = "FLUTTER_FITTING";
    public static final String EVENT_FLUTTER_HANDEL = "FLUTTER_HANDEL";
    public static final String EVENT_FLUTTER_INPUT = "FLUTTER_INPUT";
    public static final String TOOL_BAR_FRESH = "TOOL_BAR_FRESH";
    public static final String FLUTTER_MANA_FRESH = "FLUTTER_MANA_FRESH";


    //flutter method channel
    public static final String COMMON_METHOD_CHANNEL = "com.solreren.channel:common";
    /**
     * Flutter routes method-channel calls only when the Dart side uses the identical channel name
     * string. Editing any of these literals without changing the Dart code breaks that channel.
     */
    public static final String LOG_METHOD_CHANNEL = "com.solreren.channel:commonlog";
    public static final String DEVICE_METHOD_CHANNEL = "com.solreren.channel:device";
    public static final String ARWEN_METHOD_CHANNEL = "com.solreren.channel:arwen";
    //jump flutter page
    public static final String JUMP_FLUTTER_CLEAR = "clearArwenData";
    public static final String JUMP_FLUTTER_EXE = "executeMainFlow";
    public static final String JUMP_FLUTTER_DELETE = "deleteMainFlow";
    public static final String JUMP_FLUTTER_ADD = "addMainFlow";
    public static final String JUMP_FLUTTER_UPDATE = "updateMainFlow";
    public static final String JUMP_FLUTTER_SCENE = "sceneHomePage";
    public static final String JUMP_FLUTTER_WORKMANAGE = "workManagePage";
    public static final String JUMP_FLUTTER_BLUETOOTHCONTROLPAGE = "bluetoothControlPage";
    public static final String JUMP_FLUTTER_HOME = "deviceHomePage";
    public static final String JUMP_FLUTTER_ARWEN_HOME = "arwenHomePage";
    public static final String JUMP_FLUTTER_DREAMHOME = "dreamHomePage";
    public static final String JUMP_FLUTTER_ADDDEVICES = "addDeviceGuide";
    public static final String JUMP_FLUTTER_FTP_VIEW = "panoramaHomePage";
    public static final String JUMP_FLUTTER_SCAN = "scanQRCode";
    public static final String JUMP_FLUTTER_HELPCENTER = "helpCenter";
    public static final String JMG_FLUTTER_WORKZONE = "workZonePage";
    public static final String JUMP_FLUTTER_TEMPLATEDETAILSPAGE = "templateDetailsPage";
    public static final String JUMP_FLUTTER_TEMPLATESQUAREPAGE = "templateSquarePage";
    public static final String JUMP_FLUTTER_TEMPLATE_SAVEPAGE = "templateSavePage";
    public static final String JUMP_FLUTTER_PUBLICPAGE = "myPublishPage";
    public static final String REFRESH_ARWEN_PAGES = "refrash_arwen_pages";



    /**
     * Method-call names continue here; like the channel names, each must match the other side
     * character for character.
     */
    public static final String FLUTTER_UPLOAD_IMG = "sendUploadAssets";
    public static final String FLUTTER_ARWENDESKTOP = "handleArwenMessage";
    public static final String FLUTTER_UPDATE_ARWENTEMPLATE_PAGE = "sendUpdateTemplate";
    public static final String FLUTTER_ISHOTSPOTENABLED = "isHotspotEnabled";
    public static final String FLUTTER_OPEN_WIFI_SETTING = "openWIFISetting";
    public static final String FLUTTER_TOKEN_FLUSH = "refreshToken";
    public static final String FLUTTER_GET_ARWENDESKTOP = "arwenDesktop";
    public static final String FLUTTER_LOCAL_MESSAGE = "sendLocalMessage";
    public static final String FLUTTER_NAME_CHANGE = "sendReNameMessage";
    public static final String FLUTTER_CHILDEPAGE_COUNT = "arwenChildPageCount";
    public static final String FLUTTER_ARWENVERSIONCODE = "arwenVersionCode";
    /**
     * This field is not final, unlike most of its neighbours, so it can be reassigned at run time.
     */
    public static String FLUTTER_SEND_LOCAL_DATA = "sendLocalData";

    /**
     * In this run, final and non-final fields mix. Only the final ones are compile-time constants.
     */
    public static String FLUTTER_TRACKEVENT = "trackEvent";
    public static final String FLUTTER_SHOWLOADING = "showLoading";
    public static final String FLUTTER_HIDELOADING = "hideLoading";
    public static final String FLUTTER_TOAST = "showToast";
    public static final String FLUTTER_UPDATE_DEVICES = "updateDevices";
    public static final String FLUTTER_INPUT = "showKeyboardInputDialog";
    public static final String FLUTTER_INPUT_NAME = "showInputDialog";
    public static final String FLUTTER_DEL_DIALOG = "showAlertView";
    public static final String FLUTTER_CONNECT_ALERT = "checkConnectAlert";
    public static final String FLUTTER_SHARE = "sendShareTemplate";
    public static final String FLUTTER_FLING = "fling";
    public static String FLUTTER_CONNECT_DEVICE = "connectDevice";
    public static String FLUTTER_OPEN_BLE_REMOTE = "openBluetoothControl";
    public static String FLUTTER_SENDBLUETOOTHMESSAGE = "sendBluetoothMessage";
    public static String FLUTTER_SENDBLUETOOTHLAUNCH = "sendBluetoothLaunch";
    public static String FLUTTER_DISCONNECT_DEVICE = "disconnectDevice";
    public static String FLUTTER_UPDATE_CURRENT_DEVICE = "updateCurrentDevice";
    public static String FLUTTER_CURRENT_USER = "currentUser";
    public static String FLUTTER_DEVICE_CURRENT_STATE = "currentConnectState";
    public static final String FLUTTER_WEB_AGREE = "sendWebPage";

    /**
     * These are four lower-case network-kind strings. Anything not matching one of the first three
     * can be reported as FLUTTER_NET_UNKNOWN.
     */
    public static final String FLUTTER_NET_WIFI = "wifi";
    public static final String FLUTTER_NET_NO = "no";
    public static final String FLUTTER_NET_WWAN = "wwan";
    public static final String FLUTTER_NET_UNKNOWN = "unknown";

    /**
     * These two are JSON or storage key names rather than message tags.
     */
    public static final String JSON_CONNECT_HISTORY = "javaBean";
    public static final String JSON_CONNECT_MYDEVICELIST = "mydevicelist";



    //warp预览
    public static final String PREVIEW_EXIT_SELECT = "PREVIEW_EXIT_SELECT";
    //warp浮窗
    public static final String PICK_EXIT_SELECT = "PICK_EXIT_SELECT";

    /**
     * Three upper-case tags whose values repeat their own field names.
     */
    public static String MSG_SCAN_FINISH = "MSG_SCAN_FINISH";
    public static String MSG_HIDE_LODDIN_FLUTTER = "MSG_HIDE_LODDIN_FLUTTER";
    public static String MANA_CHILD_PAGE_SEND_SUCCESS = "MANA_CHILD_PAGE_SEND_SUCCESS";


    /**
     * This is a final camelCase method name.
     */
    public static final String PLAYKEYEFFECT = "playKeyEffect";

    /**
     * A plain final int; nothing in this class uses it.
     */
    public static final int NOTIFY_ID = 2022;
    public static final int SCREEN_MSG_ANDROID = 2;
    /**
     * The 21000-range codes are start preview 21000, exit 21001, DIY edits 21002 to 21006 and
     * result 21008. No field here holds 21007.
     */
    public static final int SCREEN_MSG_EXIT_PERVIEW = 21001;
    public static final int SCREEN_MSG_SCREENRET = 21008;//返回结果
    public static final int SCREEN_MSG_START_PERVIEW = 21000;
    /**
     * These codes sit apart from the 21000 range: heartbeat is 10000, version info 10100 and video
     * parameters 10101.
     */
    public static final int SCREEN_MSG_HEART = 10000;
    //返回版本信息
    public static final int SCREEN_MSG_VERINFOR = 10100;
    //返回视频参数
    public static final int SCREEN_MSG_VIDEORES_SEND = 10101;
    public static final int SCREEN_MSG_DIYADDCOMP = 21002;
    public static final int SCREEN_MSG_DIYUPDATECOMP = 21003;
    public static final int SCREEN_MSG_DIYDELETECOMP = 21004;
    public static final int SCREEN_MSG_DIYUPDATEORDER = 21005;
    public static final int SCREEN_MSG_DIYRESETPREVIEW = 21006;
    public static final int SCREEN_MSG_ON_OFF = 21006;
    public static final int ACTION_UP = 0;
    public static final int ACTION_DOWN = 1;
    /**
     * These key values equal Android's KeyEvent codes: DPAD_UP 19, DPAD_DOWN 20, HOME 3, BACK 4,
     * MENU 82, DPAD_LEFT 21, DPAD_RIGHT 22, DPAD_CENTER 23, POWER 26, VOLUME_DOWN 25 and VOLUME_UP
     * 24.
     */
    public static final int KEYCODE_UP = 19;
    public static final int KEYCODE_DOWN = 20;
    public static final int KEYCODE_HOME = 3;
    public static final int KEYCODE_BACK = 4;
    public static final int KEYCODE_MENU = 82;
    public static final int KEYCODE_LEFT = 21;
    public static final int KEYCODE_RIGHT = 22;
    public static final int KEYCODE_CENTER = 23;
    public static final int KEYCODE_POWER = 26;
    public static final int KEYCODE_VOLUME_DOWN = 25;
    public static final int KEYCODE_VOLUME_UP = 24;

    public static final int KEYCODE_ACCOMPANY = 26;

    /**
     * 272 equals BTN_LEFT in the Linux input event codes.
     */
    public static final int KEYCODE_MOUSE_LEFT = 272;
    //焦距调整
    public static final int KEYCODE_FOCUS_UP = 602;
    /**
     * Codes in the 600, 700 and 2000 ranges lie beyond the values Android's KeyEvent defines, so
     * they are meaningful only to whatever receives them.
     */
    public static final int KEYCODE_FOCUS_DOWN = 601;
    public static final int KEYCODE_LIGHT = 605;

    public static final int KEYCODE_SHUT_DOWN = 705;
    public static final int KEYCODE_LUNA = 706;
    public static final int KEYCODE_NEWKEY_POWER = 707;
    public static final int KEYCODE_NEWKEY_AUTOFOCUS = 2012;  //auto-focus
    public static final int KEYCODE_NEWKEY_SETTING = 145;


    public static final int KEYCODE_NEW_SHUTDOWN = 2011;  //auto-shutdowm

    /**
     * The selection kinds run 0 to 2, where 2 combines the image and video choices.
     */
    public static final int SELECT_IMG = 0;
    public static final int SELECT_VEDIO = 1;
    public static final int SELECT_IMG_VEDIO = 2;
    /**
     * The two result codes are distinct, 9182 and 9982, so a single result handler can tell the
     * two flows apart.
     */
    public static final int SELECT_RESULT_SHARE = 9182;
    public static final int SELECT_RESULT_CODE = 9982;


    public final static String H5_TYPE = "h5_type";

    public final static String JUMP_INDEX_DIYMANAGE_FLUTTER = "tabIndex";
    public final static String SCAN_PARAM_LOGIN = "SCAN_PARAM_LOGIN";
    public final static String SCAN_PARAM_JUMP = "SCAN_PARAM_JUMP";
    /**
     * These tab indexes are 0 and 1 and are passed under the key JUMP_INDEX_DIYMANAGE_FLUTTER.
     */
    public final static int JUMP_INDEX_DIYMANAGE_FLUTTER_MINE = 0;
    public final static int JUMP_INDEX_DIYMANAGE_FLUTTER_PUBLISH = 1;

    public static final String DIY_ANTI_VIDEO_MANA = "ANTI_VIDEO_MANA";
    public static final String LOCAL_PROXY = "local_proxy";


    public static final String ID = "id";
    public static final int DIY_PAGE_ID = 6;
    public static String SCAN_RESULT = "SCAN_RESULT";
    public final static String MANA_ID = "mana_id";
    public final static String ACT_TITLE = "act_title";
    /**
     * This is a final int limit of 50.
     */
    public final static int DIY_WORDS_MAX_NUM = 50;


    public final static String ACTIVITY_BUNDLE = "ACTIVITY_BUNDLE";
    /**
     * SOURCE is the key, and the three SOURCE_FROM_* fields are its possible string values.
     */
    public final static String SOURCE = "source";
    public final static String SOURCE_FROM_HOME = "home";
    public final static String SOURCE_FROM_ARWENPAGE = "arwenPage";
    public final static String SOURCE_FROM_GUOYOU = "guoyou";


    public static final String DEF_JUMP_TYPE_BLE = "DEF_JUMP_TYPE_BLE";
    public static final String TYPE_BLE_MAC = "TYPE_BLE_MAC"; //+蓝牙MAC
    public static final String TYPE_BLE_RANDOM_MAC = "TYPE_BLE_RANDOM_MAC"; //+蓝牙MAC
    public static final String TYPE_JUMP_CONTROL = "TYPE_JUMP_CONTROL"; //跳转控制



    //地址和ID
    public static final String IP_LOGO = "_";
    public static final String JMGO_LOGO = "JmGO_";
    /**
     * The tab indexes run 0 to 4 with no gaps, so they can index an array of five entries.
     */
    public final static int TAB_MY_DEVICE = 0;
    public final static int TAB_ARWEN = 1;
    public final static int TAB_CIRCLE_FRIEND = 2;
    public final static int TAB_ME_SETTING = 3;
    public final static int TAB_CACHE_PAGE = 4;


    /**
     * These tab numbers start at 1, not 0, so subtract one before using them as an array index.
     */
    public final static int CONTENT_TAB = 1;
    public final static int STYLE_TAB = 2;
    public final static int TYPESETTING_TAB = 3;


    /**
     * This set also starts at 1 and runs to 5.
     */
    public final static int TABBAR_PANDENT = 1;
    public final static int TABBAR_GALLERY = 2;
    public final static int TABBAR_EFFECTS = 3;
    public final static int TABBAR_STICKER = 4;
    public final static int TABBAR_WORDS = 5;

    public final static String PTZ_TYPE = "ptz";
    public final static String ART_ALBUM = "artAlbum";
    public final static String CHILD_ALBUM = "childrenAlbum";
    public final static String SEA_ALBUM = "seaAlbum";
    public final static String WOOD_ALBUM = "woodAlbum";
    public final static String FULLSCREEN_ALBUM = "fullscreen";
    public final static String APP_OPEN = "app_open";
    public final static String APP_BACKGROUND = "app_background";
    public static String APP_PLAY_VIDEO = "app_play_video";
    public static String APP_PLAY_VIDEO_URL = "url";
    public final static String DEWARPING_KEY = "dewarping_version";


    //IOT model status
    public static final int FLUTTER_IOT_ONLINE = 1;
    public static final int FLUTTER_IOT_OFFLINE = 0;
    /**
     * The IoT status codes are online 1, offline 0 and not bound -1.
     */
    public static final int FLUTTER_IOT_NOBIND = -1;

    //跳转不同页面
    public static final int ASSEMBLY_TYPE_LOCAL = -1;
    /**
     * Component type codes are not unique across meanings. The local type is -1, and the clock (2)
     * and video plus art (4 and 7) codes are the ones the two helpers at the end test.
     */
    public static final int ASSEMBLY_TYPE_SERVER = 1;
    public static final int ASSEMBLY_TYPE_PIC = 3;
    public static final int ASSEMBLY_TYPE_CLOCK = 2;
    public static final int ASSEMBLY_TYPE_WEATHER = 1;
    public static final int ASSEMBLY_TYPE_VIDEO = 4;
    public static final int ASSEMBLY_TYPE_EFFECTS = 5;
    public static final int ASSEMBLY_TYPE_STICKER = 6;
    public static final int ASSEMBLY_TYPE_ART = 7;
    public static final int ASSEMBLY_TYPE_MUSIC = 8;
    public static final int ASSEMBLY_TYPE_OTHER = 9;
    public static final int ASSEMBLY_TYPE_FRAME = 1001;
    public static final int ASSEMBLY_TYPE_TEXT = 888;

    //背景分享
    public static final int WEB_CALL_SHARE_FRIEND = 1;
    public static final int WEB_CALL_SHARE_CICLE = 2;
    public static String WEB_CALL_SHARE = "wechat_share";
    public static String WEB_CALL_SHARE_TYPE = "type";
    public static String WEB_CALL_RELOGIN = "h5_redirect_login";
    public static String WEB_CALL_SHARE_PIC = "pic";
    public static String WEB_CALL_SHARE_DES = "des";
    public static String WEB_CALL_SHARE_PARAM = "act";
    public static String WEB_CALL_SHARE_TITLE = "title";


    public static final String AMBIENT_APP_NAME = "com.solreren.os.dream";
    /**
     * This is a final int version code paired with AMBIENT_APP_NAME above.
     */
    public static final int AMBIENT_APP_VERSION_CODE = 130001;
    /**
     * This template holds the literal token "$uid", and nothing in this class replaces it.
     */
    public final static String AMBIENT_APP_URI = "jmgo://com.solreren.os.dream/ftp??uid=$uid&password=dream";
    public final static String DEF_WALLS_SP_KEY = "walls";

    public static final String COLLECTION = "cllection";
    public static final String CUSTOMER_SERVICE = "customerService";
    public static final String MESSAGE_CENTER = "message";

    /**
     * This is a public, non-final array with five entries, the first being 0. Any class can
     * replace the array or overwrite an element, and every reader shares that one instance.
     */
    public  static  int[] CHANGE_TIME_ARR = {0,60,180,300,600};


    /**
     * A final int cap of 3.
     */
    public  static final  int MAX_CONNECT_HISTORY_NUM = 3;
    public static String CUSTOM_DEVICE_NAME = "set_device_name";

    public static final String URL_PROFILE = "profile";
    public static final String URL_COMMUNICATION = "communication";
    public static final String URL_FAVORITE = "favorite";
    public static final String URL_COMMENT = "comment";
    public static final String URL_FOLLOWING = "following";
    public static final String URL_FOLLOWERS = "followers";
    public static final String URL_NOTIFY = "notify";

    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * Returns true only for ASSEMBLY_TYPE_CLOCK (2). For example, 2 gives true, while 1 and -1
     * give false.
     */
    public static boolean isClockType(int type) {
        return type == ASSEMBLY_TYPE_CLOCK;
    }

    // 视频和艺术组件都按视频处理
    public static boolean isVideoType(int type) {
        // Compares against two codes. For example, 4 gives true, 7 gives true, and 5, the effects
        // code, gives false.
        return type == ASSEMBLY_TYPE_VIDEO || type == ASSEMBLY_TYPE_ART;
    }

}
