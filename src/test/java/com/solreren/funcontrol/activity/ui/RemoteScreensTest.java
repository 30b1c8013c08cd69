/*
 * Checks what the remote and gamepad screens send to a projector over a live link. Before each
 * test, freshLink() gives a clean link and returns the projector, and an Events recorder is
 * started before connecting. press() isolates one press: it counts the received lines first, then
 * waits in real time for that press's DOWN and then its UP. The remote's mode is checked across
 * two instances of the screen.
 */
package com.solreren.funcontrol.activity.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solreren.config.JGStringConfig;
import com.solreren.funcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Projector;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.*;
import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;

// The remote and the gamepad on a projector the phone is connected to.
@RunWith(RobolectricTestRunner.class)
public class RemoteScreensTest {
    private Projector projector;
    private Events events;

    @Before
    public void connected() throws Exception {
        projector = freshLink();
        // The recorder is created before connect, so events sent while the link forms are recorded
        // too.
        events = new Events();
        connect(PROJECTOR_IP);
    }

    @After
    public void stopEvents() {
        // Stopped after each test so the recorder does not carry over into the next one.
        events.stop();
    }

    // A press after the remote's 150 ms throttle: the key goes down at once and up 100 ms later.
    private void press(Runnable button, int code) throws InterruptedException {
        // A 160 ms pause clears the 150 ms window left by the previous press.
        Thread.sleep(160);
        // Only lines after this mark count, so an earlier press of the same key cannot satisfy the
        // waits.
        int before = projector.received().size();
        button.run();
        awaitReal("key " + code + " down", () -> projector.received().subList(before, projector.received().size()).contains("key " + code + " DOWN"));
        // UP must still be missing when DOWN has arrived, which shows the release is sent later
        // and not together with the press.
        assertFalse(projector.received().subList(before, projector.received().size()).contains("key " + code + " UP"));
        // Lets the 100 ms pass before waiting for the UP.
        idle(100);
        awaitReal("key " + code + " up", () -> projector.received().subList(before, projector.received().size()).contains("key " + code + " UP"));
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void remoteSendsKeyPairsAndKeepsItsMode() throws Exception {
        RemoteControlActivity remote = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
        press(() -> remote.findViewById(R.id.key_ok).performClick(), 23);
        View up = remote.findViewById(R.id.key_up);
        // The up key sends on touch down; the release follows as its own touch.
        press(() -> touch(up, MotionEvent.ACTION_DOWN, 1, 1), 19);
        touch(up, MotionEvent.ACTION_UP, 1, 1);
        press(() -> remote.findViewById(R.id.key_focus_add).performClick(), 602);
        TextView volumeUp = remote.findViewById(R.id.key_video_dov);
        TextView volumeDown = remote.findViewById(R.id.key_video_add);
        // The view with id key_video_dov is labelled "Vol +" and sends 24. key_video_add is
        // labelled "Vol -" and sends 25.
        assertEquals("Vol +", volumeUp.getText().toString());
        assertEquals("Vol -", volumeDown.getText().toString());
        press(volumeUp::performClick, 24);
        press(volumeDown::performClick, 25);
        press(() -> remote.findViewById(R.id.remote_power).performClick(), 2011);

        // Switching layouts puts the screen into gesture mode and retitles it.
        remote.findViewById(R.id.change_layout_btn).performClick();
        assertEquals(remote.getString(R.string.gesture_mode), ((TextView) remote.findViewById(R.id.tv_Title)).getText().toString());
        // A new instance opens straight onto the touch pad, so the mode chosen above is kept.
        RemoteControlActivity again = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.remote_touch_model).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.remote_key_model).getVisibility());
        View pad = again.findViewById(R.id.remote_touch_model);
        press(() -> {
            // A drag from (100,100) to (160,102) moves 60 px right and 2 px down, and the pad
            // sends it as key 22.
            touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
            touch(pad, MotionEvent.ACTION_MOVE, 160, 102);
        }, 22);
        // Switches back to the key layout.
        again.findViewById(R.id.change_layout_btn).performClick();
    }

    @Test
    public void gamepadJoinsAsAPlayerAndSendsItsSticksAndButtons() throws Exception {
        ActivityController<GameHandleActivity> controller = Robolectric.buildActivity(GameHandleActivity.class).setup();
        GameHandleActivity pad = controller.get();
        // The projector gives this gamepad player id 1, which is reported as a GAMEDEVICES_ID
        // event.
        waitUntil("the player id", 5000, () -> events.has("GAMEDEVICES_ID", "1"));
        // Joining also sends the connect wait message as a text line.
        assertNotNull(last(projector, "text " + JGStringConfig.CONNECT_WAIT_MSG));
        idle(10);

        pad.findViewById(R.id.key_a).performClick();
        awaitReal("button A", () -> String.valueOf(last(projector, "text ")).contains("\"keys\":[{\"code\":96"));
        String button = last(projector, "text ");
        // Button messages carry the player id from above and inputType 0.
        assertTrue(button, button.contains("\"deviceId\":1") && button.contains("\"inputType\":0"));

        View stick = pad.findViewById(R.id.rocker_big);
        Thread.sleep(40);
        // Touching the stick at its right edge, halfway down, pushes it fully to the right.
        touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth(), stick.getHeight() / 2f);
        awaitReal("the stick pushed right", () -> String.valueOf(last(projector, "text ")).contains("\"inputType\":1"));
        String push = last(projector, "text ");
        // A full push right gives 1.0 on axis code 0 and 0.0 on axis code 1, sent with inputType
        // 1.
        assertTrue(push, push.contains("{\"code\":0,\"value\":1.0},{\"code\":1,\"value\":0.0}"));

        // Tearing the screen down sends the disconnect wait message as the last text line.
        controller.pause().stop().destroy();
        awaitReal("the player leaving", () -> last(projector, "text ").equals("text " + JGStringConfig.DISCONNECT_WAIT_MSG));
    }
}
