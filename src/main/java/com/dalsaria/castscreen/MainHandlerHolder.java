package com.dalsaria.castscreen;

import android.os.Handler;
import android.os.Looper;

/**
 * The one main-thread handler the cast library posts its callbacks to.
 */
public final class MainHandlerHolder {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainHandlerHolder() {
    }
}
