/*
 * Turns FlutterBoost navigation requests into native actions. pushNativeRoute compares the
 * requested page name with fixed route strings, then starts a native activity, posts an EventBus
 * message, or builds a drawing-board bundle. Only the login branch and the connect branch with a
 * "source" argument fill the local intent, which is started at the end with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT. pushFlutterRoute opens Flutter pages in a container on a cached
 * engine, and popRoute declines every pop. Every branch that reads arguments catches any exception
 * and prints its stack trace, so a wrongly typed value makes that route do nothing.
 */
package com.solreren.funcontrol.flutter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.devicecontrol.devicemanager.RemoteMessageManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.arwen.ArwenChanPagerActivity;
import com.solreren.funcontrol.activity.arwen.ArwenManaRecomInfoActivity;
import com.solreren.funcontrol.activity.arwen.ArwenManagerActivity;
import com.solreren.funcontrol.activity.arwen.ArwenThemeActivity;
import com.solreren.funcontrol.activity.arwen.ArwenTitleInfoActivity;
import com.solreren.funcontrol.activity.arwen.DIYManagerActivity;
import com.solreren.funcontrol.activity.arwen.JGDrawingBoardActivity;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.ui.ConnectDeviceActivity;
import com.solreren.funcontrol.activity.ui.DeviceInfoActivity;
import com.solreren.funcontrol.activity.ui.RemoteControlActivity;
import com.solreren.funcontrol.diagnosis.ui.CastDiagnosisGuideActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.utils.CommonScanHelper;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.net.NetWorkMonitorManager;
import com.solreren.uicommon.utils.IntentUtils;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no instance state: each route key is a static constant, and each call reads the current
 * activity from FlutterBoost again.
 */
public class MyFlutterBoostDelegate implements FlutterBoostDelegate {

    /**
     * FLutter 页面 跳转
     */
    private static final String FLUTTER_PAGE_CHANGE = "JM://FlutterPage";
    /**
     * Flutter 园地
     */
    private static final String FLUTTER_MANAGER_DIY = "JM://JMArwen/JMChildPageManage";
    /**
     * Flutter 编辑器
     */
    private static final String FLUTTER_EDIT_DIY = "JM://JMEditTemplate/JMEditTemplateVC";
    /**
     * Flutter 模板编辑
     */
    private static final String FLUTTER_DIY_EDIT = "JM://JMTemplateEdit/JMTemplateEditVC";
    /**
     * Flutter 园地
     */
    private static final String FLUTTER_WALL_MANAGER = "JM://JMManagerWall/JMManagerWallVC";
    /**
     * Flutter MANA
     */
    private static final String FLUTTER_MANA = "JM://JMMANAMore/JMMANAMoreVC";
    /**
     * Flutter MANA 打开
     */
    private static final String FLUTTER_MANA_OPEN = "JM://JMMANAWorksRecommendDetail/JMMANAWorksRecommendDetailVC";
    /**
     * Flutter 打开默认主题
     */
    private static final String FLUTTER_OPEN_THEME = "JM://JMDefaultTheme/JMDefaultThemeVC";
    /**
     * Flutter 主题
     */
    private static final String FLUTTER_THEME = "JM://JMThemeList/JMThemeListVC";

    /**
     * 设备信息
     */
    private static final String FLUTTER_DEVICES_INFOR = "JM://JMDeviceInfomation/JMDeviceInfomationVC";

    /**
     * 扫码
     */
    private static final String FLUTTER_SCAN = "JM://JMScan/JMScanVC";

    /**
     * 投屏诊断
     */
    private static final String FLUTTER_CAST_DIAGNOSIS = "JM://JMCast/JMCastDiagnosisVC";

    /**
     * 设备连接控制
     */
    private static final String FLUTTER_CONNECT = "JM://JMDeviceConnect/JMDeviceConnectVC";

    /**
     * tv 控制
     */
    private static final String FLUTTER_CONTROL = "JM://JMRemoteControl/JMRemoteControlVC";

    /**
     * 蓝牙遥控
     */
    private static final String FLUTTER_ARWEN_CONTROL = "JM://JMRemoteArwenControl/JMRemoteArwenControlVC";

    /**
     * 自动矫正
     */
    private static final String FLUTTER_DEWARPING = "JM://JMDewarping/JMDewarpingHomeVC";

    /**
     * 智能投屏
     */
    private static final String FLUTTER_LEBO = "JM://JMSmartScreenProjection/JMSmartScreenProjectionVC";

    /**
     * 镜面虚拟试衣
     */
    private static final String FLUTTER_FITTING = "JM://JMFitting/JMFittingHomeVC";

    /**
     * 环境光
     */
    private static final String FLUTTER_AMBILIGHT = "JM://JMAmbientLight/JMAmbientLightVC";

    /**
     * 截屏
     */
    private static final String FLUTTER_SCREENSHOT = "JM://JMAmbientLight/JMScreenshotVC";

    /**
     * 空鼠手柄
     */
    private static final String FLUTTER_HANDEL = "JM://JMGameHandle/JMGameHandleVC";

    /** 登录入口**/
    private static final String FLUTTER_LOGIN = "JM://JMLogin/JMLoginVC";

    /**
     * 长按事件
     */
    public static final String FLUTTER_STRON = "strOn";


    /**
     * The branches are tried in order against options.pageName(). A name that matches none of them
     * falls through with intent still null, so nothing happens. FLUTTER_STRON is the bare "strOn"
     * rather than a route path.
     */
    @Override
    public void pushNativeRoute(FlutterBoostRouteOptions options) {
        // Logs every native route request before dispatch, including names that match no branch.
        JGDebugManager.getInstance().debugFlutterMsg("pushNativeRoute=" + options.pageName());
        Intent intent = null;
        // Login data is cleared and MSG_LOGOUT is posted before LoginActivity is started at the
        // end of the method, so subscribers get the logout before the login screen opens.
        if (FLUTTER_LOGIN.equals(options.pageName())) {
            JGManager.getInstance().clearLoginData("MyFlutterBoostDelegate [FLUTTER_LOGIN]");
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
            intent = new Intent(FlutterBoost.instance().currentActivity(), LoginActivity.class);
        } else if (FLUTTER_SCAN.equals(options.pageName())) {
            // The scanner is started with null for both of its extra parameters.
            CommonScanHelper.start(FlutterBoost.instance().currentActivity(), null, null);
        } else if (FLUTTER_CAST_DIAGNOSIS.equals(options.pageName())) {
            IntentUtils.getInstence().intent(CastDiagnosisGuideActivity.class);
        } else if (FLUTTER_CONNECT.equals(options.pageName())) {
            try {
                Map<String, Object> arguments = options.arguments();
                // With no arguments, the Wi-Fi state decides the target: the account guide opens
                // when Wi-Fi is off, and ConnectDeviceActivity opens otherwise. A non-empty map
                // without a "source" key launches nothing.
                if (arguments == null || arguments.size() <= 0) {

                    if (!JGManager.getInstance().isWifiConnected()) {
                        JGInforTips.getInstance().openAccountGuide(FlutterBoost.instance().currentActivity());
                    } else
                        IntentUtils.getInstence().intent(ConnectDeviceActivity.class);

                } else {
                    if (arguments.get("source") != null) {
                        Bundle bundle = new Bundle();
                        // A "source" value that is not a String throws ClassCastException here,
                        // and the catch below drops the route.
                        bundle.putString("source", (String) arguments.get("source"));
                        intent = new Intent(FlutterBoost.instance().currentActivity(), ConnectDeviceActivity.class);
                        // The source travels in a nested Bundle under "ACTIVITY_BUNDLE", not as a
                        // flat extra.
                        intent.putExtra("ACTIVITY_BUNDLE", bundle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (FLUTTER_PAGE_CHANGE.equals(options.pageName())) {
            try {
                Map<String, Object> arguments = options.arguments();
                // A request without "pageName" is dropped silently.
                if (arguments != null && arguments.get("pageName") != null) {
                    JGDebugManager.getInstance().debugFlutterMsg("pushNativeRoute pageName=" + arguments.get("pageName"));
                    // The whole argument map is forwarded unchanged to subscribers of
                    // "MSG_FLUTTER_PAGECHAGNE"; nothing is launched here.
                    EventBus.getDefault().post(new JGKongData("MSG_FLUTTER_PAGECHAGNE", arguments));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (FLUTTER_CONTROL.equals(options.pageName()) || FLUTTER_ARWEN_CONTROL.equals(options.pageName())) {
            startControl();
        } else if (FLUTTER_LEBO.equals(options.pageName())) {
            // These feature routes only post an EventBus message and open no screen here.
            // DEWARPING, FITTING, AMBILIGHT and SCREENSHOT attach a false payload; LEBO and HANDEL
            // post the event name alone.
            EventBus.getDefault().post(new JGKongData("FLUTTER_LEBO"));
        } else if (FLUTTER_DEWARPING.equals(options.pageName())) {
            EventBus.getDefault().post(new JGKongData("FLUTTER_DEWARPING", false));
        } else if (FLUTTER_FITTING.equals(options.pageName())) {
            EventBus.getDefault().post(new JGKongData("FLUTTER_FITTING", false));
        } else if (FLUTTER_AMBILIGHT.equals(options.pageName())) {
            EventBus.getDefault().post(new JGKongData("FLUTTER_AMBILIGHT", false));
        } else if (FLUTTER_SCREENSHOT.equals(options.pageName())) {
            EventBus.getDefault().post(new JGKongData("FLUTTER_SCREENSHOT", false));
        } else if (FLUTTER_HANDEL.equals(options.pageName())) {
            EventBus.getDefault().post(new JGKongData("FLUTTER_HANDEL"));
        } else if (FLUTTER_MANA.equals(options.pageName())) {
            // An APN type of 0 only shows a no-network toast. The branch still sets the mana type
            // and opens the page.
            if (NetWorkMonitorManager.getAPNType(JGNetGlobal.getApplicationContext()) == 0) {
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_none));
            }
            // The shared manager's mana type is set to MSG_TYPE_MORE_MANA before
            // ArwenChanPagerActivity is started.
            JGArwenManager.getInstance().setManaType(JGStringConfig.MSG_TYPE_MORE_MANA);
            IntentUtils.getInstence().intent(ArwenChanPagerActivity.class);
        } else if (FLUTTER_THEME.equals(options.pageName())) {
            IntentUtils.getInstence().intent(ArwenThemeActivity.class);
        } else if (FLUTTER_DEVICES_INFOR.equals(options.pageName())) {
            IntentUtils.getInstence().intent(DeviceInfoActivity.class);
        } else if (FLUTTER_STRON.equals(options.pageName())) {
            EventBus.getDefault().post(new JGKongData(JGStringConfig.DEVICE_MSG_STRON));
        } else if(FLUTTER_MANAGER_DIY.equals(options.pageName())){
            IntentUtils.getInstence().intent(DIYManagerActivity.class);
        } else if (FLUTTER_WALL_MANAGER.equals(options.pageName())) {
            // ArwenManagerActivity opens only when canRunArwen returns true for the current
            // activity, called with an empty string and 0.
            if(JGInforTips.getInstance().canRunArwen(FlutterBoost.instance().currentActivity(), "", 0))
                IntentUtils.getInstence().intent(ArwenManagerActivity.class);
        } else if (FLUTTER_DIY_EDIT.equals(options.pageName())) {
            try {
                Map<String, Object> arguments = options.arguments();
                // Three cases. With no arguments or no "source", nothing happens. With source
                // "arwenPage", the drawing board gets empty data and template 0, with both flags
                // false. Any other source builds its data from the JSON strings below.
                if (arguments == null || arguments.get("source") == null) {
                } else if ("arwenPage".equals((String) arguments.get("source"))) {
                    addWorkZoneNewDiy("", 0, "arwenPage", false, false);
                } else {
                    if (arguments.get("source") != null) {
                        String templateJson = "";
                        boolean autoedit = false;
                        boolean delpageid = false;
                        // autoedit and delpageid become true whenever the key exists, even if its
                        // value is empty. Example: templateDataJsonStr "" with childPageJsonStr
                        // "{...}" gives flags true and dataZone "{...}".
                        if (arguments.get("templateDataJsonStr") != null) {
                            templateJson = (String) arguments.get("templateDataJsonStr");
                            autoedit = true;
                            delpageid = true;
                        }
                        // an empty template falls back to the child page json
                        String dataZone = TextUtils.isEmpty(templateJson) && arguments.get("childPageJsonStr") != null ?
                                (String) arguments.get("childPageJsonStr") : templateJson;
                        String source = arguments.get("source") != null ?
                                (String) arguments.get("source") : "";
                        // templateId must arrive as an Integer; any other numeric type throws
                        // ClassCastException, which the catch swallows. A missing templateId
                        // becomes 0.
                        addWorkZoneNewDiy(dataZone, arguments.get("templateId") != null ?
                                (Integer) arguments.get("templateId") : 0, source, autoedit, delpageid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (FLUTTER_MANA_OPEN.equals(options.pageName())) {
            // As with FLUTTER_MANA, the no-network toast does not stop the detail page from
            // opening.
            if (NetWorkMonitorManager.getAPNType(JGNetGlobal.getApplicationContext()) == 0) {
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_none));
            }
            try {
                Map<String, Object> arguments = options.arguments();
                if (arguments == null || arguments.get("JMWorksDetailModel") == null) {
                } else {
                    // An unchecked cast of the nested model: a non-map value fails here, and a
                    // non-Integer videoId fails when it is unboxed for openMana.
                    Map<String, Object> mapJMWorksDetailModel = (Map<String, Object>) arguments.get("JMWorksDetailModel");
                    if (mapJMWorksDetailModel == null || mapJMWorksDetailModel.get("videoId") == null) {
                    } else {
                        openMana((Integer) mapJMWorksDetailModel.get("videoId"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (FLUTTER_OPEN_THEME.equals(options.pageName())) {
            try {
                Map<String, Object> arguments = options.arguments();
                if (arguments == null || arguments.get("type") == null) {
                } else {
                    // The Integer is unboxed into openTheme, where any value outside 0 to 3 still
                    // opens the title page.
                    openTheme((Integer) arguments.get("type"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (FLUTTER_EDIT_DIY.equals(options.pageName())) {
            try {
                Map<String, Object> arguments = options.arguments();
                // Once arguments is non-null, addNewDiy is always called. An empty map gives json
                // "", templateId 0 and source "".
                if (arguments != null) {
                    String templateJson = "";
                    if(arguments.get("templateDataJsonStr") != null) {
                        templateJson = (String) arguments.get("templateDataJsonStr");
                    }
                    // an empty template falls back to the child page json
                    if (TextUtils.isEmpty(templateJson) && arguments.get("childPageJsonStr") != null) {
                        templateJson = (String) arguments.get("childPageJsonStr");
                    }
                    String source = arguments.get("source") != null ?
                            (String) arguments.get("source") : "";
                    addNewDiy(templateJson, arguments.get("templateId") != null ?
                            (Integer) arguments.get("templateId") : 0, source);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the login branch and the connect branch with a source reach here; every other
        // branch launched its screen itself or opened nothing.
        if (intent != null) {
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT is added to both intents that reach this point.
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            FlutterBoost.instance().currentActivity().startActivity(intent);
        }
    }

    /**
     * Sends the numeric video id as a String extra "id". Example: 42 becomes "42".
     */
    private void openMana(int id) {
        Intent intent = new Intent(FlutterBoost.instance().currentActivity().getBaseContext(),
                ArwenManaRecomInfoActivity.class);
        intent.putExtra("id", id + "");
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    /**
     * Types 0 to 3 each pick a theme name string and a small background image. Any other type
     * keeps title "" and resid -1, yet ArwenTitleInfoActivity is still started with those values.
     */
    private void openTheme(int type) {
        String title = "";
        int resid = -1;
        switch (type) {
            case 0:
                title = JGNetGlobal.getApplicationContext().getResources().
                        getString(R.string.theme_defualt_name);
                resid = R.mipmap.default_title_home_bg_small;
                break;
            case 1:
                title = JGNetGlobal.getApplicationContext().getResources().
                        getString(R.string.theme_neon_name);
                resid = R.mipmap.neon_title_home_bg_small;
                break;
            case 2:
                title = JGNetGlobal.getApplicationContext().getResources().
                        getString(R.string.theme_future_name);
                resid = R.mipmap.stream_title_home_bg_small;
                break;
            case 3:
                title = JGNetGlobal.getApplicationContext().getResources().
                        getString(R.string.theme_time_garden);
                resid = R.mipmap.garden_title_home_bg_small;
                break;
        }
        Intent intent = new Intent(FlutterBoost.instance().currentActivity().getBaseContext(),
                ArwenTitleInfoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("img", resid);
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    /**
     * Checks the DIY child-page limit first. At the limit, it shows a toast, opens the DIY
     * manager, and returns before the 1038 event is sent. Otherwise it sends event 1038 with the
     * template id and opens the drawing board with a "from" of "addNewDiy".
     */
    private void addNewDiy(String json, int type, String source) {
        try {
            if (JGArwenManager.getInstance().diyChildPagesMaxLimit()) {
                ToastUtils.showShort(FlutterBoost.instance().currentActivity().
                        getString(R.string.wall_size_uper_limit_tips));
                IntentUtils.getInstence().intent(DIYManagerActivity.class);
                return;
            }
            JGEventManager.setSendUserEvent1038(type + "");
            Bundle bundle = new Bundle();
            DiyChlidPage diyChlidPage = null;
            Gson gson = new Gson();
            // An empty json leaves "data" as null. Non-empty json is parsed by Gson into a
            // DiyChlidPage, and its template id is overwritten with type. A parse error lands in
            // the catch, so the drawing board never opens.
            if (!"".equals(json)) {
                diyChlidPage = gson.fromJson(json, DiyChlidPage.class);
                diyChlidPage.setTemplateId(type);
            }
            bundle.putSerializable("data", diyChlidPage);
            bundle.putString("templateId", type + "");
            bundle.putString("source", source);
            bundle.putString("from", "addNewDiy");
            IntentUtils.getInstence().intent(JGDrawingBoardActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike addNewDiy, this skips the page-limit check and passes the JSON unparsed under
     * "datazone", along with the autoedit and delpageid flags. It uses the same "from" value,
     * "addNewDiy".
     */
    private void addWorkZoneNewDiy(String datazone, int type, String source, boolean autoedit, boolean delpageid) {
        try {
            JGEventManager.setSendUserEvent1038(type + "");
            Bundle bundle = new Bundle();
            bundle.putString("datazone", datazone);
            bundle.putString("templateId", type + "");
            bundle.putString("source", source);
            bundle.putString("from", "addNewDiy");
            bundle.putBoolean("autoedit", autoedit);
            bundle.putBoolean("delpageid", delpageid);
            IntentUtils.getInstence().intent(JGDrawingBoardActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startControl() {
        // RemoteControlActivity opens only when showWaringConnectMsg returns true.
        if (!RemoteMessageManager.getInstance().showWaringConnectMsg())
            return;//未连接
        IntentUtils.getInstence().intent(RemoteControlActivity.class);
    }

    /**
     * opaque() picks both the container class and the background mode. An opaque page uses
     * FlutterBoostActivity; otherwise TransparencyPageActivity with a transparent background.
     * destroyEngineWithActivity(false) keeps the cached engine alive when this container closes,
     * and uniqueId links the container to its route on the Flutter side.
     */
    @Override
    public void pushFlutterRoute(FlutterBoostRouteOptions options) {
        final Class<? extends FlutterBoostActivity> activity;
        if (options.opaque()) {
            activity = FlutterBoostActivity.class;
        } else {
            activity = TransparencyPageActivity.class;
        }
        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(activity)
                .destroyEngineWithActivity(false)
                .uniqueId(options.uniqueId())
                .backgroundMode(options.opaque() ? FlutterActivityLaunchConfigs.BackgroundMode.opaque
                        : FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .url(options.pageName())
                .urlParams(options.arguments())
                .build(FlutterBoost.instance().currentActivity());
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    /**
     * Returns false for every pop, reporting it as not handled by this delegate.
     */
    @Override
    public boolean popRoute(FlutterBoostRouteOptions options) {
        return false;
    }

}
