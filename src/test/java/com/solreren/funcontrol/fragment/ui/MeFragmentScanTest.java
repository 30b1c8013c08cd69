/*
 * Clicks scan on the home screen and feeds the scanner two codes. A landing code of type url opens
 * the web page with its proxy flag. A URL whose jkparam carries a connect request connects to the
 * given address. The connection is dropped at the end so it does not carry into other tests.
 */
package com.solreren.funcontrol.fragment.ui;

import android.content.Intent;

import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.ScanTestSupport.*;
import static org.junit.Assert.*;

// The Me tab's scan button.
@RunWith(RobolectricTestRunner.class)
public class MeFragmentScanTest {

    @BeforeClass
    public static void standIns() {
        // Runs once before the class's tests, not before each one.
        startStandIns();
    }

    @Test
    public void meTabScanOpensTheScannedPageOrConnects() {
        grantCamera();
        HomeDeviceActivity home = Robolectric.buildActivity(HomeDeviceActivity.class).setup().get();
        // Empties the queue of started intents, so later reads see only what the scan button and
        // the scans start.
        while (nextStarted() != null) {
            // what the home screen opened on its own
        }
        home.findViewById(R.id.jk_scan).performClick();
        Intent scanner = scanner();

        // "proxy":"1" must become the local_proxy extra set to true, and the jump URL goes into
        // h5_type.
        scan(scanner, landing("{\"type\":\"url\",\"jump\":\"http://127.0.0.1/index.html\",\"proxy\":\"1\"}"));
        Intent web = nextStarted();
        assertEquals(WebJumpActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/index.html", web.getStringExtra("h5_type"));
        assertTrue(web.getBooleanExtra("local_proxy", false));

        scan(scanner, "http://127.0.0.1/app?jkparam={\"type\":\"connect\",\"ip\":\"127.0.0.2\"}");
        assertEquals("127.0.0.2", DeviceManager.getInstance().getCurConnectIp());
        DeviceManager.getInstance().userDisconnect(JGStringConfig.FLUTTER_DISCONNECT_DEVICE);
    }
}
