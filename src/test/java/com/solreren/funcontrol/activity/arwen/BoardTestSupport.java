package com.solreren.funcontrol.activity.arwen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.arwenbean.JmgoDiyPage;
import com.solreren.config.JGStringConfig;
import com.solreren.funcontrol.R;
import com.solreren.manager.JGManager;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.bean.ImageGroup;
import com.solreren.uicommon.view.DecalView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.*;
import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Steps shared by the drawing board's tests: a phone on Wi-Fi, signed in and linked to the
// projector stand-in; the board's popups; a finger on the board.
@SuppressWarnings("unchecked")
final class BoardTestSupport {
    static final String EDIT_DIY = "JM://JMEditTemplate/JMEditTemplateVC";
    static final String WORK_ZONE_EDIT = "JM://JMTemplateEdit/JMTemplateEditVC";

    private BoardTestSupport() {
    }

    // On Wi-Fi, signed in, and connected to the projector stand-in over its control link.
    static void online() throws Exception {
        freshLink();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("13800000008");
        // without the desktop an earlier test's projector left in the app: the wait below sees this one's
        JGArwenManager.getInstance().resetArwenContent();
        DeviceManager.getInstance().userClickDeviceConnect(PROJECTOR_IP, "test", "SR00000001");
        // the device address the app stored when it connected (each test starts with empty storage)
        JGManager.getInstance().setDataBaseIp(PROJECTOR_IP);
        waitUntil("the projector's desktop", 30000, () -> DeviceManager.getInstance().isLocalConnect()
                && JGArwenManager.getInstance().getExtVersionCode() > 0
                && JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY) > 0);
        pagesBefore = diyPages().size();
    }

    private static int pagesBefore;

    static String img(String label, int w, int h) {
        return "http://127.0.0.1:" + StandIns.API_PORT + "/media/img/" + w + "x" + h + "/" + label + ".png";
    }

    // A component as the projector keeps it: centre (x, y) and scale in its 1920-wide space.
    static ArwenComponent component(int type, String name, String url, int w, int h, float x, float y) {
        ArwenComponent c = new ArwenComponent();
        c.setType(type);
        c.setName(name);
        c.setStyle("photo");
        c.setPhotoUrls(new ArrayList<>(Arrays.asList(url)));
        c.setWidth(w);
        c.setHeight(h);
        c.setX(x);
        c.setY(y);
        c.setScaleX(1);
        c.setScaleY(1);
        c.setOpacity(1);
        return c;
    }

    static DiyChlidPage page(String title, ArwenComponent... components) {
        DiyChlidPage p = new DiyChlidPage();
        p.setTitle(title);
        p.setComponents(new ArrayList<>(Arrays.asList(components)));
        return p;
    }

    static List<DiyChlidPage> diyPages() {
        return JGArwenManager.getInstance().getDiyChildPages();
    }

    // Puts a page on the projector through the app's own link and returns the id it was given.
    static int putOnProjector(DiyChlidPage page) {
        long diy = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
        JGArwenManager.getInstance().addChildPage(page, diy, true);
        waitUntil("the page on the projector", 30000, () -> find(page.getTitle()) != null);
        return find(page.getTitle()).getChildPageId();
    }

    static DiyChlidPage find(String title) {
        for (DiyChlidPage p : diyPages()) {
            if (title.equals(p.getTitle())) {
                return p;
            }
        }
        return null;
    }

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private static ActivityController<JGDrawingBoardActivity> board;

    // Starts an activity as the system does for the intent the app sent.
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    static JGDrawingBoardActivity launchBoard(Intent intent) {
        assertEquals(JGDrawingBoardActivity.class.getName(), intent.getComponent().getClassName());
        start(JGDrawingBoardActivity.class, intent);
        board = (ActivityController<JGDrawingBoardActivity>) started.get(started.size() - 1);
        return board.get();
    }

    static JGDrawingBoardActivity board() {
        return board.get();
    }

    // The system ends the last board started (after it finished itself).
    static void destroyBoard() {
        board.pause().stop().destroy();
        idle(100);
    }

    // Ends every screen a test started, so none of them hears the next test's events.
    static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        started.clear();
        // and takes the DIY pages it made off the projector again
        long diy = JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY);
        List<DiyChlidPage> pages = diyPages();
        for (int i = pagesBefore; i < pages.size(); i++) {
            JGArwenManager.getInstance().deleteChildPage(pages.get(i).getChildPageId(), diy);
        }
        waitUntil("the test's pages deleted", 30000, () -> diyPages().size() <= pagesBefore);
        // and ends the link and the app's requests, so no answer still on its way reaches the next test
        awaitRequests();
        endLink();
    }

    static Intent route(String page, Map<String, Object> args) {
        FlutterBoost.instance().pushNativeRoute(page, args);
        return nextStarted();
    }

    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    // A blank board, opened the way the Flutter "add DIY" page opens it; the component catalogue
    // has arrived and the pendant picker it opens by itself is shown.
    static JGDrawingBoardActivity newBoard() {
        return blankBoard(route(EDIT_DIY, args("templateId", 0, "source", "square")));
    }

    static JGDrawingBoardActivity blankBoard(Intent intent) {
        JGDrawingBoardActivity b = launchBoard(intent);
        idle(1100);
        RecyclerView weather = popup().findViewById(R.id.pic_rv);
        waitUntil("the component catalogue", 30000, () -> weather.getAdapter().getItemCount() == 2);
        return b;
    }

    // A board for a template page, opened the way the Flutter template page opens it; the intro
    // animation has played.
    static JGDrawingBoardActivity templateBoard(DiyChlidPage page) {
        JGDrawingBoardActivity b = launchBoard(route(EDIT_DIY, args("templateId", 7, "source", "square",
                "templateDataJsonStr", new Gson().toJson(page))));
        idle(2100);
        return b;
    }

    static DecalView decals(JGDrawingBoardActivity board) {
        return board.findViewById(R.id.drawing_broad);
    }

    static void tap(JGDrawingBoardActivity board, int button) {
        board.findViewById(button).performClick();
        idle(100);
    }

    // Opens a picker from the toolbar button and taps the item at position in list.
    static void pick(JGDrawingBoardActivity board, int button, int list, int position) {
        if (button != 0) {
            tap(board, button);
        }
        tapItem(popup().findViewById(list), position);
    }

    // Does what a tap starts and waits for the decal it adds.
    static ImageGroup added(JGDrawingBoardActivity board, Runnable tap) {
        DecalView d = decals(board);
        int before = d.getmDecalImageGroupList().size();
        tap.run();
        waitUntil("a new decal", 30000, () -> d.getmDecalImageGroupList().size() == before + 1);
        return d.getselImageGroup();
    }

    // Does what a tap starts and waits for the toast it ends in.
    static void refused(String toast, Runnable tap) {
        ShadowToast.reset();
        tap.run();
        waitUntil(toast, 30000, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void closePopup() {
        popup().findViewById(R.id.iv_close).performClick();
        idle(300);
    }

    // A view of the newest dialog on screen that has one with this id, or null.
    static View dialogButton(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    // Taps the row at position as a finger would: on the view in it that listens for clicks.
    static void tapItem(RecyclerView list, int position) {
        idle(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        clickable(row).performClick();
        idle(100);
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    // The corners of a decal on screen: top-left, top-right, bottom-left, bottom-right, centre.
    static float[] corners(DecalView board, ImageGroup g) {
        float[] p = new float[10];
        int w = g.bitmap.getWidth();
        int h = g.bitmap.getHeight();
        g.matrix.mapPoints(p, new float[]{0, 0, w, 0, 0, h, w, h, w / 2, h / 2});
        return p;
    }

    // The board times taps, debounces and cool-downs on the wall clock: a user's pause.
    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void doubleTap(DecalView board, float x, float y) {
        pause(350);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle(100);
    }

    // One finger: down at the first point, moves through the others, up at the last. A finger
    // comes back no sooner than a double tap would.
    static void drag(DecalView board, float... xy) {
        pause(350);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle(50);
    }
}

// The board's test classes: each test on a signed-in phone linked to the projector, its screens closed after.
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class BoardScreens {

    @org.junit.Before
    public void setUp() throws Exception {
        BoardTestSupport.online();
    }

    @org.junit.After
    public void tearDown() {
        BoardTestSupport.closeAll();
    }
}
