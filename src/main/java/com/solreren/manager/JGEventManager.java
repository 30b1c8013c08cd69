/*
 * Builds analytics user-event records and queues them through JGUserEventManager. Each static
 * sender creates a new JGUserEventData, sets a numeric event code and the matching event name from
 * the constants below, and stamps the current time in whole seconds. It then copies its arguments
 * into the record's generic string slots (vstr1 to vstr6) and integer slots (vint1 to vint5) and
 * passes the record to JGUserEventManager.getInstance().add. setFlutterEvent follows the same path
 * for callers that supply their own code, name and slot lists, and also logs the record through
 * JGDebugManager. Two senders can drop an event before building anything: the personal-center
 * click and the tab-duration report.
 */
package com.solreren.manager;

import com.solreren.bean.JGUserEventData;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.debug.JGDebugManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * The senders are all static and build their records from their arguments alone, so callers never
 * need the singleton to report an event; the instance exists only to carry the tab name.
 */
public class JGEventManager {

    public static final String DEBUG_EVNET_BANNER_TITLE = "banner";

    public static final int DEBUG_EVNET_FAILED = 0;//失败
    public static final int DEBUG_EVNET_SUC = 1;//成功
    public static final int DEBUG_EVNET_OVERTIME = -1;//超时
    public static final int DEBUG_EVNET_CODE_1005 = 1005;//银杏banner点击
    public static final int DEBUG_EVNET_NUM_1000 = 1000;//默认大额
    public static final int DEBUG_EVNET_NUM_2 = 2;

    public static final int DEBUG_EVNET_CODE_1013 = 1013;//wonderwall_add
    public static final int DEBUG_EVNET_CODE_1011 = 1011;//wonderwall_delete
    public static final int DEBUG_EVNET_CODE_1025 = 1025;//设备详情按钮
    public static final int DEBUG_EVNET_CODE_1004 = 1004;//查看banner总数
    public static final int DEBUG_EVNET_CODE_2001 = 2001;//试衣_拍照
    public static final int DEBUG_EVNET_CODE_2002 = 2002;//试衣_重置

    public static final int DEBUG_EVNET_CODE_3087 = 3087;
    public static final int DEBUG_EVNET_CODE_1047 = 1047;
    public static final int DEBUG_EVNET_CODE_1002 = 1002;
    public static final int DEBUG_EVNET_CODE_1001 = 1001;
    public static final int DEBUG_EVNET_CODE_1050 = 1050;
    public static final int DEBUG_EVNET_CODE_1051 = 1051;

    public static final int DEBUG_EVNET_CODE_1019 = 1019;//卡片数量
    public static final int DEBUG_EVNET_CODE_1020 = 1020;//卡片点击
    public static final int DEBUG_EVNET_CODE_1021 = 1021;//卡片过渡页打开
    public static final int DEBUG_EVNET_CODE_1022 = 1022;//启动广告页
    public static final int DEBUG_EVNET_CODE_1023 = 1023;//登陆page
    public static final int DEBUG_EVNET_CODE_1024 = 1024;//登陆
    public static final int DEBUG_EVNET_CODE_1036 = 1036;//栏目停留时长
    public static final int DEBUG_EVNET_CODE_1037 = 1037;//设备卡片停留时长

    public static final int DEBUG_EVNET_CODE_1038 = 1038;//点击diy栏
    public static final int DEBUG_EVNET_CODE_1039 = 1039;//开始编辑page
    public static final int DEBUG_EVNET_CODE_1040 = 1040;//结束编辑page
    public static final int DEBUG_EVNET_CODE_1041 = 1041;//进模版列表
    public static final int DEBUG_EVNET_CODE_1042 = 1042;//点击模版
    public static final int DEBUG_EVNET_CODE_1044 = 1044;//点击保存
    public static final int DEBUG_EVNET_CODE_1043 = 1043;//点击type

    public static final int DEBUG_EVNET_CODE_1045 = 1045;//掀翻比例
    public static final int DEBUG_EVNET_CODE_1032 = 1032;//掀翻拍照
    public static final int DEBUG_EVNET_CODE_1031 = 1031;//掀翻重置
    public static final int DEBUG_EVNET_CODE_1035 = 1035;//结束掀翻

    public static final int DEBUG_EVNET_CODE_1030 = 1030;//添加新的
    public static final int DEBUG_EVNET_CODE_1029 = 1029;//立即连接
    public static final int DEBUG_EVNET_CODE_1028 = 1028;//读取
    public static final int DEBUG_EVNET_CODE_1027 = 1027;//蓝牙连接
    public static final int DEBUG_EVNET_CODE_1026 = 1026;//点击连接

    public static final int EVENT_RETRY = -2;//未执行添加到队列最前面

    public static ArrayList<String> eventList = new ArrayList<>();
    /**
     * Each name constant pairs with the code constant that has the same numeric suffix. Every
     * fixed-code sender below sets the code and name from the same suffix, for example
     * DEBUG_EVNET_CODE_1050 with DEBUG_EVNET_NAME_1050, so a new event needs both constants added
     * together.
     */
    public static final String DEBUG_EVNET_NAME_1001 = "arwen_initialization";//app启动
    public static final String DEBUG_EVNET_NAME_1002 = "bottom_navitation_click";//导航切换
    public static final String DEBUG_EVNET_NAME_1004 = "arwen_homepage_card_view";//banner总量
    public static final String DEBUG_EVNET_NAME_1005 = "arwen_homepage_card_click";//银杏 banner点击
    public static final String DEBUG_EVNET_NAME_1011 = "wonderwall_delete";
    public static final String DEBUG_EVNET_NAME_1013 = "wonderwall_add";
    public static final String DEBUG_EVNET_NAME_1019 = "mana_page_card_view";//卡片数量
    public static final String DEBUG_EVNET_NAME_1020 = "mana_page_card_click";//卡片点击
    public static final String DEBUG_EVNET_NAME_1021 = "mana_introduction_page_view";//卡片过渡页打开
    public static final String DEBUG_EVNET_NAME_1022 = "start";//启动广告页
    public static final String DEBUG_EVNET_NAME_1023 = "login";//登陆page
    public static final String DEBUG_EVNET_NAME_1024 = "login_finish";//登陆
    public static final String DEBUG_EVNET_NAME_1025 = "divice_click";//设备详情按钮
    public static final String DEBUG_EVNET_NAME_1026 = "divice_connect_start";//连接页打开 连接，未连接
    public static final String DEBUG_EVNET_NAME_1027 = "divice_connect";//蓝牙连接按钮点击 成功，超时
    public static final String DEBUG_EVNET_NAME_1028 = "nfc_read";//nfc读取，未连接nfc页面使用nfc，nfc连接结果
    public static final String DEBUG_EVNET_NAME_1029 = "nfc_connect";//立即连接按钮点击 nfc连接结果
    public static final String DEBUG_EVNET_NAME_1030 = "nfc_addnew";//wifi-已保存 立即重连 0表示成功,1表示失败,2表示超时
    public static final String DEBUG_EVNET_NAME_1031 = "dewarping_reset";//掀翻重置
    public static final String DEBUG_EVNET_NAME_1032 = "dewarping_photo";//掀翻拍照
    public static final String DEBUG_EVNET_NAME_1035 = "dewarping_finish";//离开掀翻page
    public static final String DEBUG_EVNET_NAME_1036 = "tab_duration";//栏目停留时长
    public static final String DEBUG_EVNET_NAME_1037 = "divice_card_duration";//设备卡片停留时长
    public static final String DEBUG_EVNET_NAME_1039 = "DIY_edit_start";//开始编辑page
    public static final String DEBUG_EVNET_NAME_1040 = "DIY_edit_finish";//结束编辑page
    public static final String DEBUG_EVNET_NAME_1038 = "DIY_template_preview_page_view";//点击diy栏
    public static final String DEBUG_EVNET_NAME_1041 = "diy_templatepool_view";//进模版列表
    public static final String DEBUG_EVNET_NAME_1042 = "diy_template_click";//点击模版
    public static final String DEBUG_EVNET_NAME_1044 = "diy_save_click";//点击保存os = 0 为另存 1 为保存
    public static final String DEBUG_EVNET_NAME_1043 = "diy_type_click";//点击type
    public static final String DEBUG_EVNET_NAME_1045 = "dewarping_click";//掀翻比例
    public static final String DEBUG_EVNET_NAME_2001 = "fitting_photo";//拍照
    public static final String DEBUG_EVNET_NAME_2002 = "fitting_reset";//重置
    public static final String DEBUG_EVNET_NAME_3087 = "jmgo_control_cast";
    public static final String DEBUG_EVNET_NAME_1047 = "me_click";
    public static final String DEBUG_EVNET_NAME_1050 = "scan_code_request";
    public static final String DEBUG_EVNET_NAME_1051 = "scan_code_parse";

    /**
     * Starts as an empty string rather than null, so getTabName returns a non-null value until a
     * caller explicitly sets null; it lives on the singleton and is shared by every caller of
     * getInstance.
     */
    private String tabName = "";

    /**
     * Returns the one shared instance; the holder class is initialized by the JVM only on first
     * access, so the instance is created lazily and exactly once without explicit locking.
     */
    public static JGEventManager getInstance() {
        return JGEventManager.SingletonHolder.instance;
    }

    /**
     * Nested holder whose static field is initialized when the class is first loaded, which
     * happens only when getInstance reads it.
     */
    private static class SingletonHolder {
        private static final JGEventManager instance = new JGEventManager();
    }

    public String getTabName() {
        return tabName;
    }

    /**
     * Plain overwrite with no validation; the next getTabName call from any thread-unaware caller
     * sees whatever value was last stored here.
     */
    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    /**
     * new Date().getTime() gives milliseconds since the epoch, and dividing by 1000 truncates to
     * whole seconds before the int cast, so 1,700,000,000,999 ms is stored as 1,700,000,000; every
     * sender in this class stamps its record the same way.
     */
    public static void setSendUserEvent1050(String ym) {
        /**
         * 扫码请求
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1050);
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1050);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //二维码内容
        jgUserEventData.setVstr1(ym);
        // The record is complete before this call; each sender builds a fresh object, so no record
        // is shared between two events.
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Same shape as the scan-request event, but vstr1 carries the parse result code as a string
     * instead of the scanned content.
     */
    public static void setSendUserEvent1051(String ty) {
        /**
         * 扫码解析
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(JGEventManager.DEBUG_EVNET_CODE_1051);
        //事件描述
        jgUserEventData.setEvent_name(JGEventManager.DEBUG_EVNET_NAME_1051);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //二维码解析错误码
        jgUserEventData.setVstr1(ty);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Takes one string for the navigation entry and stores it unchanged in vstr1; a null argument
     * is passed through as is.
     */
    public static void setSendUserEvent1002(String dhlp) {
        /**
         * 底部导航点击
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(JGEventManager.DEBUG_EVNET_CODE_1002);
        //事件描述
        jgUserEventData.setEvent_name(JGEventManager.DEBUG_EVNET_NAME_1002);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //导航名称
        jgUserEventData.setVstr1(dhlp);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The four strings go to vstr1 through vstr4 in argument order: id, name, index, position. The
     * index is a string, so a caller passes "1" for the first banner, not the int 1.
     */
    public static void setSendUserEvent1005(String bid,String bname,String bindex,String position) {
        /**
         * 点击到banner详情页
         *string bid:
    String bname:
    String bindex，从1开始
    String position 首页胶囊，板块首坑穿书，板块二坑轮播图，板块三坑穿书
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(JGEventManager.DEBUG_EVNET_CODE_1005);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(JGEventManager.DEBUG_EVNET_NAME_1005);
        //banner的id
        jgUserEventData.setVstr1(bid);
        //banner的名字
        jgUserEventData.setVstr2(bname);
        //第几个banner,用“,”分割得到的数
        jgUserEventData.setVstr3(bindex);
        //所在模块的名字
        jgUserEventData.setVstr4(position);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The int argument is stored in vint1 and the string in vstr1; xy lets a caller force the
     * event even when no access token is stored.
     */
    public static void setSendUserEvent1047(String flh, int safe, boolean xy) {
        // Reads the stored access token with "" as the default, so isSend is true only when some
        // non-empty token is saved.
        boolean isSend = !"".equals(SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, ""));
        // The event is dropped only when both conditions fail: no token stored and xy false. With
        // a token present, or with xy true, the record is built and queued.
        if(!isSend&&!xy){
            return;
        }
        /**
         * 个人中心点击
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(JGEventManager.DEBUG_EVNET_CODE_1047);
        //事件描述
        jgUserEventData.setEvent_name(JGEventManager.DEBUG_EVNET_NAME_1047);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //功能类型
        jgUserEventData.setVstr1(flh);
        //按钮，设备id
        jgUserEventData.setVint1(safe);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * flutter 打点，字符串字段最多6个，整型字段最多5个
     */
    public static void setFlutterEvent(int eventCode,String eventName,ArrayList<String> stringFields ,ArrayList<Integer> intFields) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(eventCode);
        //事件描述
        jgUserEventData.setEvent_name(eventName);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //字符串字段
        if (stringFields!=null) {
            // Maps list positions onto fixed slots: index 0 to vstr1 through index 5 to vstr6. A
            // list of three strings fills vstr1 to vstr3 and leaves vstr4 to vstr6 untouched on
            // the new record.
            for (int i=0 ;i <stringFields.size();i++) {
                if (i==0) {
                    jgUserEventData.setVstr1(stringFields.get(i));
                } else if (i==1){
                    jgUserEventData.setVstr2(stringFields.get(i));
                } else if (i==2) {
                    jgUserEventData.setVstr3(stringFields.get(i));
                } else if (i==3) {
                    jgUserEventData.setVstr4(stringFields.get(i));
                } else if (i==4) {
                    jgUserEventData.setVstr5(stringFields.get(i));
                } else if (i==5) {
                    jgUserEventData.setVstr6(stringFields.get(i));
                    // Stops after the sixth string because there is no seventh slot; any further
                    // elements in the list are ignored.
                    break;
                }
            }
        }
        //整型字段
        if (intFields!=null) {
            // Same position-to-slot mapping for integers, index 0 to vint1 through index 4 to
            // vint5; a null list skips this block and leaves every integer slot at its initial
            // value.
            for (int i=0 ;i <intFields.size();i++) {
                if (i==0) {
                    jgUserEventData.setVint1(intFields.get(i));
                } else if (i==1){
                    jgUserEventData.setVint2(intFields.get(i));
                } else if (i==2) {
                    jgUserEventData.setVint3(intFields.get(i));
                } else if (i==3) {
                    jgUserEventData.setVint4(intFields.get(i));
                } else if (i==4) {
                    jgUserEventData.setVint5(intFields.get(i));
                    // Stops after the fifth integer because vint5 is the last slot; a list of
                    // seven integers records only the first five.
                    break;
                }
            }
        }
        // Logs the finished record before it is queued, so the debug line shows exactly the fields
        // that add receives.
        JGDebugManager.getInstance().debugFlutterMsg("FLUTTER_TRACKEVENT jgUserEventData="+jgUserEventData.toString());
        JGUserEventManager.getInstance().add(jgUserEventData);

    }

    /**
     * Stores the launch-ad status string in vstr1; unlike the duration event it has no guard and
     * always queues a record.
     */
    public static void setSendUserEvent1022(String djg) {
        /**
         * 启动广告页
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1022);
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1022);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //启动广告位状态
        jgUserEventData.setVstr1(djg);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * time is in milliseconds; it is compared with 1000 and then divided by 1000 to give whole
     * seconds.
     */
    public static void setSendUserEvent1036(String djg, long time) {
        // Durations below 1000 ms return before any record is built. At 2,500 ms the record is
        // kept, and the integer division stores "2" in vstr2, dropping the fractional half second.
        if (time<1000) {
            return;
        }
        /**
         * 栏目停留时长，不足1秒不上报
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1036);
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1036);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //栏目型
        jgUserEventData.setVstr1(djg);
        //时长型
        jgUserEventData.setVstr2(""+time/1000);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Unlike the tab-duration event, the duration arrives already as a string and is stored in
     * vstr2 unchanged, with no minimum threshold and no unit conversion.
     */
    public static void setSendUserEvent1037(String djg, String time) {
        /**
         * 设备卡片停留时长
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1037);
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1037);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //栏目型
        jgUserEventData.setVstr1(djg);
        //时长型
        jgUserEventData.setVstr2(time);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Stores the single string argument in vstr1; the time is set before the name here, but each
     * setter writes its own field.
     */
    public static void setSendUserEvent1023(String tyfs) {
        /**
         * 进入登录页
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1023);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1023);
        //栏目型
        jgUserEventData.setVstr1(tyfs);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Same layout as the login-page event, with the login-finish code and name and the result
     * string in vstr1.
     */
    public static void setSendUserEvent1024(String djg) {
        /**
         * 登录结束
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1024);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1024);
        //栏目型
        jgUserEventData.setVstr1(djg);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The version string goes to vstr1 and the connection flag becomes a number in vint1.
     */
    public static void setSendUserEvent1025(boolean isConnect,String version) {
        /**
         * 进入设备详情
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1025);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1025);
        //栏目型
        jgUserEventData.setVstr1(version);
        // Encodes the boolean as 1 for connected and 0 for not connected, so receivers see a
        // numeric flag instead of a boolean.
        if(isConnect){
            jgUserEventData.setVint1(1L);
        }else{
            jgUserEventData.setVint1(0L);
        }
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The page string goes to vstr1 and the caller's int code to vint1 without any range check.
     */
    public static void setSendUserEvent1026(String dlp, int code) {
        /**
         * 进入设备连接页
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1026);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1026);
        //栏目型
        jgUserEventData.setVstr1(dlp);
        jgUserEventData.setVint1(code);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Takes one result string and stores it in vstr1; no integer slot is set for this event.
     */
    public static void setSendUserEvent1027(String djg) {
        /**
         * 蓝牙连接
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1027);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1027);
        //栏目型
        jgUserEventData.setVstr1(djg);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Carries no payload at all: only code, name and timestamp are set, so every nfc_read record
     * differs only by its time.
     */
    public static void setSendUserEvent1028() {
        /**
         * nfc读取
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1028);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1028);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Same empty-payload shape as the nfc read event, using the 1029 code and name.
     */
    public static void setSendUserEvent1029() {
        /**
         * nfc立即连接
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1029);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1029);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The only data is the int os, stored in vint1; no string slot is set.
     */
    public static void setSendUserEvent1030(int os) {
        /**
         * 立即添加按钮，nfc连接设备相关接口调用，不区分页面
         * int os
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1030);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1030);
        jgUserEventData.setVint1(os);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * flg is stored in vstr1 and isromsg in vint1.
     */
    public static void setSendUserEvent1031(String flg,int isromsg) {
        /**
         * dewarping_reset flg为过渡页，手机连接
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1031);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1031);
        jgUserEventData.setVstr1(flg);
        jgUserEventData.setVint1(isromsg);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Same slot layout as the reset event: flg in vstr1 and the int argument in vint1.
     */
    public static void setSendUserEvent1032(String flg,int iosduration) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1032);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1032);
        jgUserEventData.setVstr1(flg);
        jgUserEventData.setVint1(iosduration);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Three ints are accepted to keep one call signature, but only the first reaches the record.
     */
    public static void setSendUserEvent1035(int isscus, int iserror, int ishotel) {
        /**
         * 结束掀翻矫正，只上报 isscus，iserror 和 ishotel 不上报
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1035);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1035);
        // vint1 is the only integer slot set, so vint2 and vint3 keep their initial values on this
        // record.
        jgUserEventData.setVint1(isscus);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The path string is stored in vstr1, with no integer payload.
     */
    public static void setSendUserEvent1039(String path) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1039);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1039);
        //栏目型
        jgUserEventData.setVstr1(path);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * djg goes to vstr1 and os to vstr2, both as strings rather than ints.
     */
    public static void setSendUserEvent1040(String djg,String os) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1040);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1040);
        jgUserEventData.setVstr1(djg);
        //0=保存，1=另存为
        jgUserEventData.setVstr2(os);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Stores the one string argument in vstr1 under the template-list code and name.
     */
    public static void setSendUserEvent1041(String djg) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1041);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1041);
        jgUserEventData.setVstr1(djg);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The three strings fill vstr1, vstr2 and vstr3 in argument order: path, type, then the source
     * flag.
     */
    public static void setSendUserEvent1042Template(String path,String type,String os) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1042);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1042);
        jgUserEventData.setVstr1(path);
        //模板类型
        jgUserEventData.setVstr2(type);
        //自带：1，下载自市场：2
        jgUserEventData.setVstr3(os);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The template type is sent as a string in vstr1; the template-click event stores its type in
     * vstr2 instead.
     */
    public static void setSendUserEvent1043(String os) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1043);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1043);
        //模板类型
        jgUserEventData.setVstr1(os);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Three strings fill vstr1 to vstr3 in argument order, and the int orientation is the only
     * integer in vint1.
     */
    public static void setSendUserEvent1044(String djg, String lj, String mb,int orientation) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1044);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1044);
        //点击类型
        jgUserEventData.setVstr1(djg);
        //路径
        jgUserEventData.setVstr2(lj);
        //模板
        jgUserEventData.setVstr3(mb);
        jgUserEventData.setVint1(orientation);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Both values travel as strings in vstr1 and vstr2, even though the inline notes describe them
     * as small numeric choices.
     */
    public static void setSendUserEvent1045(String os,String qid) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_1045);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_1045);
        jgUserEventData.setVstr1(os);//0 16:9  1 4:3  2 16:10
        jgUserEventData.setVstr2(qid);//是否选中区域 0  不是 1区域
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * qid goes to vstr1 and the int result code to vint1.
     */
    public static void setSendUserEvent2001(String qid,int code) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_2001);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_2001);
        jgUserEventData.setVstr1(qid);//照片id
        jgUserEventData.setVint1(code);//拍照结果,1表示成功,0表示失败
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * Only the selected id is sent, in vstr1; no result code is attached, unlike the photo event.
     */
    public static void setSendUserEvent2002(String qid) {
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_2002);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_2002);
        jgUserEventData.setVstr1(qid);//选中id
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    /**
     * The single int goes to vint1 under the 3087 code and name; no string slot is set.
     */
    public static void setSendUserEventCast(int cast) {
        /**
         * cast
         * control table 页面显示的时候，判断NFC模块能否正常使用
         */
        //*****用户事件对象*****
        JGUserEventData jgUserEventData = new JGUserEventData();
        //事件类型
        jgUserEventData.setEvent_code(DEBUG_EVNET_CODE_3087);
        //事件时间
        jgUserEventData.setIts((int) (new Date().getTime() / 1000));
        //事件描述
        jgUserEventData.setEvent_name(DEBUG_EVNET_NAME_3087);
        jgUserEventData.setVint1(cast);
        JGUserEventManager.getInstance().add(jgUserEventData);
    }

    public static void setSendUserEvent1038(String path) {
    }
}
