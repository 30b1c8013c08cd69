/*
 * Robolectric tests that call the home screen's DEVICE, ARWEN and LOG channels through call and
 * read back the events it sends to Flutter, with the Projector from StandIns on the far side. The
 * helpers poll for results: received waits for a line the projector logged, lastDevice waits for
 * the newest device-info-changed event holding a given value, and deviceMessage waits for a
 * device-msg-received event of a given type. Before each test the StandIns start and
 * HomeDeviceActivity opens; afterwards any link is dropped and the activity is destroyed.
 */
package com.solreren.funcontrol.activity.ui;

import com.solreren.devicecontrol.devicemanager.DeviceManager;

import android.app.Dialog;
import android.content.Intent;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.funcontrol.service.AutoTestReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Projector;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The device and Arwen channels as Dart uses them against the projector stand-in.
@RunWith(RobolectricTestRunner.class)
public class HomeChannelsTest {
    private ActivityController<HomeDeviceActivity> controller;
    /**
     * The tests read this Projector's received lines, its name and its desktop JSON.
     */
    private final Projector projector = StandIns.projector();

    @Before
    public void start() {
        startStandIns();
        controller = startHome();
    }

    @After
    public void stop() {
        DeviceManager.getInstance().userDisconnect("test");
        controller.pause().stop().destroy();
    }

    private void received(String line) {
        waitUntil("the projector to get " + line, 5000, () -> projector.received().contains(line));
    }

    /**
     * Polls for up to 5 s and returns the device map once its key equals value. Only the newest
     * event counts, so an older match that a later event has replaced keeps the wait going. The
     * array carries the map out of the lambda.
     */
    private Map<?, ?> lastDevice(String key, Object value) {
        Map<?, ?>[] found = new Map<?, ?>[1];
        waitUntil("device-info-changed with " + key + "=" + value, 5000, () -> {
            List<Map<Object, Object>> all = events("device-info-changed");
            found[0] = all.isEmpty() ? null : (Map<?, ?>) all.get(all.size() - 1).get("device");
            return found[0] != null && value.equals(found[0].get(key));
        });
        return found[0];
    }

    /**
     * Waits for any event of that msgType, then returns the first such event in the list, which
     * may be older than the one that ended the wait.
     */
    private Map<Object, Object> deviceMessage(String type) {
        waitUntil("device-msg-received " + type, 5000, () -> events("device-msg-received").stream().anyMatch(e -> type.equals(e.get("msgType"))));
        return events("device-msg-received").stream().filter(e -> type.equals(e.get("msgType"))).findFirst().get();
    }

    @Test
    public void deviceChannelDrivesTheProjector() {
        // Before the link the state is anything but connected. After connectProjector, the last
        // connect-state-changed event carries the serial SR00000001, the loopback address and from
        // 0.
        assertNotEquals("connected", call(DEVICE, "currentConnectState", null).value);
        connectProjector();
        assertEquals("connected", call(DEVICE, "currentConnectState", null).value);
        idle(100);
        Map<Object, Object> state = events("connect-state-changed").get(events("connect-state-changed").size() - 1);
        assertEquals("SR00000001", state.get("sn"));
        assertEquals("127.0.0.1", state.get("address"));
        assertEquals(0, state.get("from"));
        // Device details arrive in later device-info-changed events, so each detail is waited for
        // by a value it must reach.
        Map<?, ?> device = lastDevice("deviceName", "P100");
        assertEquals("P100 projector", device.get("salesName"));
        assertEquals(true, device.get("joystick"));
        assertEquals(210000, device.get("arwenVersion"));
        assertEquals("the dream package answered with version 130001", true, lastDevice("supportDream", true).get("supportDream"));

        // A known model returns its details, with bigImg served from the loopback host. An unknown
        // model still gets exactly one answer, and its value is null.
        Map<?, ?> part = (Map<?, ?>) call(DEVICE, "getPartDeviceInfo", args("deviceName", "P100")).value;
        assertEquals("P100 projector", part.get("salesName"));
        assertTrue(((String) part.get("bigImg")).startsWith("http://127.0.0.1:"));
        Reply unknown = call(DEVICE, "getPartDeviceInfo", args("deviceName", "X9"));
        assertEquals(1, unknown.answers);
        assertNull(unknown.value);

        // A keyEvent with action 1 reaches the projector as DOWN. The projector's volume then
        // becomes 9 and comes back in a device-info-changed event.
        assertEquals(true, call(DEVICE, "sendLocalMessage", args("name", "keyEvent", "data", args("code", 24, "action", 1))).value);
        received("key 24 DOWN");
        assertEquals("the projector's new volume reaches Flutter", 9, lastDevice("volume", 9).get("volume"));
        call(DEVICE, "sendLocalMessage", args("name", "text", "data", "hello"));
        received("text hello");
        call(DEVICE, "sendLocalMessage", args("name", "ptz", "data", "{\"cmd\":\"up\"}"));
        received("data ptz {\"cmd\":\"up\"}");
        call(DEVICE, "sendLocalMessage", args("name", "fling", "data", "http://127.0.0.1/v.mp4"));
        received("fling http://127.0.0.1/v.mp4");
        // A get_screen_capture request is answered by a device-msg-received event of type
        // screen_capture whose data describes an image.
        call(DEVICE, "sendLocalMessage", args("name", "reqestinfo", "data", "{\"req\":\"get_screen_capture\"}"));
        assertTrue(((String) deviceMessage("screen_capture").get("msgData")).contains("\"type\":\"image\""));

        // sendLocalData answers the call exactly once. The reply naming the arwen package arrives
        // later as an event.
        Reply data = call(DEVICE, "sendLocalData", args("type", "reqestinfo", "data", "{\"req\":\"get_app_version\",\"param\":\"com.solreren.arwen\"}"));
        assertEquals(1, data.answers);
        idle(600);
        waitUntil("the arwen app version", 5000, () -> events("device-msg-received").stream()
                .anyMatch(e -> String.valueOf(e.get("msgData")).contains("\"com.solreren.arwen\"")));

        // The rename is checked on the projector and then undone, so the projector's name is
        // Projector again.
        assertEquals(1, call(DEVICE, "sendReNameMessage", args("name", "Living Room")).answers);
        waitUntil("the new name", 5000, () -> "Living Room".equals(projector.name()));
        call(DEVICE, "sendReNameMessage", args("name", "Projector"));
        waitUntil("the stand-in's own name back", 5000, () -> "Projector".equals(projector.name()));
        assertEquals(true, call(DEVICE, "updateCurrentDevice", args("device", args("sn", "SR00000001"))).value);

        // Without an address, disconnectDevice answers once but the link stays up. With the linked
        // address it disconnects, and the last state event says disconnected.
        assertEquals("answered without an address too", 1, call(DEVICE, "disconnectDevice", args()).answers);
        assertTrue(DeviceManager.getInstance().isLocalConnect());
        assertEquals(true, call(DEVICE, "disconnectDevice", args("address", "127.0.0.1")).value);
        assertEquals("disconnected", call(DEVICE, "currentConnectState", null).value);
        idle(100);
        List<Map<Object, Object>> states = events("connect-state-changed");
        assertEquals("disconnected", states.get(states.size() - 1).get("state"));
    }

    @Test
    public void anyAndroidKeyCodeReachesTheProjector() {
        connectProjector();
        // Codes 66 and 164 are each sent with action 1 and then action 0, and the projector logs
        // them as DOWN and UP.
        for (int code : new int[]{66, 164}) {
            assertEquals(true, call(DEVICE, "sendLocalMessage", args("name", "keyEvent", "data", args("code", code, "action", 1))).value);
            assertEquals(true, call(DEVICE, "sendLocalMessage", args("name", "keyEvent", "data", args("code", code, "action", 0))).value);
            received("key " + code + " DOWN");
            received("key " + code + " UP");
        }
        // Only lines logged after this point count for the broadcast check.
        int before = projector.received().size();
        // The receiver's action and permission strings are read by reflection, and the permission
        // is granted to the app before the broadcast is sent.
        String action = ReflectionHelpers.getStaticField(AutoTestReceiver.class, "ACTION_AUTO_TEST");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ReflectionHelpers.<String>getStaticField(AutoTestReceiver.class, "PERMISSION_AUTO_TEST"));
        // An EVENT_KEYCODE broadcast with content 66 must produce both a DOWN and an UP line for
        // key 66.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("event", "EVENT_KEYCODE").putExtra("content", "66"));
        idle(200);
        waitUntil("enter down and up from the broadcast", 5000, () -> projector.received().subList(before, projector.received().size())
                .containsAll(Arrays.asList("key 66 DOWN", "key 66 UP")));
    }

    @Test
    public void arwenChannelEditsTheWallDesktop() {
        // With no projector linked, a getDesktop message with isSuccess 1 is kept, and
        // arwenDesktop returns it. clearArwenData then answers exactly once.
        Reply sync = call(ARWEN, "handleArwenMessage", args("data", args("action", "getDesktop", "isSuccess", 1,
                "data", args("theme", "neon", "pages", new ArrayList<>()))));
        assertEquals(true, sync.value);
        waitUntil("the desktop Flutter synced", 5000, () -> ((String) call(ARWEN, "arwenDesktop", null).value).contains("neon"));
        assertEquals(1, call(ARWEN, "clearArwenData", null).answers);

        // After linking, arwenDesktop must come to contain a pages field, the version must become
        // 210000, and the child page count must be 0.
        connectProjector();
        waitUntil("the wall desktop", 5000, () -> ((String) call(ARWEN, "arwenDesktop", null).value).contains("\"pages\""));
        waitUntil("the Arwen version", 5000, () -> Integer.valueOf(210000).equals(call(ARWEN, "arwenVersionCode", null).value));
        assertEquals(0, call(ARWEN, "arwenChildPageCount", null).value);

        // The true reply comes before the projector has the flow, so both the projector's desktop
        // JSON and the arwen-desktop-updated event are waited for.
        Reply add = call(ARWEN, "addMainFlow", args("mainFlow", args("name", "Morning", "items", new ArrayList<>(Arrays.asList(1, 2)))));
        assertEquals("answered with the link state", true, add.value);
        waitUntil("the new flow on the projector", 5000, () -> projector.desktopJson().contains("\"Morning\""));
        waitUntil("Flutter told of the new desktop", 5000, () -> events("arwen-desktop-updated").stream()
                .anyMatch(e -> String.valueOf(e.get("desktop")).contains("\"Morning\"")));
        // Flow 1 is run, which the projector logs as showFlow, and then deleted, after which its
        // name leaves the projector's desktop JSON.
        assertEquals(true, call(ARWEN, "executeMainFlow", args("flowId", 1)).value);
        waitUntil("the flow shown", 5000, () -> projector.received().stream().anyMatch(l -> l.contains("showFlow")));
        assertEquals(true, call(ARWEN, "deleteMainFlow", args("flowId", 1)).value);
        waitUntil("the flow deleted", 5000, () -> !projector.desktopJson().contains("\"Morning\""));

        // sendUpdateTemplate is checked only for its single answer. On LOG, log returns true and
        // trace is not implemented.
        assertEquals(1, call(ARWEN, "sendUpdateTemplate", args("templateData", "{\"childPageId\":3}", "templateId", 12)).answers);
        assertEquals(true, call(LOG, "log", null).value);
        assertTrue(call(LOG, "trace", null).notImplemented);
    }

    @Test
    public void shareSheetSendsToWeChatAndOpensTheTemplatePage() {
        // onWifi runs before sharing, and the image to share is served from the loopback host.
        onWifi();
        String image = "http://127.0.0.1:18080/media/img/64x64/t12.png";
        HashMap<String, Object> info = args("image", image, "id", 12, "trackSource", "wall");
        assertEquals(true, call(ARWEN, "sendShareTemplate", args("shareInfo", info)).value);
        // The share call opens a JmgoShareDialog, and picking the friend option closes it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof JmgoShareDialog && sheet.isShowing());
        sheet.findViewById(R.id.wxfirend).performClick();
        assertFalse(sheet.isShowing());
        // The picture is fetched, then handed to the WeChat SDK, which refuses here: no WeChat is installed.
        waitUntil("the share request in the WeChat SDK", 8000, () -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.tag.startsWith("MicroMsg.SDK") && l.msg.startsWith("sendReq")));
        // The share is also uploaded as event 1042 with id 12, with vstr2 set to share_friends.
        uploadedEvent(1042, "12", e -> assertEquals("share_friends", e.get("vstr2").getAsString()));

        // Reopening the sheet and choosing the jmgoweb option while signed out starts
        // LoginActivity. After signIn, the same option opens WebJumpActivity with an h5_type that
        // ends in templateId=12.
        call(ARWEN, "sendShareTemplate", args("shareInfo", info));
        ShadowDialog.getLatestDialog().findViewById(R.id.jmgoweb).performClick();
        assertNotNull("signed out, sharing to the blog asks for a sign-in", started(LoginActivity.class));
        signIn("13800000043");
        ShadowDialog.getLatestDialog().findViewById(R.id.jmgoweb).performClick();
        assertTrue(started(WebJumpActivity.class).getStringExtra("h5_type").endsWith("type=3&categoryId=0&categoryIndex=0&templateId=12"));
    }
}
