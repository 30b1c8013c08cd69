// Stand-in for Huawei's security base log util (com.huawei.secure.android.common.util.LogsUtil):
// a plain logger.
package com.huawei.secure.android.common.util;

import android.util.Log;

public class LogsUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
