/*
 * Robolectric tests of the theme screens with a linked projector: the theme grid, the preview that
 * applies a theme, and the sign-in gate. A tap only queues an intent, so each test follows it with
 * nextStarted and starts the next screen itself. desk() gives the projector's state, and mark with
 * flings checks what was sent after a point.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.uicommon.utils.DialogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.freshLink;
import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.ArwenTestSupport.*;
import static org.junit.Assert.*;

/**
 * Each test runs under Robolectric on a fixed 360 by 800 dp screen, so grid positions see the same
 * layout every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ArwenThemeActivityTest {

    @After
    public void close() {
        closeAll();
    }

    /**
     * Reads the text of the TextView with this id under v; the cast fails if the id names another
     * kind of view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aThemeAppliedFromItsPreviewReachesTheProjectorAndOpensTheMessageBoard() throws Exception {
        connect();
        ArwenThemeActivity themes = start(ArwenThemeActivity.class, null);
        idle(100);
        RecyclerView grid = themes.findViewById(R.id.theme_rv);
        // Ten theme cards; position 0 is ticked as the theme now applied, and position 4 is the
        // card tapped next.
        assertEquals(10, grid.getAdapter().getItemCount());
        View current = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("the applied theme is ticked", View.VISIBLE, current.findViewById(R.id.sel_img).getVisibility());
        View doodle = grid.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Doodle Fun", text(doodle, R.id.title_tv));
        doodle.performClick();

        ArwenTitleInfoActivity preview = start(ArwenTitleInfoActivity.class, nextStarted());
        assertEquals("Doodle Fun", text(preview.getWindow().getDecorView(), R.id.tv_Title));
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.mViewpager)).getAdapter().getCount());
        TextView apply = preview.findViewById(R.id.apply_title);
        assertEquals("Apply this theme", apply.getText().toString());
        apply.performClick();
        // Applying is asynchronous: the test polls up to 5 seconds for the projector theme to read
        // doodle, then for the preview to finish and open the message board with pageId 1.
        waitUntil("the theme on the projector", 5000, () -> "doodle".equals(desk().get("theme").getAsString()));
        waitUntil("the preview to hand over", 5000, preview::isFinishing);
        Intent wall = nextStarted();
        assertEquals(ArwenWallInfoActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(1, wall.getIntExtra("pageId", 0));
    }

    @Test
    public void aThemeTheProjectorLacksAsksForAnUpdateAndSendsNothing() {
        // Cuts the support.theme list down to only default, so Neon is a theme the projector
        // lacks.
        connect(d -> {
            JsonArray themes = new JsonArray();
            themes.add("default");
            d.getAsJsonObject("support").add("theme", themes);
        });
        ArwenTitleInfoActivity preview = start(ArwenTitleInfoActivity.class,
                new Intent().putExtra("title", "Neon"));
        int m = mark();
        preview.findViewById(R.id.apply_title).performClick();
        idle(100);
        // An update dialog (a DialogUtil) appears instead; another second of idling gives any send
        // time to show before checking that none happened.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUtil);
        idle(1000);
        assertTrue(flings(m).isEmpty());
        assertEquals("default", desk().get("theme").getAsString());
    }

    @Test
    public void withoutALinkOrAnAccountTheWallScreensAskForASignIn() throws Exception {
        // With freshLink and an empty access token there is no link or account, so the custom wall
        // entry must open LoginActivity.
        freshLink();
        SPUtils.put(JGStringConfig.MSG_ACCESSTOKEN, "");
        ArwenThemeActivity themes = start(ArwenThemeActivity.class, null);
        themes.findViewById(R.id.diy_template_setting).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
