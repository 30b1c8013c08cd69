package com.solreren.funcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.network.net.JGHttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import standin.StandIns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Shared steps of the app's tests: the stand-ins on this machine, waiting for answers that arrive
// on other threads, and following the activities the app starts.
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void startStandIns() {
        StandIns.start();
    }

    // EventBus outlives a test; the screens of earlier tests and the main looper's queue do not.
    // Drops those screens (and their fragments) and a main-thread delivery still pending when the
    // last test ended, which would otherwise hold back every later one.
    public static void freshEventBus() {
        EventBus bus = EventBus.getDefault();
        Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object s : new ArrayList<>(subscribers.keySet())) {
            if (s instanceof Activity || s instanceof Fragment) {
                bus.unregister(s);
            }
        }
        Object poster = ReflectionHelpers.getField(bus, "mainThreadPoster");
        synchronized (poster) {
            Object queue = ReflectionHelpers.getField(poster, "queue");
            ReflectionHelpers.setField(queue, "head", null);
            ReflectionHelpers.setField(queue, "tail", null);
            ReflectionHelpers.setField(poster, "handlerActive", false);
        }
    }

    // Runs the main looper (and its delayed tasks) until the condition holds, or fails after timeoutMs.
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Waits until the app's HTTP client runs no request: the callback of one still under way would post
    // to the next test's main looper (a toast, or the art detail's download three seconds later).
    public static void awaitRequests() {
        OkHttpClient client = ReflectionHelpers.getField(JGHttpRequest.getInstance(), "client");
        waitUntil("the app's requests answered", 10000, () -> client.dispatcher().runningCallsCount() == 0);
    }

    // Advances the main looper's clock, running what falls due.
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The next activity the app started (through any context), or null.
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Starts the activity the intent names, as the system would, and returns it resumed.
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    // Signs a phone user in on the API stand-in and stores the tokens where the app keeps them.
    public static JsonObject signIn(String mobile) {
        JsonObject s = StandIns.api().session(mobile);
        SPUtils.put(JGStringConfig.MSG_ACCESSTOKEN, s.get("accessToken").getAsString());
        SPUtils.put(JGStringConfig.MSG_REFRESHTOKEN, s.get("refreshToken").getAsString());
        SPUtils.put(JGStringConfig.MSG_USERID, s.get("userId").getAsInt());
        return s;
    }
}
