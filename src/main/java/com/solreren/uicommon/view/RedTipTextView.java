/*
 * Draws a red dot at the top-right of a text view, on top of the text, whenever the dot flag is
 * on. Its attribute set uses its own attribute names, redTipsVisibility and dotRadiu. The flag can
 * be changed after inflation through setVisibility(boolean), which schedules a redraw.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.solreren.uicommon.R;

public class RedTipTextView extends AppCompatTextView {

    private boolean redTipVisibility;
    private Paint mPaint;
    private int dotRadius;

    /**
     * Unlike the other constructors this does not read attributes, leaving the dot off with radius
     * 0.
     */
    public RedTipTextView(Context context) {
        super(context);
    }

    public RedTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RedTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    private void init(AttributeSet attrs){
        if (attrs != null) {
            TypedArray ta = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.RedTipTextView);
            // Both defaults apply when the attributes are absent: the dot is hidden, with a radius
            // of 8 pixels.
            redTipVisibility = ta.getBoolean(R.styleable.RedTipTextView_redTipsVisibility,false);
            dotRadius = ta.getDimensionPixelSize(R.styleable.RedTipTextView_dotRadiu,8);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redTipVisibility){
            if (mPaint == null){
                mPaint = new Paint();
                mPaint.setColor(Color.RED);
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            // Drawn after super.onDraw so it lies above the text; a radius of 8 in a 60-wide view
            // centres it at (52, 8).
            canvas.drawCircle(getWidth()-dotRadius, dotRadius, dotRadius, mPaint);
        }
    }

    /**
     * 显示红色提示
     * @param redTipVisibility
     */
    public void setVisibility(boolean redTipVisibility ) {
        // Only the field changes, not View visibility; invalidate() makes onDraw apply the new
        // flag.
        this.redTipVisibility = redTipVisibility;
        invalidate();
    }
}
