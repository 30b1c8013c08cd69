/*
 * Robolectric tests for the four ways ConnectDeviceActivity and IpConActivity link the phone to a
 * projector on the loopback network: tapping a listed scan result, probing the phone's hotspot
 * subnet, scanning a connect code, and typing an address. Before each test, freshLink supplies the
 * Projector that later assertions compare names against. A successful link is checked through
 * DeviceManager's state and through the device history JSON stored under javaBean in the
 * mydevicelist preferences. Addresses where no device answers must never appear in that history.
 */
package com.solreren.funcontrol.activity.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.bean.RemoteDevice;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.manager.JGManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bertsir.zbar.QRActivity;
import standin.Projector;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.*;
import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceActivityTest {
    private Projector projector;

    // The phone's own hotspot is on (WifiManager's hidden state, read by reflection).
    @Implements(WifiManager.class)
    public static class HotspotOn extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            return ReflectionHelpers.getStaticField(WifiManager.class, "WIFI_AP_STATE_ENABLED");
        }
    }

    @Before
    public void phoneOnWifi() throws Exception {
        projector = freshLink();
    }

    /**
     * Returns an empty string when nothing has been saved, so comparing with an empty string means
     * no connect was recorded.
     */
    private static String history() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mydevicelist", Context.MODE_PRIVATE)
                .getString("javaBean", "");
    }

    /**
     * Matches the device_ip text exactly, as "IP: " followed by the address. Only rows currently
     * laid out as RecyclerView children are searched, so a row that is not laid out gives null.
     */
    private static View row(RecyclerView list, String ip) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.device_ip);
            if (shown.getText().toString().equals("IP: " + ip)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Discovery fills the list asynchronously, so this waits up to 8 s until the row exists and
     * the list itself is shown. The row is looked up again afterwards because the lambda's result
     * is not kept.
     */
    private static View waitForRow(ConnectDeviceActivity screen, String ip) {
        RecyclerView list = screen.findViewById(R.id.device_list);
        waitUntil(ip + " in the list", 8000, () -> row(list, ip) != null && list.isShown());
        return row(list, ip);
    }

    @Test
    public void discoveredProjectorIsListedAndConnectsOnTap() {
        // The scan runs through DeviceManager before the screen exists, with a callback collecting
        // its results. The row check then shows that the screen lists devices found earlier.
        List<RemoteDevice> foundAtHome = new ArrayList<>();
        DeviceManager.getInstance().setCallback(foundAtHome::add);
        DeviceManager.getInstance().scanDevices();
        waitUntil("the projector found before the screen opens", 5000, () -> !foundAtHome.isEmpty());
        ConnectDeviceActivity screen = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
        View row = waitForRow(screen, PROJECTOR_IP);
        assertEquals(projector.name(), ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        // Listing a device saves no history; only a completed connect does.
        assertEquals("", history());

        // The screen finishes only after the device has answered. The history then holds the
        // loopback address and the model P100.
        row.performClick();
        waitUntil("the screen to close once the device answered", 8000, screen::isFinishing);
        assertTrue(DeviceManager.getInstance().isLocalConnect());
        assertTrue(history().contains("\"address\":\"127.0.0.1\""));
        assertTrue(history().contains("P100"));
    }

    @Test
    @Config(shadows = HotspotOn.class)
    public void hotspotProbeFindsTheProjectorOnTheHotspotSubnet() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes mobile data the active network, so the network path left open is the hotspot that
        // HotspotOn reports as enabled.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        // The loopback stands in for the hotspot interface: the phone is 127.0.0.1 on it.
        app.sendStickyBroadcast(new Intent("android.net.conn.TETHER_STATE_CHANGED")
                .putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("lo"))));
        // A second Projector on another loopback address. It is stopped in finally so it does not
        // outlive this test.
        Projector guest = Projector.start("127.0.0.7");
        try {
            ConnectDeviceActivity screen = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
            View row = waitForRow(screen, "127.0.0.7");
            assertEquals("Projector", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
            // The guest must have received the sysconfig request, and its row shows the name
            // Projector.
            assertTrue(guest.received().contains("data reqestinfo {\"req\":\"sysconfig\"}"));
        } finally {
            guest.stop();
        }
    }

    /**
     * Builds the text a QR scan would yield: a device link whose jkparam JSON gives the connect
     * type, the address and the serial.
     */
    private static String connectCode(String ip, String sn) {
        return "app://device?jkparam={\"type\":\"connect\",\"ip\":\"" + ip + "\",\"sn\":\"" + sn + "\"}";
    }

    @Test
    public void scannedConnectCodeConnectsAndOpensHome() {
        // Starts already linked to the main projector, so both codes below arrive during a live
        // session.
        connect(PROJECTOR_IP);
        JGManager.getInstance().setConnectFirst(false); // no list or typed-address connect pending
        // CAMERA is granted before the tap on zxing_con, which then starts QRActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConnectDeviceActivity screen = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
        screen.findViewById(R.id.zxing_con).performClick();
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertEquals(QRActivity.class.getName(), scanner.getComponent().getClassName());

        // QRActivity is built from the intent the screen sent, with extra_scan_text set as if the
        // camera had read the code. An address with no device ends the session (isDisConnect) and
        // leaves the history without it.
        ActivityController<QRActivity> qr = Robolectric.buildActivity(QRActivity.class,
                scanner.putExtra("extra_scan_text", connectCode("127.0.0.9", "SR00000009"))).setup();
        waitUntil("the refusal", 5000, () -> DeviceManager.getInstance().isDisConnect());
        assertFalse("no history for an address that never answered", history().contains("127.0.0.9"));

        // newIntent hands a second scan to the same QRActivity, this time naming the projector
        // that answers.
        qr.newIntent(new Intent().putExtra("extra_scan_text", connectCode(PROJECTOR_IP, "SR00000001")));
        waitUntil("the screen to close once the device answered", 8000, screen::isFinishing);
        assertTrue(DeviceManager.getInstance().isLocalConnect());
        // Other activities may have started first, so started intents are drained until one
        // targets HomeDeviceActivity. Intents without a component are skipped, and a null result
        // means home never opened.
        Intent next;
        do {
            next = nextStarted();
        } while (next != null && (next.getComponent() == null || !HomeDeviceActivity.class.getName().equals(next.getComponent().getClassName())));
        assertNotNull("home opens", next);
        assertTrue(history().contains("\"address\":\"127.0.0.1\""));
    }

    /**
     * Checks that the first two fields come prefilled with 127 and 0, fills the last two, and
     * confirms. The caller reads the outcome from the returned activity.
     */
    private static IpConActivity typeAddress(String three, String four) {
        IpConActivity screen = Robolectric.buildActivity(IpConActivity.class).setup().get();
        assertEquals("127", ((EditText) screen.findViewById(R.id.ip_one)).getText().toString());
        assertEquals("0", ((EditText) screen.findViewById(R.id.ip_two)).getText().toString());
        ((EditText) screen.findViewById(R.id.ip_three)).setText(three);
        ((EditText) screen.findViewById(R.id.ip_four)).setText(four);
        screen.findViewById(R.id.comfirm_btn).performClick();
        return screen;
    }

    @Test
    public void typedAddressConnectsAndAWrongOneIsRefused() {
        // 300 is above 255, so this is not a valid IPv4 address. The ipaddress_error toast shows,
        // the screen closes, and DeviceManager keeps no current address.
        IpConActivity wrong = typeAddress("0", "300");
        assertEquals(wrong.getString(R.string.ipaddress_error), ShadowToast.getTextOfLatestToast());
        assertTrue(wrong.isFinishing());
        assertEquals("", DeviceManager.getInstance().getCurConnectIp());

        // Last field 1 gives the loopback host where freshLink's Projector answers, so the history
        // gains that address.
        IpConActivity typed = typeAddress("0", "1");
        waitUntil("the connect result", 8000, typed::isFinishing);
        waitUntil("the device's answer", 8000, () -> history().contains("\"address\":\"127.0.0.1\""));

        // Nothing answers at last field 9. The screen still finishes, but the session ends and
        // that address is never saved.
        IpConActivity nobody = typeAddress("0", "9");
        waitUntil("the refusal", 8000, nobody::isFinishing);
        waitUntil("the session to end", 5000, () -> DeviceManager.getInstance().isDisConnect());
        assertFalse("no history for an address that never answered", history().contains("127.0.0.9"));
    }
}
