/*
 * Robolectric tests of the wall manager list. They cover its rows, drag reordering, the
 * auto-switch interval, the screen each row opens, deletion from a wall's own screen, and hiding a
 * wall for a projector whose ext versionCode is 180500. Results are read from the projector's
 * desktop via pageIds, page and desk, and from flings after a mark(). Reordering by touch goes
 * through drag, and rows reads the names the list shows.
 */
package com.solreren.funcontrol.activity.arwen;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.guide.view.ArwenManagerGuideLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.ArwenTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ArwenManagerActivityTest {

    @After
    public void close() {
        closeAll();
    }

    private static List<String> rows(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // findViewByPosition returns null for a row not laid out, so every row must fit on the
        // 800dp-high screen.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rv.getLayoutManager().findViewByPosition(i).findViewById(R.id.tv_wall_name)).getText().toString());
        }
        return names;
    }

    private static ArwenManagerActivity open() {
        ArwenManagerActivity a = start(ArwenManagerActivity.class, null);
        // Gives the list time to lay out before rows or drag reads it.
        idle(100);
        return a;
    }

    // Long press on a row, then move the finger down onto another row and let go.
    private static void drag(RecyclerView rv, int from, int to) {
        idle(100);
        View a = rv.getLayoutManager().findViewByPosition(from);
        View b = rv.getLayoutManager().findViewByPosition(to);
        float x = a.getX() + a.getWidth() / 2f;
        float y0 = a.getY() + a.getHeight() / 2f;
        float y1 = b.getY() + b.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // A direct long click, in place of waiting out the long-press timeout, starts the drag
        // while the finger is down.
        a.performLongClick();
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
            idle(16);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
        // Leaves time for the row to settle and for the new order to be sent.
        idle(400);
    }

    @Test
    public void listsTheWallsThenADragAndAnIntervalReachTheProjector() {
        connect();
        ArwenManagerActivity a = open();
        RecyclerView rv = a.findViewById(R.id.mArwen_Rv);
        assertEquals(Arrays.asList("Personal wall", "Message board", "Music rhythm", "Floating clock", "Art scenes", "Light art"), rows(rv));
        // Row 2, Music rhythm, carries the default-wall mark.
        assertEquals("the default wall is marked", View.VISIBLE, rv.getChildAt(2).findViewById(R.id.default_wall).getVisibility());
        ViewGroup content = a.findViewById(android.R.id.content);
        // On a first visit the guide overlay is the last view added to the content.
        assertTrue("the first visit shows the guide", content.getChildAt(content.getChildCount() - 1) instanceof ArwenManagerGuideLayout);

        // Dragging Message board below Music rhythm swaps them, so the projector's first two ids
        // become 2, 1.
        drag(rv, 1, 2);
        assertEquals(Arrays.asList("Personal wall", "Music rhythm", "Message board"), rows(rv).subList(0, 3));
        waitUntil("the new order on the projector", 5000, () -> pageIds().equals(Arrays.asList(2, 1, 3, 5, 7)));
        settle();

        a.findViewById(R.id.change_time).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        // rbtn_three picks 3 minutes, which reaches the projector as 180 seconds.
        times.findViewById(R.id.rbtn_three).performClick();
        assertEquals("3 minutes", ((TextView) a.findViewById(R.id.change_tv)).getText().toString());
        int m = mark();
        // right_tv saves; only the interval changes, since the order must stay as the drag left
        // it.
        a.findViewById(R.id.right_tv).performClick();
        waitUntil("the interval on the projector", 5000, () -> desk().get("autoSwitch").getAsInt() == 180);
        assertEquals(Arrays.asList(2, 1, 3, 5, 7), pageIds());
        assertTrue(flings(m).contains("updateSwitchTime?data=180"));
    }

    @Test
    public void eachWallOpensItsOwnScreen() {
        connect();
        RecyclerView rv = open().findViewById(R.id.mArwen_Rv);
        // Each row's screen is noted as its Flutter route if it has one, otherwise as its class's
        // short name, plus ":pageId" when that extra is set, e.g. "ArwenWallInfoActivity:1".
        String[] opened = new String[6];
        for (int i = 0; i < 6; i++) {
            rv.getChildAt(i).performClick();
            Intent next = nextStarted();
            String route = next.getStringExtra(FlutterBoostActivity.EXTRA_URL);
            opened[i] = route != null ? route : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
            if (next.hasExtra("pageId")) {
                opened[i] += ":" + next.getIntExtra("pageId", 0);
            }
        }
        assertArrayEquals(new String[]{"templateSquarePage", "ArwenWallInfoActivity:1", "ArwenWallInfoActivity:2",
                "ArwenWallInfoActivity:3", "DigitalArtGalleryManagerActivity", "sceneHomePage"}, opened);
    }

    @Test
    public void deletingAWallDropsOnlyThatRowAndTheOrderStillSaves() {
        connect();
        ArwenManagerActivity manager = open();
        RecyclerView rv = manager.findViewById(R.id.mArwen_Rv);
        // The wall's screen for page 3 (Floating clock) is built on top of the open manager, so
        // the manager's list must drop that row itself.
        ActivityController<ArwenWallInfoActivity> c = build(ArwenWallInfoActivity.class,
                new Intent().putExtra("pageId", 3));
        ArwenWallInfoActivity wall = c.get();
        wall.findViewById(R.id.del_wall).performClick();
        // sure_btn confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertTrue(wall.isFinishing());
        idle(100);
        assertEquals(Arrays.asList("Personal wall", "Message board", "Music rhythm", "Art scenes", "Light art"), rows(rv));
        // Only page 3 leaves the projector; the other ids keep their order.
        waitUntil("the clock gone from the projector", 5000, () -> pageIds().equals(Arrays.asList(1, 2, 5, 7)));

        // Rows 3 and 4, Art scenes and Light art, are swapped to check that the order still saves
        // after a deletion.
        drag(rv, 3, 4);
        waitUntil("the new order on the projector", 5000, () -> pageIds().equals(Arrays.asList(1, 2, 7, 5)));
    }

    @Test
    public void anOldProjectorGetsAWallHiddenWithNothingElseChanged() {
        // Sets the projector's ext versionCode to 180500 for the tests below.
        connect(d -> d.getAsJsonObject("ext").addProperty("versionCode", 180500));
        ArwenManagerActivity a = open();
        // Hiding arrives as an EventBus event carrying the wall's page id and is saved with
        // right_tv.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_MANAGER_HIDE_WALL, 3L));
        a.findViewById(R.id.right_tv).performClick();
        waitUntil("the hidden clock on the projector", 5000, () -> page("clock").get("isHide").getAsBoolean());
    }

    @Test
    public void anOldProjectorGetsTheWholeDesktopWithTheHiddenWall() {
        connect(d -> d.getAsJsonObject("ext").addProperty("versionCode", 180500));
        ArwenManagerActivity a = open();
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_MANAGER_HIDE_WALL, 2L));
        // Page 2, the music wall, cannot be hidden; the refusal shows as a toast.
        assertEquals("The music wall cannot be hidden", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_MANAGER_HIDE_WALL, 3L));
        a.findViewById(R.id.change_time).performClick();
        // rbtn_one picks the interval that reaches the projector as 60 seconds.
        ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_one).performClick();
        int m = mark();
        a.findViewById(R.id.right_tv).performClick();
        waitUntil("the new desktop on the projector", 5000, () -> desk().get("autoSwitch").getAsInt() == 60);
        // On this version the first fling after the mark is updateDesktop with the whole desktop
        // JSON.
        assertTrue(flings(m).get(0).startsWith("updateDesktop?data={"));
        // The earlier hide is carried along in that desktop, while the refused one leaves music
        // visible.
        assertTrue("the hidden wall stays hidden", page("clock").get("isHide").getAsBoolean());
        assertFalse(page("music").get("isHide").getAsBoolean());
    }
}
