/*
 * Posts EventBus events and pushes FlutterBoost native routes at a running home activity, then
 * checks what follows: toasts, dialogs, started activities, tab changes and answers to
 * common-channel calls. start and stop bracket each test with the activity lifecycle, and stop
 * also disconnects the device so a connection made by connectProjector does not carry into the
 * next test. Posted is registered as a subscriber only around the posts a test watches.
 */
package com.solreren.funcontrol.activity.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.overlay.event.ImageOverlayEvent;
import com.solreren.funcontrol.screencast.ScreenCastActivity;
import com.wlf.mediapick.MediaPickerActivity;
import com.wlf.mediapick.entity.MediaEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The home screen's EventBus hub: what each event it takes leads to.
@RunWith(RobolectricTestRunner.class)
public class HomeEventHubTest {
    private ActivityController<HomeDeviceActivity> controller;
    private HomeDeviceActivity home;

    @Before
    public void start() {
        startStandIns();
        controller = startHome();
        home = controller.get();
    }

    @After
    public void stop() {
        DeviceManager.getInstance().userDisconnect("test");
        controller.pause().stop().destroy();
    }

    /**
     * Pushes the screen projection route through the home activity's checks; idle lets their
     * outcome run before the test looks.
     */
    private static void cast() {
        FlutterBoost.instance().pushNativeRoute("JM://JMSmartScreenProjection/JMSmartScreenProjectionVC", null);
        idle(100);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void castChecksLeadToTheCastScreen() {
        Context app = RuntimeEnvironment.getApplication();
        cast();
        assertEquals("not connected", app.getString(R.string.connect_dis), ShadowToast.getTextOfLatestToast());
        assertNull(started(ScreenCastActivity.class));

        connectProjector();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network makes the Wi-Fi check fail with a dialog, where a missing
        // connection gave only a toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        cast();
        assertEquals("no Wi-Fi", app.getString(R.string.same_wifi), message(ShadowDialog.getLatestDialog()));
        assertNull(started(ScreenCastActivity.class));

        onWifi();
        cast();
        Intent ask;
        // Other intents may be started first, so the loop skips them until the permission request
        // appears.
        do {
            ask = nextStarted();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(ask.getAction()));
        assertEquals("the microphone is asked for", Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        assertNull(started(ScreenCastActivity.class));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the microphone granted but overlays not allowed, an explanation dialog appears, and
        // confirming it is what starts the cast screen.
        ShadowSettings.setCanDrawOverlays(false);
        cast();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertNotNull("the overlay permission is explained", overlay.findViewById(R.id.tv_permission_desc));
        assertNull(started(ScreenCastActivity.class));
        overlay.findViewById(R.id.confirm_btn).performClick();
        assertNotNull(started(ScreenCastActivity.class));
    }

    /**
     * Records each ImageOverlayEvent, and the event name of each JGKongData, in the order EventBus
     * delivers them.
     */
    public static class Posted {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(ImageOverlayEvent event) {
            got.add(event);
        }

        @Subscribe
        public void on(JGKongData event) {
            got.add(event.getEventName());
        }
    }

    @Test
    public void hubEventsReachTheirScreensAndTabs() {
        // The gamepad route starts nothing until a device is connected and its gamepad support
        // flag has arrived.
        FlutterBoost.instance().pushNativeRoute("JM://JMGameHandle/JMGameHandleVC", null);
        idle(100);
        assertNull("no gamepad without a device", started(GameHandleActivity.class));
        connectProjector();
        waitUntil("the gamepad support", 5000, () -> com.solreren.manager.JGManager.getInstance().isJoySupport());
        FlutterBoost.instance().pushNativeRoute("JM://JMGameHandle/JMGameHandleVC", null);
        idle(100);
        assertNotNull(started(GameHandleActivity.class));

        Posted replies = new Posted();
        // Subscribers without a thread mode get the event during post, so unregistering right
        // after still leaves it recorded.
        EventBus.getDefault().register(replies);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DOMAIN_IMAGE_OVERLAY, "{\"code\":1,\"detail\":\"again\"}"));
        EventBus.getDefault().unregister(replies);
        // The JSON's code and detail become an ImageOverlayEvent; contains depends on that class's
        // equals.
        assertTrue(replies.got.contains(new ImageOverlayEvent(1, "again")));

        ViewPager pager = home.findViewById(R.id.mViewpager);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_JUMP_ARWEN));
        // Checked without idle, so the tab switch happens while the post is handled.
        assertEquals(1, pager.getCurrentItem());
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_JUMP_DEVICE));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void pickedPhotosAreUploadedAndTheUrlsAnswered() throws Exception {
        signIn("13800000071");
        // photoNum becomes the picker's max_pick_num; the picked files come back as an
        // MSG_FLUTTER_UPLOAD event, and the reply answers with one url for each file.
        Reply reply = call(COMMON, "sendUploadAssets", args("photoNum", 2));
        assertEquals(2, started(MediaPickerActivity.class).getIntExtra("max_pick_num", 0));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 8 by 8 PNG so the upload has an image file to read; both entries point
            // at it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<MediaEntity> picked = new ArrayList<>(Arrays.asList(
                new MediaEntity(photo.getPath(), Uri.fromFile(photo), false), new MediaEntity(photo.getPath(), Uri.fromFile(photo), false)));
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FLUTTER_UPLOAD, picked));
        waitUntil("the uploaded addresses", 10000, () -> reply.answers == 1);
        List<?> urls = (List<?>) reply.value;
        assertEquals(2, urls.size());
        // Fetching the second url proves the file is stored at that address.
        java.net.HttpURLConnection stored = (java.net.HttpURLConnection) new java.net.URL((String) urls.get(1)).openConnection();
        assertEquals("the photo is kept where the address points", 200, stored.getResponseCode());
    }

    @Test
    public void backingOutOfTheUploadPickerAnswersWithNoPhotos() {
        Reply reply = call(COMMON, "sendUploadAssets", args("photoNum", 2));
        Intent picker = started(MediaPickerActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Cancelling the picker answers with an empty list and closes the loading dialog that
        // stayed up while the picker was open.
        shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(1, reply.answers);
        assertEquals(new ArrayList<>(), reply.value);
        assertFalse("the loading dialog is gone", loading.isShowing());
    }

    @Test
    public void weChatCodeSignsInAndAsksANewAccountToBind() {
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        // bind posts LOGINTOBIND at once; counts compare the name strings Posted records.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_WXCODE_GET, "bind"));
        assertEquals(1, posted.got.stream().filter(JGStringConfig.LOGINTOBIND::equals).count());

        SPUtils.put(JGStringConfig.WXAUTHCODE, "code-81");
        // Login exchanges the stored WXAUTHCODE for a sign-in; the test expects the openid
        // wx-code-81 for code-81, an access token, and a second LOGINTOBIND for the new account.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_WXCODE_GET, "Login"));
        waitUntil("the WeChat account signed in", 8000, () -> "wx-code-81".equals(SPUtils.get(JGStringConfig.MSG_WXCODE_OPENID, "")));
        assertNotEquals("", SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, ""));
        waitUntil("the bind prompt for a new WeChat account", 5000,
                () -> posted.got.stream().filter(JGStringConfig.LOGINTOBIND::equals).count() == 2);
        EventBus.getDefault().unregister(posted);
    }
}
