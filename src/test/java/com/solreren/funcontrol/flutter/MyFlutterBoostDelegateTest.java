/*
 * Checks how native routes pushed through FlutterBoost turn into Android screens and extras, and
 * how Flutter page opens pick an opaque or a transparent container. Each route call pushes a page,
 * idles 100 ms and takes the started intent of the expected class, so each assertion sees the
 * launch of its own push. Some routes depend on state set earlier in the same test: Wi-Fi, sign-in
 * and a projector connection. tearDown drops the connection before destroying the home screen.
 */
package com.solreren.funcontrol.flutter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ambientlight.AmbientLightActivity;
import com.solreren.funcontrol.activity.arwen.ArwenChanPagerActivity;
import com.solreren.funcontrol.activity.arwen.ArwenManaRecomInfoActivity;
import com.solreren.funcontrol.activity.arwen.ArwenManagerActivity;
import com.solreren.funcontrol.activity.arwen.ArwenThemeActivity;
import com.solreren.funcontrol.activity.arwen.ArwenTitleInfoActivity;
import com.solreren.funcontrol.activity.arwen.DIYManagerActivity;
import com.solreren.funcontrol.activity.arwen.JGDrawingBoardActivity;
import com.solreren.funcontrol.activity.base.BaseFlutterBoostActivity;
import com.solreren.funcontrol.activity.fitting.FittingNewTakePhotoGuideActivity;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.takephone.NewTakePhotoGuideActivity;
import com.solreren.funcontrol.activity.ui.ConnectDeviceActivity;
import com.solreren.funcontrol.activity.ui.DeviceInfoActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.activity.ui.RemoteControlActivity;
import com.solreren.funcontrol.diagnosis.ui.CastDiagnosisGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import cn.bertsir.zbar.QRActivity;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Dart pushes native routes and Flutter pages through FlutterBoost, which hands them to the delegate.
@RunWith(RobolectricTestRunner.class)
public class MyFlutterBoostDelegateTest {
    private ActivityController<HomeDeviceActivity> controller;

    @Before
    public void start() {
        startStandIns();
        controller = startHome();
    }

    @After
    public void stop() {
        // Drops any projector link left by the connection test, so later tests start disconnected.
        DeviceManager.getInstance().userDisconnect("test");
        controller.pause().stop().destroy();
    }

    /**
     * started returns null when the expected class was not launched, which the not-connected
     * remote check relies on; passing null for opens skips the lookup entirely.
     */
    private static Intent route(String page, Map<String, Object> arguments, Class<?> opens) {
        FlutterBoost.instance().pushNativeRoute(page, arguments);
        idle(100);
        return opens == null ? null : started(opens);
    }

    private static Bundle bundle(Intent intent) {
        return intent.getExtras();
    }

    @Test
    public void nativeRoutesOpenTheirScreens() {
        // Granted up front so the scan and diagnosis routes open their screens with the camera
        // permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertNotNull(route("JM://JMScan/JMScanVC", null, QRActivity.class));
        assertNotNull(route("JM://JMCast/JMCastDiagnosisVC", null, CastDiagnosisGuideActivity.class));
        assertNotNull(route("JM://JMMANAMore/JMMANAMoreVC", null, ArwenChanPagerActivity.class));
        assertNotNull(route("JM://JMThemeList/JMThemeListVC", null, ArwenThemeActivity.class));
        assertNotNull(route("JM://JMDeviceInfomation/JMDeviceInfomationVC", null, DeviceInfoActivity.class));
        assertNotNull(route("JM://JMArwen/JMChildPageManage", null, DIYManagerActivity.class));
        // Both photo-guide routes must pass SCAN_RESULT as false; the default of true makes a
        // missing extra fail.
        assertFalse(route("JM://JMDewarping/JMDewarpingHomeVC", null, NewTakePhotoGuideActivity.class)
                .getBooleanExtra(JGStringConfig.SCAN_RESULT, true));
        assertFalse(route("JM://JMFitting/JMFittingHomeVC", null, FittingNewTakePhotoGuideActivity.class)
                .getBooleanExtra(JGStringConfig.SCAN_RESULT, true));
        assertNotNull(route("JM://JMAmbientLight/JMAmbientLightVC", null, AmbientLightActivity.class));

        // The videoId 42 is taken out of the nested model map and passed on as the string "42".
        Intent mana = route("JM://JMMANAWorksRecommendDetail/JMMANAWorksRecommendDetailVC",
                args("JMWorksDetailModel", args("videoId", 42)), ArwenManaRecomInfoActivity.class);
        assertEquals("42", mana.getStringExtra("id"));
        // type 1 selects the neon theme, which has its own title string and small background
        // image.
        Intent theme = route("JM://JMDefaultTheme/JMDefaultThemeVC", args("type", 1), ArwenTitleInfoActivity.class);
        assertEquals(theme.getStringExtra("title"), RuntimeEnvironment.getApplication().getString(R.string.theme_neon_name));
        assertEquals(R.mipmap.neon_title_home_bg_small, theme.getIntExtra("img", 0));

        // Without template data, datazone is an empty string rather than missing, autoedit stays
        // false, and the source passes through unchanged.
        Bundle empty = bundle(route("JM://JMTemplateEdit/JMTemplateEditVC", args("source", "arwenPage"), JGDrawingBoardActivity.class));
        assertEquals("", empty.getString("datazone"));
        assertEquals("arwenPage", empty.getString("source"));
        assertFalse(empty.getBoolean("autoedit"));
        // A market template carries the JSON as datazone and the id as the string "5", and it
        // turns on both autoedit and delpageid.
        Bundle market = bundle(route("JM://JMTemplateEdit/JMTemplateEditVC", args("source", "market",
                "templateDataJsonStr", "{\"name\":\"T\"}", "templateId", 5), JGDrawingBoardActivity.class));
        assertEquals("{\"name\":\"T\"}", market.getString("datazone"));
        assertEquals("5", market.getString("templateId"));
        assertTrue(market.getBoolean("autoedit") && market.getBoolean("delpageid"));
        // The edit route instead packs the data into a serializable DiyChlidPage whose templateId
        // stays the int 7, and it marks the launch as coming from addNewDiy.
        Bundle edit = bundle(route("JM://JMEditTemplate/JMEditTemplateVC", args("templateDataJsonStr", "{\"name\":\"T\"}",
                "templateId", 7, "source", "square"), JGDrawingBoardActivity.class));
        assertEquals(7, ((DiyChlidPage) edit.getSerializable("data")).templateId);
        assertEquals("addNewDiy", edit.getString("from"));

        // With arguments, the connect route puts them into the ACTIVITY_BUNDLE bundle of the
        // connect screen.
        Intent connect = route("JM://JMDeviceConnect/JMDeviceConnectVC", args("source", "home"), ConnectDeviceActivity.class);
        assertEquals("home", connect.getBundleExtra("ACTIVITY_BUNDLE").getString("source"));
        // Null arguments before onWifi is called land in a Flutter container rather than the
        // connect screen.
        Intent guide = route("JM://JMDeviceConnect/JMDeviceConnectVC", null, BaseFlutterBoostActivity.class);
        assertEquals("off Wi-Fi the add-device guide opens", "addDeviceGuide", guide.getStringExtra(FlutterBoostActivity.EXTRA_URL));
        onWifi();
        // On Wi-Fi, even an empty argument map reaches the connect screen.
        assertNotNull(route("JM://JMDeviceConnect/JMDeviceConnectVC", new HashMap<>(), ConnectDeviceActivity.class));

        // The generic FlutterPage route unwraps pageName into the container URL and pageArgs into
        // its URL parameters.
        Intent page = route("JM://FlutterPage", args("pageName", "helpCenter", "pageArgs", args("from", "me")), BaseFlutterBoostActivity.class);
        assertEquals("helpCenter", page.getStringExtra(FlutterBoostActivity.EXTRA_URL));
        assertEquals("me", ((Map<?, ?>) page.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAM)).get("from"));

        // Pushed only to check that it runs without throwing; no started intent is looked for.
        route("JM://JMAmbientLight/JMScreenshotVC", null, null);
        // The newest user-changed event is read, so an earlier signed-in event cannot satisfy the
        // empty-user check.
        route("JM://JMLogin/JMLoginVC", null, null);
        assertNotNull(started(LoginActivity.class));
        assertEquals("signed out before the login screen", 0, ((Map<?, ?>) events("user-changed")
                .get(events("user-changed").size() - 1).get("user")).size());
    }

    @Test
    public void deviceRoutesWaitForAConnection() {
        // Before any sign-in or connection, the remote route starts nothing, while the wall
        // manager route goes to login instead.
        assertNull("not connected: no remote", route("JM://JMRemoteControl/JMRemoteControlVC", null, RemoteControlActivity.class));
        assertNotNull("not signed in: the wall manager asks to sign in",
                route("JM://JMManagerWall/JMManagerWallVC", null, LoginActivity.class));

        // The Arwen manager must report a version above 0 before the Arwen routes are tried, and
        // that only happens after sign-in and connection.
        signIn("13800000051");
        connectProjector();
        waitUntil("the Arwen version", 5000, () -> com.solreren.devicecontrol.devicemanager.JGArwenManager.getInstance().getExtVersionCode() > 0);
        assertNotNull(route("JM://JMRemoteControl/JMRemoteControlVC", null, RemoteControlActivity.class));
        // Both remote routes open the same RemoteControlActivity.
        assertNotNull(route("JM://JMRemoteArwenControl/JMRemoteArwenControlVC", null, RemoteControlActivity.class));
        assertNotNull(route("JM://JMManagerWall/JMManagerWallVC", null, ArwenManagerActivity.class));
    }

    @Test
    public void flutterRoutesOpenAContainerPage() {
        HashMap<String, Object> arguments = args("source", "home");
        // open() skips the native-route table; an opaque page starts FlutterBoostActivity with the
        // name, unique id and arguments as extras.
        FlutterBoost.instance().open(new FlutterBoostRouteOptions.Builder().pageName("templateSquarePage")
                .arguments(arguments).uniqueId("u1").build());
        Intent opaque = started(FlutterBoostActivity.class);
        assertEquals("templateSquarePage", opaque.getStringExtra(FlutterBoostActivity.EXTRA_URL));
        assertEquals("u1", opaque.getStringExtra(FlutterBoostActivity.EXTRA_UNIQUE_ID));
        assertEquals(arguments, opaque.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAM));

        // opaque(false) selects TransparencyPageActivity with the transparent background mode
        // instead.
        FlutterBoost.instance().open(new FlutterBoostRouteOptions.Builder().pageName("sharePanel").opaque(false).build());
        Intent transparent = started(TransparencyPageActivity.class);
        assertEquals("sharePanel", transparent.getStringExtra(FlutterBoostActivity.EXTRA_URL));
        assertEquals("transparent", transparent.getStringExtra(FlutterBoostActivity.EXTRA_BACKGROUND_MODE));
    }
}
