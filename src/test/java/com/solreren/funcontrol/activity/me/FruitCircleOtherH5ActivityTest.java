/*
 * Checks which address FruitCircleOtherH5Activity loads for each h5_type extra, and how its title
 * bar looks. The addresses come from JGMeManager once requestBBS has fetched them, and the logoff
 * page also needs a signed-in user.
 */
package com.solreren.funcontrol.activity.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solreren.funcontrol.R;
import com.solreren.manager.JGMeManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The community pages the Me tab and the account screens open, chosen by h5_type.
@RunWith(RobolectricTestRunner.class)
public class FruitCircleOtherH5ActivityTest {
    /**
     * Every expected page is this loopback base plus a page path, for example BASE + "bbs/notify".
     */
    private static final String BASE = "http://127.0.0.1:" + StandIns.API_PORT + "/h5/";

    @BeforeClass
    public static void standIns() {
        // Started once for the class; all checks run in the single test.
        startStandIns();
    }

    private static FruitCircleOtherH5Activity open(String type, String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FruitCircleOtherH5Activity.class)
                .putExtra("h5_type", type).putExtra("act_title", title);
        return Robolectric.buildActivity(FruitCircleOtherH5Activity.class, i).setup().get();
    }

    private static String loaded(FruitCircleOtherH5Activity page) {
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void pageIsChosenByItsType() {
        JGMeManager.getInstance().requestBBS();
        // Only getNotify is waited on. The other addresses are taken to arrive in the same answer,
        // except feedback, which is waited for separately.
        waitUntil("the community addresses", 5000, () -> JGMeManager.getInstance().getNotify() != null);
        FruitCircleOtherH5Activity notify = open("notify", "");
        assertEquals(BASE + "bbs/notify", loaded(notify));
        // The notify page hides the toolbar icon. The customer service page below shows it and
        // uses act_title as its title.
        assertEquals(View.GONE, notify.findViewById(R.id.tb_Toolbar_icon).getVisibility());
        // The page's app_page_back message finishes the screen.
        notify.webView.deliver("app_page_back", null, null);
        assertTrue(notify.isFinishing());

        // The type key is matched exactly as written.
        assertEquals(BASE + "bbs/collection", loaded(open("cllection", "")));

        FruitCircleOtherH5Activity service = open("customerService", "Help");
        // The feedback address is loaded later than setup, so the test waits for any loaded URL
        // before comparing.
        waitUntil("the feedback address", 5000, () -> loaded(service) != null);
        assertEquals(BASE + "feedback", loaded(service));
        assertEquals("Help", ((TextView) service.findViewById(R.id.tv_Title)).getText().toString());
        assertEquals(View.VISIBLE, service.findViewById(R.id.tb_Toolbar_icon).getVisibility());

        int userId = signIn("13800000062").get("userId").getAsInt();
        String token = (String) com.solreren.config.SPUtils.get(com.solreren.config.JGStringConfig.MSG_ACCESSTOKEN, "");
        String logoff = loaded(open("logoff", ""));
        // The logoff URL carries the signed-in user's id as uid and then an account parameter. It
        // also carries the stored access token followed by ts.
        assertTrue(logoff, logoff.startsWith(BASE + "bbs/logoff?uid=" + userId + "&account="));
        assertTrue(logoff, logoff.contains("&token=" + token + "&ts="));
    }
}
