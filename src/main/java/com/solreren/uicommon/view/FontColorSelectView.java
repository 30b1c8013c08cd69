/*
 * Draws a filled circle of one color, centered and sized to the smaller side, with a black ring
 * inside it when selected. The color starts from a plain-color background present at construction,
 * such as one set in layout XML, and can be changed with setCircleColor.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.solreren.uicommon.R;

public class FontColorSelectView extends View {

    private Paint paint = new Paint();
    private int mCircleColor = Color.BLUE;
    private boolean mIsSelected;

    public FontColorSelectView(Context context) {
        this(context, null);
    }

    public FontColorSelectView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FontColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        //1.初始化画笔
        paint.setAntiAlias(true);
        //2.获取绘制颜色
        Drawable drawable = getBackground();
        if (drawable instanceof ColorDrawable) {
            // Only a ColorDrawable supplies the color; any other background keeps the default
            // blue. The background itself is still drawn beneath the circle.
            mCircleColor = ((ColorDrawable) drawable).getColor();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //1.绘制圆形
        paint.setColor(mCircleColor);
        //（1）定义画笔样式
        paint.setStyle(Paint.Style.FILL);
        // Integer division: a 45 px width centers at 22.
        float cx = getWidth()/2;
        float cy = getHeight()/2;
        float radius = Math.min(getWidth()/2, getHeight()/2);
        canvas.drawCircle(cx, cy, radius, paint);
        //2.绘制描边
        if (mIsSelected) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp_2));
            // The ring is dp_2 wide, and its stroke is centered dp_8 inside the circle's edge.
            canvas.drawCircle(cx, cy, radius - getResources().getDimensionPixelSize(R.dimen.dp_8), paint);
        }
    }

    /**
     * Neither setter redraws the view; a change shows on the next draw.
     */
    public void setIsSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }
}
