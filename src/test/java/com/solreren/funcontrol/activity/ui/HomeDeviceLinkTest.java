/*
 * Checks the device and common method channels of the home screen against a local projector link.
 * Before each test, freshLink supplies a Projector, the test subscribes to the event channel and
 * records how many events, common calls and key lines exist so far, and then builds the activity.
 * call invokes a method through the FlutterBoost engine's DartExecutor and returns what the result
 * callback captured. events and lastDevice read only event-channel messages sent after the
 * recorded start. Most tests connect through connectFromFlutter, then poll with waitUntil for the
 * replies the projector sends back.
 */
package com.solreren.funcontrol.activity.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.manager.JGManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import standin.Projector;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.*;
import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;

// The home screen's device channels, with the test playing the Flutter device page.
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceLinkTest {
    private static final String DEVICE = "com.solreren.channel:device";
    private static final String COMMON = "com.solreren.channel:common";
    private static final String EVENTS = "jmgo-event-channel";
    private Projector projector;
    /**
     * Starting counts taken in homeOnWifi; later checks compare against them to ignore what
     * earlier tests left on the shared engine and projector.
     */
    private int eventsFrom;
    private int commonFrom;
    private int keysFrom;

    @Before
    public void homeOnWifi() throws Exception {
        projector = freshLink();
        // Subscribes before counting and before the activity is built, so every event the activity
        // sends lands after eventsFrom.
        dart().listen(EVENTS, null);
        eventsFrom = dart().sentOn(EVENTS).size();
        commonFrom = dart().sentOn(COMMON).size();
        keysFrom = count(projector, "key");
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
    }

    private static DartExecutor dart() {
        return FlutterBoost.instance().getEngine().getDartExecutor();
    }

    /**
     * Pairs the varargs as key then value, so an odd count throws on the last key. The answer is
     * read straight after invokeMethod, so it is non-null only when the handler replies within
     * that call. Errors become "error " plus the code, and a missing method becomes "not
     * implemented".
     */
    private static Object call(String channel, String method, Object... keysAndValues) {
        HashMap<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Object[] answer = {null};
        dart().invokeMethod(channel, new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String code, String message, Object details) {
                answer[0] = "error " + code;
            }

            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        return answer[0];
    }

    /**
     * Same key-value pairing as call; used for nested device maps and for comparing event
     * arguments by equals.
     */
    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    // Arguments of the events Dart got since the test began, for one key.
    @SuppressWarnings("unchecked")
    private List<Map<Object, Object>> events(String key) {
        // Each entry is a map holding key and arguments; only the arguments of matching keys are
        // kept, in the order they were sent.
        List<Object> all = dart().sentOn(EVENTS);
        List<Map<Object, Object>> found = new ArrayList<>();
        for (Object e : all.subList(eventsFrom, all.size())) {
            if (key.equals(((Map<Object, Object>) e).get("key"))) {
                found.add((Map<Object, Object>) ((Map<Object, Object>) e).get("arguments"));
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private Object lastDevice(String field) {
        List<Map<Object, Object>> changed = events("device-info-changed");
        return changed.isEmpty() ? null : ((Map<String, Object>) changed.get(changed.size() - 1).get("device")).get(field);
    }

    private void connectFromFlutter() {
        // connectDevice answers true at once, but the link counts as ready only when a
        // device-info-changed event carries the customName Projector.
        assertEquals(true, call(DEVICE, "connectDevice", "device", map("address", PROJECTOR_IP, "sn", "SR00000001")));
        waitUntil("the device's sysconfig", 8000, () -> "Projector".equals(lastDevice("customName")));
    }

    @Test
    public void flutterDevicePageFindsConnectsAndDisconnects() {
        // Discovery must announce the projector's sn and address before anything connects.
        waitUntil("new-device-found", 6000, () -> events("new-device-found").contains(map("sn", "SR00000001", "address", PROJECTOR_IP)));
        assertEquals("disconnected", call(DEVICE, "currentConnectState"));

        connectFromFlutter();
        assertEquals("connected", call(DEVICE, "currentConnectState"));
        assertEquals("P100", lastDevice("deviceName"));
        // After connecting, the projector must have received the appconfig message and the three
        // reqestinfo requests, each matched by its prefix through last.
        for (String start : new String[]{"data appconfig {\"verCode\"", "data reqestinfo {\"req\":\"get_prop\"",
                "data reqestinfo {\"req\":\"arwcfg\"}", "data reqestinfo {\"req\":\"sysconfig\"}"}) {
            assertNotNull(start, last(projector, start));
        }

        assertEquals(true, call(DEVICE, "disconnectDevice", "address", PROJECTOR_IP));
        assertEquals("disconnected", call(DEVICE, "currentConnectState"));
        // The disconnect is answered and reported at once, while the closed link shows up on the
        // projector side later.
        waitUntil("the link closed", 5000, () -> received(projector, "control link from 127.0.0.1 closed"));
    }

    @Test
    public void renameReachesTheDeviceAndTheInfoScreenShowsIt() {
        // The rename comes back from the device as customName; DeviceInfoActivity then shows the
        // name, sn, memory, storage and firmware it holds and hides the model row.
        connectFromFlutter();
        call(DEVICE, "sendReNameMessage", "name", "Living Room");
        waitUntil("the new name back from the device", 5000, () -> "Living Room".equals(lastDevice("customName")));
        assertEquals("Living Room", projector.name());

        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals("Living Room", ((TextView) info.findViewById(R.id.device_name_tv)).getText().toString());
        assertEquals("SR00000001", ((TextView) info.findViewById(R.id.sn_tv)).getText().toString());
        assertEquals("4GB", ((TextView) info.findViewById(R.id.memory_info_tv)).getText().toString());
        assertEquals("64GB", ((TextView) info.findViewById(R.id.store_info_tv)).getText().toString());
        assertEquals("11", ((TextView) info.findViewById(R.id.firm_version_tv)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.model_layout).getVisibility());
        // The name is set back to Projector because connectFromFlutter waits for that exact name.
        call(DEVICE, "sendReNameMessage", "name", "Projector");
        waitUntil("the name restored", 5000, () -> "Projector".equals(projector.name()));
    }

    @Test
    public void flutterCommandsReachTheDeviceAndItsRepliesComeBack() {
        connectFromFlutter();
        // Both flags are polled because they turn true only after the device answers, not when
        // connectDevice returns.
        waitUntil("the screenshot property", 5000, () -> JGManager.getInstance().isSupportScreenshot());
        waitUntil("the dream app's version", 5000, () -> JGManager.getInstance().isAmbientSupport());
        assertFalse(events("device-msg-received").isEmpty());

        // A key 24 DOWN then UP makes the volume come back one higher, in JGManager and as volume
        // in a new device-info-changed event.
        int volume = JGManager.getInstance().getVolumeValue();
        call(DEVICE, "sendLocalMessage", "name", "keyEvent", "data", map("code", 24, "action", 1));
        call(DEVICE, "sendLocalMessage", "name", "keyEvent", "data", map("code", 24, "action", 0));
        waitUntil("the volume reply", 5000, () -> JGManager.getInstance().getVolumeValue() == volume + 1);
        assertTrue(received(projector, "key 24 DOWN") && received(projector, "key 24 UP"));
        waitUntil("the volume on the device page", 5000, () -> Integer.valueOf(volume + 1).equals(lastDevice("volume")));

        // A string payload reaches the projector unchanged after the prefix data ptz.
        call(DEVICE, "sendLocalMessage", "name", "ptz", "data", "{\"cmd\":\"up\"}");
        waitUntil("the ptz command", 5000, () -> received(projector, "data ptz {\"cmd\":\"up\"}"));

        // The common channel's keyboard dialog sends typed text over the same local link.
        call(COMMON, "showKeyboardInputDialog", "title", "Input");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_content)).setText("hello tv");
        dialog.findViewById(R.id.send_btn).performClick();
        waitUntil("the typed text", 5000, () -> received(projector, "text hello tv"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withoutALocalLinkCommandsGoThroughTheIotChannel() {
        // With iotStatus 1 and no local link, the device counts as connected and each command
        // becomes a sendIotMessage call back to Dart on the common channel.
        call(DEVICE, "updateCurrentDevice", "device", map("sn", "SR00000001", "iotStatus", 1));
        assertTrue(DeviceManager.getInstance().isConnect());
        call(DEVICE, "sendLocalMessage", "name", "keyEvent", "data", map("code", 24, "action", 1));
        call(DEVICE, "sendReNameMessage", "name", "Den");
        idle(100);
        List<Object> sent = dart().sentOn(COMMON);
        sent = sent.subList(commonFrom, sent.size());
        // Only calls after commonFrom count, so exactly two means the key event and the rename
        // each made one IOT call.
        assertEquals(2, sent.size());
        MethodCall key = (MethodCall) sent.get(0);
        assertEquals("sendIotMessage", key.method);
        Map<String, Object> args = key.arguments();
        assertEquals("scene_control_iot", args.get("scene"));
        // The key event is wrapped as a keyEvent action whose controlData holds action 1 and
        // keycode 24.
        assertEquals("{\"action\":\"keyEvent\",\"controlData\":{\"action\":1,\"keycode\":24}}", args.get("data"));
        String rename = (String) ((Map<String, Object>) ((MethodCall) sent.get(1)).arguments()).get("data");
        assertTrue(rename, rename.contains("\"req\":\"set_device_name\",\"param\":\"Den\""));
        assertEquals("nothing went over a local link", keysFrom, count(projector, "key"));
        // Resets iotStatus to 0 for the next test.
        call(DEVICE, "updateCurrentDevice", "device", map("sn", "SR00000001", "iotStatus", 0));
    }
}
