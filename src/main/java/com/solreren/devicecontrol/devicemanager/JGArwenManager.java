package com.solreren.devicecontrol.devicemanager;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenDesktop;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.arwenbean.JmgoDiyPage;
import com.solreren.arwenbean.ManaChildPage;
import com.solreren.arwenbean.WallPageInfo;
import com.solreren.base.JGUtil;
import com.solreren.base.ToastUtils;
import com.solreren.bean.ArwenTitleBean;
import com.solreren.bean.ManaBean;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.R;
import com.solreren.manager.JGManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壁纸消息管理
 */
public class JGArwenManager {

    /**
     * Protocol theme keys: runTheme sends one of these through sendTheme, setTestTheme fills
     * themeList with most of them, and isNeedHideGreatings compares getTheme() against them.
     */
    public static String THEME_DEFAULT = "default";// 默认主题
    public static String THEME_NEON = "neon";// 霓虹主题
    public static String THEME_FUTURE = "streamer";// 流光主题
    public static String THEME_GARDEN = "garden";// 花园主题
    public static String THEME_LANDSCAPE = "landscape";// 风景如画主题
    public static String THEME_ADVENTURE = "adventure";// 异世界历险记主题
    public static String THEME_DOODLE = "doodle";// 表情包主题
    public static String THEME_MICRO3D = "micro3D";// micro3D主题
    public static String THEME_FLOWER_MOON_DREAM = "fantasyland";// 花月梦主题
    public static String THEME_CAT_METEOR_SHOWER = "meteor_shower";// 喵星雨主题
    /**
     * diyChildPagesMaxLimit compares the number of custom child pages across every cached super
     * page with this value.
     */
    public static final int MAX_CHILD = 9;// 最大子页面数量

    /**
     * Each OPERATION_* string below is BASE_PATH + action + BASE_END, and sendArwenMst then
     * appends the payload and getBaseEnd(), so an add becomes BASE_PATH + "addPage?data=" + json +
     * "&versionCode=" + code + BASE_ADD_END.
     */
    private static final String BASE_PATH = "jmgo://com.solreren.arwen:1818/";// arwen控制的协议头
    private static final String BASE_END = "?data=";// arwen控制的协议参数
    /**
     * Intent URI tail appended by both getBaseEnd and getBaseDeskEnd; it names the receiving
     * component, so every command built here ends with it.
     */
    private static final String BASE_ADD_END = "#Intent;launchFlags=0x10;component=com.solreren.arwen/.receiver.ArwenReceiver;end";// arwen控制的协议尾
    private static final String OPERATION_ADD = BASE_PATH + "addPage" + BASE_END;// 新增壁纸
    private static final String OPERATION_DEL = BASE_PATH + "deletePage" + BASE_END; // 删除壁纸
    private static final String OPERATION_UPDATE_NEW = BASE_PATH + "updatePageOrder" + BASE_END; // 更新壁纸顺序
    private static final String OPERATION_UPDATE_WALL = BASE_PATH + "updatePage" + BASE_END; // 更新壁纸
    private static final String OPERATION_UPDATE_CHILDPAGE = BASE_PATH + "updateChildPage" + BASE_END; // 更新子壁纸
    private static final String OPERATION_WORKZONE_UPDATE_CHILDPAGE = BASE_PATH + "updateWorkZonePage" + BASE_END; // 更新工作区子壁纸
    private static final String OPERATION_UPDATE_CHILDSWITCHTIME = BASE_PATH + "updateChildSwitchTime" + BASE_END; // 更新子壁纸切换时间
    private static final String OPERATION_ADD_CHILDPAGE = BASE_PATH + "addChildPage" + BASE_END; // 新增子壁纸
    private static final String OPERATION_WORKZONE_ADD_CHILDPAGE = BASE_PATH + "addWorkZonePage" + BASE_END; // 新增工作区子壁纸
    private static final String OPERATION_WORKZONE_DELETE_CHILDPAGE = BASE_PATH + "deleteWorkZonePage" + BASE_END; // 删除工作区子壁纸
    private static final String OPERATION_DELETE_CHILDPAGE = BASE_PATH + "deleteChildPage" + BASE_END; // 删除子壁纸
    private static final String OPERATION_UPDATE_ALL_PAGES = BASE_PATH + "updateAllPage" + BASE_END; // 更新壁纸和所有子壁纸
    private static final String OPERATION_UPDATE_PARTPAGE = BASE_PATH + "updatePartPage" + BASE_END; // 更新壁纸
    private static final String OPERATION_UPDATE_DESKTOP = BASE_PATH + "updateDesktop" + BASE_END; // 更新桌面
    private static final String OPERATION_GETSUPPORT = BASE_PATH + "getSupport" + BASE_END; // 获取桌面支持信息 - 新
    /**
     * Holds the same string as OPERATION_UPDATETHEME further down; sendTheme builds its command
     * from OPERATION_UPDATETHEME.
     */
    private static final String OPERATION_UPDATE_THEME = BASE_PATH + "updateTheme" + BASE_END; // 更新主题
    private static final String OPERATION_PREVIEWPAGE = BASE_PATH + "previewPage" + BASE_END; // 预览壁纸
    private static final String OPERATION_SHOWPAGE = BASE_PATH + "showPage" + BASE_END; // 显示壁纸
    /**
     * preivewWallPage sends through this path, not through OPERATION_PREVIEWPAGE, and the two
     * strings differ, so the device sees a different action name for each.
     */
    private static final String OPERATION_PREVIEW = BASE_PATH + "preivewPage" + BASE_END; // 预览壁纸
    private static final String OPERATION_UPDATE_DEFAULTPAGE = BASE_PATH + "updateDefaultPage" + BASE_END; // 设置默认壁纸
    private static final String OPERATION_SHOWMANA = BASE_PATH + "showManaById" + BASE_END; // 预览mana详情页面
    /**
     * Ends in "?" rather than "?data=" because getDesktop carries no payload: sendArwenDeskMst
     * appends "versionCode=N" straight after it, giving BASE_PATH + "getDesktop?versionCode=N" +
     * BASE_ADD_END.
     */
    private static final String OPERATION_GETDESKTOP_NEW = BASE_PATH + "getDesktop" + "?"; // 获取壁纸
    /**
     * Also ends in "?", so awakeArwen adds "data=...&" itself before sendArwenDeskMst appends the
     * versionCode part.
     */
    private static final String OPERATION_STARTARWEN = BASE_PATH + "startArwen" + "?"; // 唤醒arwen
    private static final String OPERATION_UPDATE_THEME_TIME = BASE_PATH + "updateSwitchTime" + BASE_END; // 更新主题切换时间
    private static final String OPERATION_GETEXT = BASE_PATH + "getExt" + BASE_END; // 获取扩展消息
    private static final String OPERATION_UPDATETHEME = BASE_PATH + "updateTheme" + BASE_END; //更新皮肤
    //mogo混流操作协议
    private static final String OPERATION_ADDMAINFLOW = BASE_PATH + "addMainFlow" + BASE_END; // 新增混流壁纸
    private static final String OPERATION_EXECUTEMAINFLOW = BASE_PATH + "showFlow" + BASE_END; // 显示混流壁纸
    private static final String OPERATION_UPDATEMAINFLOW = BASE_PATH + "updateMainFlow" + BASE_END; // 更新混流壁纸
    private static final String OPERATION_DELETEMAINFLOW = BASE_PATH + "deleteMainFlow" + BASE_END; // 删除混流壁纸
    /**
     * Compared with the ext versionCode taken from a desktop message: setHighModeChange and
     * isWorkZoneArwen both treat values at or above it as the newer device behaviour.
     */
    private static final int ARWEN_CHANGE_MODE_VERSION = 210000; // 改变工作方式的
    /**
     * arwenVersionControl sets bNoExitPriew to false when the ext version is at or above this
     * value.
     */
    private static final int ARWEN_NO_EXIT_PRIEW = 180000; // 不能点击预览的
    /**
     * isIotObjArwen uses >= against curIotObjArwenVer, isNewOrderArwen uses a strict > against
     * extVersionCode, and freshArwenDesktop substitutes this value when a desktop has no positive
     * version but does carry dreamInfo.
     */
    private static final int ARWEN_IOT_VER_BASE = 190001; // -jmgo唤醒集成
    /**
     * Below this ext version, arwenVersionControl marks custom pages as unsupported through
     * isArwenDiySupport.
     */
    private static final int ARWEN_DIY_BASE_CODE = 170000; // -自定义版本支持
    /**
     * Thresholds for ext.serverVerCode: at or above ROMOUNT_VER the desktop sets dewarpingType to
     * DEWARPING_FG_2, and at or above ROMOUNT_POWER_VER it also sets bPowerNew; for example 260
     * gives FG_2 with bPowerNew false, and 264 gives FG_2 with bPowerNew true.
     */
    private static final int ROMOUNT_VER = 253; // 可以支持矫正的起始位置
    public static final int ROMOUNT_POWER_VER = 264; // 性能增强版本
    /**
     * Reset value for extVersionCode; getExtVersionCode returns it when the device lacks support,
     * and EXT_RESETNUM - 1 for the forced low-version debug mode.
     */
    private static final int EXT_RESETNUM = 0;
    /**
     * DELAY_GET_ARWEN and DELAY_REQ_DEVICES are Message.what codes handled by mHandler; the *_TIME
     * values are delays in milliseconds for sendMessageDelayed.
     */
    private static final int DELAY_GET_ARWEN = 2;// 请求壁纸信息超时
    /**
     * Ten milliseconds, used by quickGetArwen so a desktop request follows a reply almost at once
     * while still collapsing several replies into one request.
     */
    private static final int QUICK_GET_DESKTOP_TIME = 0x0A;// 快速获取壁纸信息
    private static final int DELAY_GET_ARWEN_TIME = 2000;// 请求壁纸信息超时
    private static final int DELAY_REQ_DEVICES = 1;// 延时获取设置信息
    private static final int DELAY_REQ_DEVICES_TIME = 100;// 延时获取设置信息时间
    /**
     * Correction types in ascending order; getDewarpingType caps a configured value at
     * DEWARPING_MAX, and the two negative values mean "choose from the device" and "not
     * supported".
     */
    public static final int DEWARPING_XT_1 = 0;//XT-1
    public static final int DEWARPING_FG_2 = 1;//FG-2
    public static final int DEWARPING_FG_21 = 2;//FG-2.1
    public static final int DEWARPING_FG_30 = 3;//FG-3.0
    public static final int DEWARPING_MAX = DEWARPING_FG_30;//FG-最大值
    public static final int DEWARPING_SELECT_DEFAULT = -1;//默认不选择
    public static final int DEWARPING_NONE_SUPPORT = -2;//不支持

    private static final int NONE_DEFAULTPAGE_ID = -1;//无默认值
    /**
     * canExitPriew returns this flag as it is; arwenVersionControl sets it to true below
     * ARWEN_NO_EXIT_PRIEW and to false at or above it.
     */
    private boolean bNoExitPriew = true;// 不能点击预览的
    /**
     * Device-derived correction type, used only when the JGManager configuration is
     * DEWARPING_SELECT_DEFAULT; set to DEWARPING_FG_2 by freshArwenDesktop and restored by
     * resetDewarpingType on disconnect.
     */
    private int dewarpingType = DEWARPING_SELECT_DEFAULT; //设备校正支持类型
    /**
     * Last ext.serverVerCode seen in a desktop message; stays 0 until one arrives.
     */
    private int romoutVer = 0;//目前校正版本
    private boolean bPowerNew = false;//是否性能强大版本
    /**
     * Raw text of the last desktop message, kept so other layers can read it after
     * MSG_FRESH_DESKTOP_FLUTTER is posted; resetArwenContent empties it.
     */
    private String desktopInfor = "";

    /**
     * Action names of the mixed-flow commands; tipsArwenWallAction matches replies against them
     * and the IOT path passes them to sendIotFlowMsg.
     */
    private static final String ACTION_ADDMAINFLOW = "addMainFlow"; // 新增混流壁纸
    private static final String ACTION_EXECUTEMAINFLOW = "showFlow"; // 显示混流壁纸
    private static final String ACTION_UPDATEMAINFLOW = "updateMainFlow"; // 更新混流壁纸
    private static final String ACTION_DELETEMAINFLOW = "deleteMainFlow"; // 删除混流壁纸
    private static final String ACTION_UPDATEMAIN_ACTION = "updatePartMainFlow"; // 更新混流壁
    /**
     * Action names that tipsArwenWallAction matches in replies. Note that GETSUPPORTINFO_ACTION is
     * "getSupportInfo" while the request path is "getSupport".
     */
    public static final String ADDPAGE_ACTION = "addPage"; // 壁纸添加成功的回调action
    public static final String DELETEPAGE_ACTION = "deletePage"; // 壁纸删除成功的回调action
    public static final String UPDATEPAGE_ACTION = "updatePage"; // 壁纸更新成功的回调action
    public static final String UPDATE_PARTPAGE_ACTION = "updatePartPage"; // 壁纸更新部分成功的回调action
    public static final String UPDATEDEFAULTPAGE_ACTION = "updateDefaultPage";// 设置默认壁纸的回调action
    public static final String UPDATEDESKTOP_ACTION = "updateDesktop"; // 壁纸更新新成功的回调action
    public static final String IOT_UPDATEDESKTOP_ACTION = "getDesktop"; // 壁纸更新新成功的回调action
    public static final String UPDATE_WALL_ORDER = "updatePageOrder"; // 更新壁纸顺序
    public static final String GETSUPPORTINFO_ACTION = "getSupportInfo";// 获取桌面支持信息的回调action
    private static final String UPDATECHILDPAGE = "updateChildPage";// 更新子壁纸
    private static final String WORKZONE_UPDATE_CHILDPAGE = "updateWorkZonePage";// 更新工作区子壁纸
    public static final String ARWEN_MSG_UPDATETHEME = "updateTheme";// 更新皮肤
    private static final String DELETE_CHILDPAGE = "deleteChildPage";// 删除子壁纸
    private static final String UPDATE_SWITCHTIME = "updateSwitchTime";// 更新切换时间
    private static final String ADD_CHILDPAGE = "addChildPage";// 添加子壁纸
    private static final String WORKZONE_DELETE_CHILDPAGE = "deleteWorkZonePage";// 删除工作区子壁纸
    private static final String WORKZONE_ADD_CHILDPAGE = "addWorkZonePage";// 添加工作区子壁纸
    private static final String GETEXT = "getExt";// 获取扩展协议
    public static final String ACTION_SHOWPAGE = "showPage";// 显示壁纸
    /**
     * These localized strings are read from JGNetGlobal's application context during class
     * initialization, so that context has to be available before the first getInstance() call;
     * UPDATEPAGEMSG and UPDATEDESKTOPMSG come from the same resource.
     */
    public static final String ADDPAGE = JGNetGlobal.getApplicationContext().getString(R.string.addpage_success);// 添加成功
    public static final String DELETEPAGE = JGNetGlobal.getApplicationContext().getString(R.string.deletepage_success);// 删除成功
    public static final String UPDATEPAGEMSG = JGNetGlobal.getApplicationContext().getString(R.string.update_success);// 更新壁纸成功
    public static final String UPDATEDESKTOPMSG = JGNetGlobal.getApplicationContext().getString(R.string.update_success);// 更新桌面成功
    public static final String UPDATETHEMEMSG = JGNetGlobal.getApplicationContext().getString(R.string.theme_succed);// 更新主题
    public static final String ADDPAGE_FAIL = JGNetGlobal.getApplicationContext().getString(R.string.addpage_fail);
    public static final String DELETEPAGE_FAIL = JGNetGlobal.getApplicationContext().getString(R.string.deletepage_fail);
    public static final String UPDATEPAGE_FAIL = JGNetGlobal.getApplicationContext().getString(R.string.updatepage_fail);
    public static final String UPDATEDESKTOP_FAIL = JGNetGlobal.getApplicationContext().getString(R.string.updatechildfaile);
    public static final String UPDATETHEME_FAIL = JGNetGlobal.getApplicationContext().getString(R.string.theme_fail);
    /**
     * Localized display names that setSendTheme compares against to choose a theme key.
     */
    public static final String DEFAULT = JGNetGlobal.getApplicationContext().getString(R.string.theme_defualt_name);// 默认风格
    public static final String NEON = JGNetGlobal.getApplicationContext().getString(R.string.theme_neon_name);// 霓虹风格
    public static final String FUTURISM = JGNetGlobal.getApplicationContext().getString(R.string.theme_future_name);// 流光溢彩
    public static final String GARDEN = JGNetGlobal.getApplicationContext().getString(R.string.theme_time_garden);// 老年花园
    public static String LANDSCAPE = JGNetGlobal.getApplicationContext().getString(R.string.landscape);// 风景如画
    public static String ADVENTURE = JGNetGlobal.getApplicationContext().getString(R.string.adventure);// 异世界历险记
    public static String DOODLE = JGNetGlobal.getApplicationContext().getString(R.string.doodle);// 表情包
    public static String MICRO3D = JGNetGlobal.getApplicationContext().getString(R.string.micro3D);// micro3D
    public static String FLOWER_MOON_DREAM = JGNetGlobal.getApplicationContext().getString(R.string.flower_moon_dream);// 花月梦
    public static String CAT_METEOR_SHOWER = JGNetGlobal.getApplicationContext().getString(R.string.cat_meteor_shower);// 喵星雨

    public static String sendTip = "";
    /**
     * Eager singleton. Static initializers run in textual order, so the localized strings above
     * are already set when the constructor runs; mHandler is created here and bound to the main
     * looper whichever thread loads the class.
     */
    private static final JGArwenManager instance = new JGArwenManager();
    public static final int ARWEN_CODE_SUC = 1;// 消息发送成功
    public static final int ARWEN_CODE_FAILE = 0;// 消息发送失败

    /**
     * Whitelist of page types: compareType accepts only these, praseSuperPage drops pages whose
     * type is missing here, and getTypeString exposes them by position (seven entries).
     */
    private static final String[] WallType = { JGStringConfig.MSG_TYPE_INFO, JGStringConfig.MSG_TYPE_MUSIC,
            JGStringConfig.MSG_TYPE_CLOCK, JGStringConfig.MSG_TYPE_WEATHER, JGStringConfig.MSG_TYPE_MANA,
            JGStringConfig.MSG_TYPE_DIY, JGStringConfig.MSG_TYPE_FLOW };
    /**
     * Static, so the IOT version survives for the whole process; isIotObjArwen reads it and
     * setIotObjArwenVer writes it, and nothing here resets it.
     */
    private static int curIotObjArwenVer = 0; //记录当前Iot版本

    public static final int DEBUG_VIDEO_NUM_0 = 0;
    public static final int DEBUG_VIDEO_NUM_1 = 1;
    public static final int DEBUG_VIDEO_NUM_2 = 2;
    public static final int DEBUG_VIDEO_NUM_3 = 3;
    public static final int DEBUG_VIDEO_NUM_8 = 8;

    private String theme = "";
    private String manaType = "";
    /**
     * Package-private default page id; NONE_DEFAULTPAGE_ID until a desktop message or an
     * updateDefaultPage reply supplies one, and sent back inside the desktop bean by
     * updateAllDesktopInfoList.
     */
    int defaultPage = NONE_DEFAULTPAGE_ID;
    /**
     * Cleared the first time a desktop arrives without usable support data, so getSupport is
     * requested only once for the singleton's lifetime.
     */
    private boolean isFirstInit = true;
    /**
     * Cached super pages in device order. freshArwenDesktop and setWallList replace the list
     * object; the other methods change it in place, and getWallPageInforArr hands out the live
     * list.
     */
    private ArrayList<WallPageInfo> wallPageInforArr = new ArrayList<>();
    /**
     * Filled by parseSupport and emptied together by flushDataClear; the getters return these same
     * lists, not copies.
     */
    private final ArrayList<Integer> musicEffectsList = new ArrayList<>();
    private final ArrayList<String> enablePageList = new ArrayList<>();
    private final ArrayList<String> themeList = new ArrayList<>();
    private final ArrayList<Integer> musicVipEffectsList = new ArrayList<>();
    /**
     * Mana cover records; every new record appended by addManaData rewrites the whole list as JSON
     * under MSG_TYPE_MANAURL_INFO, and the getManaXxx lookups reload from there when the list is
     * empty.
     */
    private ArrayList<ManaBean> manaBeans = new ArrayList<>();// 封面链接
    private int currentIntem = 0;
    private String manaName = "";
    private int selItem = 0;
    /**
     * Cleared to "" just before each command is sent; setAction lets callers store an action in
     * between.
     */
    private String action = ""; //临时action

    /**
     * Ext protocol version from the device; isNewOrderArwen and isWorkZoneArwen read this field
     * directly, bypassing the debug overrides in getExtVersionCode.
     */
    private int extVersionCode = EXT_RESETNUM; //扩展协议版本，0为重置

    private List<ArwenTitleBean> titleImages = new ArrayList<>();
    private boolean isArwenDiySupport = true;

    /**
     * Toggle for the random low-version debug mode in getExtVersionCode, which makes successive
     * calls alternate.
     */
    private int useTest = 0;
    /**
     * Starts true so, before any desktop arrives, getArwenDeskTopInfor, addChildPage,
     * deleteChildPage and updateChildPage use their high-mode branches.
     */
    private boolean isChangeModeHigh = true; //默认高版本

    private JGArwenManager() {
        testFun();
    }

    public static JGArwenManager getInstance() {
        return instance;
    }

    /**
     * Support depends only on the type resolved by getDewarpingType, so a JGManager configuration
     * of DEWARPING_NONE_SUPPORT overrides anything learned from the device.
     */
    public boolean isDewarpingSupport() {
        return getDewarpingType() != DEWARPING_NONE_SUPPORT;
    }

    //设置高模式
    public void setHighModeChange(int exVerCode) {
        // Codes from ARWEN_CHANGE_MODE_VERSION up select high mode. For
        // example, 209999 gives low mode and the -1 that freshArwenDesktop may produce also gives
        // low mode.
        if (exVerCode >= ARWEN_CHANGE_MODE_VERSION) {//210000为下发设置为普通模式,高模式
            isChangeModeHigh = true;
        } else {
            isChangeModeHigh = false;
        }
    }

    /**
     * Forces high mode without waiting for a desktop message and posts MSG_ZONEMODE_CHANGE so
     * listeners re-read isHighModeChange().
     */
    public void resetHighModeArwen() {
        setHighModeChange(ARWEN_CHANGE_MODE_VERSION);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ZONEMODE_CHANGE));
    }

    //高模式获取函数
    public boolean isHighModeChange() {
        return isChangeModeHigh;
    }

    //校正支持
    public boolean isDewarpingCmd() {
        // getDewarpingType caps values at DEWARPING_MAX, so this is true only for DEWARPING_FG_30.
        return getDewarpingType() >= DEWARPING_FG_30;
    }

    //获取控制
    public int getDewarpingType() {
        // Resolution order: the JGManager setting wins, then the device value. For example a
        // setting of 5 returns 3 (capped), 1 returns 1, -2 returns -2, and -1 falls through to
        // dewarpingType, which is -1 until a desktop with serverVerCode of at least ROMOUNT_VER
        // sets it to 1.
        int dewarpingCfg = JGManager.getInstance().getDewarpingCfg();
        if (dewarpingCfg == DEWARPING_NONE_SUPPORT) {
            return DEWARPING_NONE_SUPPORT; // 不支持则不支持
        } else if (dewarpingCfg != DEWARPING_SELECT_DEFAULT) {
            if (dewarpingCfg > DEWARPING_MAX) {
                return DEWARPING_MAX;
            }
            return dewarpingCfg; //直接设定则为直接类型
        }
        return dewarpingType;
    }

    //重置控制
    public void resetDewarpingType() {
        dewarpingType = DEWARPING_SELECT_DEFAULT;
    }

    public boolean isbPowerNew() {
        return bPowerNew;
    }

    public void setbPowerNew(boolean bPowerNew) {
        this.bPowerNew = bPowerNew;
    }

    public int getRomoutVer() {
        return romoutVer;
    }

    public String getDesktopInfor() {
        return desktopInfor;
    }

    public boolean isIotObjArwen() {
        return curIotObjArwenVer >= ARWEN_IOT_VER_BASE;
    }

    public void setIotObjArwenVer(int verCode) {
        curIotObjArwenVer = verCode;
    }

    /**
     * parseSupport calls this first, so each support message replaces the four lists instead of
     * adding to them.
     */
    private void flushDataClear() {
        enablePageList.clear();
        musicEffectsList.clear();
        themeList.clear();
        musicVipEffectsList.clear();
    }

    public ArrayList<Integer> getMusicVipEffectsList() {
        return musicVipEffectsList;
    }

    /**
     * Linear search over the VIP list; an empty list, which is the state before any support
     * message, makes every effect non-VIP.
     */
    public boolean isVipEffect(int effectId) {
        for (Integer i : musicVipEffectsList) {
            if (i == effectId) {
                return true;
            }
        }
        return false;
    }

    public boolean isArwenDiySupport() {
        return isArwenDiySupport;
    }

    /**
     * Updates only extVersionCode; unlike freshArwenDesktop it does not call setHighModeChange or
     * arwenVersionControl, so the mode and feature flags keep their previous values. Malformed
     * JSON is printed and ignored.
     */
    public void initExtMsg(String msg) {
        try {
            if (msg != null) {
                JSONObject jsonObject = new JSONObject(msg);
                if (!jsonObject.isNull("versionCode")) {
                    int versionCode = jsonObject.getInt("versionCode");
                    setExtVersionCode(versionCode, "initExtMsg");
                    JGDebugManager.getInstance().debugReceiveMsg("initExtMsg versionCode=" + versionCode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the device's default page id and posts MSG_FRESH_DEF_PAGE; a reply without
     * defaultPageId changes nothing and posts nothing.
     */
    public void initupdatedefault(String msg) {
        try {
            if (msg != null) {
                JSONObject jsonObject = new JSONObject(msg);
                if (!jsonObject.isNull("defaultPageId")) {
                    int defaultpage = jsonObject.getInt("defaultPageId");
                    defaultPage = defaultpage;
                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FRESH_DEF_PAGE));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the reply carries the theme already cached. A changed theme posts
     * MSG_THEME_CHANGE followed by MSG_ARWEN_INIT_DATA, and a reply with no theme key still posts
     * MSG_ARWEN_INIT_DATA because sametheme stays false.
     */
    public boolean initTheme(String msg) {
        boolean sametheme = false;
        try {
            if (msg != null) {
                JSONObject jsonObject = new JSONObject(msg);
                if (!jsonObject.isNull("theme")) {
                    String newtheme = jsonObject.getString("theme");
                    if (!theme.equals(newtheme)) {
                        theme = newtheme;
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_THEME_CHANGE, newtheme));
                    } else {
                        sametheme = true;
                    }
                }
                if (!sametheme) {
                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_INIT_DATA));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sametheme;
    }

    /**
     * Reads the super page's type out of a child-page reply; an unsupported type or a parse
     * failure both fall back to MSG_TYPE_DIY, so such replies get the non-mana toasts.
     */
    private String judgeWallType(String data) {
        String wallType = JGStringConfig.MSG_TYPE_DIY;
        try {
            JSONObject jsonObject = new JSONObject(data);
            WallPageInfo wallPageInfo = new WallPageInfo();
            if (!praseSuperPage(jsonObject, wallPageInfo)) {
                return wallType;
            }
            wallType = wallPageInfo.getType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wallType;
    }

    /**
     * Binds a template id to a custom child page and sends it as an updateChildPage under the
     * cached DIY super page, whose id is -1 when no DIY page is cached. Unlike updateChildPage,
     * this sends the non-workZone action whatever the mode, and nothing is sent when neither
     * channel is available.
     */
    public void bindDiyPageId(String data, int diyPageId) {
        try {
            long superPageId = getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
            Gson gson = new Gson();
            DiyChlidPage child = gson.fromJson(data, DiyChlidPage.class);
            // 将 diyPageId 设置为子页面的模板id
            child.setTemplateId(diyPageId);
            if (DeviceManager.getInstance().isLocalConnect())
                sendArwenMst(OPERATION_UPDATE_CHILDPAGE + GsonUtils.toJson(child) + "&superPageId=" + superPageId);
            else {
                // 此处直接获取IOT对象，
                if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                    JGFlutterIotMsg.getInstance().sendIotArwenJsonMsg(UPDATECHILDPAGE, GsonUtils.toJson(child), superPageId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新子墙信息
    private void freshSuperChildInfor(String jsonMsg, boolean bAdd) {
        try {
            int superPageId = -1;
            JSONObject jsonObject = new JSONObject(jsonMsg);
            WallPageInfo wallPageInfo = new WallPageInfo();
            // praseSuperPage returns false only for a type outside WallType, so only such replies
            // are dropped here.
            if (!praseSuperPage(jsonObject, wallPageInfo)) {
                return;
            }
            if (jsonObject.has("childPages")) {
                List<JmgoDiyPage> childpageArr = parseChildPage(jsonObject, false);
                wallPageInfo.setChildPages(childpageArr);
            }
            List<JmgoDiyPage> childpageArr = wallPageInfo.getChildPages();
            if (childpageArr.size() > 0) {
                superPageId = childpageArr.get(0).getChildPageId();
            }
            for (int i = 0; i < wallPageInforArr.size(); i++) {
                if (wallPageInfo.getPageId() == wallPageInforArr.get(i).getPageId()) {
                    wallPageInforArr.set(i, wallPageInfo); //保存数据，以便后续使用
                    break;
                }
            }
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FRESH_SUPERCHILD_PAGEDATA, wallPageInfo.getPageId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateChildSwitchTime(String msg) {
        try {
            if (msg != null) {
                JSONObject jsonObject = new JSONObject(msg);
                if (!jsonObject.isNull("superPageId")) {
                    int wallId = jsonObject.getInt("superPageId");
                }
                if (!jsonObject.isNull("time")) {
                    int time = jsonObject.getInt("time");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first cached page whose id matches deletePage; MSG_ARWEN_INIT_DATA is posted
     * even when no page matched or the key was missing.
     */
    public void initDeleteWall(String msg) {
        try {
            if (msg != null) {
                JSONObject jsonObject = new JSONObject(msg);
                if (!jsonObject.isNull("deletePage")) {
                    int wallId = jsonObject.getInt("deletePage");
                    for (int i = 0; i < wallPageInforArr.size(); i++) {
                        if (wallId == wallPageInforArr.get(i).getPageId()) {
                            wallPageInforArr.remove(i);
                            break;
                        }
                    }
                }
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_INIT_DATA));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //通过收消息主动获取
    public void praseDesktopJson(String msg) {
        // Parsing runs on the main thread, the same thread that reads the cached pages.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                freshArwenDesktop(msg, true);
            }
        });

    }

    /**
     * Recomputes both flags from scratch on each desktop. For example 175000 leaves custom pages
     * supported and bNoExitPriew true, while the -1 used when no version arrives turns custom
     * pages off.
     */
    private void arwenVersionControl(int arwenExtVer) {
        isArwenDiySupport = true;
        if (arwenExtVer < ARWEN_DIY_BASE_CODE) {
            isArwenDiySupport = false;
        }
        bNoExitPriew = true;
        if (arwenExtVer >= ARWEN_NO_EXIT_PRIEW) {
            bNoExitPriew = false;
        }
    }

    public boolean canExitPriew() {
        return bNoExitPriew;
    }

    //更新桌面信息
    private void freshArwenDesktop(String deskMsg, boolean isGet) {
        JGDebugManager.getInstance().debugReceiveMsg("freshArwenDesktop msg....");
        desktopInfor = deskMsg;
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FRESH_DESKTOP_FLUTTER));

        try {

            JSONObject jsonObject = new JSONObject(deskMsg);
            // Stays -1 unless ext.versionCode or the dreamInfo fallback below supplies a value.
            int arwenExtVer = -1;
            if (!jsonObject.isNull("defaultPage")) {
                int defaultpage = jsonObject.getInt("defaultPage");
                defaultPage = defaultpage;
            }
            if (!jsonObject.isNull("support")) {
                // support may arrive as a nested object or as a JSON string; an empty string
                // becomes null, which parseSupport treats as missing and answers with a one-time
                // getSupport request. Any other value type throws here and the outer catch
                // abandons the rest of the parse.
                Object viewObj = jsonObject.get("support");
                JSONObject supportObj = null;
                if (viewObj instanceof JSONObject) {
                    supportObj = (JSONObject) viewObj;
                } else {
                    if ("".equals(viewObj)) {
                        supportObj = null;
                    } else {
                        supportObj = new JSONObject((String) viewObj);
                    }
                }
                parseSupport(supportObj);
            } else {
                // No support key at all: ask the device for it once, keeping whatever lists
                // parseSupport filled earlier.
                if (isFirstInit) {
                    isFirstInit = false;
                    getSupport();
                }
            }
            // 未获取到支持列表时的默认处理
            if (enablePageList.size() == 0) {
                enablePageList.add(JGStringConfig.MSG_TYPE_INFO);
                enablePageList.add(JGStringConfig.MSG_TYPE_MUSIC);
                enablePageList.add(JGStringConfig.MSG_TYPE_CLOCK);
                enablePageList.add(JGStringConfig.MSG_TYPE_WEATHER);
                enablePageList.add(JGStringConfig.MSG_TYPE_MANA);
                enablePageList.add(JGStringConfig.MSG_TYPE_DIY);
            }
            if (!jsonObject.isNull("autoSwitch")) {
                // The auto-switch time is persisted through SPUtils rather than kept in a field,
                // and getThemeChangeTime reads it back when a desktop bean or switch-time command
                // is built.
                int time = jsonObject.getInt("autoSwitch");
                setThemeChangeTime(time);
            }
            if (!jsonObject.isNull("theme")) {
                theme = jsonObject.getString("theme");
            }

            // setHighModeChange runs only when ext.versionCode is present, so a desktop without it
            // leaves the previous mode untouched even though extVersionCode itself is then set to
            // -1 or the dreamInfo value.
            if (jsonObject.has("ext")) {
                String extDeskMsg = jsonObject.getString("ext");
                JSONObject jsonObjectExt = new JSONObject(extDeskMsg);
                if (jsonObjectExt.has("versionCode")) {
                    arwenExtVer = jsonObjectExt.getInt("versionCode");
                    setHighModeChange(arwenExtVer);
                }

                // Without serverVerCode, or without ext, bPowerNew is cleared but dewarpingType
                // keeps its previous value; with serverVerCode below ROMOUNT_VER the same holds.
                if (jsonObjectExt.has("serverVerCode")) {
                    romoutVer = jsonObjectExt.getInt("serverVerCode");
                    if (romoutVer >= ROMOUNT_VER) {
                        if (romoutVer >= ROMOUNT_POWER_VER) {
                            bPowerNew = true;
                        } else {
                            bPowerNew = false;
                        }
                        dewarpingType = DEWARPING_FG_2;
                    } else {
                        bPowerNew = false;
                    }
                } else {
                    bPowerNew = false;
                }
            } else {
                bPowerNew = false;
            }
            // A desktop that has no positive version but carries dreamInfo is treated as
            // ARWEN_IOT_VER_BASE, which enables custom pages and makes isNewOrderArwen false
            // because that check is strict.
            if (arwenExtVer <= 0 && !jsonObject.isNull("dreamInfo")) {
                arwenExtVer = ARWEN_IOT_VER_BASE;
            }

            setExtVersionCode(arwenExtVer, "freshArwenDesktop");
            arwenVersionControl(arwenExtVer); //根据版本确定功能支持
            JGDebugManager.getInstance().debugReceiveMsg("freshArwenDesktop extVerCode=" + arwenExtVer + ",extVersionCode=" + extVersionCode);

            // The new list is built separately and assigned in one step, so readers of
            // wallPageInforArr see either the old or the new pages, never a half-built list.
            ArrayList<WallPageInfo> pageArrTemp = new ArrayList<>();
            if (!jsonObject.isNull("workZone")) {
                String zoneDeskMsg = jsonObject.getString("workZone");
                JSONObject zoneJsonObject = new JSONObject(zoneDeskMsg);
                // A workZone with child pages becomes a synthetic DIY super page with id 6, placed
                // first; its children are parsed with isZone true, so all of them become
                // DiyChlidPage entries.
                if (!zoneJsonObject.isNull("childPages")) {
                    WallPageInfo wallPageInfo = new WallPageInfo();
                    wallPageInfo.setType(JGStringConfig.MSG_TYPE_DIY);
                    wallPageInfo.setPageId(6);
                    List<JmgoDiyPage> childpageArr = parseChildPage(zoneJsonObject, true);
                    wallPageInfo.setChildPages(childpageArr);
                    pageArrTemp.add(wallPageInfo);
                }
            }
            if (!jsonObject.isNull("pages")) {
                JSONArray pagesArr = jsonObject.getJSONArray("pages");
                for (int i = 0; i < pagesArr.length(); i++) {
                    JSONObject object = pagesArr.getJSONObject(i);

                    WallPageInfo wallPageInfo = new WallPageInfo();
                    // Pages whose type is not in WallType are skipped; a page without childPages
                    // keeps whatever child list WallPageInfo starts with.
                    if (!praseSuperPage(object, wallPageInfo)) {
                        continue;
                    }
                    if (object.has("childPages")) {
                        List<JmgoDiyPage> childpageArr = parseChildPage(object, false);
                        wallPageInfo.setChildPages(childpageArr);
                    }
                    pageArrTemp.add(wallPageInfo);
                }
            }
            wallPageInforArr = pageArrTemp;
            // Drops cached pages whose type the device did not enable. For example with the
            // fallback list a flow page is removed, and the synthetic workZone page survives only
            // because MSG_TYPE_DIY is listed.
            if (enablePageList.size() > 0) {
                Iterator<WallPageInfo> it = wallPageInforArr.iterator();
                while (it.hasNext()) {
                    boolean inSupoort = false;
                    String name = it.next().getType();
                    for (int i = 0; i < enablePageList.size(); i++) {
                        if (name != null && name.equals(enablePageList.get(i))) {
                            inSupoort = true;
                            break;
                        }
                    }
                    if (!inSupoort) {
                        it.remove();
                    }
                }
            }
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_INIT_DATA));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //主动上报处理消息
    public void arwenMsgSync(String extraInfo) {
        // Replies are handled on the main thread, the same thread that reads the cached pages.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsArwenWallAction(extraInfo);
                JGDebugManager.getInstance().debugReceiveMsg("arwenMsgSync msg=" + extraInfo);
            }
        });

    }

    //提示action，因本地通道快速更新，需要使用quickGetArwen
    private void tipsArwenWallAction(String extraInfo) {
        try {
            JSONObject extra = new JSONObject(extraInfo);
            String action = "";
            if (!extra.isNull("action")) {
                action = extra.getString("action");
            }
            int isSuc = ARWEN_CODE_FAILE;//默认失败
            if (!extra.isNull("isSuccess")) {
                isSuc = extra.getInt("isSuccess");
            }
            String data = "";
            if (!extra.isNull("data"))
                data = extra.getString("data");

            // Any reply that is not a desktop reply schedules a desktop request after ten
            // milliseconds so the cache is reconciled with the device; desktop replies are left
            // out, since otherwise each desktop reply would trigger yet another desktop request.
            if (!UPDATEDESKTOP_ACTION.equals(action) && !"getDesktop".equals(action)) { //非页面更新接口都需要刷新数据
                quickGetArwen();
            }

            if (ADDPAGE_ACTION.equals(action)) {
                if (isSuc == ARWEN_CODE_FAILE) {
                    ToastUtils.showShort(ADDPAGE_FAIL);
                } else if (ARWEN_CODE_SUC == isSuc) {
                    // The successful add reply's data is the new page itself; addPage appends it
                    // to the cache without checking for an existing entry.
                    addPage(data);
                    ToastUtils.showShort(ADDPAGE);
                }
            } else if (DELETEPAGE_ACTION.equals(action)) {
                if (isSuc == ARWEN_CODE_FAILE) {
                    ToastUtils.showShort(DELETEPAGE_FAIL);
                } else if (ARWEN_CODE_SUC == isSuc) {
                    initDeleteWall(data);
                    ToastUtils.showShort(DELETEPAGE);
                }
            } else if (UPDATEPAGE_ACTION.equals(action) || UPDATE_PARTPAGE_ACTION.equals(action)) {
                if (isSuc == ARWEN_CODE_FAILE) {
                    ToastUtils.showShort(UPDATEPAGE_FAIL);
                } else if (ARWEN_CODE_SUC == isSuc) {
                    // freshSuperWall keeps the cached child pages, because this reply describes
                    // only the super page; MSG_FRESH_PART_PAGE is posted whether or not the update
                    // succeeded.
                    freshSuperWall(data);
                    ToastUtils.showShort(UPDATEPAGEMSG);
                }
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FRESH_PART_PAGE));
            } else if (UPDATEDESKTOP_ACTION.equals(action) || "getDesktop".equals(action)) { //全局更新获取
                // The two conditions reduce to isSuc == ARWEN_CODE_SUC; isGet is false on this
                // path, and MSG_FRESH_DESKTOP is posted even for a failed desktop reply.
                if (isSuc != ARWEN_CODE_FAILE && ARWEN_CODE_SUC == isSuc) {
                    freshArwenDesktop(data, false);
                }
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FRESH_DESKTOP));
            } else if (GETSUPPORTINFO_ACTION.equals(action)) {
                // Receives the whole reply, not its data field; supportActionMsg re-reads data and
                // parses it as the support object.
                supportActionMsg(extraInfo);
            } else if (ARWEN_MSG_UPDATETHEME.equals(action)) {
                if (isSuc == ARWEN_CODE_FAILE) {
                    ToastUtils.showShort(UPDATETHEME_FAIL);
                } else if (ARWEN_CODE_SUC == isSuc) {
                    // The toast appears only when the theme actually changed, so repeating the
                    // current theme gives no feedback.
                    boolean sameTheme = initTheme(data);
                    if (!sameTheme) {
                        ToastUtils.showShort(UPDATETHEMEMSG);
                    }
                }
            } else if (UPDATEDEFAULTPAGE_ACTION.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {
                    initupdatedefault(data);
                }
            } else if (ADD_CHILDPAGE.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {
                    // judgeWallType looks at the super page type inside data; mana additions get
                    // their own toast and an extra FLUTTER_MANA_FRESH event so the mana screens
                    // reload.
                    freshSuperChildInfor(data, true);
                    if (JGStringConfig.MSG_TYPE_MANA.equals(judgeWallType(data))) {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.addchildsucmana));
                        EventBus.getDefault().post(new JGKongData("FLUTTER_MANA_FRESH"));
                    } else {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.addchildsuc));
                    }
                } else {
                    if (JGStringConfig.MSG_TYPE_MANA.equals(judgeWallType(data))) {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.addchildfailemana));
                    } else {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.addchildfaile));
                    }
                }
            } else if (DELETE_CHILDPAGE.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {
                    freshSuperChildInfor(data, false);
                    if (JGStringConfig.MSG_TYPE_MANA.equals(judgeWallType(data))) {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.cancel_suc));
                        EventBus.getDefault().post(new JGKongData("FLUTTER_MANA_FRESH"));
                    } else {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.delchildsuc));
                    }
                } else {
                    if (JGStringConfig.MSG_TYPE_MANA.equals(judgeWallType(data))) {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.cancel_failed));
                    } else {
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.delchildfaile));
                    }
                }
            } else if (UPDATECHILDPAGE.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {
                    freshSuperChildInfor(data, false);
                    ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.update_success));
                } else {
                    ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.updatechildfaile));
                }
            } else if (UPDATE_SWITCHTIME.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {
                    updateChildSwitchTime(data);
                }
            } else if (GETEXT.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {
                    initExtMsg(data);
                }
            } else if (WORKZONE_ADD_CHILDPAGE.equals(action)) {
                // For successful workZone replies nothing is done here, because the quickGetArwen
                // call above already re-requests the desktop; failure toasts appear only for an
                // exact ARWEN_CODE_FAILE.
                if (ARWEN_CODE_SUC == isSuc) {
                    //编辑器专用编辑地方
                } else {
                    if (ARWEN_CODE_FAILE == isSuc)
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.addchildfaile));
                }
            } else if (WORKZONE_DELETE_CHILDPAGE.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {

                } else {
                    if (ARWEN_CODE_FAILE == isSuc)
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.delchildfaile));
                }
            } else if (WORKZONE_UPDATE_CHILDPAGE.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {

                } else {
                    if (ARWEN_CODE_FAILE == isSuc)
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.updatechildfaile));
                }
            } else if (UPDATE_WALL_ORDER.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {
                    // data is a JSON array in one of two forms. When its first element, read as a
                    // string, parses to 0 through JGUtil.utilParseInt, each element is read as an
                    // object with pageId; otherwise each element is a plain page id.
                    JSONArray reOrderArr = new JSONArray(data);
                    ArrayList<WallPageInfo> arrTempInfor = new ArrayList<>();
                    ArrayList<WallPageInfo> oldInfor = getWallPageInforArr();
                    if (reOrderArr.length() > 0) {
                        String objtemp = reOrderArr.getString(0);
                        int value0 = JGUtil.utilParseInt(objtemp);
                        if (value0 == 0) {
                            // The cached pages are rebuilt in the reply's order; ids with no
                            // cached page are skipped and cached pages not listed are dropped. For
                            // example [5,2] over a cache of ids 2, 5 and 7 leaves 5 then 2.
                            for (int i = 0; i < reOrderArr.length(); i++) {
                                JSONObject object = reOrderArr.getJSONObject(i);
                                if (object.has("pageId")) {
                                    for (int j = 0; j < oldInfor.size(); j++) {
                                        WallPageInfo wallPageInfo = oldInfor.get(j);
                                        if (wallPageInfo.getPageId() == object.getInt("pageId")) {
                                            arrTempInfor.add(wallPageInfo);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < reOrderArr.length(); i++) {
                                int pageId = reOrderArr.getInt(i);
                                for (int j = 0; j < oldInfor.size(); j++) {
                                    WallPageInfo wallPageInfo = oldInfor.get(j);
                                    if (wallPageInfo.getPageId() == pageId) {
                                        arrTempInfor.add(wallPageInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // An empty result keeps the old cache instead of clearing it, while the
                    // success toast and refresh events are still posted.
                    if (arrTempInfor.size() > 0) {
                        setWallList(arrTempInfor);
                    }
                    ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.update_success));
                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FRESH_DESKTOP));
                    EventBus.getDefault().post(new JGKongData("refrash_arwen_pages"));
                } else {
                    if (ARWEN_CODE_FAILE == isSuc)
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.updatechildfaile));
                }
            } else if (ACTION_ADDMAINFLOW.equals(action) ||
                    ACTION_UPDATEMAINFLOW.equals(action) ||
                    ACTION_DELETEMAINFLOW.equals(action) ||
                    ACTION_EXECUTEMAINFLOW.equals(action)) {
            } else if (ACTION_UPDATEMAIN_ACTION.equals(action)) {
                if (ARWEN_CODE_SUC == isSuc) {

                } else {
                    if (ARWEN_CODE_FAILE == isSuc) {
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setWallList(ArrayList<WallPageInfo> arrTempInfor) {
        wallPageInforArr = arrTempInfor;
    }

    /**
     * Copies each key that is present onto wallPageInfo and returns false only for a type outside
     * WallType, including the "" used when type is missing. Any later failure is printed and true
     * is still returned, so fields after the failing key keep whatever WallPageInfo started with.
     */
    private boolean praseSuperPage(JSONObject jsonObject, WallPageInfo wallPageInfo) {
        try {
            String name = "";
            if (jsonObject.has("type")) {
                name = jsonObject.getString("type");
            }
            if (!compareType(name)) { //不支持的类型直接跳过
                return false;
            }
            wallPageInfo.setType(name);
            if (jsonObject.has("name")) {
                wallPageInfo.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("isHide")) {
                wallPageInfo.setHide(jsonObject.getBoolean("isHide"));
            }
            if (jsonObject.has("greetings")) {
                wallPageInfo.setGreetings(jsonObject.getString("greetings"));
            }
            if (jsonObject.has("wish")) {
                wallPageInfo.setWish(jsonObject.getString("wish"));
            }
            if (jsonObject.has("musicEffect")) {
                wallPageInfo.setMusicEffect(jsonObject.getInt("musicEffect"));
            }
            if (jsonObject.has("cityId")) {
                wallPageInfo.setCityId(jsonObject.getInt("cityId"));
            }
            if (jsonObject.has("cityName")) {
                wallPageInfo.setCityName(jsonObject.getString("cityName"));
            }
            if (jsonObject.has("isSoundEnabled")) {
                wallPageInfo.setSoundEnabled(jsonObject.getBoolean("isSoundEnabled"));
            }
            if (jsonObject.has("manaId")) {
                wallPageInfo.setManaId(jsonObject.getLong("manaId"));
            }
            if (jsonObject.has("manaBorder")) {
                wallPageInfo.setManaBorder(jsonObject.getString("manaBorder"));
            }
            if (jsonObject.has("pageId")) {
                wallPageInfo.setPageId(jsonObject.getInt("pageId"));
            }
            if (jsonObject.has("autoSwitch")) {
                wallPageInfo.setAutoSwitch(jsonObject.getInt("autoSwitch"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Applies a page update to the cache by pageId, carrying over the cached child pages; an
     * update for an uncached page is not added, yet MSG_ARWEN_INIT_DATA is still posted.
     */
    public void freshSuperWall(String jsonMsg) {
        try {
            JSONObject jsonObject = new JSONObject(jsonMsg);
            WallPageInfo wallPageInfo = new WallPageInfo();
            if (!praseSuperPage(jsonObject, wallPageInfo)) {
                return;
            }

            for (int i = 0; i < wallPageInforArr.size(); i++) {
                if (wallPageInfo.getPageId() == wallPageInforArr.get(i).getPageId()) {
                    List<JmgoDiyPage> pageList = wallPageInforArr.get(i).getChildPages();
                    wallPageInfo.setChildPages(pageList);
                    wallPageInforArr.set(i, wallPageInfo);
                    break;
                }
            }
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_INIT_DATA));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In the theme test mode the device's theme list is replaced with eight local keys; it runs
     * only after a support message that has a theme key, and the fantasyland and meteor_shower
     * keys are not part of it.
     */
    private void setTestTheme() {
        //测试主题页面全显示
        if (JGDebugManager.getInstance().isTestTheme()) {
            themeList.clear();
            themeList.add(THEME_DEFAULT);
            themeList.add(THEME_NEON);
            themeList.add(THEME_FUTURE);
            themeList.add(THEME_GARDEN);
            themeList.add(THEME_LANDSCAPE);
            themeList.add(THEME_ADVENTURE);
            themeList.add(THEME_DOODLE);
            themeList.add(THEME_MICRO3D);
        }
    }

    /**
     * Goes through sendArwenMst, so it also schedules a desktop refresh; the reply arrives with
     * the getSupportInfo action and is handled by supportActionMsg.
     */
    private void getSupport() {
        sendArwenMst(OPERATION_GETSUPPORT);
    }

    /**
     * Replaces all four support lists from one support object. enablePage and theme must be
     * arrays, while musicEffects and vipEffects may also arrive as JSON strings; a failure part
     * way leaves the lists filled only up to that point.
     */
    private void parseSupport(JSONObject jsonObject) {
        flushDataClear();

        try {
            if (null == jsonObject) {
                if (isFirstInit) {
                    isFirstInit = false;
                    getSupport();
                }
                return;
            }

            if (!jsonObject.isNull("enablePage")) {
                JSONArray enablePage = jsonObject.getJSONArray("enablePage");
                // Clearing here has no effect after flushDataClear above, and an empty array
                // leaves enablePageList empty, so freshArwenDesktop then installs its fallback
                // list.
                if (enablePage.length() > 0) {
                    enablePageList.clear();
                }
                for (int i = 0; i < enablePage.length(); i++) {
                    enablePageList.add(enablePage.getString(i));
                }
            }
            if (!jsonObject.isNull("musicEffects")) {
                Object viewObj = jsonObject.get("musicEffects");
                JSONArray musicEffects = null;
                if (viewObj instanceof JSONArray) {
                    musicEffects = (JSONArray) viewObj;
                } else {
                    musicEffects = new JSONArray((String) viewObj);
                }
                for (int i = 0; i < musicEffects.length(); i++) {
                    musicEffectsList.add(musicEffects.getInt(i));
                }
            }
            if (!jsonObject.isNull("theme")) {
                JSONArray themes = jsonObject.getJSONArray("theme");
                if (themes.length() > 0) {
                    themeList.clear();
                }
                for (int i = 0; i < themes.length(); i++) {
                    themeList.add(themes.getString(i));
                }
                setTestTheme();
            }
            if (!jsonObject.isNull("vipEffects")) {
                Object viewObj = jsonObject.get("vipEffects");
                JSONArray vipEffects = null;
                if (viewObj instanceof JSONArray) {
                    vipEffects = (JSONArray) viewObj;
                } else {
                    vipEffects = new JSONArray((String) viewObj);
                }
                for (int i = 0; i < vipEffects.length(); i++) {
                    musicVipEffectsList.add(vipEffects.getInt(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void supportActionMsg(String msgData) {
        try {
            JSONObject jsonObject = new JSONObject(msgData);
            if (!jsonObject.isNull("data")) {
                String data = jsonObject.getString("data");
                JSONObject subsupportObj = new JSONObject(data);
                parseSupport(subsupportObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom child page from one JSON object, reading the same keys as the custom branch
     * of parseChildPage; a missing childPageId becomes 0, components go through Gson, and a
     * failure returns the page filled up to that point.
     */
    public DiyChlidPage praseChildPage(JSONObject childObj) {
        DiyChlidPage childPage = new DiyChlidPage();
        try {

            int childPageId = 0;
            if (childObj.has("childPageId")) {
                childPageId = childObj.getInt("childPageId");
            }
            childPage.setChildPageId(childPageId);
            if (childObj.has("name")) {
                childPage.setName(childObj.getString("name"));
            }
            if (childObj.has("preUrl")) {
                childPage.setPreUrl(childObj.getString("preUrl"));
            }
            if (childObj.has("isEdited")) {
                childPage.setEdited(childObj.getBoolean("isEdited"));
            }
            if (childObj.has("roundThum")) {
                childPage.setRoundThum(childObj.getString("roundThum"));
            }
            if (childObj.has("defaultIndex")) {
                childPage.setDefaultIndex(childObj.getInt("defaultIndex"));
            }
            if (childObj.has("title")) {
                childPage.setTitle(childObj.getString("title"));
            }
            if (childObj.has("templateId")) {
                childPage.setTemplateId(childObj.getInt("templateId"));
            }
            if (childObj.has("avatar")) {
                childPage.setAvatar(childObj.getString("avatar"));
            }
            if (childObj.has("brief")) {
                childPage.setBrief(childObj.getString("brief"));
            }
            if (childObj.has("nickname")) {
                childPage.setNickname(childObj.getString("nickname"));
            }
            if (childObj.has("summary")) {
                childPage.setSummary(childObj.getString("summary"));
            }
            if (childObj.has("components")) {
                JSONArray componentsArray = childObj.getJSONArray("components");
                List<ArwenComponent> componentsList = new ArrayList<>();
                Gson gson = new Gson();
                componentsList = gson.fromJson(componentsArray.toString(), new TypeToken<List<ArwenComponent>>() {
                }.getType());
                childPage.setComponents(componentsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childPage;
    }

    /**
     * Turns a childPages array into typed entries. A missing array or any failure stops the loop
     * and returns the pages parsed so far, which is an empty list when the array is absent.
     */
    private List<JmgoDiyPage> parseChildPage(JSONObject jsonObject, boolean isZone) {
        List<JmgoDiyPage> childpageArr = new ArrayList<>();

        try {

            JSONArray childPages = jsonObject.getJSONArray("childPages");
            for (int j = 0; j < childPages.length(); j++) {
                JSONObject childObj = childPages.getJSONObject(j);
                int childPageId = 0;
                if (childObj.has("childPageId")) {
                    childPageId = childObj.getInt("childPageId");
                }

                if (!childObj.has("manaId") || isZone) { //工作区或不含manaId时为自定义子页面
                    DiyChlidPage childPage = new DiyChlidPage();
                    childPage.setChildPageId(childPageId);
                    if (childObj.has("name")) {
                        childPage.setName(childObj.getString("name"));
                    }
                    if (childObj.has("preUrl")) {
                        childPage.setPreUrl(childObj.getString("preUrl"));
                    }
                    if (childObj.has("isEdited")) {
                        childPage.setEdited(childObj.getBoolean("isEdited"));
                    }
                    if (childObj.has("roundThum")) {
                        childPage.setRoundThum(childObj.getString("roundThum"));
                    }
                    if (childObj.has("defaultIndex")) {
                        childPage.setDefaultIndex(childObj.getInt("defaultIndex"));
                    }
                    if (childObj.has("title")) {
                        childPage.setTitle(childObj.getString("title"));
                    }
                    if (childObj.has("templateId")) {
                        childPage.setTemplateId(childObj.getInt("templateId"));
                    }
                    if (childObj.has("avatar")) {
                        childPage.setAvatar(childObj.getString("avatar"));
                    }
                    if (childObj.has("brief")) {
                        childPage.setBrief(childObj.getString("brief"));
                    }
                    if (childObj.has("nickname")) {
                        childPage.setNickname(childObj.getString("nickname"));
                    }
                    if (childObj.has("summary")) {
                        childPage.setSummary(childObj.getString("summary"));
                    }
                    if (childObj.has("components")) {
                        JSONArray componentsArray = childObj.getJSONArray("components");
                        List<ArwenComponent> componentsList = new ArrayList<>();
                        Gson gson = new Gson();
                        componentsList = gson.fromJson(componentsArray.toString(), new TypeToken<List<ArwenComponent>>() {
                        }.getType());
                        childPage.setComponents(componentsList);
                    }
                    childpageArr.add(childPage);
                } else if (childObj.has("manaId")) { //含有manaId时为mana子页面
                    ManaChildPage manaPage = new ManaChildPage();
                    // A mana child keeps only its mana id and child page id; the other keys on the
                    // object are not read.
                    manaPage.setManaId(childObj.getInt("manaId"));
                    manaPage.setChildPageId(childPageId);
                    childpageArr.add(manaPage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childpageArr;
    }

    // ---------------------------------------------sync------------------------------------------------------------------------------------------------------

    public void userConnectEvent() {
        JGDebugManager.getInstance().debugReceiveMsg("userConnectEvent extVerCode=-1");
    }

    /**
     * Only the correction type is reset here; the version code, mode flag and cached pages remain
     * until other calls change them.
     */
    public void userDisConnectEvent() {
        resetDewarpingType(); //恢复
    }

    /**
     * Debounced desktop request: any pending one is cancelled and a new one scheduled two seconds
     * out. For example sends at 0 s and 1.5 s produce a single request at 3.5 s.
     */
    public void delayReqArwenMsg() {
        mHandler.removeMessages(DELAY_GET_ARWEN);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAY_GET_ARWEN), DELAY_GET_ARWEN_TIME);
    }

    /**
     * Replaces any pending delayed request, including the two-second one from a send, with one
     * after ten milliseconds.
     */
    public void quickGetArwen() {
        mHandler.removeMessages(DELAY_GET_ARWEN);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAY_GET_ARWEN), QUICK_GET_DESKTOP_TIME);
    }

    /**
     * Bound to the main looper, so requestDevicesInfor and getArwenDeskTopInfor run on the main
     * thread whichever thread scheduled them, which keeps them on the same thread as the reply
     * handling that changes the cache.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DELAY_REQ_DEVICES) {
                requestDevicesInfor();
            } else if (msg.what == DELAY_GET_ARWEN) {
                getArwenDeskTopInfor();
            }
        }
    };

    /**
     * Chooses how to ask for the desktop. High mode and the older protocol both use
     * PluginBridging.requestArwenDeskTopInfor; otherwise a new-order device or an open IOT channel
     * gets the getDesktop command, locally as a URI and remotely as an IOT page message. Because
     * high mode is the default, the first request goes through the plugin path.
     */
    private void getArwenDeskTopInfor() {
        if (isHighModeChange()) {//高设备
            try {
                JSONObject json = new JSONObject();
                json.put("req", JGStringConfig.ARWEN_DESKINFOR);
                PluginBridging.getInstance().requestArwenDeskTopInfor(null, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isNewOrderArwen() || JGFlutterIotMsg.getInstance().getIotConnectState()) {
            //支持新协议或IOT通道
            if (DeviceManager.getInstance().isLocalConnect()) {
                sendArwenDeskMst(OPERATION_GETDESKTOP_NEW);
            } else {
                if (JGFlutterIotMsg.getInstance().getIotConnectState()) { //必须判断通道状态
                    try {
                        JSONObject json = new JSONObject();
                        json.put("dataType", "page");
                        json.put("action", IOT_UPDATEDESKTOP_ACTION);
                        json.put("versionCode", JGNetGlobal.getVerCode());
                        JGFlutterIotMsg.getInstance().sendIotArwenMsg(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else { //以前协议
            try {
                JSONObject json = new JSONObject();
                json.put("req", JGStringConfig.ARWEN_DESKINFOR);
                PluginBridging.getInstance().requestArwenDeskTopInfor(null, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No leading "&" because OPERATION_GETDESKTOP_NEW and OPERATION_STARTARWEN end in "?" or in
     * "&" added by the caller.
     */
    private String getBaseDeskEnd() {
        return "versionCode=" + JGNetGlobal.getVerCode() + BASE_ADD_END;
    }

    /**
     * Same send path as sendArwenMst but without scheduling a desktop refresh, since the commands
     * sent this way are desktop requests or wake-ups themselves; nothing is sent when JGManager
     * reports no support.
     */
    private void sendArwenDeskMst(final String baseMsg) {
        if (JGManager.getInstance().isArwenSupport()) {
            final CallbackContext callbackContext = new CallbackContext("sendArwenMst");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    action = "";
                    //发送到设备
                    PluginBridging.getInstance().sendFlingToDevice(callbackContext,
                            baseMsg + getBaseDeskEnd(), false);
                    callbackContext.isFinished();
                }
            });
        }
    }

    /**
     * Adds a page to the cache before any reply, and even when bPreview is false, as long as no
     * cached page has the same type; a duplicate type only shows the already-added toast.
     */
    public void preivewWallPage(WallPageInfo wallPageInfo, boolean bPreview) {
        if (null == wallPageInfo) {
            return;
        }
        boolean findAddSame = false;
        String wallName = wallPageInfo.getType();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i) != null && wallPageInforArr.get(i).getType().equals(wallName)) {
                findAddSame = true;
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.wall_have_add));
                break;
            }
        }

        if (!findAddSame) {
            wallPageInforArr.add(wallPageInfo);
            if (bPreview) {
                sendArwenMst(OPERATION_PREVIEW + GsonUtils.toJson(wallPageInfo));
            }
        }
    }

    /**
     * True for every listed theme key, meaning every defined theme except default and neon;
     * getTheme returns "" when not all devices qualify, which gives false.
     */
    public boolean isNeedHideGreatings() {
        String localTheme = getTheme();
        if (THEME_FUTURE.equals(localTheme) ||
                THEME_GARDEN.equals(localTheme) ||
                THEME_LANDSCAPE.equals(localTheme) ||
                THEME_ADVENTURE.equals(localTheme) ||
                THEME_DOODLE.equals(localTheme) ||
                THEME_MICRO3D.equals(localTheme) ||
                THEME_FLOWER_MOON_DREAM.equals(localTheme) ||
                THEME_CAT_METEOR_SHOWER.equals(localTheme)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike preivewWallPage, the cache is not touched here; the page enters it from the device's
     * addPage reply. toArwenJson(false) is preferred, with full Gson output only when it returns
     * "", and nothing is sent when bPreview is false.
     */
    public void addWallPage(WallPageInfo wallPageInfo, boolean bPreview) {

        if (null == wallPageInfo) {
            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.wall_send_erro));
            return;
        }
        boolean findAddSame = false;
        String wallName = wallPageInfo.getType();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i) != null && wallPageInforArr.get(i).getType().equals(wallName)) {
                findAddSame = true;
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.wall_have_add));
                break;
            }
        }
        if (!findAddSame) {
            if (bPreview) {
                String certain = wallPageInfo.toArwenJson(false);
                if ("".equals(certain)) {
                    certain = GsonUtils.toJson(wallPageInfo);
                }
                sendArwenMst(OPERATION_ADD + certain);
            }
        }
    }

    /**
     * Music pages cannot be removed. The first cached page of the same type is dropped from the
     * cache even when bPreview is false, and its id, rather than the caller's, is sent, because
     * the caller may pass an object without the device's page id.
     */
    public void delWallPage(WallPageInfo wallPageInfo, boolean bPreview) {

        if (null == wallPageInfo) {
            return;
        }
        if (JGStringConfig.MSG_TYPE_MUSIC.equals(wallPageInfo.getType())) {
            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.music_no_del));
            return;
        }
        String wallName = wallPageInfo.getType();
        WallPageInfo delwall = null;
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i) != null && wallPageInforArr.get(i).getType().equals(wallName)) {
                delwall = wallPageInforArr.get(i);
                wallPageInforArr.remove(wallPageInforArr.get(i));
                break;
            }
        }

        if (bPreview) {
            if (delwall != null)
                wallPageInfo = delwall;
            sendArwenMst(OPERATION_DEL + GsonUtils.toJson(wallPageInfo.getPageId()));
        }
    }

    /**
     * Inserts or replaces the cached page by pageId before sending, so the cache shows the change
     * at once; the reply later triggers a desktop refresh that overwrites it.
     */
    public void updateWallInfoMsg(WallPageInfo wallPageInfo, boolean bPreview) {
        boolean findAddSame = false;
        long pageId = wallPageInfo.getPageId();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i).getPageId() == pageId) {
                wallPageInforArr.set(i, wallPageInfo);
                findAddSame = true;
                break;
            }
        }
        if (!findAddSame) {
            wallPageInforArr.add(wallPageInfo);
        }
        if (bPreview) {
            String json = wallPageInfo.toArwenJson(false);
            if ("".equals(json)) {
                json = GsonUtils.toJson(wallPageInfo);
            }
            sendArwenMst(OPERATION_UPDATE_WALL + json);
        }
    }

    /**
     * Builds the new page order by matching the caller's pages to cached pages by type. For
     * example a caller order of clock then music, over a cache holding music with id 2 and clock
     * with id 5, gives "5,2".
     */
    public void updateAllDesktopInfoList(List<WallPageInfo> wallInforArr, boolean bPreview) {

        if (bPreview) {
            try {
                ArrayList<WallPageInfo> seleWallInfoArr = new ArrayList<>();
                String wallIdOrder = "";
                ArrayList<WallPageInfo> wallInforArrTest = getWallPageInforArr();
                for (int m = 0; m < wallInforArr.size(); m++) {
                    WallPageInfo wallPageInfo = wallInforArr.get(m);
                    if (null == wallPageInfo) {
                        continue;
                    }
                    for (int j = 0; j < wallInforArrTest.size(); j++) {
                        if (j < wallInforArrTest.size()) {
                            WallPageInfo info = wallInforArrTest.get(j);
                            if (info != null && info.getType().equals(wallPageInfo.getType())) {
                                seleWallInfoArr.add(info);
                                if ("".equals(wallIdOrder)) {
                                    wallIdOrder = "" + info.getPageId();
                                } else {
                                    wallIdOrder = wallIdOrder + "," + info.getPageId();
                                }
                                break;
                            }
                        }
                    }
                }
                // When some cached pages were not matched, the full cached list goes into the
                // desktop bean; wallIdOrder still holds only the matched ids, and the bean is used
                // only by the older protocol branch.
                if(seleWallInfoArr.size() < wallInforArrTest.size()) {
                    seleWallInfoArr = wallInforArrTest; //防止为空时，传空的问题
                }
                ArwenDesktop desktopBean = new ArwenDesktop();
                desktopBean.setTheme(theme);
                desktopBean.setDefaultPage(defaultPage);
                desktopBean.setAutoSwitch(getThemeChangeTime());
                desktopBean.setPages(seleWallInfoArr);

                // New-order local devices get the order string followed by a separate switch-time
                // command, older local devices get the whole desktop bean, and the IOT channel
                // gets only the order string.
                if (DeviceManager.getInstance().isLocalConnect()) {
                    if (isNewOrderArwen()) { // 新协议
                        sendArwenMst(OPERATION_UPDATE_NEW + wallIdOrder);
                        // The order carries no switch time, so the new protocol sends it on its own.
                        sendArwenMst(OPERATION_UPDATE_THEME_TIME + getThemeChangeTime());
                    } else {// 旧协议
                        sendArwenMst(OPERATION_UPDATE_DESKTOP + GsonUtils.toJson(desktopBean));
                    }
                } else {  // 此处直接获取IOT对象
                    if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                        JGFlutterIotMsg.getInstance().sendIotArwenCommonMsg("updatePageOrder", wallIdOrder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the id at that position, or -1 for any index outside the cache, negative ones
     * included.
     */
    public long getPageIdByIndex(long index) {
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (index == i) {
                return wallPageInforArr.get(i).getPageId();
            }
        }
        return -1;
    }

    /**
     * First cached page of that type; a miss is logged and yields -1, which callers such as
     * bindDiyPageId pass on as the superPageId.
     */
    public int getPageIdByType(String typeName) {
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (typeName.equals(wallPageInforArr.get(i).getType())) {
                return wallPageInforArr.get(i).getPageId();
            }
        }

        JGDebugManager.getInstance().debugSendMsg("Error getPageIdByType type=" + typeName + "，size=" + wallPageInforArr.size());
        return -1;
    }

    /**
     * Debounces requests for device configuration to a single one 100 ms after the last call.
     */
    public void delayDevicesInfor() {
        mHandler.removeMessages(DELAY_REQ_DEVICES);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAY_REQ_DEVICES), DELAY_REQ_DEVICES_TIME);
    }

    /**
     * The request JSON is built by string concatenation around the MSG_TYPE_CONFIG constant and
     * sent through the plugin, not as a URI command.
     */
    public void requestDevicesInfor() {
        String reqStr = "{\"req\":\"" + JGStringConfig.MSG_TYPE_CONFIG + "\"}";
        PluginBridging.getInstance().requestArwenDeskTopCfg(null, reqStr);
    }

    /**
     * The theme key is the raw payload, for example BASE_PATH +
     * "updateTheme?data=neon&versionCode=N" + tail locally; over IOT it goes as the common
     * message's value, and nothing is sent when neither channel is available.
     */
    public void sendTheme(String msgData) {
        if (DeviceManager.getInstance().isLocalConnect())
            sendArwenMst(OPERATION_UPDATETHEME + msgData);
        else {
            // 此处直接获取IOT对象，
            if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                JGFlutterIotMsg.getInstance().sendIotArwenCommonMsg("updateTheme", msgData);
            }
        }
    }

    public void setThemeChangeTime(int value) {
        SPUtils.put(JGStringConfig.MSG_ARWEN_CHANGE_WALL_TIME, Integer.valueOf(value));
    }

    /**
     * Returns 0 both when nothing was stored and when SPUtils returns null; a stored value must be
     * an Integer for the cast to hold.
     */
    public int getThemeChangeTime() {
        Object io = SPUtils.get(JGStringConfig.MSG_ARWEN_CHANGE_WALL_TIME, Integer.valueOf(0));
        if (io == null) {
            return 0;
        }
        return (Integer) io;
    }

    /**
     * Leading "&" because every OPERATION_* prefix ends in "?data=" followed by its payload.
     */
    private String getBaseEnd() {
        return "&versionCode=" + JGNetGlobal.getVerCode() + BASE_ADD_END;
    }

    /**
     * Every command sent through here first schedules a desktop request two seconds later, so the
     * cache is refreshed even when no reply comes back; the send itself is posted to the main
     * thread and skipped entirely when JGManager reports no support.
     */
    private void sendArwenMst(final String baseMsg) {
        if (JGManager.getInstance().isArwenSupport()) {
            final CallbackContext callbackContext = new CallbackContext("sendArwenMst");
            delayReqArwenMsg();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    action = "";
                    //发送到设备
                    PluginBridging.getInstance().sendFlingToDevice(callbackContext,
                            baseMsg + getBaseEnd(), false);
                    callbackContext.isFinished();
                }
            });
        }
    }

    /**
     * Same command format and refresh scheduling as sendArwenMst, but the send runs on an IO
     * thread through ThreadUtils.executeByIo and its completion callbacks do nothing.
     */
    private void awakeArwenMst(final String baseMsg) {
        if (JGManager.getInstance().isArwenSupport()) {
            String curip = DeviceManager.getInstance().getCurConnectIp();
            if (!"".equals(curip) && DeviceManager.getInstance().getConnectState() == DeviceManager.ConnectState.CONNECTED) {
            }
            final CallbackContext callbackContext = new CallbackContext("sendArwenMst");
            delayReqArwenMsg();
            ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
                @Override
                public Object doInBackground() throws Throwable {
                    action = "";
                    //发送到设备
                    PluginBridging.getInstance().sendFlingToDevice(callbackContext,
                            baseMsg + getBaseEnd(), false);
                    callbackContext.isFinished();
                    return null;
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess(Object result) {

                }

                @Override
                public void onFail(Throwable t) {

                }
            });
        }
    }

    /**
     * Exact, case-sensitive match against WallType; "" and any type not listed return false.
     */
    private boolean compareType(String name) {
        boolean bSuc = false;
        for (int i = 0; i < WallType.length; i++) {
            if (WallType[i].equals(name)) {
                bSuc = true;
                break;
            }
        }
        return bSuc;
    }

    public int getMaxTypeNum() {
        return WallType.length;
    }

    /**
     * Positions at or past the end give ""; otherwise the type at that index in WallType order.
     */
    public String getTypeString(int position) {
        if (position >= getMaxTypeNum()) {
            return "";
        }
        return WallType[position];
    }

    /**
     * Reports "" unless JGManager says all devices qualify, so theme-dependent UI such as
     * isNeedHideGreatings falls back to default behaviour.
     */
    public String getTheme() {
        if (!JGManager.getInstance().getAllDevicesHave()) {
            return "";
        }
        return theme;
    }

    /**
     * True only when the device check passes and a cached mana child with this id has a positive
     * child page id.
     */
    public boolean hasMana(long mid) {
        if (!JGManager.getInstance().getAllDevicesHave()) {
            return false;
        }
        int childid = getChildPageIdByManaId(mid);
        if (childid > 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears the raw desktop text, the theme and the cached pages; support lists, version code and
     * mode flag are left as they are, so the next desktop message sets them again.
     */
    public void resetArwenContent() {
        desktopInfor = "";
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FRESH_DESKTOP_FLUTTER));

        theme = "";
        if (wallPageInforArr != null)
            wallPageInforArr.clear();
    }

    public ArrayList<Integer> getMusicEffectsList() {
        return musicEffectsList;
    }

    public ArrayList<String> getEnablePageList() {
        return enablePageList;
    }

    public ArrayList<String> getThemeList() {
        return themeList;
    }


    /**
     * Live list: callers that modify it change the cache directly, and freshArwenDesktop later
     * replaces the list object, so a reference held across a refresh goes stale.
     */
    public ArrayList<WallPageInfo> getWallPageInforArr() {
        return wallPageInforArr;
    }

    public String getManaType() {
        return manaType;
    }

    public void setManaType(String manaType) {
        this.manaType = manaType;
    }

    /**
     * An id already present is left unchanged; only a new id is appended, after which the whole
     * list is rewritten to SPUtils and MSG_ARWEN_INIT_DATA is posted.
     */
    public void addManaData(long manaId, String img, int hasAudio) {
        if (manaBeans == null) {
            manaBeans = new ArrayList<>();
        }
        for (int i = 0; i < manaBeans.size(); i++) {
            ManaBean manaBean = manaBeans.get(i);
            if (manaId == manaBean.getManaId()) {
                return;
            }
        }

        ManaBean manaBean = new ManaBean();
        manaBean.setManaId(manaId);
        manaBean.setImg(img);
        manaBean.setHasAudio(hasAudio);
        manaBeans.add(manaBean);
        String manaBeansStr = GsonUtils.toJson(manaBeans);
        SPUtils.put(JGStringConfig.MSG_TYPE_MANAURL_INFO, manaBeansStr);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_INIT_DATA));
    }

    /**
     * An existing id is updated in memory and the method returns; the SPUtils write and the
     * MSG_ARWEN_INIT_DATA event happen only when a new record is appended.
     */
    public void addManaData(String name, long manaId, String certainImg, String videoSmallImage, int hasAudio) {
        if (manaBeans == null) {
            manaBeans = new ArrayList<>();
        }
        for (int i = 0; i < manaBeans.size(); i++) {
            ManaBean manaBean = manaBeans.get(i);
            if (manaId == manaBean.getManaId()) {
                manaBeans.get(i).setManaId(manaId);
                manaBeans.get(i).setImg(certainImg);
                manaBeans.get(i).setName(name);
                manaBeans.get(i).setVideoSmallImage(videoSmallImage);
                manaBeans.get(i).setHasAudio(hasAudio);
                return;
            }
        }

        ManaBean manaBean = new ManaBean();
        manaBean.setManaId(manaId);
        manaBean.setImg(certainImg);
        manaBean.setName(name);
        manaBean.setVideoSmallImage(videoSmallImage);
        manaBean.setHasAudio(hasAudio);
        manaBeans.add(manaBean);
        String manaBeansStr = GsonUtils.toJson(manaBeans);
        SPUtils.put(JGStringConfig.MSG_TYPE_MANAURL_INFO, manaBeansStr);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_INIT_DATA));
    }

    /**
     * Loads the records from SPUtils only when the in-memory list is empty and something non-empty
     * is stored; an empty list prints as "[]", so a stored "[]" is not parsed again. The loop has
     * no break, so the last matching record supplies the image.
     */
    public String getManaImg(long manaId) {
        String certainImg = "";
        try {
            String string = (String) SPUtils.get(JGStringConfig.MSG_TYPE_MANAURL_INFO, "");
            if (manaBeans.size() == 0 && !manaBeans.toString().equals(string) && !"".equals(string)) {
                manaBeans = GsonUtils.fromJson(string, new TypeToken<List<ManaBean>>() {
                }.getType());
            }
            for (int i = 0; i < manaBeans.size(); i++) {
                ManaBean manaBean = manaBeans.get(i);
                if (manaId == manaBean.getManaId()) {
                    certainImg = manaBean.getImg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certainImg;
    }

    /**
     * Returns the mana id itself when a record exists and 0 otherwise, using the same lazy load
     * from SPUtils as getManaImg.
     */
    public long getManaVedioId(long manaId) {
        long certainId = 0;
        try {
            String string = (String) SPUtils.get(JGStringConfig.MSG_TYPE_MANAURL_INFO, "");
            if (manaBeans.size() == 0 && !manaBeans.toString().equals(string) && !"".equals(string)) {
                manaBeans = GsonUtils.fromJson(string, new TypeToken<List<ManaBean>>() {
                }.getType());
            }
            for (int i = 0; i < manaBeans.size(); i++) {
                ManaBean manaBean = manaBeans.get(i);
                if (manaId == manaBean.getManaId()) {
                    certainId = manaBean.getManaId();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certainId;
    }

    /**
     * Same lazy load as getManaImg; returns the first matching record's small video image, or ""
     * when there is none.
     */
    public String getManaSmallImg(long manaId) {
        String certainImg = "";
        try {
            String string = (String) SPUtils.get(JGStringConfig.MSG_TYPE_MANAURL_INFO, "");
            if (manaBeans.size() == 0 && !manaBeans.toString().equals(string) && !"".equals(string)) {
                manaBeans = GsonUtils.fromJson(string, new TypeToken<List<ManaBean>>() {
                }.getType());
            }
            for (int i = 0; i < manaBeans.size(); i++) {
                ManaBean manaBean = manaBeans.get(i);
                if (manaId == manaBean.getManaId()) {
                    certainImg = manaBean.getVideoSmallImage();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certainImg;
    }

    /**
     * Same lazy load as getManaImg; returns the first matching record's name, or "" when there is
     * none.
     */
    public String getManaName(long manaId) {
        String name = "";
        try {
            String string = (String) SPUtils.get(JGStringConfig.MSG_TYPE_MANAURL_INFO, "");
            if (manaBeans.size() == 0 && !manaBeans.toString().equals(string) && !"".equals(string)) {
                manaBeans = GsonUtils.fromJson(string, new TypeToken<List<ManaBean>>() {
                }.getType());
            }
            for (int i = 0; i < manaBeans.size(); i++) {
                ManaBean manaBean = manaBeans.get(i);
                if (manaId == manaBean.getManaId()) {
                    name = manaBean.getName();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Same lazy load as getManaImg; returns the first matching record's audio flag, or 0 when
     * there is none.
     */
    public int getManaHasAudio(long manaId) {
        int hasAudio = 0;
        try {
            String string = (String) SPUtils.get(JGStringConfig.MSG_TYPE_MANAURL_INFO, "");
            if (manaBeans.size() == 0 && !manaBeans.toString().equals(string) && !"".equals(string)) {
                manaBeans = GsonUtils.fromJson(string, new TypeToken<List<ManaBean>>() {
                }.getType());
            }
            for (int i = 0; i < manaBeans.size(); i++) {
                ManaBean manaBean = manaBeans.get(i);
                if (manaId == manaBean.getManaId()) {
                    hasAudio = manaBean.getHasAudio();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasAudio;
    }

    public static String getSendTip() {
        return sendTip;
    }

    public static void setSendTip(String sendTip) {
        JGArwenManager.sendTip = sendTip;
    }

    public int getCurrentIntem() {
        return currentIntem;
    }

    public void setCurrentIntem(int currentIntem) {
        this.currentIntem = currentIntem;
    }

    public String getManaName() {
        return manaName;
    }

    public void setManaName(String manaName) {
        this.manaName = manaName;
    }

    /**
     * Parses the add reply with Gson and appends the page without checking for an existing pageId;
     * the desktop refresh scheduled by tipsArwenWallAction later replaces the whole list.
     */
    private void addPage(String response) {
        if (response != null) {
            try {
                Gson gson = new Gson();
                WallPageInfo pageIfno = gson.fromJson(response, WallPageInfo.class);
                wallPageInforArr.add(pageIfno);
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_INIT_DATA));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getSelItem() {
        return selItem;
    }

    public void setSelItem(int selItem) {
        this.selItem = selItem;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * type must be the localized display name for the current locale, for example the NEON string
     * maps to THEME_NEON; any other text returns false without sending anything.
     */
    public boolean setSendTheme(String type) {
        if (type.equals(DEFAULT)) {
            return runTheme(THEME_DEFAULT);
        } else if (type.equals(NEON)) {
            return runTheme(THEME_NEON);
        } else if (type.equals(FUTURISM)) {
            return runTheme(THEME_FUTURE);
        } else if (type.equals(GARDEN)) {
            return runTheme(THEME_GARDEN);
        } else if (type.equals(LANDSCAPE)) {
            return runTheme(THEME_LANDSCAPE);
        } else if (type.equals(ADVENTURE)) {
            return runTheme(THEME_ADVENTURE);
        } else if (type.equals(DOODLE)) {
            return runTheme(THEME_DOODLE);
        } else if (type.equals(MICRO3D)) {
            return runTheme(THEME_MICRO3D);
        } else if (type.equals(FLOWER_MOON_DREAM)) {
            return runTheme(THEME_FLOWER_MOON_DREAM);
        } else if (type.equals(CAT_METEOR_SHOWER)) {
            return runTheme(THEME_CAT_METEOR_SHOWER);
        } else {
            return false;
        }
    }

    /**
     * In theme test mode the key is sent unchecked; otherwise it is sent only if the device listed
     * it in themeList, so an empty list, as before any support message, makes every request return
     * false.
     */
    private boolean runTheme(String themeName) {
        boolean isTestTheme = JGDebugManager.getInstance().isTestTheme();
        if (isTestTheme) {
            ToastUtils.showShort("测试强制设置主题");
            sendTheme(themeName);
            return true;
        }
        boolean bSup = false;
        for (int i = 0; i < themeList.size(); i++) {
            if (themeName.equals(themeList.get(i))) {
                bSup = true;
                sendTheme(themeName);
                return bSup;
            }
        }
        return bSup;
    }

    public void testFun() {
    }


    /**
     * NONE_DEFAULTPAGE_ID until a desktop or updateDefaultPage reply arrives.
     */
    public int getDefaultPage() {
        return defaultPage;
    }

    public static int getNoneDefaultpageId() {
        return NONE_DEFAULTPAGE_ID;
    }

    public List<ArwenTitleBean> getTitleImages() {
        return titleImages;
    }

    public void setTitleImages(List<ArwenTitleBean> titleImages) {
        this.titleImages = titleImages;
    }

    /**
     * Requests the desktop once, two seconds after subscription, on the scheduler Observable.timer
     * uses by default, and logs each stage of the timer.
     */
    private void delayGet() {
        Observable.timer(2L, TimeUnit.SECONDS).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                JGDebugManager.getInstance().debugReceiveMsg("delayGet onSubscribe");
            }

            @Override
            public void onNext(Long value) {
                getArwenDeskTopInfor();
                JGDebugManager.getInstance().debugReceiveMsg("delayGet onNext");
            }

            @Override
            public void onError(Throwable e) {
                JGDebugManager.getInstance().debugReceiveMsg("delayGet onError");
            }

            @Override
            public void onComplete() {
                JGDebugManager.getInstance().debugReceiveMsg("delayGet onComplete");
            }
        });
    }

    public void clearDesktopInfor() {
    }

    /**
     * Strictly greater: 190001 gives false and 190002 gives true; it reads the field directly, so
     * the debug overrides of getExtVersionCode do not apply.
     */
    public boolean isNewOrderArwen() {
        return extVersionCode > ARWEN_IOT_VER_BASE;
    }

    /**
     * Reads the field directly; 210000 and above give true, the same threshold setHighModeChange
     * uses.
     */
    public boolean isWorkZoneArwen() {
        return extVersionCode >= ARWEN_CHANGE_MODE_VERSION;
    }

    /**
     * Debug modes override the stored code: the low mode returns -1, and the random mode
     * alternates 999999 and -1 starting with 999999 because useTest begins at 0.
     */
    public int getExtVersionCode() {
        if (!JGManager.getInstance().isArwenSupport()) {
            return EXT_RESETNUM;
        }
        JGDebugManager.getInstance().debugReceiveMsg("getExtVersionCode code=" + extVersionCode);
        if (JGDebugManager.getInstance().isTestLowArwen()) {
            return EXT_RESETNUM - 1;
        } else if (JGDebugManager.getInstance().isTestLowRandArwen()) {
            if (useTest == 1) {
                useTest = 0;
                return EXT_RESETNUM - 1;
            } else if (useTest == 0) {
                useTest = 1;
                return 999999;
            }

        }
        return extVersionCode;
    }

    public void setExtVersionCode(int extVersionCode, String comment) {
        this.extVersionCode = extVersionCode;
        JGDebugManager.getInstance().debugReceiveMsg("setExtVersionCode extVersionCode=" + this.extVersionCode + ",com=" + comment);
    }

    public void resetExtVersionCode() {
        setExtVersionCode(EXT_RESETNUM, "resetExtVersionCode");
    }

    /**
     * Collects the mana children of every cached super page into a new list whose elements are the
     * cached objects themselves.
     */
    public List<ManaChildPage> getManaChildPages() {
        List<ManaChildPage> manaChildPages = new ArrayList<>();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i).getChildPages().size() > 0) {
                List<JmgoDiyPage> pageList = wallPageInforArr.get(i).getChildPages();
                for (int j = 0; j < pageList.size(); j++) {
                    if (pageList.get(j) instanceof ManaChildPage) {
                        manaChildPages.add((ManaChildPage) pageList.get(j));
                    }
                }
            }
        }
        return manaChildPages;
    }

    public List<DiyChlidPage> getDiyChildPages() {
        List<DiyChlidPage> diyChlidPages = new ArrayList<>();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i).getChildPages().size() > 0) {
                List<JmgoDiyPage> pageList = wallPageInforArr.get(i).getChildPages();
                for (int j = 0; j < pageList.size(); j++) {
                    if (pageList.get(j) instanceof DiyChlidPage) {
                        diyChlidPages.add((DiyChlidPage) pageList.get(j));
                    }
                }
            }
        }
        return diyChlidPages;
    }

    // 判断自定义页面是否已到上限值
    public boolean diyChildPagesMaxLimit() {
        List<DiyChlidPage> diyChlidPages = getDiyChildPages();
        if (diyChlidPages.size() >= MAX_CHILD) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<ManaBean> getManaBeans() {
        return manaBeans;
    }

    /**
     * @param childInfo   each kind of child page
     * @param action      op action
     * @param superPageId superwall id
     * @param iotAction   action for iot
     */
    private void sendUpdateChildInfoMsg(JmgoDiyPage childInfo, String action, long superPageId, String iotAction) {
        if (null != childInfo) {
            if (childInfo instanceof ManaChildPage) {
                ManaChildPage manaChildPage = (ManaChildPage) childInfo;
                if (DeviceManager.getInstance().isLocalConnect()) {
                    sendArwenMst(action + GsonUtils.toJson(manaChildPage) + "&superPageId=" + superPageId);
                } else {
                    // 此处直接获取IOT对象
                    if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                        String act = UPDATECHILDPAGE.equals(action) ? UPDATECHILDPAGE : iotAction;
                        JGFlutterIotMsg.getInstance().sendIotArwenJsonMsg(act, GsonUtils.toJson(manaChildPage), superPageId);
                    }
                }
            } else if (childInfo instanceof DiyChlidPage) {
                DiyChlidPage diyChlidPage = (DiyChlidPage) childInfo;
                if (DeviceManager.getInstance().isLocalConnect()) {
                    sendArwenMst(action + GsonUtils.toJson(diyChlidPage) + "&superPageId=" + superPageId);
                } else {
                    // 此处直接获取IOT对象，
                    if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                        String act = UPDATECHILDPAGE.equals(action) ? UPDATECHILDPAGE : iotAction;
                        JGFlutterIotMsg.getInstance().sendIotArwenJsonMsg(act, GsonUtils.toJson(diyChlidPage), superPageId);
                    }
                }

//CMS 上报多余文件保存
                if (JGDebugManager.getInstance().isCms()) {
                    diyChlidPage.setName(diyChlidPage.getTitle());
                    String uploadinfo = GsonUtils.toJson(diyChlidPage);
                    writeToDataFiles(diyChlidPage.getTitle() + ".json", uploadinfo);
                }
            }
        } else {
            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.wall_send_erro));
        }
    }

    /**
     * Replaces any file of that name in the external storage root and writes data as UTF-8; errors
     * are printed and not reported to the caller.
     */
    public static void writeToDataFiles(String fileName, String data) {
        FileOutputStream outStream = null;
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + fileName;
            JGDebugManager.getInstance().debugSendMsg("path=" + path);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            try {
                outStream = new FileOutputStream(path);
                outStream.write(data.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                try {
                    outStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getWallPageInfo never returns null: for an uncached id it returns a fresh WallPageInfo and
     * schedules a desktop request, so the count then comes from that new object.
     */
    public int getSuperwallNum(long pageId) {
        WallPageInfo wallPageInfo = getWallPageInfo(pageId);
        if (wallPageInfo != null) {
            return wallPageInfo.getChildPages().size();
        }
        return 0;
    }

    /**
     * A miss also calls delayReqArwenMsg, so repeated lookups of an unknown id keep pushing the
     * desktop request two seconds later.
     */
    public WallPageInfo getWallPageInfo(long pageId) {
        WallPageInfo wallPageInfo = new WallPageInfo();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i).getPageId() == pageId) {
                return wallPageInforArr.get(i);
            }
        }

        delayReqArwenMsg(); //未找到则尝试重新获取
        return wallPageInfo;
    }

    /**
     * Searches only super pages of the given type; a miss returns a new empty JmgoDiyPage instead
     * of null.
     */
    public JmgoDiyPage getChildPageInfor(String type, int childPageId) {
        JmgoDiyPage orginChildInfo = new JmgoDiyPage();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i).getChildPages() != null &&
                    wallPageInforArr.get(i).getType().equals(type)) {
                List<JmgoDiyPage> pageList = wallPageInforArr.get(i).getChildPages();
                if (pageList.size() > 0) {
                    for (int j = 0; j < pageList.size(); j++) {
                        if (childPageId == pageList.get(j).getChildPageId()) {
                            return pageList.get(j);
                        }
                    }
                }
            }
        }
        return orginChildInfo;
    }

    /**
     * Refuses when the super page already has nine children or the mana is already present, and
     * returns true otherwise, even when bPreview is false or no channel sends the command. Mana
     * children use addChildPage in every mode, while custom children switch to the workZone action
     * in high mode.
     */
    public boolean addChildPage(JmgoDiyPage childInfo, long superPageId, boolean bPreview) {
        boolean isAdded = false;
        if (null == childInfo) {
            return isAdded;
        }
        if (getSuperwallNum(superPageId) >= 9) {
            return isAdded;
        }

        if (bPreview) {
            if (childInfo instanceof ManaChildPage) {
                ManaChildPage manaChildPage = (ManaChildPage) childInfo;
                int pageId = getChildPageIdByManaId(manaChildPage.getManaId());
                // getChildPageIdByManaId returns -1 when absent, so any id of 0 or more counts as
                // already added.
                if (pageId >= 0) {
                    return isAdded;
                }

                if (DeviceManager.getInstance().isLocalConnect()) {
                    sendArwenMst(OPERATION_ADD_CHILDPAGE + GsonUtils.toJson(manaChildPage) + "&superPageId=" + superPageId);
                } else {
                    // 此处直接获取IOT对象
                    if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                        JGFlutterIotMsg.getInstance().sendIotArwenJsonMsg(ADD_CHILDPAGE, GsonUtils.toJson(manaChildPage), superPageId);
                    }
                }
            } else if (childInfo instanceof DiyChlidPage) {
                DiyChlidPage diyChlidPage = (DiyChlidPage) childInfo;
                if (isHighModeChange()) {//高版本
                    if (DeviceManager.getInstance().isLocalConnect()) {
                        sendArwenMst(OPERATION_WORKZONE_ADD_CHILDPAGE + GsonUtils.toJson(diyChlidPage) + "&superPageId=" + superPageId);
                    } else {
                        // 此处直接获取IOT对象
                        if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                            JGFlutterIotMsg.getInstance().sendIotArwenJsonMsg(WORKZONE_ADD_CHILDPAGE, GsonUtils.toJson(diyChlidPage), superPageId);
                        }
                    }
                } else {//低设备
                    if (DeviceManager.getInstance().isLocalConnect()) {
                        sendArwenMst(OPERATION_ADD_CHILDPAGE + GsonUtils.toJson(diyChlidPage) + "&superPageId=" + superPageId);
                    } else {
                        // 此处直接获取IOT对象，
                        if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                            JGFlutterIotMsg.getInstance().sendIotArwenJsonMsg(ADD_CHILDPAGE, GsonUtils.toJson(diyChlidPage), superPageId);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * High mode uses the workZone delete action and older mode the plain one; the ids travel as
     * query parameters, not as a JSON payload.
     */
    public void deleteChildPage(long pageId, long superPageId) {
        if (isHighModeChange()) {//高版本
            if (DeviceManager.getInstance().isLocalConnect()) {
                sendArwenMst(OPERATION_WORKZONE_DELETE_CHILDPAGE + pageId + "&superPageId=" + superPageId);
            } else {
                // 此处直接获取IOT对象，
                if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                    JGFlutterIotMsg.getInstance().sendIotArwenPageSuperMsg(WORKZONE_DELETE_CHILDPAGE, pageId, superPageId);
                }
            }
        } else { //低版本
            if (DeviceManager.getInstance().isLocalConnect()) {
                sendArwenMst(OPERATION_DELETE_CHILDPAGE + pageId + "&superPageId=" + superPageId);
            } else {
                // 此处直接获取IOT对象，
                if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                    JGFlutterIotMsg.getInstance().sendIotArwenPageSuperMsg(DELETE_CHILDPAGE, pageId, superPageId);
                }
            }
        }
    }

    // 更新自定义页面信息
    public void updateChildPage(JmgoDiyPage childInfo, int superPageId, boolean bPreview) {
        if (null == childInfo) {
            return;
        }

        if (isHighModeChange()) {//高版本
            if (bPreview) {
                sendUpdateChildInfoMsg(childInfo, OPERATION_WORKZONE_UPDATE_CHILDPAGE, superPageId, WORKZONE_UPDATE_CHILDPAGE);
            }
        } else { //低版本
            if (bPreview) {
                sendUpdateChildInfoMsg(childInfo, OPERATION_UPDATE_CHILDPAGE, superPageId, UPDATECHILDPAGE);
            }
        }
    }

    /**
     * Local connections only. The command becomes BASE_PATH + "startArwen?data=" + json +
     * "&versionCode=N" + tail, with the JSON asking for a zoneWork preview; if building it fails,
     * data stays "".
     */
    public void awakeArwen() {
        if (DeviceManager.getInstance().isLocalConnect()) {
            String data = "";
            try {
                JSONObject msg = new JSONObject();
                msg.put("jump", "zoneWork");
                msg.put("action", "preview");
                data = msg.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendArwenDeskMst(OPERATION_STARTARWEN + "data=" + data + "&");
        }

    }

    /**
     * Locally the position and super page travel as query parameters; on the other path the IOT
     * message is sent without checking the channel state first.
     */
    public void showChildPage(int position, int superPageId) {
        if (DeviceManager.getInstance().isLocalConnect())
            sendArwenMst(OPERATION_SHOWPAGE + position + "&superPageId=" + superPageId);
        else // 此处直接获取IOT对象
            JGFlutterIotMsg.getInstance().sendIotShowPageMsg(position, superPageId);

    }

    //mogo新增
    public void addMainFlow(String msg) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            String superPageId = "&superPageId=7";
            sendArwenMst(OPERATION_ADDMAINFLOW + msg + superPageId);
        } else
            JGFlutterIotMsg.getInstance().sendIotFlowMsg(ACTION_ADDMAINFLOW, msg, 0, "", false);
    }

    /**
     * flowId travels as the extra parameter locally and as the IOT extra with the last flag set to
     * true.
     */
    public void updateMainFlow(String msg, String flowId) { //id 为要发送给前端显示的
        if (DeviceManager.getInstance().isLocalConnect()) {
            String superPageId = "&superPageId=7";
            String flowIdUrl = "&extra=" + flowId;
            sendArwenMst(OPERATION_UPDATEMAINFLOW + msg + superPageId + flowIdUrl);
        } else {
            JGFlutterIotMsg.getInstance().sendIotFlowMsg(ACTION_UPDATEMAINFLOW, msg, 0, flowId, true);
        }
    }

    /**
     * The data payload is empty, so the local command reads BASE_PATH +
     * "deleteMainFlow?data=&superPageId=7&superFlowId=3" plus the versionCode tail for flow 3.
     */
    public void deleteMainFlow(int flowId) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            String superPageId = "&superPageId=7";
            String superFlowId = "&superFlowId=" + flowId;
            sendArwenMst(OPERATION_DELETEMAINFLOW + "" + superPageId + superFlowId);
        } else {
            JGFlutterIotMsg.getInstance().sendIotFlowMsg(ACTION_DELETEMAINFLOW, "", flowId, "", false);
        }
    }

    /**
     * Same query layout as deleteMainFlow but with the showFlow action, so the device displays
     * that flow.
     */
    public void executeMainFlow(int flowId) {
        if (DeviceManager.getInstance().isLocalConnect()) {
            String superPageId = "&superPageId=7";
            String superFlowId = "&superFlowId=" + flowId;
            sendArwenMst(OPERATION_EXECUTEMAINFLOW + "" + superPageId + superFlowId);
        } else {
            JGFlutterIotMsg.getInstance().sendIotFlowMsg(ACTION_EXECUTEMAINFLOW, "", flowId, "", false);
        }
    }

    /**
     * Locally the mana id is the whole payload; over IOT a mana preview message is sent without
     * checking the channel state.
     */
    public void showMana(long manaId) {
        if (DeviceManager.getInstance().isLocalConnect())
            sendArwenMst(OPERATION_SHOWMANA + manaId);
        else {
            JGFlutterIotMsg.getInstance().sendIotPerviewManaMsg(manaId);
        }
    }

    /**
     * Always uses the local URI path with only the position, whatever the connection type, and
     * adds no superPageId.
     */
    public void showPageIntl(int i) { //国外手机消息预览
        sendArwenMst(OPERATION_SHOWPAGE + i);
    }

    /**
     * The device answers with the getExt action, which tipsArwenWallAction passes to initExtMsg.
     */
    public void getExt() {
        sendArwenMst(OPERATION_GETEXT);
    }

    /**
     * Locally the page id is the payload; over IOT it goes as a string in a common message, and
     * nothing is sent when neither channel is available.
     */
    public void updateDefaultPage(int pageId) {
        if (DeviceManager.getInstance().isLocalConnect())
            sendArwenMst(OPERATION_UPDATE_DEFAULTPAGE + pageId);
        else // 此处直接获取IOT对象
        if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
            JGFlutterIotMsg.getInstance().sendIotArwenCommonMsg(UPDATEDEFAULTPAGE_ACTION, pageId + "");
        }
    }

    // 更新可改动的壁纸属性部分
    public boolean updatePartpage(WallPageInfo wallPageInfo, boolean bPreview) {
        boolean findAddSame = false;
        long pageId = wallPageInfo.getPageId();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i).getPageId() == pageId) {
                findAddSame = true;
                wallPageInforArr.set(i, wallPageInfo);
                break;
            }
        }

        if (findAddSame) {
            if (bPreview) {
                String json = wallPageInfo.toArwenJson(true);
                if ("".equals(json)) {
                    json = GsonUtils.toJson(wallPageInfo);
                }
                if (DeviceManager.getInstance().isLocalConnect())
                    sendArwenMst(OPERATION_UPDATE_PARTPAGE + json);
                else {
                    // 此处直接获取IOT对象
                    if (JGFlutterIotMsg.getInstance().getIotConnectState()) {
                        JGFlutterIotMsg.getInstance().sendIotArwenPageJsonMsg(UPDATE_PARTPAGE_ACTION, json);
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Scans every cached super page for a mana child with this id and returns its child page id,
     * or -1 when none exists.
     */
    public int getChildPageIdByManaId(long manaId) {
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i).getChildPages().size() > 0) {
                List<JmgoDiyPage> pageList = wallPageInforArr.get(i).getChildPages();
                for (int j = 0; j < pageList.size(); j++) {
                    if (pageList.get(j) instanceof ManaChildPage) {
                        ManaChildPage mPage = (ManaChildPage) (pageList.get(j));
                        if (mPage.getManaId() == manaId) {
                            return mPage.getChildPageId();
                        }
                    }
                }
            }
        }
        return -1;
    }

    //获取自定义新名称
    public String getDiyNewName() {
        String nonetitle = JGNetGlobal.getApplicationContext().getString(R.string.nonetitle);
        int createTimes = 1;
        if (SPUtils.get(JGStringConfig.MSG_HADBIND, Integer.valueOf(1)) != null) {
            createTimes = (Integer) SPUtils.get(JGStringConfig.MSG_HADBIND, Integer.valueOf(1));
            if (createTimes == 0) {
                createTimes = 1;
            }
        }
        if (createTimes > 100) {
            createTimes = 1;
        }
        List<String> orgZnames = new ArrayList<>();
        for (int i = 0; i < wallPageInforArr.size(); i++) {
            if (wallPageInforArr.get(i).getChildPages().size() > 0 &&
                    wallPageInforArr.get(i).getType().equals(JGStringConfig.MSG_TYPE_DIY)) {
                List<JmgoDiyPage> pageList = wallPageInforArr.get(i).getChildPages();
                for (int j = 0; j < pageList.size(); j++) {
                    if (pageList.get(j) instanceof DiyChlidPage) {
                        DiyChlidPage mPage = (DiyChlidPage) (pageList.get(j));
                        orgZnames.add(mPage.getTitle());
                    }
                }
            }
        }
        // Tries up to twenty numbers in a row. For example with the counter at 3 and names 3 and 4
        // taken, 5 is returned and 6 stored; if all twenty are taken, the last one tried is
        // returned and the counter moves twenty ahead.
        int test = 0;
        String typetemp = nonetitle + createTimes;
        while (test < 20) {
            typetemp = nonetitle + createTimes;
            boolean addAble = true;
            for (int i = 0; i < orgZnames.size(); i++) {
                if (orgZnames.get(i).equals(typetemp)) {
                    addAble = false;
                    break;
                }
            }
            createTimes++;
            if (addAble) {
                break;
            }
            test++;
        }

        SPUtils.put(JGStringConfig.MSG_HADBIND, Integer.valueOf(createTimes));
        return typetemp;
    }
}
