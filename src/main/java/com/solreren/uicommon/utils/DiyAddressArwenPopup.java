/*
 * Shows a popup with two linked wheels, one for a province and one for a city in that province,
 * and dims the host activity's window while it is visible. setData must run before the popup is
 * used: it fills the province wheel from the bean list and the city wheel from the first province.
 * Scrolling the province wheel refills the city wheel, and setSelecte preselects a pair. The right
 * button passes the selected names to the OnConfirm listener and then dismisses. Every show
 * override dims the window to 0.3 alpha, and the dismiss listener restores it to 1.
 */
package com.solreren.uicommon.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener;
import com.solreren.bean.ArwenAddressBean;
import com.solreren.uicommon.R;
import com.solreren.uicommon.view.CustomNumberAddressPicker;

import java.util.ArrayList;
import java.util.List;

public class DiyAddressArwenPopup extends PopupWindow implements View.OnClickListener {
    private Activity mActivty;
    private View view;
    private TextView tv_right, tv_left;
    private com.github.gzuliyujiang.wheelview.widget.WheelView picker1, picker2;//province city
    /**
     * Shares indexing with allProvince: entry i of allProvince is the province of
     * AddressList.get(i), so one wheel position indexes both lists.
     */
    private List<ArwenAddressBean> AddressList = new ArrayList<>();
    /**
     * citysFromProvince holds the city names last loaded into the second wheel, and confirm reads
     * the chosen city from it by position.
     */
    public ArrayList<String> allProvince, citysFromProvince;

    public DiyAddressArwenPopup(Activity mActivty) {
        super(mActivty);
        this.mActivty = mActivty;
        initViewData();
    }

    private void initViewData() {
        view = View.inflate(mActivty, R.layout.pop_diy_choice_arwen_address, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let the popup take key and touch input and be
        // closed by touches outside its window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_left.setOnClickListener(this);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_right.setVisibility(View.VISIBLE);
        picker1 = (com.github.gzuliyujiang.wheelview.widget.WheelView) view.findViewById(R.id.picker);
        picker2 = (com.github.gzuliyujiang.wheelview.widget.WheelView) view.findViewById(R.id.picker2);
        picker1.setOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onWheelScrolled(com.github.gzuliyujiang.wheelview.widget.WheelView view, int offset) {

            }

            @Override
            public void onWheelSelected(com.github.gzuliyujiang.wheelview.widget.WheelView wheelView, int position) {
                // The list is cleared and refilled in place, then handed back to the second wheel.
                // This keeps the city names read at confirm time matched to the newly selected
                // province.
                citysFromProvince.clear();
                for (int i = 0; i < AddressList.get(position).getCitys().size(); i++) {
                    citysFromProvince.add(AddressList.get(position).getCitys().get(i).getCity());
                }
                picker2.setData(citysFromProvince);
            }

            @Override
            public void onWheelScrollStateChanged(com.github.gzuliyujiang.wheelview.widget.WheelView view, int state) {

            }

            @Override
            public void onWheelLoopFinished(com.github.gzuliyujiang.wheelview.widget.WheelView view) {

            }
        });


        // A touch on the popup's root that is released outside the ll_pop_main bounds closes the
        // popup. Returning true consumes every touch the root receives.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int y_top = view.findViewById(R.id.ll_pop_main).getTop();
                int y_bottom = view.findViewById(R.id.ll_pop_main).getBottom();
                int x_left = view.findViewById(R.id.ll_pop_main).getLeft();
                int x_right = view.findViewById(R.id.ll_pop_main).getRight();

                int y = (int) event.getY();
                int x = (int) event.getX();

                // 点击内容区域之外时关闭
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only the release point is checked, so a drag that starts inside the content
                    // and lifts outside it also dismisses.
                    if (y < y_top || y > y_bottom || x < x_left || x > x_right) {
                        dismiss();
                    }
                }

                return true;
            }
        });
        // 设置PopUpWindow消失屏幕恢复不透明
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity on every dismissal, whether from a button, an outside
                // touch or the back key.
                WindowManager.LayoutParams lp = mActivty.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivty.getWindow().setAttributes(lp);
            }
        });

    }

    // 设置背景颜色变暗
    // The window is dimmed at show, not at construction. The dismiss listener restores alpha 1.
    private void dimBackground() {
        WindowManager.LayoutParams lp = mActivty.getWindow().getAttributes();
        lp.alpha = 0.3f;
        mActivty.getWindow().setAttributes(lp);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims before the popup appears, so the dim and the dismiss listener's restore always come
        // in pairs.
        dimBackground();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        dimBackground();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        dimBackground();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * The list must be non-empty, because get(0) is read below. Provinces appear in list order,
     * and both wheels start at 0: for [A{a1,a2}, B{b1}] the first wheel shows A,B and the second
     * shows a1,a2.
     */
    public void setData(List<ArwenAddressBean> list) {
        AddressList = list;
        allProvince = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            allProvince.add(list.get(j).getProvince());
        }
        picker1.setData(allProvince);
        picker1.setDefaultPosition(0);


        // Keeps the first province's bean in the package-private field list.
        this.list = list.get(0);
        citysFromProvince = new ArrayList<>();
        for (int i = 0; i < list.get(0).getCitys().size(); i++) {
            citysFromProvince.add(list.get(0).getCitys().get(i).getCity());
        }
        picker2.setData(citysFromProvince);
        picker2.setDefaultPosition(0);
    }


    /**
     * Orders the two calls so the displayed values never cover fewer items than the current range.
     * Growing from max 4 to 10 items sets the ten values before max 9, while shrinking from max 9
     * to 5 items sets max 4 before the values.
     */
    public void setPicker(CustomNumberAddressPicker picker, String[] items) {
        int old = 0;
        //第一次进来 picker.getMaxValue() 是最大的值
        //之前的最大值
        old = picker.getMaxValue();
        int newLam = items.length - 1;

        if (newLam > old) {
            //大于 就先设置显示的内容(字符串内容个数，取数组的最的个数) 然后在设置最大值
            picker.setDisplayedValues(items);
            //这里是 items.length - 1
            picker.setMaxValue(newLam);
        } else {
            //小于 或者等于 就是反过来
            //这里是 items.length - 1
            picker.setMaxValue(newLam);
            picker.setDisplayedValues(items);
        }
        //设置最小值
        picker.setMinValue(0);
        //设置默认值
        picker.setValue(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            dismiss();
        } else if (v.getId() == R.id.tv_right) {
            // Reads the names at both wheels' current positions; if setData has not run, these
            // lists are still null.
            String pro = allProvince.get(picker1.getCurrentPosition());
            String city = citysFromProvince.get(picker2.getCurrentPosition());
            // The listener is optional; without one, the confirm button only dismisses.
            if (listener != null) {
                listener.confirm(pro, city);
            }
            dismiss();
        }
    }


    private OnConfirm listener;

    public void setOnConfirm(OnConfirm listener) {
        this.listener = listener;
    }

    ArwenAddressBean list;

    public interface OnConfirm {
        void confirm(String pro, String city);
    }


    /**
     * pro must appear in allProvince, because otherwise indexOf returns -1 and AddressList.get(-1)
     * throws. Example: with pro at index 2 and city at index 1 of its list, wheel one moves to 2,
     * and wheel two is refilled with that province's cities and moved to 1.
     */
    public void setSelecte(String pro, String city) {

        picker1.setDefaultPosition(allProvince.indexOf(pro));

        // A new list replaces the old reference, so the wheel listener will later clear and refill
        // this one.
        citysFromProvince = new ArrayList<>();

        ArwenAddressBean list_pro = AddressList.get(allProvince.indexOf(pro));

        for (int i = 0; i < list_pro.getCitys().size(); i++) {
            citysFromProvince.add(list_pro.getCitys().get(i).getCity());
        }

        picker2.setData(citysFromProvince);
        picker2.setDefaultPosition(citysFromProvince.indexOf(city));
    }


    /**
     * Exposes the cancel button so callers can change its text or style.
     */
    public TextView getTvLeft() {
        return tv_left;
    }

    /**
     * Exposes the confirm button, which initViewData has already made visible.
     */
    public TextView getTvRight() {
        return tv_right;
    }
}
