/*
 * Draws its text heavier than the chosen font by stroking each glyph outline as well as filling
 * it.
 */
package com.solreren.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// 中粗字体的 TextView：文字描边加粗
public class JGTextBoldView extends AppCompatTextView {
    private static final float STROKE_WIDTH = 0.8f;

    public JGTextBoldView(Context context) {
        super(context);
    }

    public JGTextBoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JGTextBoldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // These are set on every draw, just before the superclass paints. The 0.8 px stroke adds
        // about that much to the width of each glyph, and the change stays on the view's paint
        // afterwards.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        super.onDraw(canvas);
    }
}
