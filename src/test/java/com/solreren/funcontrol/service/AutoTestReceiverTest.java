package com.solreren.funcontrol.service;

import android.app.Application;
import android.content.Intent;

import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.manager.JGManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Projector;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.*;
import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoTestReceiverTest {

    /**
     * Reads the action from the receiver's private static field so the test follows whatever
     * action it registers; idle(0) runs the main looper so the receiver has handled the intent
     * before the caller checks anything.
     */
    private static void broadcast(String event, String content) {
        String action = ReflectionHelpers.getStaticField(AutoTestReceiver.class, "ACTION_AUTO_TEST");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("event", event).putExtra("content", content));
        idle(0);
    }

    @Test
    public void testBroadcastsConnectSendKeysAndLogTheDevice() throws Exception {
        Projector projector = freshLink();
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        File logFile = new File(app.getExternalFilesDir(null), "app.log");

        // Sent before the permission is granted, so the receiver must drop it and no log file may
        // exist yet.
        broadcast("EVENT_GET_DEVICE", null);
        assertFalse("a sender without the test permission is not heard", logFile.exists());
        shadowOf(app).grantPermissions(ReflectionHelpers.<String>getStaticField(AutoTestReceiver.class, "PERMISSION_AUTO_TEST"));

        broadcast("EVENT_CONNECT", PROJECTOR_IP);
        waitUntil("the device's sysconfig", 8000, () -> !JGManager.getInstance().getDevicesInfor().isEmpty());
        assertTrue(DeviceManager.getInstance().isLocalConnect());

        // Only messages received after this index count, so key events from the connect step
        // cannot satisfy the checks below.
        int before = projector.received().size();
        broadcast("EVENT_KEYCODE", "82");
        awaitReal("menu down", () -> projector.received().subList(before, projector.received().size()).contains("key 82 DOWN"));
        // Lets time pass between the down and up checks, since the key-up arrives after the
        // key-down.
        idle(100);
        awaitReal("menu up", () -> projector.received().subList(before, projector.received().size()).contains("key 82 UP"));

        broadcast("EVENT_GET_DEVICE", null);
        String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        // Expects an HH:mm:ss.SSS timestamp, then the loopback IP and a JSON deviceInfo containing
        // the projector's sn; (?s) lets .* span line breaks in the JSON.
        assertTrue(log, log.matches("(?s)\\d\\d:\\d\\d:\\d\\d\\.\\d{3} IP=127\\.0\\.0\\.1,deviceInfo=\\{.*\"sn\":\"SR00000001\".*\\}\\s*"));
    }
}
