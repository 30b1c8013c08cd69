/*
 * Drives the DeviceManager singleton against a projector on loopback. Before each test, freshLink
 * resets the phone's Wi-Fi state and any earlier link, and an Events recorder starts collecting
 * EventBus events. After each test, the recorder is unregistered and the projector is made to
 * answer again, so a test that left it vanished does not affect the next. The tests cover
 * heartbeat loss followed by a minute of reconnecting, a link the projector closes, a refused
 * connect, and the reading of discovery replies.
 */
package com.solreren.devicecontrol.devicemanager;

import com.solreren.bean.RemoteDevice;
import com.solreren.config.JGStringConfig;
import com.solreren.manager.JGManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Projector;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.*;
import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private final DeviceManager dm = DeviceManager.getInstance();
    private Projector projector;
    private Events events;

    @Before
    public void phoneOnWifi() throws Exception {
        projector = freshLink();
        events = new Events();
    }

    @After
    public void projectorBack() {
        events.stop();
        projector.setVanished(false);
    }

    @Test
    public void vanishedProjectorIsNoticedAndGivenUpAfterAMinute() {
        connect(PROJECTOR_IP);
        waitUntil("a heartbeat", 5000, () -> count(projector, "heartbeat") > 0);
        // idle advances the main looper's clock, so three seconds of heartbeats pass without real
        // waiting.
        idle(3000);
        assertEquals("answered heartbeats keep the link", "connected", dm.getStrConnectState());

        projector.setVanished(true);
        // The wait allows up to ten seconds of real time while the looper is advanced in 50 ms
        // steps until unanswered heartbeats move the state to RETRY_CONNECT.
        waitUntil("the heartbeat to lapse", 10000, () -> dm.getConnectState() == DeviceManager.ConnectState.RETRY_CONNECT);
        // After 58 more seconds of looper time the state still shows reconnecting, and 3 more end
        // it. This places the give-up between 58 and 61 seconds after the retry state was seen.
        idle(58000);
        assertEquals("reconnecting for a minute", "try_connecting", dm.getStrConnectState());
        idle(3000);
        assertEquals("disconnected", dm.getStrConnectState());
        assertTrue(events.has(JGStringConfig.MSG_TYPE_DISCONFIG, null));
        assertEquals("", dm.getCurConnectIp());
        // getDevicesInfor is compared with the empty string, so giving up clears it to "".
        assertEquals("", JGManager.getInstance().getDevicesInfor());
    }

    @Test
    public void aLinkTheProjectorClosesIsNoticedAtOnce() throws Exception {
        Projector gone = Projector.start("127.0.0.5");
        try {
            connect("127.0.0.5");
            gone.stop();
            // awaitReal sleeps without running the main looper, so the state change has to come
            // from the app's own threads noticing the closed link.
            awaitReal("the closed link noticed", () -> dm.getConnectState() != DeviceManager.ConnectState.CONNECTED);
            waitUntil("the session to end", 5000, () -> dm.isDisConnect());
        } finally {
            // Stopping it in finally shuts this projector even when connect or a wait fails.
            gone.stop();
        }
    }

    @Test
    public void refusedUserConnectEndsAtOnce() {
        dm.userClickDeviceConnect("127.0.0.9", "test", "");
        // Events.has uses Objects.equals, so the boxed Integer 0 must equal the event's data
        // exactly.
        waitUntil("the refusal", 5000, () -> events.has(JGStringConfig.MSG_CONNECT_RESULT, 0));
        waitUntil("the session to end", 5000, () -> dm.isDisConnect());
        assertEquals("", dm.getCurConnectIp());
        // A further second of looper time checks that no retry begins later.
        idle(1000);
        assertTrue("no retry after the user's connect was refused", dm.isDisConnect());
    }

    @Test
    public void discoveryRepliesAreReadField() {
        List<RemoteDevice> found = new ArrayList<>();
        dm.setCallback(found::add);
        dm.scanDevices();
        waitUntil("the stand-in's reply", 5000, () -> !found.isEmpty());
        RemoteDevice d = found.get(0);
        assertEquals(PROJECTOR_IP, d.address);
        assertEquals("P100", d.productName);
        assertEquals(9005, d.port);
        assertEquals("02:00:00:00:90:05", d.mac);
        assertEquals("SR00000001#P100#Projector", d.sn);

        dm.onUdpFindDevice("10.0.0.5 _anymote._tcp Hall x");
        dm.onUdpFindDevice("10.0.0.6 _anymote._tcp Den 9005 aa:bb A B C");
        dm.onUdpFindDevice("10.0.0.7 _anymote._tcp Loft 9005 cc:dd null");
        dm.onUdpFindDevice("10.0.0.6 _anymote._tcp Den 9005 ee:ff D");
        dm.onUdpFindDevice("10.0.0.8 _anymote._tcp");
        assertEquals(4, found.size());
        assertEquals(0, found.get(1).port);
        assertEquals("10.0.0.5", found.get(1).mac);
        assertEquals("A B C", found.get(2).sn);
        assertEquals("", found.get(3).sn);
        dm.setCallback(null);
    }
}
