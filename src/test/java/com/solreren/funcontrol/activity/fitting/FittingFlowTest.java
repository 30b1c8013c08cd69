/*
 * Drives the projector image-correction flow end to end under Robolectric, from the home screen
 * through the guide, camera and result screens, and checks the "data fitting" commands the app
 * sends over the link opened before each test. Each test calls mark() before the camera screen
 * opens. It then checks later commands against that mark with got and count, and stands in its own
 * bitmaps for camera photos through JGManager. The first test follows the path that succeeds. The
 * second covers a denied camera permission, a retry limit and a refusal.
 */
package com.solreren.funcontrol.activity.fitting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.manager.JGManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.takephone.CorrectionTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FittingFlowTest {
    /**
     * The pattern command with param "1" is sent while the camera screen shows the pattern. The
     * same command with param "0" is awaited when it is hidden.
     */
    private static final String PATTERN_SHOWN = "data fitting {\"cmd\":\"pattern\",\"param\":\"1\"}";
    /**
     * Cut off after the command name, so it stands for any image command whatever its parameters.
     * The count of these tells how many times a photo was sent for correction.
     */
    private static final String IMAGE = "data fitting {\"cmd\":\"image\"";

    @Before
    public void link() {
        // The link must be up before any screen starts, so that the commands the screens send can
        // be recorded.
        connect();
    }

    @Test
    public void fittingFromHomeThroughTheGuideToTheProjectorsCorrection() throws Exception {
        // Uses commit rather than apply, so the flag is written before HomeDeviceActivity is set
        // up on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", true).commit();
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
        // Opens the fitting home through FlutterBoost's native route, the way a Flutter page
        // would, instead of starting an activity directly.
        FlutterBoost.instance().pushNativeRoute("JM://JMFitting/JMFittingHomeVC", null);
        Intent guideIntent = started(FittingNewTakePhotoGuideActivity.class);
        // The default passed is true, so this passes only when the extra is present and set to
        // false.
        assertFalse(guideIntent.getBooleanExtra(JGStringConfig.SCAN_RESULT, true));

        FittingNewTakePhotoGuideActivity guide = launch(guideIntent);
        guide.findViewById(R.id.tv_next).performClick();
        // idle(0) runs the work the tap posted to the main looper before the next tap. The two
        // tv_next taps step through the guide's pages before tv_start ends the guide.
        idle(0);
        guide.findViewById(R.id.tv_next).performClick();
        idle(0);
        guide.findViewById(R.id.tv_start).performClick();
        assertTrue(guide.isFinishing());

        // Taken before the camera screen launches, so the reset and pattern commands that screen
        // sends on start fall after the mark.
        int mark = mark();
        FittingTakePhotoNewActivity camera = launch(started(FittingTakePhotoNewActivity.class));
        waitUntil("the pattern shown", 5000, () -> got(mark, PATTERN_SHOWN));
        // By the time the pattern is shown, a reset with an empty param has also gone out. Only
        // its presence is checked, not its order.
        assertTrue(got(mark, "data fitting {\"cmd\":\"reset\",\"param\":\"\"}"));
        // The preview surface has to be ready before take_photo can capture anything.
        surfaceReady((TextureView) camera.findViewById(R.id.photo_texture_view));
        camera.findViewById(R.id.take_photo).performClick();
        Bitmap taken = JGManager.getInstance().getBitMap();
        // Keeps the captured photo's width and height but swaps in photo()'s pixels, which the
        // result screen then sends.
        JGManager.getInstance().setBitMap(photo(taken.getWidth(), taken.getHeight()));

        FittingTakePhotoShowActivity show = launch(started(FittingTakePhotoShowActivity.class));
        show.findViewById(R.id.send_commit).performClick();
        waitUntil("the correction result", 10000, () -> show.findViewById(R.id.ll_correcting_success).getVisibility() == View.VISIBLE);
        // A successful correction sends the image exactly once. Compare two sends in the
        // retry-limit case below.
        assertEquals(1, count(mark, IMAGE));
        show.findViewById(R.id.confirm).performClick();
        // Confirming ends with exit param "0". Cancelling after a refusal ends with "1".
        waitUntil("exit", 5000, () -> got(mark, "data fitting {\"cmd\":\"exit\",\"param\":\"0\"}"));
        assertTrue(show.isFinishing());
    }

    @Test
    public void helpCameraGrantThenTheProjectorsRefusals() throws Exception {
        // With the camera denied, tv_start must not open the camera screen, as checked below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SPUtils.put("FittingTakePhotoGuideFirst", false);
        FittingNewTakePhotoGuideActivity guide = launch(new Intent(RuntimeEnvironment.getApplication(), FittingNewTakePhotoGuideActivity.class));
        guide.findViewById(R.id.tv_instructions).performClick();
        // The instructions link opens the help screen.
        assertNotNull(launch(started(FittingTakePhotoHelpActivity.class)));
        guide.findViewById(R.id.tv_start).performClick();
        assertNull(started(FittingTakePhotoNewActivity.class));
        int mark = mark();
        // Granting the permission through the guide is enough to start the camera screen, with no
        // second tv_start tap.
        grantCamera(guide);
        FittingTakePhotoNewActivity camera = launch(started(FittingTakePhotoNewActivity.class));
        waitUntil("the pattern shown", 5000, () -> got(mark, PATTERN_SHOWN));

        // A 32×18 photo ends at the retry limit. The image command goes out twice before
        // center_waring shows the try-max text.
        JGManager.getInstance().setBitMap(photo(32, 18));
        FittingTakePhotoShowActivity small = launch(new Intent(RuntimeEnvironment.getApplication(), FittingTakePhotoShowActivity.class));
        small.findViewById(R.id.send_commit).performClick();
        waitUntil("the retry limit", 10000, () -> small.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(2, count(mark, IMAGE));
        assertEquals(small.getString(R.string.fitting_dewarping_try_max), ((TextView) small.findViewById(R.id.center_waring)).getText().toString());

        // Leaving the camera screen hides the pattern (param "0").
        camera.findViewById(R.id.back_layout).performClick();
        waitUntil("the pattern hidden", 5000, () -> got(mark, "data fitting {\"cmd\":\"pattern\",\"param\":\"0\"}"));
        // With the pattern hidden, a 360×640 photo is refused with the pattern-too-small text in
        // warping_text.
        JGManager.getInstance().setBitMap(photo(360, 640));
        FittingTakePhotoShowActivity hidden = launch(new Intent(RuntimeEnvironment.getApplication(), FittingTakePhotoShowActivity.class));
        hidden.findViewById(R.id.send_commit).performClick();
        waitUntil("the refusal", 10000, () -> hidden.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(hidden.getString(R.string.fitting_error_pattern_too_small), ((TextView) hidden.findViewById(R.id.warping_text)).getText().toString());
        hidden.findViewById(R.id.error_cancel).performClick();
        // Cancelling from the error layout exits with param "1".
        waitUntil("exit without keeping", 5000, () -> got(mark, "data fitting {\"cmd\":\"exit\",\"param\":\"1\"}"));
    }
}
