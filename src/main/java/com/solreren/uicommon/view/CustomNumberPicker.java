package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.solreren.uicommon.R;

import java.lang.reflect.Field;

/**
 * NumberPicker whose two selection dividers can be recoloured.
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberPickerDividerColor(NumberPicker picker) {
        // The divider drawable has no public setter, so the field is replaced directly.
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(getResources().getColor(R.color.grey_9e)));
            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
