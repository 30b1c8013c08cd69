// Stand-in for the ZBar QR scanner fork (cn.bertsir.zbar.view.ScanView): draws the square scan
// frame (corner marks and a scan line) centred in the view; the camera preview itself is a device.
package cn.bertsir.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ScanView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private int cornerColor = Color.RED;
    private int lineColor = Color.RED;

    public ScanView(Context context) {
        super(context);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int cornerColor, int lineColor) {
        this.cornerColor = cornerColor;
        this.lineColor = lineColor;
        invalidate();
    }

    public void getViewWidthHeight() {
        post(() -> {
            updateFrame(getWidth(), getHeight());
            invalidate();
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrame(w, h);
    }

    private void updateFrame(int w, int h) {
        int size = Math.min(w, h) * 3 / 4;
        frame.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        int len = frame.width() / 8;
        float stroke = getResources().getDisplayMetrics().density * 4;
        paint.setStrokeWidth(stroke);
        paint.setColor(cornerColor);
        canvas.drawLine(frame.left, frame.top, frame.left + len, frame.top, paint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + len, paint);
        canvas.drawLine(frame.right, frame.top, frame.right - len, frame.top, paint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + len, paint);
        canvas.drawLine(frame.left, frame.bottom, frame.left + len, frame.bottom, paint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - len, paint);
        canvas.drawLine(frame.right, frame.bottom, frame.right - len, frame.bottom, paint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - len, paint);
        paint.setColor(lineColor);
        paint.setStrokeWidth(stroke / 2);
        // The scan line is drawn still across the frame's middle row, while the library's ScanView
        // moves it over the frame.
        canvas.drawLine(frame.left + len, frame.centerY(), frame.right - len, frame.centerY(), paint);
    }
}
