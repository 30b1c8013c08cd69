/*
 * Shows a popup with three linked wheels for province, city and area, filled from MyHelper's
 * addressBens. setData loads every province, the cities of the first province and the areas of its
 * first city. onValueChange rebuilds the lower wheels whenever a higher one moves and records each
 * selected index. The confirm button turns those indices back into names and passes them to
 * OnConfirm.
 */
package com.solreren.uicommon.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.bean.AddressBean;
import com.solreren.funcontrol.bean.AreaListBean;
import com.solreren.funcontrol.bean.CityListBean;
import com.solreren.uicommon.view.CustomNumberAddressPicker;

public class AddressPopup extends PopupWindow implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    private Activity mActivty;
    private View view;

    private CustomNumberAddressPicker picker1;
    private CustomNumberAddressPicker picker2;
    private CustomNumberAddressPicker picker3;

    private OnConfirm listener;

    public String[] allProvince;
    /**
     * Selected index of each wheel, kept by onValueChange and read by onClick to pick the
     * displayed names.
     */
    private int pick1num;
    private int pick2num;
    private int pick3num;

    /**
     * Province currently loaded into the second wheel; onValueChange reads its city list when the
     * city wheel moves.
     */
    AddressBean list;

    public AddressPopup(Activity context) {
        super(context);
        mActivty = context;
        initViewData();
    }

    /**
     * The activity window is dimmed to 0.3 alpha when shown. Only the dismiss listener restores
     * it to 1.
     */
    private void initViewData() {
        view = View.inflate(mActivty, R.layout.pop_choice_address, null);
        setContentView(view);
        //窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //让窗口可以点击
        this.setFocusable(true);
        //设置可以点击外部
        this.setOutsideTouchable(true);

        // Fully transparent, so only the inflated layout is drawn.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        view.findViewById(R.id.tv_left).setOnClickListener(this);
        view.findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
        TextView rightTv = view.findViewById(R.id.tv_right);
        rightTv.setOnClickListener(this);
        rightTv.setVisibility(View.VISIBLE);

        picker1 = (CustomNumberAddressPicker) view.findViewById(R.id.picker);
        picker2 = (CustomNumberAddressPicker) view.findViewById(R.id.picker2);
        picker3 = (CustomNumberAddressPicker) view.findViewById(R.id.picker3);

        // Blocking descendant focus keeps each wheel's inner text field from taking focus and
        // being edited; the third wheel does not get this setting.
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        picker1.setOnValueChangedListener(this);
        picker2.setOnValueChangedListener(this);
        picker3.setOnValueChangedListener(this);

        // dismiss when a touch ends outside the main panel
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int top = view.findViewById(R.id.ll_pop_main).getTop();
                int bottom = view.findViewById(R.id.ll_pop_main).getBottom();
                int left = view.findViewById(R.id.ll_pop_main).getLeft();
                int right = view.findViewById(R.id.ll_pop_main).getRight();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left || x > right) {
                        dismiss();
                    }
                }
                // Touches that reach the root view are consumed whether or not they dismiss.
                return true;
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivty.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivty.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Fills all three wheels from addressBens: every province name, the cities of province 0, and
     * the areas of city 0 in that province; list is pointed at province 0. It needs at least one
     * province, and that province at least one city, or get(0) throws.
     */
    public void setData() {
        allProvince = new String[MyHelper.getInstance().addressBens.size()];

        for (int i = 0; i < MyHelper.getInstance().addressBens.size(); i++) {
            allProvince[i] = MyHelper.getInstance().addressBens.get(i).getName();
        }
        LogUtil.d("devdebug city" + "allProvince()" + allProvince.length);

        setPicker(picker1, allProvince);
        list = MyHelper.getInstance().addressBens.get(0);
        String[] citysFromProvince = new String[MyHelper.getInstance().addressBens.get(0).getCityList().size()];
        for (int i = 0; i < MyHelper.getInstance().addressBens.get(0).getCityList().size(); i++) {
            citysFromProvince[i] = MyHelper.getInstance().addressBens.get(0).getCityList().get(i).getName();
        }
        LogUtil.d("devdebug city" + "citycitysFromProvince()" + citysFromProvince.length);

        setPicker(picker2, citysFromProvince);

        String[] areasFromCity = new String[MyHelper.getInstance().addressBens.get(0).getCityList().get(0).getAreaList().size()];

        for (int i = 0; i < MyHelper.getInstance().addressBens.get(0).getCityList().get(0).getAreaList().size(); i++) {
            areasFromCity[i] = MyHelper.getInstance().addressBens.get(0).getCityList().get(0).getAreaList().get(i).getName();
        }
        setPicker(picker3, areasFromCity);
    }

    /**
     * The order of setDisplayedValues and setMaxValue keeps the range from ever being wider than
     * the names array. Growing from 3 to 5 names sets the array first, then max 4. Shrinking from
     * 5 names to 2 lowers max to 1 before setting the shorter array. The wheel then returns to
     * index 0.
     */
    public void setPicker(final CustomNumberAddressPicker picker, String[] content) {
        int oldValueCount = picker.getMaxValue();
        int newValueCount = content.length - 1;
        if (newValueCount > oldValueCount) {
            picker.setDisplayedValues(content);
            picker.setMaxValue(newValueCount);
        } else {
            picker.setMaxValue(newValueCount);
            picker.setDisplayedValues(content);
        }
        picker.setMinValue(0);
        picker.setValue(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            dismiss();
        } else if (v.getId() == R.id.tv_right) {
            // Indices are those last recorded by onValueChange, 0 by default.
            String c1 = picker1.getDisplayedValues()[pick1num];
            String c2 = picker2.getDisplayedValues()[pick2num];
            String c3 = picker3.getDisplayedValues()[pick3num];
            if (listener != null) {
                listener.confirm(c1, c2, c3);
            }
          
            
            dismiss();
        }
    }

    /**
     * NumberPicker's setValue does not call this listener, so after setPicker resets a lower wheel
     * to 0, its index is reset here by hand. Moving the province wheel to 3 loads province 3's
     * cities and the areas of its city 0, then sets pick1num to 3 and the other two to 0.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == picker1) {
            String[] citysFromProvince = new String[MyHelper.getInstance().addressBens.get(newVal).getCityList().size()];
            for (int i = 0; i < MyHelper.getInstance().addressBens.get(newVal).getCityList().size(); i++) {
                citysFromProvince[i] = MyHelper.getInstance().addressBens.get(newVal).getCityList().get(i).getName();
            }
            setPicker(picker2, citysFromProvince);

            list = MyHelper.getInstance().addressBens.get(newVal);

            String[] areasFromCity = new String[MyHelper.getInstance().addressBens.get(newVal).getCityList().get(0).getAreaList().size()];
            for (int i = 0; i < MyHelper.getInstance().addressBens.get(newVal).getCityList().get(0).getAreaList().size(); i++) {
                areasFromCity[i] = MyHelper.getInstance().addressBens.get(newVal).getCityList().get(0).getAreaList().get(i).getName();
            }
            setPicker(picker3, areasFromCity);

            pick1num = newVal;
            pick2num = 0;
            pick3num = 0;
        } else if (picker == picker2) {
            // list is set by setData or by a province change; before either, a city change is
            // ignored.
            if (list != null) {
                String[] areasFromCity = new String[list.getCityList().get(newVal).getAreaList().size()];
                for (int i = 0; i < list.getCityList().get(newVal).getAreaList().size(); i++) {
                    areasFromCity[i] = list.getCityList().get(newVal).getAreaList().get(i).getName();
                }
                setPicker(picker3, areasFromCity);
                pick2num = newVal;
                pick3num = 0;
            }
        } else if (picker == picker3) {
            pick3num = newVal;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        WindowManager.LayoutParams lp = mActivty.getWindow().getAttributes();
        lp.alpha = 0.3f;
        mActivty.getWindow().setAttributes(lp);
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setOnConfirm(OnConfirm listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen province, city and area names, in that order.
     */
    public interface OnConfirm {
        void confirm(String c1, String c2, String c3);
    }
}
