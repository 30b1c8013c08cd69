/*
 * Draws a full hue ring with a white selector circle and lets the user drag along the ring to pick
 * a hue angle in whole degrees. onSizeChanged and onDraw both derive the center and ring radii
 * from the view size. onTouchEvent turns a touch inside the ring into an angle, moves the selector
 * to the ring's middle radius at that angle and asks for a redraw. The angle is kept in
 * selectedColorAngle, which getSelectedColorAngle returns and onSizeChanged uses to re-place the
 * selector after a resize.
 */
package com.solreren.funcontrol.activity.ambientlight.colorpick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solreren.funcontrol.R;

public class HueColorWheelView extends View {
    public HueColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HueColorWheelView(Context context) {
        super(context);
        init();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY;
    private float radiusOuter, radiusInner;
    private float selectorX, selectorY;
    /**
     * Hue in degrees, 0 to 360 after rounding, measured from the positive x axis and growing
     * clockwise on screen because y grows downward, the same direction the sweep gradient runs.
     */
    private int selectedColorAngle = 0;

    private float selectorRadius = 35f;
    private float selectorStroke = 6f;

    private float ringWidth = 80f;

    /**
     * Replaces the pixel defaults above with dimension resources so ring and selector sizes follow
     * screen density; both constructors call it.
     */
    private void init() {
        ringWidth = getResources().getDimensionPixelSize(R.dimen.dp_40);
        selectorRadius = getResources().getDimensionPixelSize(R.dimen.dp_20);
        selectorStroke = getResources().getDimensionPixelSize(R.dimen.dp_3);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(ringWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getWidth() / 2.0f;
        centerY = getHeight() / 2.0f;

        // Leaving a margin of selectorRadius keeps the selector circle, centered on the ring,
        // inside the view; e.g. a 400x300 view with selectorRadius 20 and ringWidth 40 gives
        // radiusOuter 130 and radiusInner 90.
        radiusOuter = Math.min(centerX, centerY) - selectorRadius;
        radiusInner = radiusOuter - ringWidth;

        // 色相圆环
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, createHueColors(), null);
        paint.setShader(sweepGradient);
        paint.setStrokeWidth(ringWidth);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of width ringWidth drawn on the middle radius covers exactly the band from
        // radiusInner to radiusOuter, the same band onTouchEvent accepts.
        canvas.drawCircle(centerX, centerY, (radiusInner + radiusOuter) / 2f, paint);

        // 选中小球
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(selectorStroke);
        canvas.drawCircle(selectorX, selectorY, selectorRadius, paint);
    }

    /**
     * One fully saturated, full-value color per degree including both 0 and 360, so the gradient
     * ends on the color it starts with and the ring has no seam; with null positions the 361
     * colors are spread evenly around the circle.
     */
    private int[] createHueColors() {
        int[] colors = new int[361];
        for (int i = 0; i <= 360; i++) {
            colors[i] = Color.HSVToColor(new float[]{i, 1f, 1f});
        }
        return colors;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        double distance = Math.sqrt(x * x + y * y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches off the ring are consumed but ignored, so the gesture keeps arriving
                // here and the selector moves only while the finger is on the band.
                if (distance < radiusInner || distance > radiusOuter) {
                    return true;
                }
                // atan2 yields -180 to 180 degrees; adding 360 and taking the remainder maps it to
                // 0 to 360, e.g. a touch straight above the center (x 0, y -1) gives -90, then
                // 270.
                float angle = (float) (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
                selectedColorAngle = Math.round(angle);

                float radius = (radiusInner + radiusOuter) / 2f;
                selectorX = centerX + (float) (radius * Math.cos(Math.toRadians(angle)));
                selectorY = centerY + (float) (radius * Math.sin(Math.toRadians(angle)));

                invalidate();
                return true;
        }
        // Other actions, such as the lift or a cancel, fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    public int getSelectedColorAngle() {
        return selectedColorAngle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2f;
        centerY = h / 2f;

        radiusOuter = Math.min(centerX, centerY) - selectorRadius;
        radiusInner = radiusOuter - ringWidth;

        // The selector is re-placed from the stored angle because the radii just changed; onDraw
        // recomputes center and radii but never the selector position.
        float radius = (radiusInner + radiusOuter) / 2f;
        float radians = (float) Math.toRadians(selectedColorAngle);
        selectorX = centerX + (float) (radius * Math.cos(radians));
        selectorY = centerY + (float) (radius * Math.sin(radians));
    }
}
