/*
 * Wraps the LelinkSourceSDK singleton. initHappy binds the SDK with the application context, and
 * releaseHappy unbinds it. initPlayerListener registers the single listener, which keeps a
 * volatile connected flag and passes start and stop on to whichever delegate is set. An error is
 * handled exactly like a stop.
 */
package com.solreren.funcontrol.happysdk;

import android.util.Log;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.solreren.config.JGNetGlobal;

/**
 * Owns the cast SDK's init and its mirror state. The screen that set a delegate hears when the
 * mirror starts and ends; isbConnect tells whether a mirror is running.
 */
public class JGHpplayManager {
    private static final String TAG = "JGHpplayManager";
    // The vendor's app id and secret are not part of this tree.
    private static final String APP_ID = "";
    private static final String APP_SECRET = "";

    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static JGHpplayManager instance;

    private HappyDelegate delegate;
    /**
     * Volatile, so a value written from the SDK listener is seen by any thread that calls
     * isbConnect.
     */
    private volatile boolean bConnect = false;

    public interface HappyDelegate {
        void onShowConnect();

        void onShowDisConnect();
    }

    private final ILelinkPlayerListener playerListener = new ILelinkPlayerListener() {
        @Override
        public void onStart() {
            bConnect = true;
            if (delegate != null) {
                delegate.onShowConnect();
            }
        }

        @Override
        public void onStop() {
            bConnect = false;
            if (delegate != null) {
                delegate.onShowDisConnect();
            }
        }

        @Override
        public void onError(int what, int extra) {
            Log.w(TAG, "mirror error what=" + what + " extra=" + extra);
            // An error is logged and then goes through onStop, so the flag clears and the delegate
            // hears a disconnect.
            onStop();
        }
    };

    public static synchronized JGHpplayManager getInstance() {
        if (instance == null) {
            instance = new JGHpplayManager();
        }
        return instance;
    }

    public void initHappy() {
        LelinkSourceSDK.getInstance().bindSdk(JGNetGlobal.getApplicationContext(), APP_ID, APP_SECRET,
                success -> Log.d(TAG, "bindSdk success=" + success));
    }

    public void releaseHappy() {
        LelinkSourceSDK.getInstance().unBindSdk();
        // Clears the flag directly rather than waiting for a listener onStop.
        bConnect = false;
    }

    public void setDelegate(HappyDelegate delegate) {
        // Only one delegate is kept. Setting another replaces the first, and null silences the
        // callbacks.
        this.delegate = delegate;
    }

    public void initPlayerListener() {
        LelinkSourceSDK.getInstance().setPlayListener(playerListener);
    }

    public boolean isbConnect() {
        return bConnect;
    }
}
