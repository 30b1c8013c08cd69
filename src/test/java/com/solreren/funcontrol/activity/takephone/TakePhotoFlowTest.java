package com.solreren.funcontrol.activity.takephone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.utils.CommonScanHelper;
import com.solreren.manager.JGManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bertsir.zbar.QRActivity;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.takephone.CorrectionTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoFlowTest {
    /**
     * Exact line the projector logs when it is told to show the pattern.
     */
    private static final String PATTERN_SHOWN = "data dewarping {\"cmd\":\"pattern\",\"param\":\"1\"}";
    /**
     * Only a prefix of the image command, matched with count, because the rest of the line carries
     * the photo.
     */
    private static final String IMAGE = "data dewarping {\"cmd\":\"image\"";
    /**
     * Exact text command that carries the result when the phone corrects the picture itself.
     */
    private static final String TEXT_CORRECTION = "text JMGO_IMAGE_CORRECTION:101,33,19,0,0";

    @Before
    public void link() {
        connect();
    }

    @After
    public void back() {
        projector().setVanished(false);
    }

    private static HomeDeviceActivity home() {
        // commit() writes the flag before it returns, so HomeDeviceActivity reads the new value
        // when it is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", true).commit();
        return Robolectric.buildActivity(HomeDeviceActivity.class).setup().get();
    }

    // The camera screen shows the pattern on the projector and takes a photo.
    private static void takePhoto(Intent intent, int mark, String pattern) throws Exception {
        TakePhotoNewActivity camera = launch(intent);
        waitUntil("the pattern shown", 5000, () -> got(mark, pattern));
        // The capture needs the preview surface in place before take_photo is clicked.
        surfaceReady((TextureView) camera.findViewById(R.id.photo_texture_view));
        camera.findViewById(R.id.take_photo).performClick();
        assertTrue(camera.isFinishing());
        // The camera's own bitmap is swapped for a same-sized one from photo().
        Bitmap taken = JGManager.getInstance().getBitMap();
        JGManager.getInstance().setBitMap(photo(taken.getWidth(), taken.getHeight()));
    }

    private static Intent cameraIntent() {
        // "first" is the startUpAction of a first run; a retake after a refusal uses "remake".
        return new Intent(RuntimeEnvironment.getApplication(), TakePhotoNewActivity.class).putExtra("startUpAction", "first");
    }

    private static TakePhotoShowActivity commit(Bitmap photo) throws Exception {
        // A null photo leaves the bitmap already held by JGManager, so the same photo is sent
        // again.
        if (photo != null) {
            JGManager.getInstance().setBitMap(photo);
        }
        TakePhotoShowActivity show = launch(new Intent(RuntimeEnvironment.getApplication(), TakePhotoShowActivity.class));
        show.findViewById(R.id.send_commit).performClick();
        return show;
    }

    private static String text(TakePhotoShowActivity show, int id) {
        return ((TextView) show.findViewById(id)).getText().toString();
    }

    @Test
    public void dewarpingFromHomeThroughTheGuideToTheProjectorsCorrection() throws Exception {
        home();
        // The Flutter route is pushed as the Flutter page would push it, and must open the newer
        // guide.
        FlutterBoost.instance().pushNativeRoute("JM://JMDewarping/JMDewarpingHomeVC", null);
        Intent guideIntent = started(NewTakePhotoGuideActivity.class);
        // The default is true, so a false result proves the route set SCAN_RESULT false rather
        // than leaving it out.
        assertFalse(guideIntent.getBooleanExtra(JGStringConfig.SCAN_RESULT, true));

        NewTakePhotoGuideActivity guide = launch(guideIntent);
        guide.findViewById(R.id.tv_next).performClick();
        // idle(0) lets the guide finish switching pages before the next button on the following
        // page is clicked.
        idle(0);
        guide.findViewById(R.id.tv_next).performClick();
        idle(0);
        guide.findViewById(R.id.tv_start).performClick();
        Intent take = started(TakePhotoNewActivity.class);
        assertEquals("first", take.getStringExtra("startUpAction"));
        assertTrue(guide.isFinishing());

        int mark = mark();
        takePhoto(take, mark, PATTERN_SHOWN);
        // Opening the camera also tells the projector to reset its earlier correction.
        assertTrue(got(mark, "data dewarping {\"cmd\":\"reset\",\"param\":\"\"}"));
        TakePhotoShowActivity show = launch(started(TakePhotoShowActivity.class));
        show.findViewById(R.id.send_commit).performClick();
        waitUntil("the correction result", 10000, () -> show.findViewById(R.id.ll_correcting_success).getVisibility() == View.VISIBLE);
        // Exactly one image is sent, so a successful answer is not followed by a resend.
        assertEquals(1, count(mark, IMAGE));

        // Holding "contrast" a second shows the old picture, letting go the new one.
        View contrast = show.findViewById(R.id.tv_contrast);
        // The touch lasts one second of looper time between ACTION_DOWN at 0 and ACTION_UP at 1000
        // ms.
        contrast.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(1000);
        contrast.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil("the comparison", 5000, () -> got(mark, "data dewarping {\"cmd\":\"contrast\",\"param\":\"0\"}")
                && got(mark, "data dewarping {\"cmd\":\"contrast\",\"param\":\"1\"}"));

        // A new mark is needed because a reset was already logged after the first mark.
        int resetMark = mark();
        show.findViewById(R.id.succed_reset).performClick();
        waitUntil("reset and exit", 5000, () -> got(resetMark, "data dewarping {\"cmd\":\"reset\",\"param\":\"\"}")
                && got(resetMark, "data dewarping {\"cmd\":\"exit\",\"param\":\"1\"}"));
        assertTrue(show.isFinishing());
    }

    @Test
    public void patternScanOpensTheGuideWithItsHelpAndStart() throws Exception {
        // With TakePhotoGuideFirst false, the guide is opened as for a user who has already been
        // through it.
        SPUtils.put("TakePhotoGuideFirst", false);
        home();
        // What the Flutter scan route does from the page on top.
        CommonScanHelper.start(home(), null, null);
        // The scanned text asks to jump to the pattern, which must lead to the guide.
        Intent scan = started(QRActivity.class).putExtra("extra_scan_text", "jmgo://scan?jkparam={\"jump\":\"pattern\"}");
        launch(scan);
        Intent guideIntent = started(NewTakePhotoGuideActivity.class);
        // The default is false, so true shows the guide was opened from a scan.
        assertTrue(guideIntent.getBooleanExtra(JGStringConfig.SCAN_RESULT, false));

        NewTakePhotoGuideActivity guide = launch(guideIntent);
        guide.findViewById(R.id.tv_instructions).performClick();
        TakePhotoHelpActivity help = launch(started(TakePhotoHelpActivity.class));
        TextView tip = help.findViewById(R.id.tv_hlep_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        assertEquals("customerService", started(FruitCircleOtherH5Activity.class).getStringExtra("h5_type"));

        guide.findViewById(R.id.tv_start).performClick();
        assertNotNull(started(TakePhotoNewActivity.class));
        // From this guide, starting the camera keeps the guide open.
        assertFalse("a later run returns to the guide", guide.isFinishing());
    }

    @Test
    public void cameraGrantedFromTheGuideOpensTheCamera() throws Exception {
        // With the camera permission denied, tv_start must first ask for it and not open the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SPUtils.put("TakePhotoGuideFirst", true);
        NewTakePhotoGuideActivity guide = launch(new Intent(RuntimeEnvironment.getApplication(), NewTakePhotoGuideActivity.class));
        // changeFragment(3) jumps straight to the page with tv_start, skipping the next clicks.
        guide.changeFragment(3);
        idle(0);
        guide.findViewById(R.id.tv_start).performClick();
        assertNull(started(TakePhotoNewActivity.class));
        // grantCamera answers the pending permission request as granted, which opens the camera
        // and finishes the guide.
        grantCamera(guide);
        assertNotNull(started(TakePhotoNewActivity.class));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void olderDevicesAreCorrectedOnThePhone() throws Exception {
        // At version 2 the projector shows the pattern through a text command, and the phone sends
        // TEXT_CORRECTION once when the photo is taken.
        connect(2);
        int mark = mark();
        takePhoto(cameraIntent(), mark, "text JMGO_IMAGE_CORRECTION:pattern");
        assertEquals(1, count(mark, TEXT_CORRECTION));
        TakePhotoShowActivity show = launch(started(TakePhotoShowActivity.class));
        show.findViewById(R.id.send_commit).performClick();
        // Committing sends TEXT_CORRECTION a second time, and no image command is sent at all.
        waitUntil("the correction sent", 10000, () -> count(mark, TEXT_CORRECTION) == 2);
        waitUntil("the success screen", 5000, () -> show.findViewById(R.id.ll_correcting_success).getVisibility() == View.VISIBLE);
        assertEquals(0, count(mark, IMAGE));
    }

    @Test
    public void theProjectorsRefusalsResendAndSilenceEndOnTheirScreens() throws Exception {
        int mark = mark();
        TakePhotoNewActivity camera = launch(cameraIntent());
        waitUntil("the pattern shown", 5000, () -> got(mark, PATTERN_SHOWN));

        // A photo too small to read: asked again (-2), sent once more, then given up.
        TakePhotoShowActivity small = commit(photo(32, 18));
        waitUntil("the retry limit", 10000, () -> small.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(2, count(mark, IMAGE));
        assertEquals(small.getString(R.string.dewarping_try_max), text(small, R.id.center_waring));

        // The pattern taken off the projector: -4101, "pattern too small".
        camera.findViewById(R.id.back_layout).performClick();
        waitUntil("the pattern hidden", 5000, () -> got(mark, "data dewarping {\"cmd\":\"pattern\",\"param\":\"0\"}"));
        TakePhotoShowActivity hidden = commit(photo(360, 640));
        waitUntil("the refusal", 10000, () -> hidden.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(hidden.getString(R.string.error_pattern_too_small), text(hidden, R.id.warping_text));
        hidden.findViewById(R.id.error_retake).performClick();
        // Retaking from the refusal opens the camera with startUpAction "remake".
        assertEquals("remake", started(TakePhotoNewActivity.class).getStringExtra("startUpAction"));

        // No answer within 15 s.
        projector().setVanished(true);
        TakePhotoShowActivity silent = commit(null);
        // Each pass moves the looper clock 1 s and sleeps 20 ms of real time for background
        // threads; 40 passes cover the 15 s timeout, and the loop stops as soon as the error
        // shows.
        for (int i = 0; i < 40 && silent.findViewById(R.id.error_layout).getVisibility() != View.VISIBLE; i++) {
            idle(1000);
            Thread.sleep(20);
        }
        assertEquals(silent.getString(R.string.dewarping_time_out), text(silent, R.id.center_waring));
    }

    @Test
    public void theOlderGuideOpensByIntent() throws Exception {
        TakePhotoGuideActivity guide = launch(new Intent(RuntimeEnvironment.getApplication(), TakePhotoGuideActivity.class));
        androidx.viewpager.widget.ViewPager pager = guide.findViewById(R.id.mViewpager);
        // The older guide's pager holds three pages, and tv_next on the first one already opens
        // the camera.
        assertEquals(3, pager.getAdapter().getCount());
        guide.findViewById(R.id.tv_next).performClick();
        assertNotNull(started(TakePhotoNewActivity.class));

        int mark = mark();
        TakePhotoGuideActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), TakePhotoGuideActivity.class));
        // In the older guide, succed_reset tells the projector to reset and closes the guide.
        again.findViewById(R.id.succed_reset).performClick();
        waitUntil("the reset", 5000, () -> got(mark, "data dewarping {\"cmd\":\"reset\",\"param\":\"\"}"));
        assertTrue(again.isFinishing());
    }
}
