/*
 * Drives the ambient light screen end to end. With the projector connected and first-run consent
 * stored, it builds the home screen, opens the screen through its FlutterBoost route and exercises
 * each control. Commands are checked with got against a mark taken before the route is pushed. The
 * screen's state label, colour preview and option values are checked after each step.
 */
package com.solreren.funcontrol.activity.ambientlight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.takephone.CorrectionTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AmbientLightActivityTest {

    private static String shown(AmbientLightActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * idle(0) runs pending main-looper work so the dialog's RecyclerView has laid out its rows
     * before getChildAt picks one.
     */
    private static void pick(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(0);
        RecyclerView rows = dialog.findViewById(R.id.dev_rel);
        rows.getChildAt(row).performClick();
    }

    @Test
    public void switchWheelAndPresetsGoToTheProjectorAndItsStateIsShown() throws Exception {
        connect();
        // Stores first-run consent as given, the same preference the start runner sets for a
        // returning user.
        RuntimeEnvironment.getApplication().getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", true).commit();
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
        int mark = mark();
        FlutterBoost.instance().pushNativeRoute("JM://JMAmbientLight/JMAmbientLightVC", null);
        AmbientLightActivity screen = launch(started(AmbientLightActivity.class));
        // The wait needs both the get_info request and the off label, so the label it accepts
        // comes after the screen has queried the projector.
        waitUntil("the state", 5000, () -> got(mark, "data ambient_light {\"cmd\":\"get_info\",\"param\":\"\"}")
                && "Ambient light off".equals(shown(screen, R.id.ambient_state)));

        screen.findViewById(R.id.ambient_switch).performClick();
        waitUntil("switched on", 5000, () -> "Ambient light on".equals(shown(screen, R.id.ambient_state)));
        assertTrue(got(mark, "data ambient_light {\"cmd\":\"switch\",\"param\":\"1\"}"));

        View wheel = screen.findViewById(R.id.hue_wheel);
        // The touch radius is half the wheel's shorter side, less dp_20 and less half of dp_40.
        float ring = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - screen.getResources().getDimensionPixelSize(R.dimen.dp_20)
                - screen.getResources().getDimensionPixelSize(R.dimen.dp_40) / 2f;
        float x = wheel.getWidth() / 2f;
        // This point lies straight below the centre. With y growing downwards that is 90° from the
        // +x axis, which the test expects to be sent as hue 90 and shown as HSV (90, 1, 1).
        float y = wheel.getHeight() / 2f + ring;
        long now = SystemClock.uptimeMillis();
        // Both events carry the same point 50 ms apart, making a tap without movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil("the colour", 5000, () -> got(mark, "data ambient_light {\"cmd\":\"color\",\"param\":\"90\"}"));
        assertEquals(Color.HSVToColor(new float[]{90, 1, 1}), ((ColorDrawable) screen.findViewById(R.id.color_preview).getBackground()).getColor());

        screen.findViewById(R.id.mode_layout).performClick();
        // Row 2 of the mode list should send mode 2, and row 1 of the effect list effect 1. The
        // labels then read Breathing and Rhythm.
        pick(2);
        waitUntil("the mode", 5000, () -> got(mark, "data ambient_light {\"cmd\":\"mode\",\"param\":\"2\"}"));
        screen.findViewById(R.id.effect_layout).performClick();
        pick(1);
        waitUntil("the effect", 5000, () -> got(mark, "data ambient_light {\"cmd\":\"effect\",\"param\":\"1\"}"));
        assertEquals("Breathing", shown(screen, R.id.mode_value));
        assertEquals("Rhythm", shown(screen, R.id.effect_value));
    }
}
