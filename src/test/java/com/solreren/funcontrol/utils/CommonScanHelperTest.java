package com.solreren.funcontrol.utils;

import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;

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

// Dart's scan route opens the scanner through CommonScanHelper.
@RunWith(RobolectricTestRunner.class)
public class CommonScanHelperTest {

    @BeforeClass
    public static void standIns() {
        startStandIns();
    }

    @Test
    public void flutterScanRouteOpensTheScannerAndItsResults() {
        grantCamera();
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
        // Empties the queue of started intents so later nextStarted() calls see only the scan's
        // results.
        while (nextStarted() != null) {
            // what the home screen opened on its own
        }
        FlutterBoost.instance().pushNativeRoute("JM://JMScan/JMScanVC", null);
        Intent scanner = scanner();

        String page = "http://127.0.0.1:" + StandIns.API_PORT + "/h5/bbs/home";
        QRActivity qr = scan(scanner, page);
        assertTrue(qr.isFinishing());
        Intent web = nextStarted();
        assertEquals(WebJumpActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("h5_type"));

        // The jkparam query carries JSON; the jump value "arwen" leads back to HomeDeviceActivity.
        scan(scanner, "http://127.0.0.1/app?jkparam={\"jump\":\"arwen\"}");
        assertEquals(HomeDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
