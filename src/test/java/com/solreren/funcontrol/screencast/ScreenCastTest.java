package com.solreren.funcontrol.screencast;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dalsaria.castscreen.RecordScreenService;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.ProjectionHelpAct;
import com.solreren.funcontrol.screencast.helper.ScreenCastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Projector;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.screencast.CastTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenCastTest {
    /**
     * Started once for the class; each test sees the lines earlier tests left.
     */
    private static Projector projector;

    @BeforeClass
    public static void standIns() {
        startStandIns();
        projector = StandIns.projector();
    }

    private RecordScreenService service;

    @Before
    public void clean() {
        reset();
        // Each test gets a new RecordScreenService, and it is the instance the app binds.
        service = installSystemParts();
    }

    @After
    public void noLink() {
        reset();
    }

    /**
     * Counts every received line with the prefix since the class began. Callers take the
     * difference from a count read earlier.
     */
    private static long lines(String prefix) {
        return projector.received().stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    public void listsReceiversOfBothPathsAndCastsToTheTappedOne() throws Exception {
        ActivityController<ScreenCastActivity> screen = Robolectric.buildActivity(ScreenCastActivity.class).setup();
        ScreenCastActivity activity = screen.get();
        Dialog dialog = castDialog();
        // The help icon at the top right starts ProjectionHelpAct.
        dialog.findViewById(R.id.top_right_iv).performClick();
        assertEquals(ProjectionHelpAct.class.getName(), nextStarted().getComponent().getClassName());
        long mirrors = lines("lelink MIRROR");
        String name = projector.name();
        waitUntil("the projector's receiver", 8000, () -> listed(dialog).contains(name));
        // The receiver is announced as "Living Room*" but is listed as "Living Room", so the
        // trailing asterisk is dropped.
        nsdFound("Living Room*", "127.0.0.1", projector.castPort(), "deviceid", "02:00:00:00:90:05", "nc", "1");
        // The projector's own receiver comes first and the NSD one second, so row 0 is the
        // projector.
        waitUntil("both receivers", 8000, () -> listed(dialog).equals(Arrays.asList(name, "Living Room")));

        tapRow(dialog, 0);
        assertEquals("尝试投屏到 " + name, ShadowToast.getTextOfLatestToast());
        // Moves the clock 3 s so the delayed connect runs; exactly one more MIRROR line must
        // follow.
        idle(3000);
        waitUntil("the mirror", 5000, () -> lines("lelink MIRROR") == mirrors + 1);
        waitUntil("the connected state", 5000, () -> visible(dialog, R.id.bottom_layout));
        assertEquals(activity.getString(R.string.at_projection_dev), ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(name, ((TextView) dialog.findViewById(R.id.dev_name)).getText().toString());
        // The device name is also saved in SPUtils, and the reopened screen reads it back from
        // there.
        assertEquals(name, SPUtils.get(JGStringConfig.MSG_NFC_DEVICENAME, ""));

        // Replacing the device shows the list again and hides the connected panel, while the cast
        // stays up.
        dialog.findViewById(R.id.replace_dev).performClick();
        assertTrue(visible(dialog, R.id.dev_rel));
        assertFalse(visible(dialog, R.id.bottom_layout));
        long closed = lines("lelink link closed");
        // Exiting closes the link at the projector and finishes the cast screen.
        dialog.findViewById(R.id.exit_projection).performClick();
        waitUntil("the link closed", 5000, () -> lines("lelink link closed") == closed + 1);
        assertTrue(activity.isFinishing());
        screen.destroy();

        // The cast screen opened again offers the last device, and a tap on it casts there again.
        screen = Robolectric.buildActivity(ScreenCastActivity.class).setup();
        Dialog again = castDialog();
        waitUntil("the remembered device", 8000, () -> visible(again, R.id.my_device_layout));
        assertEquals(name, ((TextView) again.findViewById(R.id.dev_name)).getText().toString());
        again.findViewById(R.id.my_device_layout).performClick();
        idle(3000);
        waitUntil("the mirror again", 5000, () -> lines("lelink MIRROR") == mirrors + 2);
        waitUntil("the connected state again", 5000, () -> visible(again, R.id.bottom_layout));
        again.findViewById(R.id.exit_projection).performClick();
        screen.destroy();
    }

    @Test
    public void opensCastingToTheProjectorOnTheControlLink() {
        // With the control link up, opening the screen casts straight to that projector, with a
        // loading dialog and no list tap.
        connectControlLink();
        long mirrors = lines("lelink MIRROR");
        ActivityController<ScreenCastActivity> screen = Robolectric.buildActivity(ScreenCastActivity.class).setup();
        waitUntil("the connecting dialog", 8000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.solreren.uicommon.view.LoadingDialog);
        idle(3000);
        waitUntil("the mirror", 5000, () -> lines("lelink MIRROR") == mirrors + 1 && ScreenCastHelper.getInstance().isCastConnected());
        // When the projector ends the cast, the helper's connected flag clears.
        projector.endCast();
        waitUntil("the disconnect", 5000, () -> !ScreenCastHelper.getInstance().isCastConnected());
        screen.destroy();
    }

    @Test
    public void ownPathStreamsToTheReceiverUntilTheProjectorEndsIt() throws Exception {
        ActivityController<ScreenCastActivity> screen = Robolectric.buildActivity(ScreenCastActivity.class).setup();
        ScreenCastActivity activity = screen.get();
        Dialog dialog = castDialog();
        // This receiver advertises au 1 and mV 100, which leads to the audio permission request
        // checked below.
        nsdFound("Living Room*", "127.0.0.1", projector.castPort(), "deviceid", "02:00:00:00:90:05", "nc", "1", "au", "1", "mV", "100");
        waitUntil("the receiver", 8000, () -> listed(dialog).contains("Living Room"));
        tapRow(dialog, listed(dialog).indexOf("Living Room"));
        idle(3000);

        // The receiver plays sound: the app asks for the microphone, then for the screen capture.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission result is handed to the activity by hand, after granting it on the
        // application.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A baseline of frames and bytes, so only the stream that starts after the capture grant
        // is measured.
        int frames = projector.castFrames();
        long bytes = projector.castBytes();
        grantCapture(activity);

        waitUntil("the stream's hello", 5000, () -> projector.castFrames() > frames);
        assertTrue(projector.castBytes() > bytes + 13);
        // The hello must carry version 100, the same number as mV in the TXT record.
        assertTrue(projector.received().stream().anyMatch(l -> l.startsWith("cast hello {\"version\":100")));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        waitUntil("the connected state", 5000, () -> ScreenCastHelper.getInstance().isCastConnected());
        idle(1000);
        // A second later the screen has finished, and the service is still recording.
        assertTrue("the cast goes on without the screen", activity.isFinishing() && service.isRecording());
        screen.destroy();

        // Opened again while casting, the screen shows the cast until the projector ends it.
        screen = Robolectric.buildActivity(ScreenCastActivity.class).setup();
        Dialog again = castDialog();
        assertTrue(visible(again, R.id.bottom_layout));
        // While the reopened screen shows the cast, ending it at the projector must bring back the
        // list, stop recording and take the service out of the foreground.
        projector.endCast();
        waitUntil("the disconnect", 5000, () -> visible(again, R.id.dev_rel));
        assertFalse(ScreenCastHelper.getInstance().isCastConnected());
        assertFalse(service.isRecording());
        assertTrue(shadowOf(service).isForegroundStopped());
        screen.destroy();
    }

    // Idles the main looper without moving its clock: pending connect retries stay pending.
    private static void waitFrozen(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // A real-time limit of 10 s. The 20 ms sleep between polls lets background threads do
        // their work.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void tapConnectRetriesUntilTheReceiverAppearsAndGivesUpAfterNine() throws Exception {
        ActivityController<ScreenCastActivity> screen = Robolectric.buildActivity(ScreenCastActivity.class).setup();
        Dialog dialog = castDialog();
        String name = projector.name();
        waitUntil("the receiver", 8000, () -> listed(dialog).contains(name));
        long mirrors = lines("lelink MIRROR");
        try {
            // The receiver disappears first, so the tap's connect finds nothing and falls into
            // retries.
            projector.setVanished(true);
            tapRow(dialog, 0);
            // waitFrozen keeps the 3 s retry timer from firing while the list empties.
            waitFrozen("the receiver gone", () -> listed(dialog).isEmpty());
            // Three retry intervals pass with no receiver, and the toast is still the one from the
            // tap.
            idle(3000);
            idle(3000);
            idle(3000);
            assertEquals("尝试投屏到 " + name, ShadowToast.getTextOfLatestToast());
            projector.setVanished(false);
            // The receiver returns without the clock moving, so the next 3 s interval is the retry
            // that connects.
            waitFrozen("the receiver back", () -> listed(dialog).contains(name));
            idle(3000);
            waitUntil("the mirror", 5000, () -> lines("lelink MIRROR") == mirrors + 1);
            waitUntil("the connected state", 5000, () -> visible(dialog, R.id.bottom_layout));

            // The projector ends the cast: the screen shows it at once and offers the list again.
            projector.endCast();
            waitUntil("the disconnect shown", 3000, () -> visible(dialog, R.id.dev_rel));
            assertFalse(ScreenCastHelper.getInstance().isCastConnected());
            assertFalse(screen.get().isFinishing());

            // A receiver that never comes back gets nine retries, 3 s apart, then the screen gives up.
            projector.setVanished(true);
            tapRow(dialog, 0);
            waitFrozen("the receiver gone", () -> listed(dialog).isEmpty());
            // Nine intervals, 27 s, pass and the screen still stays open.
            for (int i = 0; i < 9; i++) {
                idle(3000);
            }
            assertFalse(screen.get().isFinishing());
            // The tenth interval gives up: the network-changed toast is shown and the screen
            // finishes.
            idle(3000);
            assertEquals("检测到投影仪网络环境已更新，请尝试重新手动连接设备", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.get().isFinishing());
        } finally {
            projector.setVanished(false);
            screen.destroy();
        }
    }

    @Test
    public void connectingScreenClosesWhenTheReceiverIsRefusedUnreachableOrUnreadable() throws Exception {
        connectControlLink();
        // A port is taken and released right away, so nothing listens on it when the second info
        // tries to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        // In order: the first info points at the projector's real cast port with mV 120, the
        // second at the closed port, and the third has no port.
        String[] infos = {
                "{\"showName\":\"Old\",\"ip\":\"127.0.0.1\",\"port\":" + projector.castPort() + ",\"mV\":120}",
                "{\"showName\":\"Gone\",\"ip\":\"127.0.0.1\",\"port\":" + closed.getLocalPort() + "}",
                "{\"showName\":\"Broken\",\"ip\":\"127.0.0.1\"}"};
        for (String info : infos) {
            android.content.Intent scan = new android.content.Intent(app(), ScreenCastActivity.class)
                    .putExtra("scan_cast_ip", "127.0.0.1").putExtra("scan_cast_register_info", info);
            ActivityController<ScreenCastActivity> screen = Robolectric.buildActivity(ScreenCastActivity.class, scan).setup();
            ScreenCastActivity activity = screen.get();
            // The info with no port fails at once with the parse-failure toast, and no loading
            // dialog appears.
            if (info.contains("Broken")) {
                assertEquals("投屏注册信息解析失败", ShadowToast.getTextOfLatestToast());
            } else {
                Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                assertTrue(loading instanceof com.solreren.uicommon.view.LoadingDialog && loading.isShowing());
                idle(3000);
                // Only the closed-port info gets its screen capture request granted here.
                if (info.contains("Gone")) {
                    grantCapture(activity);
                }
                waitUntil("the connecting dialog closed", 5000, () -> !loading.isShowing());
            }
            // Every one of the three infos must end with the screen finished and no cast
            // connected.
            assertTrue(info, activity.isFinishing());
            assertFalse(ScreenCastHelper.getInstance().isCastConnected());
            screen.destroy();
        }
    }

    @Test
    public void aReceiverThatLeavesTheNetworkLeavesTheList() throws Exception {
        ActivityController<ScreenCastActivity> screen = Robolectric.buildActivity(ScreenCastActivity.class).setup();
        Dialog dialog = castDialog();
        nsdFound("Living Room*", "127.0.0.1", projector.castPort(), "deviceid", "02:00:00:00:90:05", "nc", "1");
        waitUntil("the receiver listed", 8000, () -> listed(dialog).contains("Living Room"));
        // The lost info needs only the same name and type as the one found for the list to drop
        // the row.
        android.net.nsd.NsdServiceInfo lost = new android.net.nsd.NsdServiceInfo();
        lost.setServiceName("Living Room*");
        lost.setServiceType(CAST_TYPE);
        shadowOf((android.net.nsd.NsdManager) app().getSystemService(android.content.Context.NSD_SERVICE))
                .getDiscoveryListeners(CAST_TYPE).get(0).onServiceLost(lost);
        waitUntil("the receiver gone", 5000, () -> !listed(dialog).contains("Living Room"));
        screen.destroy();
    }
}
