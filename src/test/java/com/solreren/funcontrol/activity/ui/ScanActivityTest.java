package com.solreren.funcontrol.activity.ui;

import android.content.Intent;

import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.arwen.ArwenThemeActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.manager.JGManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bertsir.zbar.QRActivity;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.ScanTestSupport.*;
import static org.junit.Assert.*;

// The add-device screen's QR scan (ScanActivity): each kind of code leads to its screen or action.
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @BeforeClass
    public static void standIns() {
        startStandIns();
    }

    @Before
    public void camera() {
        freshEventBus();
        grantCamera();
    }

    private static ConnectDeviceActivity scanFromAddDevice() {
        ConnectDeviceActivity add = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
        add.findViewById(R.id.zxing_con).performClick();
        return add;
    }

    @Test
    public void connectCodeConnectsTheProjectorAndClosesTheScan() throws Exception {
        DeviceLinkTestSupport.freshLink();
        // A first device config after the app's start is taken as a list connect (the flag starts set).
        JGManager.getInstance().setConnectFirst(false);
        ConnectDeviceActivity add = scanFromAddDevice();
        QRActivity qr = scan(scanner(), "http://127.0.0.1/app?jkparam={\"type\":\"connect\",\"ip\":\"127.0.0.1\",\"sn\":\"SR00000001\"}");
        assertFalse("the scanner waits for the link", qr.isFinishing());
        waitUntil("the link's device config", 10000, add::isFinishing);
        assertEquals("127.0.0.1", DeviceManager.getInstance().getCurConnectIp());
        assertTrue(StandIns.projector().received().contains("control link from 127.0.0.1"));
        waitUntil("the scanner closes", 5000, qr::isFinishing);
        DeviceManager.getInstance().userDisconnect(JGStringConfig.FLUTTER_DISCONNECT_DEVICE);
    }

    @Test
    public void pageLoginAndJumpCodesOpenTheirScreens() {
        scanFromAddDevice();
        Intent scanner = scanner();
        String page = "http://127.0.0.1:" + StandIns.API_PORT + "/h5/bbs/notice";
        assertTrue(scan(scanner, page).isFinishing());
        Intent web = nextStarted();
        assertEquals(WebJumpActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("h5_type"));
        assertFalse(web.getBooleanExtra("local_proxy", true));

        scan(scanner, landing("{\"type\":\"url\",\"jump\":\"http://127.0.0.1/index.html\",\"proxy\":\"1\"}"));
        web = nextStarted();
        assertEquals("http://127.0.0.1/index.html", web.getStringExtra("h5_type"));
        assertTrue(web.getBooleanExtra("local_proxy", false));

        String login = "http://127.0.0.1:" + StandIns.API_PORT + "/qr/login?jkparam={\"type\":\"login\",\"jump\":\"tv\"}";
        ConnectDeviceActivity add = scanFromAddDevice();
        scan(scanner(), login);
        Intent confirm = nextStarted();
        assertEquals(JGScanLogin.class.getName(), confirm.getComponent().getClassName());
        assertEquals(login, confirm.getStringExtra(JGStringConfig.SCAN_PARAM_LOGIN));
        assertEquals("tv", confirm.getStringExtra(JGStringConfig.SCAN_PARAM_JUMP));
        assertTrue(add.isFinishing());

        scan(scanner, "http://127.0.0.1/app?jkparam={\"jump\":\"theme_square\"}");
        assertEquals(ArwenThemeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
