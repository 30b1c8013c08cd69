package com.solreren.funcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
