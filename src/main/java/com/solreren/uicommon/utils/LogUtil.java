/*
 * The debug flag is read on every call, so a change to JGDebugManager's setting at runtime applies
 * from the next log line on, always under the fixed TAG.
 */
package com.solreren.uicommon.utils;

import android.util.Log;

import com.solreren.config.debug.JGDebugManager;

// 调试开关打开时输出日志
public class LogUtil {
    private static final String TAG = "jmgo";

    public static void d(String msg) {
        if (JGDebugManager.getInstance().isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (JGDebugManager.getInstance().isDebug()) {
            Log.e(TAG, msg);
        }
    }
}
