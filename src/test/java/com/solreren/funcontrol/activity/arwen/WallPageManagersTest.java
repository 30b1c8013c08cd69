/*
 * Tests the art wall and personal wall manager screens against a projector whose desktop data each
 * test seeds as JSON before connecting. Tapping a tile must start the right screen with the right
 * id. The interval, music and default-wall settings must each show up in the projector's desktop
 * data. The last test fills both walls and checks that adding another page is refused with a toast
 * and starts no screen. closeAll runs after every test; there is no setup method, because each
 * test connects by itself.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.funcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.ArwenTestSupport.*;
import static org.junit.Assert.*;

// The managers of the art wall (DigitalArtGalleryManagerActivity) and of the personal wall
// (DIYManagerActivity).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WallPageManagersTest {

    @After
    public void close() {
        // Ends what the test started so nothing carries over into the next test.
        closeAll();
    }

    /**
     * Appends count children to the page's childPages, replacing each "#" with the index 1 to
     * count; for example, "{\"childPageId\":#,\"manaId\":300#}" with i = 1 becomes childPageId 1,
     * manaId 3001.
     */
    private static void addChildren(JsonObject page, String child, int count) {
        JsonArray children = page.getAsJsonArray("childPages");
        for (int i = 1; i <= count; i++) {
            children.add(json(child.replace("#", "" + i)));
        }
    }

    private static View tile(RecyclerView grid, int position) {
        // A grid row has no view holder until it is laid out, so this waits up to 5 s before
        // reading it.
        waitUntil("tile " + position, 5000, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the interval dialog from the settings row and taps the chosen radio button in the
     * newest dialog.
     */
    private static void pickInterval(android.app.Activity a, int button) {
        a.findViewById(R.id.banner_setting_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void artWallManagerOpensTheCollectionAndSavesItsSettings() {
        connect(d -> addChildren(page(d, "mana"), "{\"childPageId\":#,\"manaId\":300#}", 1));
        DigitalArtGalleryManagerActivity m = start(DigitalArtGalleryManagerActivity.class, null);
        RecyclerView grid = m.findViewById(R.id.art_gallerys);
        // One art child: it sits at position 1, after the tile at 0.
        assertEquals(2, grid.getAdapter().getItemCount());
        tile(grid, 1).findViewById(R.id.iv_bg).performClick();
        Intent art = nextStarted();
        assertEquals(ArwenManaRecomInfoActivity.class.getName(), art.getComponent().getClassName());
        // The art tile passes its manaId as a string id, here 3001 from the seeded child.
        assertEquals("3001", art.getStringExtra("id"));
        tile(grid, 0).findViewById(R.id.iv_bg).performClick();
        assertEquals(ArwenChanPagerActivity.class.getName(), nextStarted().getComponent().getClassName());

        pickInterval(m, R.id.rbtn_five);
        // The five option reaches the projector as an autoSwitch of 300.
        waitUntil("the interval on the projector", 5000, () -> page("mana").get("autoSwitch").getAsInt() == 300);
        settle();
        m.findViewById(R.id.iv_bgm_setting).performClick();
        waitUntil("the music on the projector", 5000, () -> page("mana").has("isSoundEnabled") && page("mana").get("isSoundEnabled").getAsBoolean());
        settle();
        m.findViewById(R.id.iv_def_wall_setting).performClick();
        waitUntil("the default wall on the projector", 5000, () -> desk().get("defaultPage").getAsInt() == 5);
        // The later music and default-wall writes leave the interval as it was set.
        assertEquals(300, page("mana").get("autoSwitch").getAsInt());
    }

    @Test
    public void personalWallManagerOpensTheBoardAndSavesItsSettings() {
        connect(d -> addChildren(d.getAsJsonObject("workZone"), "{\"childPageId\":#,\"title\":\"Wall #\",\"name\":\"wall\",\"components\":[]}", 2));
        DIYManagerActivity m = start(DIYManagerActivity.class, null);
        RecyclerView grid = m.findViewById(R.id.art_gallerys);
        // Two seeded walls plus the tile at 0 make 3.
        assertEquals(3, grid.getAdapter().getItemCount());
        View second = tile(grid, 2);
        assertEquals("Wall 2", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        second.findViewById(R.id.iv_bg).performClick();
        Intent board = nextStarted();
        assertEquals(JGDrawingBoardActivity.class.getName(), board.getComponent().getClassName());
        // The wall tile opens the board with that wall's childPageId, here 2.
        assertEquals(2, board.getIntExtra("childPageId", 0));
        tile(grid, 0).findViewById(R.id.iv_bg).performClick();
        // The first tile opens the Flutter square template page.
        assertEquals("templateSquarePage", nextStarted().getStringExtra(FlutterBoostActivity.EXTRA_URL));

        pickInterval(m, R.id.rbtn_one);
        // The seeded workZone has no autoSwitch, so its presence is checked before it is read; the
        // one option arrives as 60.
        waitUntil("the interval on the projector", 5000, () -> desk().getAsJsonObject("workZone").has("autoSwitch")
                && desk().getAsJsonObject("workZone").get("autoSwitch").getAsInt() == 60);
        settle();
        m.findViewById(R.id.iv_def_wall_setting).performClick();
        waitUntil("the default wall on the projector", 5000, () -> desk().get("defaultPage").getAsInt() == 6);
    }

    @Test
    public void fullWallsTakeNoMorePages() {
        connect(d -> {
            // Nine personal walls and nine art children; with "1#" the art page ids run from 11 to
            // 19 and the manaIds from 4001 to 4009.
            addChildren(d.getAsJsonObject("workZone"), "{\"childPageId\":#,\"title\":\"Wall #\",\"components\":[]}", 9);
            addChildren(page(d, "mana"), "{\"childPageId\":1#,\"manaId\":400#}", 9);
        });
        DIYManagerActivity diy = start(DIYManagerActivity.class, null);
        // At the limit, the add tile shows a toast and starts nothing.
        tile(diy.findViewById(R.id.art_gallerys), 0).findViewById(R.id.iv_bg).performClick();
        assertEquals("You have reached the maximum number of personal walls", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // mark and flings come from the shared test support; the list taken from this mark on must
        // stay empty after the refused add.
        int m = mark();
        ArwenManaRecomInfoActivity art = start(ArwenManaRecomInfoActivity.class,
                new Intent().putExtra("id", "3001"));
        // The info screen is ready once its author name has loaded.
        waitUntil("the art's info", 5000, () -> !((TextView) art.findViewById(R.id.authName)).getText().toString().isEmpty());
        art.findViewById(R.id.add_mana).performClick();
        // Adding the art from its info screen meets the same personal-wall limit.
        assertEquals("You have reached the maximum number of personal walls", ShadowToast.getTextOfLatestToast());
        // Half a second gives anything the tap set off time to arrive before the check.
        idle(500);
        assertTrue(flings(m).isEmpty());
    }
}
