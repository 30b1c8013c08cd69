package com.solreren.uicommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker for the address wheels (province, city, area), filled through its displayed
 * values.
 */
public class CustomNumberAddressPicker extends NumberPicker {

    public CustomNumberAddressPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
