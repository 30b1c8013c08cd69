/*
 * Robolectric tests of the wall settings screen, opened with a pageId extra that picks the page:
 * message board 1, music 2, clock 3, weather 4 and art 5 in the data these tests link with. Each
 * test changes a setting through dialogs, popup wheels or another screen. It then polls page(...)
 * or desk() until the projector holds the new value. An unknown page id must change nothing and
 * send nothing.
 */
package com.solreren.funcontrol.activity.arwen;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.funcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.arwen.ArwenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ArwenWallInfoActivityTest {

    @After
    public void close() {
        closeAll();
    }

    /**
     * Starts the screen for one page, then idles 100 ms so posted work runs before the test looks
     * up views.
     */
    private static ArwenWallInfoActivity open(int pageId) {
        ArwenWallInfoActivity a = start(ArwenWallInfoActivity.class, new Intent().putExtra("pageId", pageId));
        idle(100);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup for an activity, searched from its window's decor view.
     */
    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    // Drags a wheel up by the given number of rows.
    private static void turn(View wheel, int rows) {
        // One row counts as 40 dp in pixels; at density 2 a two-row turn moves the finger 160 px,
        // from y 150 to y -10. The three events share one down time, 50 and 90 ms apart, so the
        // wheel reads them as one drag.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 150 - rows * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 10, 150 - rows * step, 0));
    }

    @Test
    public void greetingAndDefaultWallOfTheMessageBoardReachTheProjector() {
        connect();
        ArwenWallInfoActivity a = open(1);
        assertEquals("Message board", text(a, R.id.tv_Title));
        assertEquals("Random", text(a, R.id.greet_show_tv));

        // The first dialog offers greetings; its custom entry opens a second dialog with a text
        // field, which getLatestDialog then returns.
        a.findViewById(R.id.greetings_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.et_greet)).setText("Good morning");
        write.findViewById(R.id.commit).performClick();
        waitUntil("the greeting on the projector", 5000, () -> "Good morning".equals(page("info").get("greetings").getAsString()));
        assertEquals("Good morning", text(a, R.id.greet_show_tv));
        settle();

        a.findViewById(R.id.def_wall_video).performClick();
        // Two waits: the projector's defaultPage becomes 1, this page's id, and then the screen
        // shows its default marker once it follows that state.
        waitUntil("the default wall on the projector", 5000, () -> desk().get("defaultPage").getAsInt() == 1);
        waitUntil("the app to follow", 5000, () -> a.findViewById(R.id.def_show_wall).getVisibility() == View.VISIBLE);
    }

    @Test
    public void weatherCityIsPickedFromTheServersList() {
        // Adds weather page 4 with a city, sound on and no child pages, so open(4) has a page to
        // show.
        connect(d -> d.getAsJsonArray("pages").add(json("{\"pageId\":4,\"type\":\"weather\",\"name\":\"weather\","
                + "\"cityId\":101010100,\"cityName\":\"Beijing\",\"isSoundEnabled\":true,\"autoSwitch\":0,\"childPages\":[]}")));
        ArwenWallInfoActivity a = open(4);
        assertEquals("Beijing", text(a, R.id.address_city));
        // The city list comes from the server, so the tap repeats inside the wait until a popup
        // window exists.
        waitUntil("the city list", 5000, () -> {
            a.findViewById(R.id.address_layout).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popup = cities.getContentView();
        // Two rows on the first wheel and one on the second move Beijing to Shenzhen. Confirming
        // sends cityId and cityName, while isSoundEnabled keeps its value.
        turn(popup.findViewById(R.id.picker), 2);
        turn(popup.findViewById(R.id.picker2), 1);
        popup.findViewById(R.id.tv_right).performClick();
        assertEquals("Shenzhen", text(a, R.id.address_city));
        waitUntil("the city on the projector", 5000, () -> page("weather").get("cityId").getAsInt() == 101280601);
        assertEquals("Shenzhen", page("weather").get("cityName").getAsString());
        assertTrue("the sound stays on", page("weather").get("isSoundEnabled").getAsBoolean());
    }

    @Test
    public void musicWallOffersTheDevicesEffectsAndSavesTheTappedOne() {
        connect();
        ArwenWallInfoActivity a = open(2);
        RecyclerView grid = a.findViewById(R.id.mRecy);
        // The effects load asynchronously, so a holder at position 3 means the grid is filled;
        // only the projector's four effects are offered.
        waitUntil("the effects", 5000, () -> grid.findViewHolderForAdapterPosition(3) != null);
        assertEquals("only the projector's effects", 4, grid.getAdapter().getItemCount());
        assertEquals("effect 4 is a VIP one", View.VISIBLE, grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_vip).getVisibility());
        View third = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.GONE, third.findViewById(R.id.iv_vip).getVisibility());
        // Tapping the card at position 2 saves musicEffect 3.
        third.findViewById(R.id.jianguokongImage).performClick();
        waitUntil("the effect on the projector", 5000, () -> page("music").get("musicEffect").getAsInt() == 3);
    }

    @Test
    public void artWallTakesTheSceneChosenInTheGallery() {
        connect();
        // The controller is kept so the wall screen can be paused and resumed by hand after the
        // art detail returns.
        ActivityController<ArwenWallInfoActivity> c = build(ArwenWallInfoActivity.class, new Intent().putExtra("pageId", 5));
        c.get().findViewById(R.id.change_layout).performClick();
        assertEquals(ArwenChanPagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The gallery is not driven; the art detail is started directly with id 3004, and its
        // change button shows because the wall screen entered change mode.
        ArwenManaRecomInfoActivity art = start(ArwenManaRecomInfoActivity.class, new Intent().putExtra("id", "3004"));
        assertEquals("in change mode the detail offers the change", View.VISIBLE, art.findViewById(R.id.change_mana).getVisibility());
        waitUntil("the art's info", 5000, () -> "Bamboo Rain".equals(text(art, R.id.title)));
        art.findViewById(R.id.change_mana).performClick();
        assertTrue(art.isFinishing());
        // Pausing and resuming lets the wall screen take the scene chosen in the detail and show
        // it in name_tv. Saving then sends manaId 3004 and its name.
        c.pause().resume();
        assertEquals("Bamboo Rain", text(c.get(), R.id.name_tv));
        c.get().findViewById(R.id.save_setting).performClick();
        waitUntil("the art scene on the projector", 5000, () -> page("mana").has("manaId") && page("mana").get("manaId").getAsInt() == 3004);
        assertEquals("Bamboo Rain", page("mana").get("name").getAsString());
    }

    @Test
    public void wishesUnderTheNeonThemeFollowTheDesktopVersion() {
        // Under the neon theme the greeting row is titled Wish and the list holds 9 wishes;
        // relinking with ext.versionCode 180500 gives 21.
        connect(d -> d.addProperty("theme", "neon"));
        ArwenWallInfoActivity a = open(1);
        assertEquals("Wish", text(a, R.id.word_title));
        a.findViewById(R.id.greetings_layout).performClick();
        RecyclerView wishes = ShadowDialog.getLatestDialog().findViewById(R.id.bless_words_rv);
        assertEquals(9, wishes.getAdapter().getItemCount());

        connect(d -> {
            d.addProperty("theme", "neon");
            d.getAsJsonObject("ext").addProperty("versionCode", 180500);
        });
        a = open(1);
        a.findViewById(R.id.greetings_layout).performClick();
        wishes = ShadowDialog.getLatestDialog().findViewById(R.id.bless_words_rv);
        assertEquals(21, wishes.getAdapter().getItemCount());
        // Idles so the rows are laid out before the fourth child is read and tapped; its label is
        // the wish the projector must then hold.
        idle(100);
        String wish = text(wishes.getChildAt(3), R.id.bless_words_rabtn);
        wishes.getChildAt(3).findViewById(R.id.bless_words_rabtn).performClick();
        waitUntil("the wish on the projector", 5000, () -> wish.equals(page("info").get("wish").getAsString()));
    }

    @Test
    public void aPageWithoutAWishSavesAndAnUnknownPageChangesNoOther() {
        connect();
        ArwenWallInfoActivity clock = open(3);
        clock.findViewById(R.id.save_setting).performClick();
        // A clock page has no wish, yet saving still writes the wish field, as an empty string.
        waitUntil("the clock saved", 5000, () -> page("clock").has("wish"));
        assertEquals("", page("clock").get("wish").getAsString());

        // The projector state is kept as text before page 99 is saved. After three seconds it must
        // match exactly, and nothing may have been sent.
        String before = desk().toString();
        int m = mark();
        open(99).findViewById(R.id.save_setting).performClick();
        idle(3000);
        assertEquals(before, desk().toString());
        assertTrue(flings(m).isEmpty());
    }
}
