/*
 * Robolectric tests for the launch flow. The GuidePageActivity splash waits about two seconds,
 * then opens PrivacyActivity on a first run, or HomeDeviceActivity once the isFirst flag in the
 * isJmgoFirst preferences is true; ProxyActivity makes the same choice at once. The tests drive
 * the consent screen's two links and its agree and exit buttons through the UI, and check that
 * PrivacyShowActivity loads the agreement address the API server returns, including after a token
 * refresh. State and timing pass between steps through those preferences and the nextStarted, idle
 * and waitUntil helpers.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs once for the whole class, before the first test, not before each one.
     */
    @BeforeClass
    public static void standIns() {
        startStandIns();
    }

    /**
     * Reads the flag that the agree button sets. The default false means a missing key counts as a
     * first run.
     */
    private static boolean firstRunDone() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE)
                .getBoolean("isFirst", false);
    }

    @Test
    public void firstRunShowsConsentAndAgreeOpensHome() throws Exception {
        GuidePageActivity splash = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        // idle advances the main looper clock. Nothing has started after 1900 ms, and the next
        // screen has started after another 200 ms (2100 ms in all), so the splash delay falls
        // between 1.9 and 2.1 s.
        idle(1900);
        assertNull("the splash waits 2 s", nextStarted());
        idle(200);
        Intent next = nextStarted();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        PrivacyActivity privacy = launch(next);
        TextView content = privacy.findViewById(R.id.content_tv);
        Spanned text = (Spanned) content.getText();
        // The consent text must carry exactly two ClickableSpans. The first must cover the
        // user_agree_book string; the second opens the privacy page checked below.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String agreement = privacy.getString(R.string.user_agree_book);
        assertEquals(agreement, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Calling onClick on the span, with the TextView as its view, plays the part of a tap on
        // the link. The started intent must carry the user_hide string as its title extra.
        links[1].onClick(content);
        Intent show = shadowOf(privacy).getNextStartedActivity();
        assertEquals(PrivacyShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(privacy.getString(R.string.user_hide), show.getStringExtra("title"));

        // The flag is false before agreeing, so the true read after the click can only come from
        // the agree handler.
        assertFalse(firstRunDone());
        privacy.findViewById(R.id.agree_tv).performClick();
        assertTrue(firstRunDone());
        assertEquals(HomeDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void exitOnConsentLeavesTheApp() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        SecurityManager before = System.getSecurityManager();
        // While this manager is installed, checkExit throws instead of letting System.exit end the
        // test JVM, and the exit status can be read from the message. checkPermission is left
        // empty so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            privacy.findViewById(R.id.sign_out).performClick();
            fail("Exit must end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without the interception even when an
            // assertion fails.
            System.setSecurityManager(before);
        }
        // Leaving through the exit button must not record consent.
        assertFalse(firstRunDone());
    }

    @Test
    public void returningRunOpensHomeWithItsTabs() throws Exception {
        // commit writes the flag synchronously, so it is stored before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", true).commit();
        Robolectric.buildActivity(GuidePageActivity.class).setup();
        idle(2100);
        Intent next = nextStarted();
        assertEquals(HomeDeviceActivity.class.getName(), next.getComponent().getClassName());

        HomeDeviceActivity home = launch(next);
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.mViewpager);
        // The pager holds three pages, matching the three tab layouts checked after it.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(home.findViewById(R.id.home_layout));
        assertNotNull(home.findViewById(R.id.arwen_layout));
        assertNotNull(home.findViewById(R.id.me_layout));
    }

    @Test
    public void proxyRoutesLikeTheSplashWithoutWaiting() {
        Robolectric.buildActivity(ProxyActivity.class).setup();
        // ProxyActivity starts its target during setup, with no idle needed. Here the flag is
        // unset, so it routes to the consent screen.
        assertEquals(PrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());

        RuntimeEnvironment.getApplication().getSharedPreferences("isJmgoFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", true).commit();
        Robolectric.buildActivity(ProxyActivity.class).setup();
        assertEquals(HomeDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Opens the agreement page directly, with the user_agree string as its title extra.
     */
    private static PrivacyShowActivity showAgreement() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyShowActivity.class)
                .putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.user_agree));
        return Robolectric.buildActivity(PrivacyShowActivity.class, intent).setup().get();
    }

    @Test
    public void agreementPageLoadsTheAddressTheServerGives() {
        PrivacyShowActivity page = showAgreement();
        // The address arrives asynchronously from the API server, so the WebView shadow is polled
        // for up to 5 s. The title shown afterwards is user_new_agree, not the title that was
        // passed in.
        waitUntil("the agreement address", 5000, () -> shadowOf(page.webview_provacy).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + StandIns.API_PORT + "/h5/agreement/userAgreement",
                shadowOf(page.webview_provacy).getLastLoadedUrl());
        assertEquals(page.getString(R.string.user_new_agree), ((TextView) page.findViewById(R.id.tv_Title)).getText().toString());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheAgreementRequestedAgain() {
        // Signs in to get an access token, then expires it on the server. The test then waits
        // until the stored MSG_ACCESSTOKEN differs from the old one.
        String oldAccess = signIn("13800000002").get("accessToken").getAsString();
        StandIns.api().expireTokens();
        PrivacyShowActivity page = showAgreement();
        waitUntil("a new access token", 5000, () -> !oldAccess.equals(SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "")));
        // Right after the refresh nothing has loaded yet, so the page request succeeds only on the
        // retry, which is given up to 8 s.
        assertNull("no page before the retry", shadowOf(page.webview_provacy).getLastLoadedUrl());
        waitUntil("the retried agreement address", 8000, () -> shadowOf(page.webview_provacy).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page.webview_provacy).getLastLoadedUrl().endsWith("/h5/agreement/userAgreement"));
    }
}
