/*
 * Loads one image, lets the user pan and pinch it under a fixed crop frame, and saves the framed
 * part as a PNG. onCreate takes the frame shape from the "type" extra. The image comes from the
 * intent's data Uri or, without one, from a "bitmap" URL through Glide. ClipView keeps one Matrix
 * that maps bitmap pixels to the screen. layoutFrame resets that Matrix, touch and pinch change
 * it, keepCovered corrects it, and clip inverts it to cut the bitmap. Subclasses receive the saved
 * file's Uri in onComplete.
 */
package com.solreren.funcontrol.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solreren.funcontrol.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

// 图片裁剪页：图片可拖动、缩放，按 "type" 给出的裁剪框比例裁剪，结果存为文件后交给 onComplete
public abstract class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Longest side allowed after sampling, so large photos decode at a fraction of their size.
     */
    private static final int MAX_DECODE_SIZE = 2048;
    private ClipView clipView;

    protected static Intent getClipIntent(Activity activity, Class<?> cls, Uri uri) {
        // Only the image Uri is set; a caller wanting a frame shape adds the "type" extra, and 0
        // or any unlisted value keeps the image's own ratio.
        return new Intent(activity, cls).setData(uri);
    }

    protected abstract void onComplete(Uri uri);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        initImmersionBar();
        clipView = findViewById(R.id.clip_view);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
        findViewById(R.id.clip_ok).setOnClickListener(this);
        int type = getIntent().getIntExtra("type", 0);
        // layoutFrame waits until both a bitmap and a measured size exist, so type, bitmap and
        // layout may arrive in any order.
        clipView.setClipType(type);

        Uri uri = getIntent().getData();
        String url = getIntent().getStringExtra("bitmap");
        if (uri != null) {
            // A data Uri wins over the "bitmap" URL; a failed decode passes null and the view
            // stays empty.
            clipView.setBitmap(decode(uri));
        } else if (url != null) {
            Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    clipView.setBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. A 5000x3000 photo gives 5000,
            // 2500 and then 1250, so inSampleSize is 4 and the result is about 1250x750 pixels.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = open(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private InputStream open(Uri uri) throws Exception {
        // A Uri without a scheme is read as a plain file path; content and file Uris go through
        // the ContentResolver.
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        return getContentResolver().openInputStream(uri);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_cancel) {
            finish();
        } else if (v.getId() == R.id.clip_ok) {
            Bitmap bitmap = clipView.clip();
            // With no image nothing is saved and the screen stays open.
            if (bitmap == null) {
                return;
            }
            // The timestamped name in the cache directory gives each crop its own file; PNG is
            // lossless and ignores the quality value.
            File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // onComplete runs only after the file has been written and closed.
            onComplete(Uri.fromFile(file));
        }
    }

    // 裁剪视图：图片铺满裁剪框，框外半透明遮罩；type 1 圆形头像框，2 正方形，4 竖 3:4，5 横 4:3，6 全屏 16:9，其他按图片原比例
    public static class ClipView extends View {
        private final Matrix matrix = new Matrix();
        /**
         * Crop frame in view coordinates, centred with a 20dp margin.
         */
        private final RectF frame = new RectF();
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        private Bitmap bitmap;
        /**
         * Frame width over height; 0 means use the bitmap's own ratio.
         */
        private float ratio;
        private boolean circle;
        private float lastX, lastY;

        public ClipView(Context context, AttributeSet attrs) {
            super(context, attrs);
            maskPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Zoom is applied around the fingers' focus point and then corrected so that
                    // the image still covers the frame, which also stops zooming out past it.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    keepCovered();
                    return true;
                }
            });
        }

        void setClipType(int type) {
            // Ratios are width over height, so type 4 gives a frame taller than wide and type 5
            // one wider than tall.
            circle = type == 1;
            if (type == 1 || type == 2) {
                ratio = 1f;
            } else if (type == 4) {
                ratio = 3f / 4f;
            } else if (type == 5) {
                ratio = 4f / 3f;
            } else if (type == 6) {
                ratio = 16f / 9f;
            } else {
                ratio = 0f;
            }
            layoutFrame();
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            layoutFrame();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            layoutFrame();
        }

        private void layoutFrame() {
            if (bitmap == null || getWidth() == 0) {
                return;
            }
            float margin = 20 * getResources().getDisplayMetrics().density;
            float maxW = getWidth() - 2 * margin;
            float maxH = getHeight() - 2 * margin;
            // At density 3 in a 1080x1920 view the margin is 60, maxW 960 and maxH 1800; type 6
            // gives h = 960 / (16/9) = 540, which fits, so the frame is (60, 690, 1020, 1230).
            float r = ratio > 0 ? ratio : (float) bitmap.getWidth() / bitmap.getHeight();
            float w = maxW;
            float h = w / r;
            // A frame too tall for the view is sized by height instead, keeping the ratio.
            if (h > maxH) {
                h = maxH;
                w = h * r;
            }
            frame.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            // The larger scale makes the image cover the frame both ways. For a 1250x750 bitmap it
            // is max(0.768, 0.72) = 0.768, giving 960x576 centred on the frame, so y runs from 672
            // to 1248 around the frame's 690 to 1230.
            float scale = Math.max(w / bitmap.getWidth(), h / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
            invalidate();
        }

        // 图片始终盖住裁剪框
        private void keepCovered() {
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
            if (rect.width() < frame.width() || rect.height() < frame.height()) {
                // Scales up around the frame centre just enough for the short side to fill it,
                // then remaps the bounds for the shift below.
                float scale = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
                matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
                rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(rect);
            }
            // A gap on the left is closed by moving left, otherwise a gap on the right by moving
            // right; with left 100 and frame left 60, dx is -40, and vertical works the same way.
            float dx = rect.left > frame.left ? frame.left - rect.left : Math.max(0, frame.right - rect.right);
            float dy = rect.top > frame.top ? frame.top - rect.top : Math.max(0, frame.bottom - rect.bottom);
            matrix.postTranslate(dx, dy);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With no image nothing is consumed and the scale detector is never fed, so
            // keepCovered never runs without a bitmap.
            if (bitmap == null) {
                return false;
            }
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() == 1) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Pans by the distance since the last single-finger event; DOWN also reaches
                    // this branch, and there it only sets the starting point.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
            } else {
                // While two fingers are down nothing pans, but the last point follows the finger
                // that will stay: index 1 when pointer 0 lifts, otherwise index 0. The image
                // therefore does not jump when the gesture returns to one finger.
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, matrix, null);
            Path mask = new Path();
            // EVEN_ODD leaves the area inside both shapes unfilled, so the mask darkens only
            // outside the frame.
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (circle) {
                // The radius is half the frame width, which equals its height because type 1 uses
                // ratio 1.
                mask.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
                canvas.drawPath(mask, maskPaint);
                canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, framePaint);
            } else {
                mask.addRect(frame, Path.Direction.CW);
                canvas.drawPath(mask, maskPaint);
                canvas.drawRect(frame, framePaint);
            }
        }

        // 取裁剪框下的图片区域
        Bitmap clip() {
            if (bitmap == null) {
                return null;
            }
            Matrix inverse = new Matrix();
            // The inverse maps the frame back to bitmap pixels, so the result has the bitmap's
            // resolution rather than the screen's. In the example above the frame maps to about
            // (0, 23.4) with size 1250x703.
            matrix.invert(inverse);
            RectF src = new RectF(frame);
            inverse.mapRect(src);
            int left = Math.max(0, Math.round(src.left));
            int top = Math.max(0, Math.round(src.top));
            // Clamping keeps the rectangle inside the bitmap despite rounding, and the minimum of
            // 1 keeps createBitmap from getting a zero size.
            int width = Math.min(bitmap.getWidth() - left, Math.round(src.width()));
            int height = Math.min(bitmap.getHeight() - top, Math.round(src.height()));
            return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
        }
    }
}
