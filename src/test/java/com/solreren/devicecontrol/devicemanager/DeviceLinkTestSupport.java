package com.solreren.devicecontrol.devicemanager;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;


import com.solreren.config.events.JGKongData;
import com.solreren.manager.JGManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Projector;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The phone of the device-link tests: on a Wi-Fi network whose address and DHCP data are this
// machine's loopback, so discovery and the control link reach the projector stand-in.
public final class DeviceLinkTestSupport {
    public static final String PROJECTOR_IP = "127.0.0.1";

    private DeviceLinkTestSupport() {
    }

    // The projector, answering, with the phone on Wi-Fi and no link left from an earlier test.
    public static Projector freshLink() throws Exception {
        startStandIns();
        Projector p = StandIns.projector();
        p.setVanished(false);
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = app.getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, little-endian as Android gives it
        dhcp.netmask = 0xffffffff;
        shadowOf(wm).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(PROJECTOR_IP));
        shadowOf(wm).setConnectionInfo(info);
        freshEventBus();
        JGManager.getInstance().updateAllDevice(new ArrayList<>());
        JGManager.getInstance().updateCurDevice(null);
        DeviceManager.getInstance().userDisconnect("test");
        DeviceManager.getInstance().stopScanDevices();
        JGFlutterIotMsg.getInstance().setIotConnectState(-1);
        idle(100);
        return p;
    }

    // Connects as a user does and waits for the device's sysconfig answer.
    public static void connect(String ip) {
        DeviceManager.getInstance().userClickDeviceConnect(ip, "test", "");
        waitUntil("the device's sysconfig", 8000, () -> DeviceManager.getInstance().isLocalConnect()
                && !JGManager.getInstance().getDevicesInfor().isEmpty());
    }

    // Ends the link and waits for its reader: no answer still on its way reaches the app (and posts to
    // the main looper) after the test; what the reader posted runs while the test's app is still up.
    public static void endLink() {
        Object tcp = ReflectionHelpers.getField(DeviceManager.getInstance(), "tcpClient");
        Thread reader = tcp == null ? null : ReflectionHelpers.getField(tcp, "receiveThread");
        DeviceManager.getInstance().userDisconnect("test");
        try {
            if (reader != null) {
                reader.join(5000);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(100);
    }

    // Waits in real time without running the main looper (sends go out on the app's own threads).
    public static void awaitReal(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static boolean received(Projector p, String line) {
        return p.received().contains(line);
    }

    public static int count(Projector p, String prefix) {
        int n = 0;
        for (String line : p.received()) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    public static String last(Projector p, String prefix) {
        List<String> lines = p.received();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i);
            }
        }
        return null;
    }

    // Records the app's EventBus events; stop() unregisters it.
    public static final class Events {
        public final List<JGKongData> got = new CopyOnWriteArrayList<>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(JGKongData event) {
            got.add(event);
        }

        public boolean has(String name, Object data) {
            for (JGKongData e : got) {
                if (e.getEventName().equals(name) && (data == null || Objects.equals(data, e.getData()))) {
                    return true;
                }
            }
            return false;
        }

        public void stop() {
            EventBus.getDefault().unregister(this);
        }
    }
}
