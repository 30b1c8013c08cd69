/*
 * Tests the account security screen against the local API server: WeChat binding and unbinding,
 * the account-deletion page, sign-out, and a session ended from another client. Before each test,
 * setUp starts the local servers, unregisters Events listeners left by earlier tests, makes WeChat
 * look installed, and sets up HomeDeviceActivity. Each test signs in a number of its own through
 * open. It then drives the screen by clicks, dialogs and simulated WeChat answers, and checks
 * toasts, shared preferences and the profile the server keeps.
 */
package com.solreren.funcontrol.activity.me;

import android.view.View;
import android.widget.TextView;

import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.manager.JGMeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.me.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    @Before
    public void setUp() throws Exception {
        startStandIns();
        forgetEarlierScreens();
        installWeChat();
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
    }

    // Signed in, with the WeChat binding the profile loaded at sign-in reported.
    private static ActivityController<AccountSecurityActivity> open(String phone, int hadBind) {
        signIn(phone);
        // Stored before setup() builds the screen. The third open in the first test passes 1 and
        // finds the binding already shown.
        SPUtils.put(JGStringConfig.MSG_HADBIND, hadBind);
        return Robolectric.buildActivity(AccountSecurityActivity.class).setup();
    }

    /**
     * Counts as bound only when the WeChat name row is visible and the to-bind row is gone; either
     * one alone is not enough.
     */
    private static boolean bindShown(AccountSecurityActivity a) {
        return a.findViewById(R.id.wx_layout).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.tobind_layout).getVisibility() == View.GONE;
    }

    @Test
    public void bindAlreadyBoundElsewhereAndUnbindWithAnExpiredToken() throws Exception {
        ActivityController<AccountSecurityActivity> first = open("13900000401", 0);
        AccountSecurityActivity a = first.get();
        assertFalse(bindShown(a));
        weChatAuthorizes(a, R.id.chat_layout, "wx-401");
        waitUntil("bound", 5000, () -> a.getString(R.string.bind_success).equals(toast()));
        assertTrue(bindShown(a));
        // The name row shows the WeChat name the bind stored in preferences.
        assertEquals(sp(JGStringConfig.MSG_WXNAME), ((TextView) a.findViewById(R.id.name_tv)).getText().toString());
        // The first screen is torn down before a second account signs in, so only one security
        // screen is live.
        first.pause().stop().destroy();

        ActivityController<AccountSecurityActivity> second = open("13900000402", 0);
        weChatAuthorizes(second.get(), R.id.chat_layout, "wx-401");
        // A second account that sends the same WeChat code gets the dialog with the knows button
        // and stays unbound.
        waitUntil("already bound", 5000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.knows) != null);
        assertFalse(bindShown(second.get()));
        second.pause().stop().destroy();

        AccountSecurityActivity b = open("13900000401", 1).get();
        assertTrue(bindShown(b));
        // Tokens are expired before unbinding. The unbind must still succeed, after the app
        // refreshes its token.
        api().expireTokens();
        click(b.getWindow().getDecorView(), R.id.chat_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        waitUntil("unbound after the refresh", 8000, () -> b.getString(R.string.unbind_success).equals(toast()));
        assertFalse(bindShown(b));
        assertEquals("", sp(JGStringConfig.MSG_WXNAME));
        // Unbinding clears the stored WeChat name locally and leaves thirdUserInfo null on the
        // server.
        assertTrue(serverProfile().get("thirdUserInfo").isJsonNull());
    }

    @Test
    public void deletionPageCarriesTheAccountAndSignOutEndsTheSession() throws Exception {
        JGMeManager.getInstance().requestBBS();
        // The community addresses must be loaded first, because the deletion URL begins with
        // getLogoff().
        waitUntil("the community pages", 5000, () -> JGMeManager.getInstance().getLogoff() != null);
        AccountSecurityActivity a = open("13900000403", 0).get();
        String token = sp(JGStringConfig.MSG_ACCESSTOKEN);
        int id = (int) SPUtils.get(JGStringConfig.MSG_USERID, 0);
        SPUtils.put(JGStringConfig.MSG_NIKENAME, "Ann");
        // A nickname and a community token are set here so that the loop below can prove sign-out
        // clears them.
        SPUtils.put(JGStringConfig.MSG_BBS_ACCESSTOKEN, "bbs");
        click(a.getWindow().getDecorView(), R.id.written_off_layout);
        FruitCircleOtherH5Activity page = launch(started(FruitCircleOtherH5Activity.class));
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_provacy)).getLastLoadedUrl();
        // For a user id of 7 the URL must begin "<logoff>?uid=7&". The access token follows later,
        // just before the ts parameter.
        assertTrue(url, url.startsWith(JGMeManager.getInstance().getLogoff() + "?uid=" + id + "&"));
        assertTrue(url, url.contains("&token=" + token + "&ts="));

        Events events = Events.listen();
        click(a.getWindow().getDecorView(), R.id.sign_out);
        assertTrue(events.got(JGStringConfig.MSG_LOGOUT));
        for (String key : new String[]{JGStringConfig.MSG_ACCESSTOKEN, JGStringConfig.MSG_NIKENAME, JGStringConfig.MSG_BBS_ACCESSTOKEN}) {
            assertEquals(key, "", sp(key));
        }
        // The default of -1 makes this check prove that 0 was stored, not that the key was
        // missing.
        assertEquals(0, SPUtils.get(JGStringConfig.MSG_USERID, -1));
        started(HomeDeviceActivity.class);
        assertTrue(a.isFinishing());
        // The token read before sign-out no longer fetches the profile, and the server answers
        // with code 2004 instead.
        assertEquals(2004, get(JGNetAddress.HOST_APP_USERINFO + id, token).get("code").getAsInt());
    }

    @Test
    public void sessionEndedOnAnotherDeviceSignsTheAppOut() throws Exception {
        // The session is ended on the server through the logout address. The next request the app
        // makes, the unbind confirmed here, brings back repeat_login, and the stored token is
        // cleared.
        AccountSecurityActivity a = open("13900000404", 1).get();
        get(JGNetAddress.HOST_APP_LOGOUT + SPUtils.get(JGStringConfig.MSG_USERID, 0), "");
        click(a.getWindow().getDecorView(), R.id.chat_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        waitUntil("signed out", 5000, () -> a.getString(R.string.repeat_login).equals(toast()));
        assertEquals("", sp(JGStringConfig.MSG_ACCESSTOKEN));
    }
}
