/*
 * Drives the home activity under Robolectric and checks its tab bar and the common method channel
 * it answers. Each test starts the helper services and the activity in start, then acts as the
 * Flutter side: it sends calls with call and inspects the Reply that comes back, whose answers and
 * value show whether and with what the Java side replied. Alongside the reply, the tests check the
 * toasts, dialogs and started intents a call causes. stop walks the same controller through pause,
 * stop and destroy after every test.
 */
package com.solreren.funcontrol.activity.ui;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.arwen.ArwenThemeH5Activity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.funcontrol.fragment.ui.MeFragment;
import com.solreren.funcontrol.test.TestJmgoActivity;
import com.solreren.uicommon.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.HomeTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeDeviceActivityTest {
    private ActivityController<HomeDeviceActivity> controller;
    private HomeDeviceActivity home;

    @Before
    public void start() {
        // Runs before startHome, so the activity is built only after the helper services are up.
        startStandIns();
        controller = startHome();
        home = controller.get();
    }

    @After
    public void stop() {
        // Walks the lifecycle back in order so the activity's pause, stop and destroy handlers run
        // after each test.
        controller.pause().stop().destroy();
    }

    /**
     * Colour a selected tab label is drawn in; the tests compare label colours against it to tell
     * which tab is selected.
     */
    private int red() {
        return home.getResources().getColor(R.color.red_621);
    }

    @Test
    public void tabsShowTheirPagesAndMeTimeIsReportedAsMe() {
        ViewPager pager = home.findViewById(R.id.mViewpager);
        // The pager opens on page 0, the home tab, whose label starts in the selected colour.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(red(), ((TextView) home.findViewById(R.id.home_tv)).getCurrentTextColor());

        // After idle lets the pager settle, the current page is a FlutterBoostFragment for the
        // workZonePage route.
        home.findViewById(R.id.arwen_layout).performClick();
        idle(100);
        assertEquals("workZonePage", ((FlutterBoostFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem())).getUrl());
        assertEquals(red(), ((TextView) home.findViewById(R.id.arwen_tv)).getCurrentTextColor());

        home.findViewById(R.id.me_layout).performClick();
        // A second click on the already selected tab leaves the pager on page 2.
        home.findViewById(R.id.me_layout).performClick();
        idle(100);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2) instanceof MeFragment);
        assertEquals(red(), ((TextView) home.findViewById(R.id.me_tv)).getCurrentTextColor());
        assertNotEquals(red(), ((TextView) home.findViewById(R.id.arwen_tv)).getCurrentTextColor());
        sleep(1100); // the tab clock runs on the wall clock; a stay under 1 s is not reported

        // Leaving the me tab after the stay makes the app upload events: uploadedEvent must find
        // event 1036 with the me label and vstr2 equal to "1", and event 1002 with the same label,
        // whose fields are not checked.
        home.findViewById(R.id.home_layout).performClick();
        assertEquals(0, pager.getCurrentItem());
        String me = home.getString(R.string.me_btn);
        uploadedEvent(1036, me, e -> assertEquals("1", e.get("vstr2").getAsString()));
        uploadedEvent(1002, me, e -> { });
    }

    /**
     * Wraps Thread.sleep so an interrupt fails the test as an AssertionError instead of needing a
     * throws clause on the caller.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends each common-channel method once and checks its answer; a method name the handler does
     * not know comes back as notImplemented rather than going unanswered.
     */
    @Test
    public void commonChannelAnswersEachCall() {
        onWifi();
        assertEquals("wifi", call(COMMON, "reachabilityStatus", null).value);
        assertEquals(true, call(COMMON, "log", args("lines", new ArrayList<>(Arrays.asList("a")))).value);
        assertEquals(true, call(COMMON, "playKeyEffect", null).value);
        assertEquals(true, call(COMMON, "isHotspotEnabled", null).value);
        assertTrue(call(COMMON, "noSuchMethod", null).notImplemented);

        // currentUser reports the same userId that signIn returned for the new account.
        int id = signIn("13800000041").get("userId").getAsInt();
        assertEquals(id, ((Map<?, ?>) call(COMMON, "currentUser", null).value).get("userId"));

        ViewPager pager = home.findViewById(R.id.mViewpager);
        // switchTab to index 1 moves the pager, but a later index 0 is still answered once while
        // the pager stays on page 1.
        assertEquals(true, call(COMMON, "switchTab", args("index", 1)).value);
        idle(100);
        assertEquals(1, pager.getCurrentItem());
        Reply other = call(COMMON, "switchTab", args("index", 0));
        idle(100);
        assertEquals("an index Flutter may not switch to is answered too", 1, other.answers);
        assertEquals(1, pager.getCurrentItem());

        assertEquals(1, call(COMMON, "showToast", args("message", "Saved")).answers);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // isGuoyouquan picks the screen: true opens WebJumpActivity with the url in h5_type, while
        // false opens ArwenThemeH5Activity with the url and a fixed title string.
        assertEquals(1, call(COMMON, "sendWebPage", args("urlStr", "http://127.0.0.1:18080/h5/a", "isGuoyouquan", true)).answers);
        assertEquals("http://127.0.0.1:18080/h5/a", started(WebJumpActivity.class).getStringExtra("h5_type"));
        assertEquals(1, call(COMMON, "sendWebPage", args("urlStr", "http://127.0.0.1:18080/h5/b", "isGuoyouquan", false)).answers);
        Intent theme = started(ArwenThemeH5Activity.class);
        assertEquals("http://127.0.0.1:18080/h5/b", theme.getStringExtra("url"));
        assertEquals(home.getString(R.string.jmgo_user_diy_config), theme.getStringExtra("title"));

        // showLoading shows a LoadingDialog labelled with the message, and hideLoading dismisses
        // that same dialog.
        assertEquals(true, call(COMMON, "showLoading", args("message", "Wait")).value);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertEquals("Wait", ((TextView) loading.findViewById(R.id.loadingTv)).getText().toString());
        assertEquals(true, call(COMMON, "hideLoading", null).value);
        assertFalse(loading.isShowing());

        assertEquals(true, call(COMMON, "openWIFISetting", null).value);
        // Other intents may be queued before the settings screen, so the loop drains started
        // intents until the Wi-Fi settings action appears or the queue runs out.
        Intent settings;
        do {
            settings = nextStarted();
        } while (settings != null && !Settings.ACTION_WIFI_SETTINGS.equals(settings.getAction()));
        assertNotNull(settings);

        // The alert is not answered while it is open; clicking the right button answers with
        // @right@.
        Reply alert = call(COMMON, "showAlertView", args("title", "Delete?", "leftString", "No", "rightString", "Yes"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(0, alert.answers);
        dialog.findViewById(R.id.right_btn).performClick();
        assertEquals("@right@", alert.value);
    }

    @Test
    public void refreshTokenIsAnsweredWithNewHeadersAndOnSignOut() {
        // refreshToken answers asynchronously, so each reply is polled for up to 5 s; after
        // clearLoginData the answer still holds the key, with an empty token.
        String old = signIn("13800000042").get("accessToken").getAsString();
        Reply fresh = call(COMMON, "refreshToken", null);
        waitUntil("the refreshed headers", 5000, () -> fresh.answers == 1);
        String token = (String) ((Map<?, ?>) fresh.value).get("Jmgo-AccessToken");
        assertFalse(token.isEmpty() || token.equals(old));

        com.solreren.manager.JGManager.getInstance().clearLoginData("test");
        Reply signedOut = call(COMMON, "refreshToken", null);
        waitUntil("an answer after sign-out", 5000, () -> signedOut.answers == 1);
        assertEquals("", ((Map<?, ?>) signedOut.value).get("Jmgo-AccessToken"));
    }

    @Test
    public void flutterAnalyticsReachTheServer() {
        // uploadedEvent finds event 3101 by s1, the first vStrs entry, then checks s2 as vstr2 and
        // the first iInts value, 7, as vint1.
        Reply r = call(COMMON, "trackEvent", args("code", 3101, "name", "scene_open",
                "vStrs", new ArrayList<>(Arrays.asList("s1", "s2")), "iInts", new ArrayList<>(Arrays.asList(7))));
        assertEquals(true, r.value);
        uploadedEvent(3101, "s1", e -> {
            assertEquals("scene_open", e.get("event_name").getAsString());
            assertEquals("s2", e.get("vstr2").getAsString());
            assertEquals(7, e.get("vint1").getAsInt());
        });
    }

    /**
     * Keeps the call's Reply as the dialog's decor-view tag, so a test holding only the Dialog can
     * still read the answer count and value.
     */
    private static Dialog showInput(String method) {
        Reply reply = call(COMMON, method, args("title", "Name", "subTitle", "Up to 10", "cancelTitle", "Back", "confirmTitle", "Go"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().setTag(reply);
        return dialog;
    }

    @Test
    public void keyboardDialogTypesOnTheProjectorAndInputDialogAnswersFlutter() {
        // Without a projector the keyboard call is answered at once and only a not-connected toast
        // appears.
        Reply offline = call(COMMON, "showKeyboardInputDialog", args("title", "Type"));
        assertEquals("answered while not connected", 1, offline.answers);
        assertEquals(home.getString(R.string.connect_dis), ShadowToast.getTextOfLatestToast());

        connectProjector();
        // Once connected, the keyboard dialog is answered as soon as it opens, before any text is
        // sent.
        Dialog keyboard = showInput("showKeyboardInputDialog");
        assertTrue(keyboard.isShowing());
        assertEquals("Name", text(keyboard, R.id.dialog_title));
        assertEquals("Go", text(keyboard, R.id.send_btn));
        assertEquals(1, ((Reply) keyboard.getWindow().getDecorView().getTag()).answers);
        EditText field = keyboard.findViewById(R.id.input_content);
        field.setText("hello there!");
        // Any text in the field makes the delete icon visible.
        assertEquals(android.view.View.VISIBLE, keyboard.findViewById(R.id.delete_iv).getVisibility());
        keyboard.findViewById(R.id.send_btn).performClick();
        // The text reaches the projector asynchronously, so the test polls for up to 5 s; the
        // field is then cleared for the next line.
        waitUntil("the text on the projector", 5000, () -> StandIns.projector().received().contains("text hello there!"));
        assertEquals("", field.getText().toString());
        assertTrue("the keyboard stays for more text", keyboard.isShowing());
        keyboard.findViewById(R.id.cancel_btn).performClick();
        assertFalse(keyboard.isShowing());

        Dialog input = showInput("showInputDialog");
        Reply named = (Reply) input.getWindow().getDecorView().getTag();
        field = input.findViewById(R.id.input_content);
        // The input filter drops an insert containing a special character as a whole, and a lone
        // space is dropped too.
        field.setText("ab!");
        assertEquals("a special character drops the whole insert", "", field.getText().toString());
        field.setText(" ");
        assertEquals("", field.getText().toString());
        input.findViewById(R.id.send_btn).performClick();
        assertEquals("nothing is sent empty", 0, named.answers);
        // Living room 2 is cut to its first 10 characters, and the subtitle switches to the
        // max-input message.
        field.setText("Living room 2");
        assertEquals("Living roo", field.getText().toString());
        assertEquals(home.getString(R.string.maxinput), text(input, R.id.subtitle));
        input.findViewById(R.id.send_btn).performClick();
        assertEquals("Living roo", named.value);
        assertFalse(input.isShowing());
        Dialog cancelled = showInput("showInputDialog");
        cancelled.findViewById(R.id.cancel_btn).performClick();
        // idle(10) lets the answer that cancelling sends be delivered before it is counted.
        idle(10);
        assertEquals("cancelling answers Dart too", 1, ((Reply) cancelled.getWindow().getDecorView().getTag()).answers);
        // Ends the connection connectProjector made.
        DeviceManager.getInstance().userDisconnect("test");
    }

    @Test
    public void hiddenTestPageSwitchesTheFpsOverlay() throws Exception {
        // Typing the test word into the keyboard dialog closes it and starts TestJmgoActivity,
        // whose checkboxes turn on debug logging and the fps overlay.
        ShadowChoreographer.setPaused(true); // the overlay asks for every frame: no endless vsync clock
        connectProjector();
        Dialog keyboard = showInput("showKeyboardInputDialog");
        ((EditText) keyboard.findViewById(R.id.input_content)).setText("nxftestmode");
        keyboard.findViewById(R.id.send_btn).performClick();
        assertFalse(keyboard.isShowing());
        TestJmgoActivity page = launch(started(TestJmgoActivity.class));
        ((CheckBox) page.findViewById(R.id.debug_log_cb)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.fps_cb)).setChecked(true);
        DeviceManager.getInstance().userDisconnect("test");
        try {
            // A pause and resume of the home activity is what makes the JGDebugView overlay show
            // up on its decor view.
            controller.pause().resume();
            idle(100);
            JGDebugView overlay = JGDebugView.debugView;
            assertSame(home.getWindow().getDecorView(), overlay.getParent());
            assertEquals("debug", text(overlay, R.id.debug_text));

            ((CheckBox) page.findViewById(R.id.debug_log_cb)).setChecked(false);
            idle(100);
            // Unticking debug logging while the overlay is up detaches it without another resume.
            assertNull("with debug logging off the overlay takes itself away", overlay.getParent());
        } finally {
            // JGDebugManager and the static JGDebugView.debugView outlive the test, so they are
            // reset in finally whatever the assertions did.
            JGDebugView.hideDebugView();
            JGDebugManager.getInstance().setFpsTest(false);
            JGDebugManager.getInstance().setDebug(JGStringConfig.DEBUG_SPE_MSG);
        }
    }

    /**
     * Reads a TextView's text by id from a dialog's decor view; a view of another type under that
     * id throws ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
