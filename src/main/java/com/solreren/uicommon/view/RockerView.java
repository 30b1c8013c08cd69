/*
 * Draws a base circle sized by the view's shorter side and a stick one third of that radius, and
 * moves the stick with touch events. ACTION_DOWN resets the remembered direction and calls
 * onStart. Down and move events both go through moveRocker, which clamps the offset, stores it for
 * onDraw and reports to the listener. Up or cancel recentres the stick and calls onFinish. The
 * listener and the callback mode are set separately and read on every move.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round joystick. The stick follows the finger inside the base circle; the listener gets the
 * stick offset as x and y from -1 to 1 (y grows downwards). In CALL_BACK_MODE_MOVE every move is
 * reported; in CALL_BACK_MODE_STATE_CHANGE only a change of direction is, as the unit vector of
 * that direction.
 */
public class RockerView extends View {

    public enum DirectionMode {
        DIRECTION_8
    }

    public enum CallBackMode {
        CALL_BACK_MODE_MOVE,
        CALL_BACK_MODE_STATE_CHANGE
    }

    protected final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint rockerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    private OnXYListener onXYListener;
    private float rockerX;
    private float rockerY;
    /**
     * The value -1 matches none of the directions 0 to 7, so the first direction taken after a
     * touch down is always reported.
     */
    private int lastDirection = -1;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setColor(Color.GRAY);
        rockerPaint.setColor(Color.DKGRAY);
    }

    public void setCallBackMode(CallBackMode mode) {
        callBackMode = mode;
    }

    public void setOnXYmoveListener(DirectionMode directionMode, OnXYListener listener) {
        onXYListener = listener;
    }

    /**
     * Half the shorter side keeps the base inside a non-square view; for example, 300 by 200 gives
     * 100, and the stick radius is then 33.3.
     */
    private float getAreaRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float getRockerRadius() {
        return getAreaRadius() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, getAreaRadius(), areaPaint);
        canvas.drawCircle(cx + rockerX, cy + rockerY, getRockerRadius(), rockerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDirection = -1;
                if (onXYListener != null) {
                    onXYListener.onStart();
                }
                moveRocker(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveRocker(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rockerX = 0;
                rockerY = 0;
                invalidate();
                if (onXYListener != null) {
                    onXYListener.onFinish();
                }
                break;
        }
        // Returning true for every action keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private void moveRocker(float x, float y) {
        // The stick centre may travel up to the base radius less the stick radius.
        float range = getAreaRadius() - getRockerRadius();
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float distance = (float) Math.hypot(dx, dy);
        // With range 66.7 and a finger 100 px right of centre, dx is scaled to 66.7 and dy stays
        // 0, so MOVE mode reports (1, 0).
        if (distance > range) {
            dx = dx * range / distance;
            dy = dy * range / distance;
            distance = range;
        }
        rockerX = dx;
        rockerY = dy;
        invalidate();
        // A zero-size view gives a range of 0 or less, and dividing by it would give infinite or
        // NaN values. The stick is still placed, but nothing is reported.
        if (onXYListener == null || range <= 0) {
            return;
        }
        if (callBackMode == CallBackMode.CALL_BACK_MODE_MOVE) {
            onXYListener.xy(dx / range, dy / range);
            return;
        }
        // Inside the centre tenth no direction is taken.
        if (distance < range / 10f) {
            return;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        // Adding 360 before the modulo maps atan2's -180..180 onto 0..360. Dividing by 45 and
        // rounding picks the nearest of eight sectors, and % 8 folds 360 back to 0. For example,
        // dx 10 and dy -10 give -45°, then 315 / 45 = 7, so the direction is 7.
        int direction = (int) Math.round((angle + 360) % 360 / 45) % 8;
        if (direction != lastDirection) {
            lastDirection = direction;
            // Direction 7 is reported as the cosine and sine of 315°, about (0.707, -0.707), where
            // negative y means up.
            double rad = Math.toRadians(direction * 45);
            onXYListener.xy((float) Math.cos(rad), (float) Math.sin(rad));
        }
    }

    public interface OnXYListener {

        void onStart();

        void xy(float moveX, float moveY);

        void onFinish();
    }
}
