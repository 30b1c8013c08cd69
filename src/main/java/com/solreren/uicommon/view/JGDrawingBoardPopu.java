/*
 * Full-screen, focusable popup with a sheet animation that wraps a view supplied by the caller
 * inside the container of an inflated layout. On Android 7.0 and later, showAsDropDown does not
 * drop down but sizes the popup to the space below the anchor and places it with showAtLocation.
 * That sizing uses the real screen height, the status bar height and a navigation bar check.
 */
package com.solreren.uicommon.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solreren.uicommon.R;

public class JGDrawingBoardPopu extends PopupWindow {


    private Context mContext;
    private  View currentView;
    private LinearLayout ll_parent;



    public JGDrawingBoardPopu(Context context) {
        mContext = context;
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        // The inflated layout is only kept here, not yet set as the content view. setView installs
        // it, so setView must be called before the popup is shown.
        currentView = LayoutInflater.from(mContext).inflate(R.layout.drawing_board_popo_layout, null, false);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        ll_parent = (LinearLayout)currentView.findViewById(R.id.ll_parent);
        setFocusable(true);
    }


    /**
     * 设置弹出窗口的内容视图
     *
     * @param view
     */
  public void setView(View view) {
      // Clearing first means the container holds only the latest view when setView is called
      // again.
      ll_parent.removeAllViews();
      ll_parent.addView(view);
      setContentView(currentView);
  }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        //兼容android7.0,控制窗口高度
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The height is the screen height minus the anchor's visible bottom, with the status
            // bar height added back when a navigation bar is detected. Example: a 2340 px screen,
            // anchor bottom 400 and an 80 px status bar give 1940, or 2020 with a navigation bar.
            int h = isShowNavBar(mContext)?getRealHeight() - rect.bottom+getStatusBarHeight():getRealHeight() - rect.bottom;
            setHeight(h);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // On this branch xoff and yoff are not used. The vertical offset is the negated
            // on-screen top of the anchor, applied with bottom-left gravity.
            showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }


    /**
     * 获取状态栏高度
     * @return
     */
    public int getStatusBarHeight() {

        int result = 0;
        // Looks up the platform dimension by name; if no such resource is found, 0 is returned.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 检查当前屏幕是否有导航栏
     *
     * @param context
     * @return
     */
    public boolean isShowNavBar(Context context) {
        if (context == null) {
            return false;
        }
        Rect rect = new Rect();
        // Only an Activity has a window to measure. Any other Context throws ClassCastException
        // here, which is reported as no navigation bar.
        try {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
        int contentHeight = rect.height();//获取content的高度
        int statusHeight = getStatusBarHeight();//状态栏高度
        //不含statusBar
        int h1 = getRealHeight() - statusHeight;
        // Example: a 2340 px screen and an 80 px status bar give 2260. A visible frame of 2130 px
        // differs from that, so true is returned.
        if (contentHeight != h1) {
            return true;
        }
        return false;
    }

    /**
     * 获取 屏幕高度
     */
    public int getRealHeight() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the full display height is read with getRealSize; older versions fall
            // back to getSize.
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        int h = point.y;
        return h;
    }


}
