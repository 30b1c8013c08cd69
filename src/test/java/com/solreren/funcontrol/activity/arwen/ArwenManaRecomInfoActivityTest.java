/*
 * Robolectric tests of the art gallery's channel screen and the art detail screen, run against the
 * locally served API and projector. A test sets the manager's mana type before opening a screen.
 * It then checks either what the screen shows, what the projector received as flings after a
 * mark(), or which art the projector's "mana" page collects. open and collected give the detail
 * screen once loaded and the collected art ids in projector order. A collection keeps at least one
 * art, and removing one still works when the walls are full.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.MyApplication;
import com.solreren.funcontrol.R;
import com.yc.video.player.VideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.ArwenTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ArwenManaRecomInfoActivityTest {

    @After
    public void close() {
        closeAll();
    }

    private static String text(android.app.Activity a, int id) {
        // Throws a ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ArwenManaRecomInfoActivity open(int id) {
        // The art id travels as a String extra: "" + 3002 gives "3002".
        ArwenManaRecomInfoActivity a = start(ArwenManaRecomInfoActivity.class,
                new Intent().putExtra("id", "" + id));
        // The detail screen loads its info asynchronously; a non-empty author name shows that it
        // has arrived.
        waitUntil("the art's info", 5000, () -> !text(a, R.id.authName).isEmpty());
        return a;
    }

    private static List<Long> collected() {
        List<Long> ids = new ArrayList<>();
        // Reads the projector's current "mana" page each call and returns its childPages' manaIds
        // in order, e.g. [3002, 3004].
        for (JsonElement c : page("mana").getAsJsonArray("childPages")) {
            ids.add(c.getAsJsonObject().get("manaId").getAsLong());
        }
        return ids;
    }

    @Test
    public void galleryShowsTheChannelsAndACardOpensItsArt() {
        connect();
        // The mana type must be set before the screen starts, as it selects the gallery the
        // screens show.
        JGArwenManager.getInstance().setManaType(JGStringConfig.MSG_TYPE_MORE_MANA);
        ArwenChanPagerActivity gallery = start(ArwenChanPagerActivity.class, null);
        RecyclerView channels = gallery.findViewById(R.id.chan_rv);
        RecyclerView sections = gallery.findViewById(R.id.mRecyclerView);
        // Waits for both lists: three channels and, for the first channel, two sections.
        waitUntil("the channels", 5000, () -> channels.getAdapter().getItemCount() == 3 && sections.getAdapter().getItemCount() == 2);
        // Lets the lists lay out; findViewHolderForAdapterPosition returns null for items not yet
        // laid out.
        idle(100);
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing the channel at position 1 narrows the sections to one.
        waitUntil("the channel's sections", 5000, () -> sections.getAdapter().getItemCount() == 1);
        idle(100);
        View section = sections.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Water and light", ((TextView) section.findViewById(R.id.one_type)).getText().toString());
        RecyclerView cards = section.findViewById(R.id.one_type_list);
        View card = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Bamboo Rain", ((TextView) card.findViewById(R.id.title_tv)).getText().toString());
        card.performClick();
        Intent art = nextStarted();
        assertEquals(ArwenManaRecomInfoActivity.class.getName(), art.getComponent().getClassName());
        // The card at position 1 of that section opens the detail screen for art 3004.
        assertEquals("3004", art.getStringExtra("id"));
    }

    @Test
    public void artPlaysThroughTheCacheProxyPreviewsAndIsCollectedOnTheProjector() throws Exception {
        connect();
        JGArwenManager.getInstance().setManaType(JGStringConfig.MSG_TYPE_MORE_MANA);
        ArwenManaRecomInfoActivity art = open(3002);
        assertEquals("Tide Pools", text(art, R.id.title));
        assertEquals("Mara Holt", text(art, R.id.authName));
        assertEquals(2, ((RecyclerView) art.findViewById(R.id.project_tag)).getAdapter().getItemCount());
        VideoPlayer player = art.findViewById(R.id.video_player);
        // The player's url is private, so it is read by reflection. The path must carry an expires
        // query, the signed form of the video URL.
        waitUntil("the signed video", 5000, () -> ReflectionHelpers.<String>getField(player, "url").contains("/media/art/3002.mp4?expires="));
        String video = ReflectionHelpers.getField(player, "url");
        // The video is fetched through the app's cache proxy, which must report the signed URL as
        // cached.
        waitUntil("the video in the player's cache", 5000, () -> MyApplication.getProxy(art).isCached(video));
        File saved = new File(art.getExternalFilesDir(null), "video/3002.mp4");
        waitUntil("the art work downloaded", 10000, saved::isFile);
        try (InputStream served = new URL(video).openStream()) {
            // The saved copy must match, byte for byte, what the signed URL serves.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }

        // Counts the projector's received lines so far, so flings(m) returns only later ones.
        int m = mark();
        art.findViewById(R.id.project_wall).performClick();
        // Art not yet collected is previewed by its art id with showManaById.
        waitUntil("the preview on the projector", 5000, () -> flings(m).contains("showManaById?data=3002"));

        assertEquals("Collect", text(art, R.id.add_mana));
        art.findViewById(R.id.add_mana).performClick();
        waitUntil("the art on the projector's art wall", 5000, () -> collected().equals(Arrays.asList(3002L)));
        // Collecting finishes the screen and opens the art wall's manager.
        waitUntil("the art wall's manager", 5000, art::isFinishing);
        assertEquals(DigitalArtGalleryManagerActivity.class.getName(), nextStarted().getComponent().getClassName());

        ArwenManaRecomInfoActivity again = open(3002);
        assertEquals("Remove from collection", text(again, R.id.add_mana));
        again.findViewById(R.id.add_mana).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        // Removing the only collected art is refused with this toast after the confirm.
        assertEquals("the last one stays", "This is the last art work in your collection and cannot be removed", ShadowToast.getTextOfLatestToast());

        open(3004).findViewById(R.id.add_mana).performClick();
        waitUntil("the second art", 5000, () -> collected().equals(Arrays.asList(3002L, 3004L)));
        // Lets the desktop requests scheduled after the change go out and be answered before the
        // next screen reads them.
        settle();
        ArwenManaRecomInfoActivity first = open(3002);
        first.findViewById(R.id.project_wall).performClick();
        int childId = JGArwenManager.getInstance().getChildPageIdByManaId(3002);
        // Once collected, art is shown as its child page on super page 5. The child id comes from
        // the app's mapping for art 3002.
        waitUntil("the collected art shown", 5000, () -> flings(m).contains("showPage?data=" + childId + "&superPageId=5"));
        first.findViewById(R.id.add_mana).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        // With 3004 left, removing 3002 goes through.
        waitUntil("the art off the projector's art wall", 5000, () -> collected().equals(Arrays.asList(3004L)));
        waitUntil("the art wall's manager", 5000, first::isFinishing);
    }

    @Test
    public void aCollectedArtCanBeRemovedWhenTheWallsAreFull() {
        connect(d -> {
            // Adds weather, info and clock pages with ids 8, 9 and 10 and two collected arts,
            // enough to fill the walls.
            String[] more = {"weather", "info", "clock"};
            for (int i = 0; i < more.length; i++) {
                d.getAsJsonArray("pages").add(json("{\"pageId\":" + (8 + i) + ",\"type\":\"" + more[i]
                        + "\",\"isHide\":false,\"autoSwitch\":0,\"childPages\":[]}"));
            }
            page(d, "mana").getAsJsonArray("childPages").add(json("{\"childPageId\":11,\"manaId\":3002}"));
            page(d, "mana").getAsJsonArray("childPages").add(json("{\"childPageId\":12,\"manaId\":3004}"));
        });
        // The app holds MAX_PAGE_NUM walls, so a full desktop does not block removal.
        assertEquals(JGStringConfig.MAX_PAGE_NUM, JGArwenManager.getInstance().getWallPageInforArr().size());
        ArwenManaRecomInfoActivity art = open(3002);
        assertEquals("Remove from collection", text(art, R.id.add_mana));
        art.findViewById(R.id.add_mana).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        waitUntil("the art off the projector's art wall", 5000, () -> collected().equals(Arrays.asList(3004L)));
    }
}
