package com.solreren.funcontrol.activity.arwen;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.solreren.arwenbean.WallPageInfo;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.manager.JGManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import standin.StandIns;

import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.endLink;
import static com.solreren.devicecontrol.devicemanager.DeviceLinkTestSupport.freshLink;
import static com.solreren.funcontrol.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

// Steps the wall desktop tests share: a phone on Wi-Fi, signed in and connected to the projector
// stand-in, whose desktop starts afresh; what the projector holds; the flings it received.
final class ArwenTestSupport {
    private ArwenTestSupport() {
    }

    static void connect() {
        connect(null);
    }

    // Signed in, the projector bound to the account (as the home page's Flutter side reports it)
    // and connected, the app holding the projector's fresh desktop (first changed by edit).
    static void connect(Consumer<JsonObject> edit) {
        // Frames come one vsync apart on the looper's clock, as on a phone: some screens lay out
        // again on every frame, which must not spin the clock on its own.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            freshLink();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // FileDownloader as the home screen sets it up (an earlier test's setup holds that test's app);
        // its service, a process of its own on a phone, is built here and answers the bind in-process
        // at once, so no download waits for it past the test.
        Application app = RuntimeEnvironment.getApplication();
        if (downloads == null) {
            downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create();
        }
        FileDownloader.setupOnApplicationOnCreate(app);
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloads.get().onBind(bind));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        StandIns.projector().resetDesktop();
        if (edit != null) {
            StandIns.projector().editDesktop(edit);
        }
        signIn("13800000077");
        HashMap<String, Object> device = new HashMap<>();
        device.put("sn", "SR00000001");
        device.put("iotStatus", 0);
        JGManager.getInstance().updateAllDevice(new ArrayList<>(Collections.singletonList(device)));
        DeviceManager.getInstance().userClickDeviceConnect("127.0.0.1", "test", "");
        JGArwenManager.getInstance().quickGetArwen();
        waitSynced();
    }

    // Until the app holds the projector's desktop: its pages in order, theme and version.
    static void waitSynced() {
        waitUntil("the app to hold the projector's desktop", 10000, () -> {
            JsonObject d = desk();
            JGArwenManager m = JGArwenManager.getInstance();
            return DeviceManager.getInstance().isLocalConnect() && JGManager.getInstance().isArwenSupport()
                    && m.getDesktopInfor().equals(d.toString()) && appPageIds().equals(pageIds())
                    && m.getTheme().equals(d.get("theme").getAsString())
                    && m.getExtVersionCode() == d.getAsJsonObject("ext").get("versionCode").getAsInt();
        });
    }

    // Lets the desktop requests the app schedules after each change go out and be answered.
    static void settle() {
        idle(2100);
        long end = System.currentTimeMillis() + 300;
        waitUntil("the answers", 2000, () -> System.currentTimeMillis() > end);
    }

    static JsonObject desk() {
        return JsonParser.parseString(StandIns.projector().desktopJson()).getAsJsonObject();
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static JsonObject page(String type) {
        return page(desk(), type);
    }

    static JsonObject page(JsonObject desk, String type) {
        for (JsonElement p : desk.getAsJsonArray("pages")) {
            if (type.equals(p.getAsJsonObject().get("type").getAsString())) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    static List<Integer> pageIds() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement p : desk().getAsJsonArray("pages")) {
            ids.add(p.getAsJsonObject().get("pageId").getAsInt());
        }
        return ids;
    }

    static List<Integer> appPageIds() {
        List<Integer> ids = new ArrayList<>();
        for (WallPageInfo p : new ArrayList<>(JGArwenManager.getInstance().getWallPageInforArr())) {
            if (p.getPageId() != 6) {
                ids.add(p.getPageId());
            }
        }
        return ids;
    }

    // The flings the projector received from index from on, as "<op>?data=…".
    static List<String> flings(int from) {
        List<String> all = StandIns.projector().received();
        List<String> ops = new ArrayList<>();
        for (String line : all.subList(from, all.size())) {
            if (line.startsWith("fling ") && !line.contains("/getDesktop?")) {
                ops.add(line.substring(line.indexOf(":1818/") + 6, line.indexOf("&versionCode=")));
            }
        }
        return ops;
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static ServiceController<FileDownloadService.SeparateProcessService> downloads;

    // Creates, starts and resumes the activity as the system would; closeAll ends it.
    static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return build(cls, intent).get();
    }

    // Ends the test's screens, taking their windows (and dialogs and pop-ups still up, such as a
    // spinning loading dialog) down, so no frame of theirs runs in the next test.
    static void closeAll() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended
            }
        }
        started.clear();
        // and puts the projector's desktop back as the next test (of any screen) expects it
        StandIns.projector().resetDesktop();
        // and ends the link and the app's requests, so no answer still on its way reaches the next test
        awaitRequests();
        endLink();
        // and the downloads with FileDownloader's service, so none of them binds in the next test
        if (downloads != null) {
            FileDownloader.getImpl().pauseAll();
            FileDownloader.getImpl().unBindService();
            downloads.destroy();
            downloads = null;
        }
    }

    static int mark() {
        return StandIns.projector().received().size();
    }
}
