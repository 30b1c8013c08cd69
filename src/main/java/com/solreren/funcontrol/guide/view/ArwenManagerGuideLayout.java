/*
 * A single-step variant of the same overlay. It darkens the window content and cuts a transparent
 * hole around the child with id itemview inside the target, shaped by that child's background. On
 * every draw it places an up-arrow tip centered below the target and swaps the next button for a
 * know button that hides the overlay. Positions come from the same upward walk over hit rects and
 * scroll offsets, but here any exception during the walk is caught, and whatever offset had been
 * summed so far is used. There is no step counter and no callback.
 */
package com.solreren.funcontrol.guide.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.solreren.funcontrol.R;

import java.lang.reflect.Field;

/**
 * Must be attached to a ViewGroup before drawing, because positions are measured against
 * getParent().
 */
public class ArwenManagerGuideLayout extends FrameLayout {
    private View mGuideUILayout;
    private Paint mPaint;
    private int mHighLigltViewMargin;
    private View mNeedHighLightView;

    /**
     * Inflation and paint setup run right away, so the tip views exist before the first draw.
     */
    public ArwenManagerGuideLayout(Context context, View needHighLightView) {
        super(context);
        mNeedHighLightView = needHighLightView;
        init();
    }

    private void addView() {
        mGuideUILayout = LayoutInflater.from(getContext()).inflate(R.layout.arwen_guide, this, false);
        addView(mGuideUILayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void init() {
        addView();
        mPaint = new Paint();
        // 设置擦除模式，使我们需要镂空的地方变为透明
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mPaint.setXfermode(porterDuffXfermode);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 调用onDraw（）方法
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //使用颜色填充背景
        canvas.drawColor(0x7f000000);
        drawHighlights(canvas);
        // Runs on each draw, so the tip tracks the target and the know listener is set again each
        // time.
        showGuideStep1UI();
    }

    private void drawHighlights(Canvas canvas) {
        if (mNeedHighLightView == null) {
            return;
        }
        // The hole surrounds the itemview child, while the tip is positioned from the whole
        // target. findViewById also matches the target itself if it carries that id.
        View view = mNeedHighLightView.findViewById(R.id.itemview);
        RectF targetRectF = fetchLocation((ViewGroup) getParent(), view);
        Drawable background = view.getBackground();
        // A GradientDrawable background is traced directly. A StateListDrawable is traced only
        // when its current state drawable is a GradientDrawable. Anything else, or no background,
        // gets a plain rect padded 5dp on each side.
        if (background != null) {
            if (background instanceof GradientDrawable) {
                drawGradientDrawable(targetRectF, canvas, background);
            } else if (background instanceof StateListDrawable && background.getCurrent() instanceof GradientDrawable) {
                drawGradientDrawable(targetRectF, canvas, background.getCurrent());
            } else {
                canvas.drawRect(targetRectF.left - dip2px(5), targetRectF.top - dip2px(5),
                        targetRectF.right + dip2px(5), targetRectF.bottom + dip2px(5), mPaint);
            }
        } else {
            canvas.drawRect(targetRectF.left - dip2px(5), targetRectF.top - dip2px(5),
                    targetRectF.right + dip2px(5), targetRectF.bottom + dip2px(5), mPaint);
        }
    }

    private RectF fetchLocation(View root, View view) {
        RectF rectF = new RectF();
        Rect rect = getLocationInView(root, view);
        rectF.left = rect.left;
        rectF.top = rect.top;
        rectF.right = rect.right;
        rectF.bottom = rect.bottom;
        return rectF;
    }

    /**
     * Same walk as a plain hit-rect sum, but a null argument or a broken parent chain is printed
     * instead of thrown. A null argument returns an all-zero rect. A break mid-walk returns the
     * left and top summed so far, with right and bottom still 0.
     */
    private Rect getLocationInView(View parent, View child) {
        Rect location = new Rect();
        try {
            if (child == null || parent == null) {
                throw new IllegalArgumentException("parent and child can not be null .");
            }
            View child1 = null;
            Context context = child.getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                child1 = activity.getWindow().getDecorView();
            }
            Rect rect = new Rect();
            if (child == parent) {
                child.getHitRect(rect);
                return rect;
            }
            View child2 = child;
            // Stops at parent or at the decor view of an Activity context. With another context
            // the walk only stops at parent.
            while (child2 != child1 && child2 != parent) {
                child2.getHitRect(rect);
                if (!child2.getClass().equals("NoSaveStateFrameLayout")) {
                    location.left += rect.left;
                    location.top += rect.top;
                }
                child2 = (View) child2.getParent();
                if (child2 == null) {
                    throw new IllegalArgumentException("the view is not showing in the window!");
                }
                // Subtracts the scroll of an enclosing ScrollView or HorizontalScrollView, so a
                // list scrolled by 50 moves the hole up 50 pixels.
                if (child2.getParent() instanceof ScrollView) {
                    int scrollY = ((ScrollView) child2.getParent()).getScrollY();
                    location.top -= scrollY;
                }
                if (child2.getParent() instanceof HorizontalScrollView) {
                    int scrollx = ((HorizontalScrollView) child2.getParent()).getScrollX();
                    location.left -= scrollx;
                }
                // Jumps to the ViewPager so that a page's position among the pages is not added.
                if (child2.getParent() != null) {
                    if (child2.getParent() instanceof ViewPager) {
                        child2 = (View) child2.getParent();
                    }
                }
            }
            location.right = location.left + child.getMeasuredWidth();
            location.bottom = location.top + child.getMeasuredHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    private void showGuideStep1UI() {
        mHighLigltViewMargin = getResources().getDimensionPixelSize(R.dimen.dp_3);
        View firstStepLayout = mGuideUILayout.findViewById(R.id.arwen_arrow_up_tips);
        firstStepLayout.setVisibility(View.VISIBLE);
        android.widget.FrameLayout.LayoutParams params =
                (android.widget.FrameLayout.LayoutParams) firstStepLayout.getLayoutParams();
        // Target bottom edge, found as center plus half height, plus a dp_2 gap.
        params.topMargin = (int) (fetchLocation((ViewGroup) getParent(), mNeedHighLightView).centerY()
                + mNeedHighLightView.getHeight() / 2 + getResources().getDimensionPixelSize(R.dimen.dp_2));
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_3);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        firstStepLayout.setLayoutParams(params);
        // There is only one step, so the next button is hidden and the know button closes the
        // overlay.
        mGuideUILayout.findViewById(R.id.guide_next_step).setVisibility(View.GONE);
        mGuideUILayout.findViewById(R.id.guide_know).setVisibility(View.VISIBLE);
        mGuideUILayout.findViewById(R.id.guide_know).setOnClickListener((view) -> {
            setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 2.75 gives 13.75 +
     * 0.5, truncated to 14.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Both callers pass only a GradientDrawable, so the direct cast on API 24 and up matches every
     * call shown.
     */
    private void drawGradientDrawable(RectF targetRectF, Canvas canvas, Drawable drawable) {
        float radius = 0;
        Object object = null;
        int shape = 0;

        try {
            Class<?> forName = Class.forName("android.graphics.drawable.GradientDrawable");
            Field declaredField = forName.getDeclaredField("mGradientState");
            declaredField.setAccessible(true);
            object = declaredField.get(drawable);
            try {
                Field declaredField1 = object.getClass().getDeclaredField("mShape");
                declaredField1.setAccessible(true);
                shape = (int) declaredField1.get(object);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 24) {
            radius = ((GradientDrawable) drawable).getCornerRadius();
        } else {
            try {
                Field declaredField = object.getClass().getDeclaredField("mRadius");
                declaredField.setAccessible(true);
                radius = (float) declaredField.get(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (shape == GradientDrawable.OVAL) {
            RectF rectF = new RectF(targetRectF.left, targetRectF.top, targetRectF.right, targetRectF.bottom);
            canvas.drawOval(rectF, mPaint);
        } else {
            // 保证Radius不大于最小尺寸的一半
            radius = Math.min(radius, Math.min(targetRectF.width() * 0.5f, targetRectF.height() * 0.5f));
            RectF rectF = new RectF(targetRectF.left, targetRectF.top, targetRectF.right, targetRectF.bottom);
            canvas.drawRoundRect(rectF, radius, radius, mPaint);
        }
    }
}
