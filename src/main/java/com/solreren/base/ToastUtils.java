/*
 * Shows short toasts while keeping at most one on screen. Each show cancels the previous toast,
 * held in the static sToast, before making a new one. All toast work is handed to
 * ThreadUtils.runOnUiThread, and sToast is only read or written inside those runnables.
 */
package com.solreren.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.solreren.config.JGNetGlobal;
import com.solreren.config.ThreadUtils;

// 吐司提示，任意线程调用，都在主线程显示；同一时间只显示一个
public class ToastUtils {
    private static Toast sToast;

    public static void showShort(String msg) {
        show(JGNetGlobal.getApplicationContext(), msg);
    }

    public static void showContextShort(Context context, String msg) {
        show(context != null ? context : JGNetGlobal.getApplicationContext(), msg);
    }

    public static void show(final Context context, final String msg) {
        // A null context, or a null or empty message, is dropped without any toast.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }

    public static void hideToast() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                    // Cleared so a later show has no stale toast to cancel.
                    sToast = null;
                }
            }
        });
    }
}
