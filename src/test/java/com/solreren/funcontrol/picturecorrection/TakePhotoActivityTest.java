/*
 * Drives the picture-correction screen against the control link under Robolectric. Each of its
 * buttons must produce one exact text or key line at the projector. Lines are counted from a mark
 * taken after the screen is set up, and a dropped link must lead to no toast claiming a send.
 */
package com.solreren.funcontrol.picturecorrection;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.EditText;

import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import static com.solreren.funcontrol.AppTestSupport.idle;
import static com.solreren.funcontrol.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.solreren.funcontrol.activity.takephone.CorrectionTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {
    /**
     * The same line arrives after the photo and after reset, so the test counts it: once after the
     * photo, twice after reset.
     */
    private static final String CORRECTION = "text JMGO_IMAGE_CORRECTION:101,33,19,0,0";

    @Test
    public void patternPhotoResetJoystickAndKeysReachTheProjector() throws Exception {
        // The CorrectionTestSupport connect is assumed to bring up the link before the screen is
        // built.
        connect();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        // Only lines received after this mark are counted by got and count.
        int mark = mark();

        screen.findViewById(R.id.pattern).performClick();
        waitUntil("the pattern", 5000, () -> got(mark, "text JMGO_IMAGE_CORRECTION:pattern"));
        screen.findViewById(R.id.take_photo).performClick();
        waitUntil("the correction", 5000, () -> count(mark, CORRECTION) == 1);
        screen.findViewById(R.id.reset).performClick();
        waitUntil("the reset", 5000, () -> count(mark, CORRECTION) == 2);

        ((EditText) screen.findViewById(R.id.et_deviceId)).setText("1");
        ((EditText) screen.findViewById(R.id.et_inputType)).setText("0");
        ((EditText) screen.findViewById(R.id.et_key_code1)).setText("96");
        ((EditText) screen.findViewById(R.id.et_key_value1)).setText("1");
        screen.findViewById(R.id.sendJoystickEvent).performClick();
        waitUntil("the joystick", 5000, () -> got(mark,
                "text JMGO_CONTROLLER_JOYSTICK:{\"deviceId\":1,\"inputType\":0,\"source\":1281,\"keys\":[{\"code\":96,\"value\":1.0}]}"));
        screen.findViewById(R.id.sendSleep).performClick();
        // The sleep button sends key 2010 as a DOWN line and an UP line.
        waitUntil("the sleep key", 5000, () -> got(mark, "key 2010 DOWN") && got(mark, "key 2010 UP"));

        // With the link down nothing is sent, so nothing may be reported as sent.
        DeviceManager.getInstance().disConnect(true);
        // idle(0) runs what is already queued without moving the clock, so the disconnect settles
        // before the toast count is taken.
        idle(0);
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.pattern).performClick();
        idle(0);
        // The toast count must not change when pattern is tapped with the link down.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * With the joystick fields left empty, the send button must produce no joystick line at all.
     */
    @Test
    public void anEmptyJoystickFieldSendsNothing() {
        connect();
        TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        int mark = mark();
        screen.findViewById(R.id.sendJoystickEvent).performClick();
        idle(100);
        assertFalse(since(mark).stream().anyMatch(l -> l.startsWith("text JMGO_CONTROLLER_JOYSTICK")));
    }
}
