/*
 * Applies status bar settings through a fluent builder. with creates it, statusBarDarkFont stores
 * the options, and init applies them to the activity's window. Options set after init take effect
 * only when init runs again.
 */
package com.solreren.uicommon.utils.barutils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

// 沉浸式状态栏：状态栏透明、内容延伸到状态栏下，可选深色状态栏文字
public class ImmersionBar {
    private final Activity mActivity;
    private boolean mDarkFont = false;
    private float mAlpha = 0f;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    // 不支持深色文字的系统上，用 statusAlpha 的黑色蒙层代替
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        mDarkFont = isDarkFont;
        mAlpha = statusAlpha;
        return this;
    }

    public void init() {
        Window window = mActivity.getWindow();
        // The translucent flag would lay its own tint over the bar.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets content draw beneath the bar, and LAYOUT_STABLE keeps the insets
        // steady when the system bars change.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int color = Color.TRANSPARENT;
        if (mDarkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // An alpha of 0.2 gives argb(51, 0, 0, 0), a bar that is 20% black.
                color = Color.argb((int) (mAlpha * 255), 0, 0, 0);
            }
        }
        window.setStatusBarColor(color);
        // setSystemUiVisibility replaces all flags on the decor view, so any flags set earlier are
        // dropped.
        window.getDecorView().setSystemUiVisibility(uiFlags);
    }
}
