package com.solreren.funcontrol.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.manager.JGUserEventManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.freshEventBus;
import static com.solreren.funcontrol.AppTestSupport.nextStarted;
import static com.solreren.funcontrol.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

// Plays Dart's part for the home shell's tests: starts HomeDeviceActivity with Dart listening on the
// event channel, delivers method calls through the engine's messenger and reads the events sent.
public final class HomeTestSupport {
    public static final String EVENTS = "jmgo-event-channel";
    public static final String COMMON = "com.solreren.channel:common";
    public static final String DEVICE = "com.solreren.channel:device";
    public static final String ARWEN = "com.solreren.channel:arwen";
    public static final String LOG = "com.solreren.channel:commonlog";

    private HomeTestSupport() {
    }

    // One answer on a method channel, as Dart would get it.
    public static final class Reply implements MethodChannel.Result {
        public int answers;
        public Object value;
        public String error;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            answers++;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers++;
            error = errorCode;
        }

        @Override
        public void notImplemented() {
            answers++;
            notImplemented = true;
        }
    }

    public static DartExecutor dart() {
        return FlutterBoost.instance().getEngine().getDartExecutor();
    }

    // Starts the home screen with no link, screen or EventBus delivery left from an earlier test.
    public static ActivityController<HomeDeviceActivity> startHome() {
        DeviceManager.getInstance().userDisconnect("test");
        freshEventBus();
        dart().listen(EVENTS, null);
        return Robolectric.buildActivity(HomeDeviceActivity.class).setup();
    }

    public static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        dart().invokeMethod(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    public static HashMap<String, Object> args(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    // The arguments of each event with this key that the app sent to Dart, oldest first.
    @SuppressWarnings("unchecked")
    public static List<Map<Object, Object>> events(String key) {
        List<Map<Object, Object>> found = new ArrayList<>();
        for (Object sent : dart().sentOn(EVENTS)) {
            Map<Object, Object> event = (Map<Object, Object>) sent;
            if (key.equals(event.get("key"))) {
                found.add((Map<Object, Object>) event.get("arguments"));
            }
        }
        return found;
    }

    // The next activity started for this class (others started meanwhile are passed over), or null.
    public static Intent started(Class<?> cls) {
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    // Waits for the analytics event with this code and first string to reach the API stand-in (the
    // app uploads its queue at start and in batches: the start's upload is asked for while waiting).
    public static void uploadedEvent(int code, String vstr1, Consumer<JsonObject> check) {
        JsonObject[] found = new JsonObject[1];
        waitUntil("event " + code + " " + vstr1, 8000, () -> {
            for (JsonObject e : StandIns.api().events()) {
                if (e.get("event_code").getAsInt() == code && e.has("vstr1") && vstr1.equals(e.get("vstr1").getAsString())) {
                    found[0] = e;
                    return true;
                }
            }
            JGUserEventManager.getInstance().attemptUploadWhenStartup();
            return false;
        });
        check.accept(found[0]);
    }

    // Puts the phone on a Wi-Fi network whose only host is this machine (where the projector
    // stand-in listens), as the connectivity and DHCP services would report it.
    public static void onWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    // Connects to the projector stand-in on this machine the way Dart asks for it.
    public static void connectProjector() {
        onWifi();
        HashMap<String, Object> device = args("address", "127.0.0.1", "sn", "SR00000001");
        call(DEVICE, "connectDevice", args("device", device));
        waitUntil("the control link", 10000, () -> DeviceManager.getInstance().isLocalConnect());
    }
}
