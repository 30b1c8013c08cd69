/*
 * Checks the cast path that starts from a scanned projector: connect by IP and serial, fetch the
 * projector's register info over the control link, open the cast screen, then stream until the
 * projector ends the cast. The control link must be connected before connect() is called. The cast
 * screen's intent carries the register info and IP into ScreenCastActivity. reset() runs at both
 * ends so the shared cast state does not leak between tests.
 */
package com.solreren.funcontrol.utils;

import android.app.Dialog;
import android.content.Intent;

import com.dalsaria.castscreen.RecordScreenService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solreren.funcontrol.screencast.ScreenCastActivity;
import com.solreren.funcontrol.screencast.helper.ScreenCastHelper;
import com.solreren.uicommon.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Projector;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.screencast.CastTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScanCastConnectHelperTest {

    @Test
    public void scannedProjectorGivesItsRegisterInfoAndIsCastTo() {
        startStandIns();
        Projector projector = StandIns.projector();
        reset();
        RecordScreenService service = installSystemParts();
        connectControlLink();

        ScanCastConnectHelper.getInstance().connect("127.0.0.1", "SR00000001");
        Intent[] next = new Intent[1];
        // Each polled intent is stored in next[0], so once the loop ends it holds the
        // ScreenCastActivity intent; other started screens are skipped.
        waitUntil("the cast screen", 10000, () -> (next[0] = nextStarted()) != null
                && ScreenCastActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // The helper asks for register info as a data message on the cast channel.
        assertTrue(projector.received().contains("data cast {\"cmd\":\"get_register_info\",\"params\":{}}"));
        JsonObject info = JsonParser.parseString(next[0].getStringExtra("scan_cast_register_info")).getAsJsonObject();
        // The port in the register info must be the projector's cast port, the one the stream
        // later uses.
        assertEquals(projector.castPort(), info.get("port").getAsInt());
        assertEquals("127.0.0.1", next[0].getStringExtra("scan_cast_ip"));

        ActivityController<ScreenCastActivity> screen = Robolectric.buildActivity(ScreenCastActivity.class, next[0]).setup();
        // A loading dialog must be showing while the cast is being set up.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        idle(3000);
        // Refuses the audio permission, so the stream below must still start without audio.
        screen.get().onRequestPermissionsResult(0x1235, new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // Frame count before capture is granted; the wait needs it to grow.
        int frames = projector.castFrames();
        grantCapture(screen.get());
        waitUntil("the stream", 5000, () -> projector.castFrames() > frames && ScreenCastHelper.getInstance().isCastConnected());
        idle(1000);
        // Once the stream runs, the dialog is dismissed and the cast screen finishes, while the
        // record service keeps going.
        assertFalse(loading.isShowing());
        assertTrue(screen.get().isFinishing());
        assertTrue(service.isRecording());
        // Ending the cast from the projector side must stop the record service.
        projector.endCast();
        waitUntil("the cast ended", 5000, () -> !service.isRecording());
        screen.destroy();
        reset();
    }
}
