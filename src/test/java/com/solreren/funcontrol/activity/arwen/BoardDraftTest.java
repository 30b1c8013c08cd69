/*
 * Checks the drawing board's draft, a page stored as JSON under diyJson in SPUtils. Viewing a
 * projector page leaves it empty. Editing writes it at once and then rewrites it on a timer about
 * every 20 seconds. Leaving clears it, and no timer thread may remain.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;

import com.google.gson.Gson;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.BoardTestSupport.*;
import static org.junit.Assert.*;

public class BoardDraftTest extends BoardScreens {

    /**
     * Reads the stored draft, or an empty string when none is kept.
     */
    private static String draft() {
        return (String) SPUtils.get("diyJson", "");
    }

    @Test
    public void viewingAPageWritesNoDraft() {
        int id = putOnProjector(page("Looked", component(3, "1", img("sunset", 480, 270), 480, 270, 960, 540)));
        launchBoard(new Intent(RuntimeEnvironment.getApplication(), JGDrawingBoardActivity.class).putExtra("childPageId", id));
        waitUntil("the page's photo", 30000, () -> decals(board()).getmDecalImageGroupList().size() == 1);
        destroyBoard();
        assertEquals("", draft());
    }

    @Test
    public void editingSavesADraftEvery20SecondsWithOneTimerThatStopsOnLeaving() {
        // Snapshots live threads so later only new ones count; java.util.Timer names its thread
        // Timer- plus a number by default.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        JGDrawingBoardActivity board = blankBoard(route(WORK_ZONE_EDIT, args("templateId", 7, "source", "square", "templateDataJsonStr", "")));
        added(board, () -> pick(board, 0, R.id.pic_rv, 0));
        assertEquals(1, new Gson().fromJson(draft(), DiyChlidPage.class).getComponents().size());
        // Clears the draft so the next non-empty value can only come from the timer; under 21
        // seconds allows one 20-second period plus slack.
        SPUtils.put("diyJson", "");
        long start = System.nanoTime();
        waitUntil("the next autosave", 150000, () -> !"".equals(draft()));
        assertTrue((System.nanoTime() - start) / 1e9 < 21);
        assertEquals(1, new Gson().fromJson(draft(), DiyChlidPage.class).getComponents().size());

        closePopup();
        board.onBackPressed();
        // Back asks whether to leave; left_btn confirms, and after that the draft must be empty
        // and the timer thread gone.
        dialogButton(R.id.left_btn).performClick();
        assertTrue(board.isFinishing());
        destroyBoard();
        assertEquals("", draft());
        waitUntil("no autosave timer left", 30000, () -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("Timer-") && !before.contains(t)) {
                    return false;
                }
            }
            return true;
        });
    }
}
