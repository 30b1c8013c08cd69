/*
 * Detects the soft keyboard by watching layout passes of the activity's content view and comparing
 * the visible window frame with the full root height. create registers the listener at once,
 * setKeyboardListener may be called later, and destroy unregisters it and drops the callback.
 */
package com.solreren.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

// 软键盘弹出/收起监听：根据窗口可见区域高度变化判断
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mContentView;
    private KeyboardListener mKeyboardListener;
    private boolean mShowFlag = false;

    public interface KeyboardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public static KeyboardChangeListener create(Activity activity) {
        return new KeyboardChangeListener(activity);
    }

    private KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        mContentView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = mContentView.getRootView().getHeight();
        // This is the height hidden below the visible frame. A root of 2000 with a visible bottom
        // of 1200 gives 800, which is above 500, so the keyboard counts as shown.
        int keyboardHeight = rootHeight - rect.bottom;
        // 超过屏幕高度的 1/4 认为是软键盘
        boolean isShow = keyboardHeight > rootHeight / 4;
        // Only changes are reported. The flag starts false, so a first layout with no keyboard
        // sends nothing, and a hide is reported with height 0.
        if (isShow != mShowFlag) {
            mShowFlag = isShow;
            if (mKeyboardListener != null) {
                mKeyboardListener.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
            }
        }
    }

    public void destroy() {
        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mKeyboardListener = null;
    }
}
