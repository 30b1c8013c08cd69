package com.solreren.funcontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solreren.bean.RemoteDevice;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.manager.JGManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static com.solreren.funcontrol.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

// The phone on a Wi-Fi network whose only other host is the projector stand-in on 127.0.0.1, and a
// link to it made the way the connect screen makes it: discovery, then a tap on the found device.
public final class OldCopiesTestSupport {
    public static final String SSID = "HomeNet";

    private OldCopiesTestSupport() {
    }

    public static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setRssi(-50);
        shadowOf(wm).setConnectionInfo(info);
        // 127.0.0.1 with a /32 mask: the discovery broadcast goes to the projector's address
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    // Finds the projector by discovery, connects to it and waits for its config.
    public static RemoteDevice connectProjector() {
        onWifi();
        DeviceManager dm = DeviceManager.getInstance();
        List<RemoteDevice> found = new ArrayList<>();
        dm.setCallback(found::add);
        dm.scanDevices();
        waitUntil("the projector answers discovery", 10000, () -> !found.isEmpty());
        dm.stopScanDevices();
        dm.setCallback(null);
        RemoteDevice d = found.get(0);
        dm.userClickDeviceConnect(d.address, "", d.sn);
        waitUntil("the link is up", 10000, dm::isLocalConnect);
        waitUntil("the projector's config", 10000, () -> !JGManager.getInstance().getDevicesInfor().isEmpty());
        return d;
    }

    public static void disconnect() {
        DeviceManager.getInstance().userDisconnect("test");
    }
}
