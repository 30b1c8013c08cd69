/*
 * Shows a popup with one wheel of caller-supplied strings and reports the chosen one through
 * OnConfirm.confirmSex. setData loads the wheel and resets the stored index, and onValueChange
 * records each new index. The confirm button reads the name at that index before dismissing. Both
 * show methods dim the activity window through dimBackground, and the dismiss listener restores
 * it.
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
import com.solreren.uicommon.view.CustomNumberPicker;

public class ChoiceAreaPop extends PopupWindow implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    private Activity mActivty;
    private View view;

    private CustomNumberPicker picker1;
    private OnConfirm listener;

    public String[] allProvince;
    /**
     * Index of the current choice; set by setData and onValueChange, read by onClick.
     */
    private int pick1num;

    public ChoiceAreaPop(Activity context) {
        super(context);
        mActivty = context;
        initViewData();
    }

    /**
     * The activity window is dimmed to 0.3 alpha when shown, and restored to 1 on dismiss.
     */
    private void initViewData() {
        view = View.inflate(mActivty, R.layout.pop_choice_area, null);
        setContentView(view);
        //窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //让窗口可以点击
        this.setFocusable(true);
        //设置可以点击外部
        this.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        view.findViewById(R.id.tv_left).setOnClickListener(this);
        view.findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
        TextView rightTv = view.findViewById(R.id.tv_right);
        rightTv.setOnClickListener(this);
        rightTv.setVisibility(View.VISIBLE);

        picker1 = (CustomNumberPicker) view.findViewById(R.id.picker);
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        picker1.setOnValueChangedListener(this);

        // Called here and again on every value change.
        picker1.setNumberPickerDividerColor(picker1);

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
     * Keeps the caller's array itself, not a copy. pick1num is reset because setPicker moves the
     * wheel to 0 without calling onValueChange.
     */
    public void setData(String[] allProvince) {
        this.allProvince = allProvince;
        pick1num = 0;
        setPicker(picker1, allProvince);
    }

    /**
     * Values go in first when the range grows and max is lowered first when it shrinks, so the
     * range never exceeds the array. Going from 6 names to 3, for example, sets max 2 before the
     * 3-entry array. The wheel then returns to index 0.
     */
    public void setPicker(final CustomNumberPicker picker, String[] content) {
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
            // pick1num is the index last recorded, 0 by default, and selects from the wheel's
            // displayed values.
            String c1 = picker1.getDisplayedValues()[pick1num];
            if (listener != null) {
                listener.confirmSex(c1);
            }
            dismiss();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        picker1.setNumberPickerDividerColor(picker1);

        // Only the index is kept; the name is looked up again on confirm.
        if (picker == picker1) {
            String provinceStrTemp = allProvince[newVal];

            pick1num = newVal;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        dimBackground();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        dimBackground();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Shared by both show overrides, so either way of showing dims the window before the popup
     * appears.
     */
    private void dimBackground() {
        WindowManager.LayoutParams lp = mActivty.getWindow().getAttributes();
        lp.alpha = 0.3f;
        mActivty.getWindow().setAttributes(lp);
    }

    public void setOnConfirm(OnConfirm listener) {
        this.listener = listener;
    }

    /**
     * Receives the displayed string at the confirmed index.
     */
    public interface OnConfirm {
        void confirmSex(String sex);
    }
}
