// Stand-in for the cast SDK's screen helper (com.hpplay.common.utils.ScreenUtil).
package com.hpplay.common.utils;

import android.content.Context;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
