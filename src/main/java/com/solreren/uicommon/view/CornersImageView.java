/*
 * Draws a filled pill shape in place of the image content, since onDraw never calls super. setWH
 * sets the size, and when its values are zero the view's own size is used. Each colour or size
 * setter calls invalidate, so every change redraws.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Bar with rounded ends in the text colour, used as the underline of DiyTextViews. When a round
 * colour is passed, the bar gets an outline in that colour.
 */
public class CornersImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.WHITE;
    private int roundColor = Color.TRANSPARENT;
    private int w;
    private int h;

    public CornersImageView(Context context) {
        super(context);
    }

    public void passTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void passRoundColor(int color) {
        roundColor = color;
        invalidate();
    }

    public void setWH(int w, int h) {
        this.w = w;
        this.h = h;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = w > 0 ? w : getWidth();
        int height = h > 0 ? h : getHeight();
        // A radius of half the height makes the ends semicircles: a height of 40 gives a radius of
        // 20.
        float radius = height / 2f;
        RectF rect = new RectF(0, 0, width, height);
        // FILL is set on every draw because the shared paint may still hold STROKE from the
        // previous outline pass.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (roundColor != Color.TRANSPARENT) {
            // The outline is a quarter of the height, with a minimum of 1px. Insetting by half the
            // stroke keeps it inside the bounds: a height of 40 gives a stroke of 10 and shrinks
            // the rect by 5 on each side.
            float stroke = Math.max(1f, height / 4f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(roundColor);
            rect.inset(stroke / 2f, stroke / 2f);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
