/*
 * Exercises the Me tab of the home screen, which is started through the guide screen: the guide
 * runs first, and its started intent builds the home screen. The tests cover the signed-out tab
 * sending each account entry to login, the signed-in header, counters and menu pages followed by
 * sign-out, confirming a scanned sign-in code, and the version check. Each test finds the tab's
 * view in setUp and shares it with the text and click helpers. Account state comes from sign-in
 * calls against the test API.
 */
package com.solreren.funcontrol.fragment.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.me.AccountSecurityActivity;
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.me.PersonHomeActivity;
import com.solreren.funcontrol.activity.ui.GuidePageActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.activity.ui.JGScanLogin;
import com.solreren.funcontrol.infor.JGInforTips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.bertsir.zbar.QRActivity;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.me.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * me stays null if no MeFragment is attached, and every test then fails on its first lookup.
     */
    private ActivityController<HomeDeviceActivity> home;
    private View me;

    // Starts the app as the launcher does, for a returning user, and finds the Me tab.
    @Before
    public void startApp() throws Exception {
        startStandIns();
        forgetEarlierScreens();
        // commit, unlike apply, writes before returning, so the guide sees the flag as soon as it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", true).commit();
        Robolectric.buildActivity(GuidePageActivity.class).setup();
        // 2100 ms of idling lets the guide start the home screen before its intent is read.
        idle(2100);
        home = Robolectric.buildActivity(HomeDeviceActivity.class, started(HomeDeviceActivity.class)).setup();
        // If several MeFragments were attached, the last one found would win; fragments of other
        // tabs are skipped.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = f.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutTabSendsEveryAccountEntryToLogin() {
        assertEquals(me.getContext().getString(R.string.click_login), text(R.id.jmgo_tv));
        assertEquals(View.VISIBLE, me.findViewById(R.id.login_des).getVisibility());
        // Each entry must start login on its own click, and nextStarted takes exactly one intent
        // per click.
        for (int id : new int[]{R.id.login_hot_zone, R.id.setting_layout, R.id.collection_layout, R.id.release_ll}) {
            click(me, id);
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void signedInHeaderCountersAndMenuPagesThenSignOut() throws Exception {
        String phone = "13900000501";
        smsSignIn(phone);
        // The header name is "User" plus the last four digits of the phone, so 13900000501 gives
        // User 0501.
        waitUntil("the header", 5000, () -> text(R.id.jmgo_tv).equals("User 0501"));
        assertEquals(View.GONE, me.findViewById(R.id.login_des).getVisibility());
        get(JGNetAddress.HOST_DIY_LIKE + "?id=501&isLiked=true", sp(JGStringConfig.MSG_ACCESSTOKEN));
        // The reviewTip notice must set the comment tip but leave the thumbs tip unset, as checked
        // after the refresh.
        api().communityNotice(phone, "reviewTip");
        // Pausing and resuming makes the tab reload its counters, including the collection count
        // raised by the like above.
        home.pause().resume();
        waitUntil("the counters", 5000, () -> text(R.id.collection_num).equals("1"));
        assertTrue(JGInforTips.getInstance().isCommentClick());
        assertFalse(JGInforTips.getInstance().isThumbs());

        String base = JGNetAddress.BASE_HOST;
        // Each row pairs a menu entry with its page path under BASE_HOST; the loop leaves page at
        // the last entry, customer service, whose title is checked after it.
        Object[][] menu = {{R.id.collection_layout, "h5/bbs/collection"}, {R.id.follow_ll, "h5/bbs/following"},
                {R.id.fans_ll, "h5/bbs/followers"}, {R.id.comment_ll, "h5/bbs/comment"}, {R.id.thumbs_up_ll, "h5/bbs/favorite"},
                {R.id.private_msg_ll, "h5/bbs/communication"}, {R.id.activity_notifi_ll, "h5/bbs/notify"},
                {R.id.customer_service_layout, "h5/feedback"}};
        FruitCircleOtherH5Activity page = null;
        for (Object[] item : menu) {
            click(me, (int) item[0]);
            page = launch(started(FruitCircleOtherH5Activity.class));
            WebView web = page.findViewById(R.id.webview_provacy);
            // The URL loads after the page starts, so each page is waited on before its URL is
            // compared.
            waitUntil("the page " + item[1], 5000, () -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals(base + item[1], shadowOf(web).getLastLoadedUrl());
        }
        assertEquals(page.getString(R.string.service_expert), ((TextView) page.findViewById(R.id.tv_Title)).getText().toString());
        click(me, R.id.personal_home_page_fl);
        PersonHomeActivity personal = launch(started(PersonHomeActivity.class));
        // The profile URL carries the stored community id, read with a default of 0.
        assertEquals(base + "h5/bbs/profile?userId=" + SPUtils.get(JGStringConfig.MSG_BBS_BBSID, 0),
                shadowOf((WebView) personal.findViewById(R.id.person_home)).getLastLoadedUrl());
        assertEquals(personal.getString(R.string.person_home), ((TextView) personal.findViewById(R.id.tv_Title)).getText().toString());

        // Sign-out happens on the account security screen; the Me tab, already built, must reset
        // its header, counter and comment tip without a reload.
        Robolectric.buildActivity(AccountSecurityActivity.class).setup().get().findViewById(R.id.sign_out).performClick();
        assertEquals(me.getContext().getString(R.string.click_login), text(R.id.jmgo_tv));
        assertEquals("0", text(R.id.collection_num));
        assertFalse(JGInforTips.getInstance().isCommentClick());
    }

    /**
     * Clicks scan, hands the text to the scanner screen as extra_scan_text, and returns the
     * confirmation screen that the scanner starts.
     */
    private JGScanLogin scan(String text) throws Exception {
        click(me, R.id.jk_scan);
        launch(started(QRActivity.class).putExtra("extra_scan_text", text));
        return launch(started(JGScanLogin.class));
    }

    @Test
    public void scannedSignInCodeIsConfirmedForTheSignedInUser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The same code is scanned twice: first while signed out, where confirming goes to login,
        // then while signed in as 13900000502.
        String code = api().qrLoginCode();
        JGScanLogin confirm = scan(code);
        click(confirm.getWindow().getDecorView(), R.id.login);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        smsSignIn("13900000502");
        confirm = scan(code);
        assertEquals("User 0502", ((TextView) confirm.findViewById(R.id.login_name)).getText().toString());
        click(confirm.getWindow().getDecorView(), R.id.login);
        // The screen finishes once the confirmation is accepted, and the API then reports the
        // phone that confirmed it.
        waitUntil("confirmed", 5000, confirm::isFinishing);
        assertEquals("13900000502", api().qrLoginUser(code));
    }

    @Test
    public void versionRowChecksForAnUpdate() throws Exception {
        click(me, R.id.version_layout);
        // With no update set on the API, the check ends in a toast and the update tip stays
        // hidden.
        waitUntil("no update", 5000, () -> me.getContext().getString(R.string.no_version_update).equals(toast()));
        assertEquals(View.GONE, me.findViewById(R.id.update_tip).getVisibility());
        // Offers a version code one above the app's own; the finally block clears it so later
        // tests see no update.
        api().setUpdate(JGNetGlobal.getVerCode() + 1, "9.9.9", "Faster", true, "apk".getBytes());
        try {
            click(me, R.id.version_layout);
            // The expected title is the new-version label followed by the version name, 9.9.9.
            String title = me.getContext().getString(R.string.new_version_name) + "9.9.9";
            // Skips dialogs that have no title view or show a different title.
            waitUntil("the offer", 5000, () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.title) != null && title.equals(((TextView) d.findViewById(R.id.title)).getText().toString());
            });
            assertEquals("Faster", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
            assertEquals(View.VISIBLE, me.findViewById(R.id.update_tip).getVisibility());
        } finally {
            api().setUpdate(0, null, null, false, null);
        }
    }
}
