package com.solreren.uicommon.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solreren.uicommon.R;

/**
 * The game pad's joystick: a RockerView drawn light on the pad's dark background.
 */
public class MyRockerView extends RockerView {

    public MyRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setColor(getResources().getColor(R.color.white40));
        rockerPaint.setColor(getResources().getColor(R.color.white90));
    }
}
