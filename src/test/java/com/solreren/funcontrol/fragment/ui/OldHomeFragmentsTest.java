/*
 * Hosts each older fragment (home, device connect and no Wi-Fi) in its own plain AppCompatActivity
 * and checks what it shows and what it starts. Each host goes into a list so that unlink can
 * destroy it. The projector link is dropped both before and after every test, and location through
 * the network provider is enabled in setup.
 */
package com.solreren.funcontrol.fragment.ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.ConnectDeviceActivity;
import com.solreren.funcontrol.activity.ui.DeviceInfoActivity;
import com.solreren.funcontrol.activity.ui.RemoteControlActivity;
import com.solreren.manager.JGManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.OldCopiesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The older home and connect fragments, each shown in a plain activity.
@RunWith(RobolectricTestRunner.class)
public class OldHomeFragmentsTest {
    /**
     * Filled by show and emptied of live activities by unlink.
     */
    private final List<ActivityController<AppCompatActivity>> hosts = new ArrayList<>();

    @Before
    public void standIns() {
        startStandIns();
        disconnect(); // no link left from an earlier test
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void unlink() {
        for (ActivityController<AppCompatActivity> h : hosts) {
            h.destroy();
        }
        disconnect();
    }

    /**
     * commitNow adds the fragment at once, so its view exists when this returns; idle(0) then runs
     * any work the fragment posted.
     */
    private View show(Fragment f) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        hosts.add(host);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle(0);
        return f.getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheConnectedProjectorAndOpensItsScreens() {
        View v = show(new HomeFragment());
        // Without a link, the name row shows the disconnected text.
        assertEquals(v.getContext().getString(R.string.jmgo_disconnect), text(v, R.id.wifi_name));

        connectProjector();
        // A fresh fragment is shown after connecting, so the text comes from its first bind and
        // not from an update of the old fragment.
        v = show(new HomeFragment());
        // The expected name is JmGO_1 followed by the his_jmgo string.
        String name = "JmGO_1" + v.getContext().getString(R.string.his_jmgo);
        assertEquals(name, text(v, R.id.wifi_name));
        assertEquals(v.getContext().getString(R.string.state_connect), text(v, R.id.wifi_tips));

        // The menu button reveals the remote setting button; opening the remote hides it again as
        // INVISIBLE, not GONE.
        v.findViewById(R.id.menu_btn).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.remote_set_btn).getVisibility());
        v.findViewById(R.id.remote_layout).performClick();
        assertEquals(View.INVISIBLE, v.findViewById(R.id.remote_set_btn).getVisibility());
        assertEquals(RemoteControlActivity.class.getName(), nextStarted().getComponent().getClassName());
        v.findViewById(R.id.device_info_layout).performClick();
        Intent info = nextStarted();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen must receive the same device info string that JGManager holds.
        assertEquals(JGManager.getInstance().getDevicesInfor(), info.getStringExtra("deviceInfo"));
        // Back is dispatched to the fragment's view and must lead to the connect screen.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ConnectDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void connectPageFollowsTheWifiNameAndOpensTheConnectScreen() {
        onWifi();
        View v = show(new DeviceConnectFragment());
        // SSID is the network name that onWifi set.
        assertEquals(SSID, text(v, R.id.wifi_name));
        assertEquals(v.getContext().getString(R.string.same_wifi), text(v, R.id.wifi_tips));

        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // No event is sent after the SSID changes; the page must show Office within 2000 ms of
        // idling.
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("Office");
        shadowOf(wm).setConnectionInfo(other);
        idle(2000);
        assertEquals("Office", text(v, R.id.wifi_name));

        v.findViewById(R.id.connect_device).performClick();
        assertEquals(ConnectDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noWifiPageOpensTheWifiSettings() {
        View v = show(new NoWifiFragment());
        // Without Wi-Fi, the tip asks to turn on location, and the button opens the system Wi-Fi
        // settings by action rather than by class.
        assertEquals(v.getContext().getString(R.string.open_gps), text(v, R.id.wifi_tips));
        v.findViewById(R.id.connect_device).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }
}
