/*
 * Popup menu of four layer actions (move up, move down, to top, to bottom). Each action is a row
 * in the inflated layout, and tapping a row reports a BTN_ constant to the registered
 * BTNClickListener. On Android 7.0 and later, showAsDropDown sets the height to the space below
 * the anchor, corrected by a navigation bar check, and places the popup with showAtLocation.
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

public class JGLayerPopu extends PopupWindow implements View.OnClickListener{


    private Context mContext;
    private  View currentView;
    private LinearLayout ll_move_up;
    private LinearLayout ll_move_down;
    private LinearLayout ll_top;
    private LinearLayout ll_bottom;



    /**
     * Null until setBtnClickListener is called; taps made before then are ignored.
     */
    private BTNClickListener btnClickListener;

    /**
     * Values 1 to 4 passed to BTNClickListener.click, one for each row of the layout.
     */
    public static final int BTN_MOVE_UP=1;
    public static final int BTN_MOVE_DOWN=2;
    public static final int BTN_TOP=3;
    public static final int BTN_BOTTOM=4;

    public JGLayerPopu(Context context) {
        mContext = context;
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        currentView = LayoutInflater.from(mContext).inflate(R.layout.layer_popo_layout, null, false);
        // Measuring up front gives the content view a measured width and height before the popup
        // is first shown, while the popup itself stays WRAP_CONTENT.
        currentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ll_move_up = (LinearLayout)currentView.findViewById(R.id.ll_move_up);
        ll_move_down = (LinearLayout)currentView.findViewById(R.id.ll_move_down);
        ll_top = (LinearLayout)currentView.findViewById(R.id.ll_top);
        ll_bottom = (LinearLayout)currentView.findViewById(R.id.ll_bottom);
        ll_move_up.setOnClickListener(this);
        ll_move_down.setOnClickListener(this);
        ll_top.setOnClickListener(this);
        ll_bottom.setOnClickListener(this);
        setFocusable(true);
        // The content view is installed in the constructor, so the popup can be shown right after
        // it is built.
        setContentView(currentView);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        //兼容android7.0,控制窗口高度
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: a 2340 px screen, anchor visible bottom 300 and an 80 px status bar give
            // 2040 without a navigation bar and 2120 with one. This replaces the WRAP_CONTENT
            // height set in the constructor.
            int h = isShowNavBar(mContext)?getRealHeight() - rect.bottom+getStatusBarHeight():getRealHeight() - rect.bottom;
            setHeight(h);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // The caller's offsets are dropped here; only older versions pass them on to the
            // superclass.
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
        // Returns 0 when the platform has no dimension of that name.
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
            // From API 17 the full display height is read; earlier versions fall back to getSize.
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        int h = point.y;
        return h;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The popup stays open after a tap. Closing it is left to the listener or to a touch
        // outside the popup.
        if (id == R.id.ll_move_up) {
            if (null!=btnClickListener){
                btnClickListener.click(BTN_MOVE_UP);
            }
        } else if (id == R.id.ll_move_down) {
            if (null!=btnClickListener){
                btnClickListener.click(BTN_MOVE_DOWN);
            }
        } else if (id == R.id.ll_top) {
            if (null!=btnClickListener){
                btnClickListener.click(BTN_TOP);
            }
        } else if (id == R.id.ll_bottom) {
            if (null!=btnClickListener){
                btnClickListener.click(BTN_BOTTOM);
            }
        }
    }

    public void setBtnClickListener(BTNClickListener btnClickListener){
        this.btnClickListener=btnClickListener;
    }

    /**
     * Receives one of the BTN_ constants for the row that was tapped.
     */
    public interface BTNClickListener {
        void click(int btnKind);
   }
}
