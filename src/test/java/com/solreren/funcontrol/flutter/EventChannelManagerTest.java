/*
 * Starts the home screen on Wi-Fi and checks, in one pass, the events the app sends to Dart. These
 * are the ready payload, a discovered projector, user and header changes after sign-in, a
 * forwarded IoT push and a reachability change. Each step triggers a change through an EventBus
 * post or a broadcast, then reads the newest recorded event of that key. Later steps rely on the
 * sign-in done earlier in the same method.
 */
package com.solreren.funcontrol.flutter;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.HomeTestSupport.*;
import static org.junit.Assert.*;

// What the app tells Dart on the event channel "jmgo-event-channel".
@RunWith(RobolectricTestRunner.class)
public class EventChannelManagerTest {
    /**
     * Kept so tearDown can run the home screen through pause, stop and destroy.
     */
    private ActivityController<HomeDeviceActivity> controller;

    @Before
    public void start() {
        // Wi-Fi is set before the home screen starts, so discovery and the ready event see a
        // connected network.
        startStandIns();
        onWifi();
        controller = startHome();
        idle(100);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Idles 100 ms, then returns the newest event of the key, so earlier events of the same key
     * are ignored; the failure message names the key when none was sent.
     */
    private static Map<Object, Object> last(String key) {
        idle(100);
        List<Map<Object, Object>> all = events(key);
        assertFalse("no " + key, all.isEmpty());
        return all.get(all.size() - 1);
    }

    @Test
    public void homeTellsDartWhatChanged() {
        Map<Object, Object> ready = last("native-ready");
        // assertEquals on Object compares boxed values, so the height must arrive as an Integer 24
        // and the ratio as a Float 1.0f, not as a Long or a Double.
        assertEquals(24, ready.get("stateBarHeight"));
        assertEquals(1.0f, ready.get("devicePixelRatio"));
        assertEquals("android", ((Map<?, ?>) ready.get("requestHeaders")).get("Jmgo-Platform"));

        // Discovery finishes later than setup, so the test waits for a found device before reading
        // it.
        waitUntil("the projector found on this network", 8000, () -> !events("new-device-found").isEmpty());
        Map<Object, Object> found = last("new-device-found");
        assertEquals("SR00000001", found.get("sn"));
        assertEquals("127.0.0.1", found.get("address"));

        // The userId from the sign-in reply is checked both as a number in the user map and as a
        // string in the headers.
        int id = signIn("13800000061").get("userId").getAsInt();
        // The login message is the trigger for the user-changed event read next.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ISLOGIN));
        Map<Object, Object> user = last("user-changed");
        assertEquals(id, ((Map<?, ?>) user.get("user")).get("userId"));
        assertEquals(String.valueOf(id), ((Map<?, ?>) user.get("requestHeaders")).get("Jmgo-UserId"));
        // A community change resends only the request headers, and these must still carry the
        // signed-in id.
        EventBus.getDefault().post(new JGKongData("EVENT_FLUTTER_BBSCHANGE"));
        assertEquals(String.valueOf(id), ((Map<?, ?>) last("request-headers-changed").get("requestHeaders")).get("Jmgo-UserId"));

        // The push payload is JSON text, and its fields must come back as separate entries of the
        // event map.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.PUSH_MSG_IOT, "{\"messageId\":\"m7\",\"content\":\"Lamp on\"}"));
        Map<Object, Object> iot = last("iot-message");
        assertEquals("m7", iot.get("messageId"));
        assertEquals("Lamp on", iot.get("content"));

        // A bare connectivity broadcast is enough; the status reflects the network onWifi set in
        // setup.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("wifi", last("reachability-state-changed").get("status"));
    }
}
