/*
 * Darkens the window content with a translucent layer, cuts a transparent hole where a target view
 * sits, and places tip panels from an inflated layout around that hole across a two-step guide.
 * The hole's position comes from walking up from the target to the overlay's parent, summing
 * hit-rect offsets and subtracting scroll offsets. The next-step button passes the current step to
 * a callback, advances mGuideStepNum and updates the tips. onDraw reads the same counter to choose
 * between a pill-shaped hole at step 2 and one shaped like the target's GradientDrawable
 * background. The overlay consumes touches, and the step 2 know button hides it.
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
 * Must be added to a ViewGroup before it draws, because every position is measured against
 * getParent() and drawn in the overlay's own coordinates, so the hole lines up only when the
 * overlay sits at that parent's origin.
 */
public class ArwenGuideLayout extends FrameLayout {
    /**
     * Starts at 1 and grows by one per next-step click. Step 2 hides the next button, so the
     * counter normally stops at 2.
     */
    private int mGuideStepNum  = 1;
    private View mGuideUILayout;
    private Paint mPaint;
    /**
     * Set per step, but only the step 1 tip position reads it.
     */
    private int mHighLigltViewMargin;
    private OnNextStepClick mNextStepCallback;
    private View mNeedHighLightView;

    /**
     * Receives the step number before it is incremented, so the first click reports 1.
     */
    public interface OnNextStepClick {
        void onClick(final int step);
    }

    public ArwenGuideLayout(Context context, View view) {
        super(context);
        mNeedHighLightView = view;
        init();
    }

    /**
     * Only assigns the field, so the new target shows up on the next draw.
     */
    public void setNeedHighlightView(final View view) {
        mNeedHighLightView = view;
    }

    private void addView() {
        // Inflated without attaching and then added with MATCH_PARENT, so the tip layer covers the
        // whole overlay.
        mGuideUILayout = LayoutInflater.from(getContext()).inflate(R.layout.arwen_guide, this, false);
        addView(mGuideUILayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Order matters: the callback sees the old step, then the counter advances and the tips
        // switch. On the first click the callback gets 1, the step becomes 2 and the step 2 tips
        // appear.
        mGuideUILayout.findViewById(R.id.guide_next_step).setOnClickListener((view) -> {
            if (mNextStepCallback != null) {
                mNextStepCallback.onClick(mGuideStepNum);
            }
            mGuideStepNum++;
            updateGuideUI();
        });
    }

    private void init() {
        addView();
        mPaint = new Paint();
        // 设置擦除模式，使我们需要镂空的地方变为透明
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mPaint.setXfermode(porterDuffXfermode);
        // A software layer gives the view its own offscreen bitmap, so CLEAR makes holes in the
        // overlay's pixels instead of drawing black.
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
        // Recomputed on every draw, so the step 1 tip follows the target's current position.
        if (mGuideStepNum == 1) {
            showGuideStep1UI();
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (mNeedHighLightView == null) {
            return;
        }
        // Measured relative to the overlay's parent, then drawn on the overlay's canvas.
        RectF targetRectF = fetchLocation((ViewGroup) getParent(), mNeedHighLightView);
        if (mGuideStepNum == 2) {
            // Step 2 grows the rect by dp_3 on the sides and dp_4 on top and bottom. A corner
            // radius of half the height gives round ends: a grown rect 48 pixels tall gets radius
            // 24.
            targetRectF.left -= getResources().getDimensionPixelSize(R.dimen.dp_3);
            targetRectF.top -= getResources().getDimensionPixelSize(R.dimen.dp_4);
            targetRectF.right += getResources().getDimensionPixelSize(R.dimen.dp_3);
            targetRectF.bottom += getResources().getDimensionPixelSize(R.dimen.dp_4);
            canvas.drawRoundRect(targetRectF, targetRectF.height()/2, targetRectF.height()/2, mPaint);
        } else {
            drawGradientDrawable(targetRectF, canvas, mNeedHighLightView.getBackground());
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
     * Adds each ancestor's hit rect left and top, which is its position inside its own parent,
     * until it reaches parent or the decor view. Right and bottom come from the child's measured
     * size. Example: a child at (10,20) inside a layout at (0,100) in parent gives left 10 and top
     * 120. Throws if the chain ends before either stop.
     */
    private Rect getLocationInView(View parent, View child) {
        if (child == null || parent == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }
        Rect location = new Rect();
        View child1 = null;
        Context context = child.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            child1 = activity.getWindow().getDecorView();
        }
        Rect rect = new Rect();
        // When the target is the parent itself, its hit rect inside its own parent is returned.
        if (child == parent) {
            child.getHitRect(rect);
            return rect;
        }
        View child2 = child;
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
            // A vertical scroll moves content up: with scrollY 50, a top of 120 becomes 70.
            if (child2.getParent() instanceof ScrollView) {
                int scrollY = ((ScrollView) child2.getParent()).getScrollY();
                location.top -= scrollY;
            }
            if (child2.getParent() instanceof HorizontalScrollView) {
                int scrollx = ((HorizontalScrollView) child2.getParent()).getScrollX();
                location.left -= scrollx;
            }
            // When the next ancestor is a ViewPager page, the walk jumps to the pager. The page's
            // own offset, which holds its position among the pages, is never added.
            if (child2.getParent() != null) {
                if (child2.getParent() instanceof ViewPager) {
                    child2 = (View) child2.getParent();
                }
            }
        }
        // Measured size is used, so right and bottom ignore any scale on the child.
        location.right = location.left + child.getMeasuredWidth();
        location.bottom = location.top + child.getMeasuredHeight();
        return location;
    }

    /**
     * Steps above 2 match no case and leave the tips as they are.
     */
    private void updateGuideUI() {
        switch (mGuideStepNum) {
            case 1:
                showGuideStep1UI();
                break;
            case 2:
                showGuideStep2UI();
                break;
            default:
                break;
        }
    }

    private void showGuideStep1UI() {
        mHighLigltViewMargin = getResources().getDimensionPixelSize(R.dimen.dp_3);
        View firstStepLayout = mGuideUILayout.findViewById(R.id.arwen_tips1);
        firstStepLayout.setVisibility(View.VISIBLE);
        android.widget.FrameLayout.LayoutParams params =
                (android.widget.FrameLayout.LayoutParams) firstStepLayout.getLayoutParams();
        // The target's center plus half its height is its bottom edge, and two dp_3 gaps are added
        // below it. With center 200, height 40 and dp_3 of 9 pixels, the top margin is 238.
        // Gravity RIGHT pins the tip to the right edge.
        params.topMargin = (int) (fetchLocation((ViewGroup) getParent(), mNeedHighLightView).centerY()
                + mNeedHighLightView.getHeight() / 2 + mHighLigltViewMargin
                + getResources().getDimensionPixelSize(R.dimen.dp_3));
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_3);
        params.gravity = Gravity.RIGHT;
        firstStepLayout.setLayoutParams(params);
    }

    private void showGuideStep2UI() {
        mHighLigltViewMargin = -getResources().getDimensionPixelSize(R.dimen.dp_4);
        mGuideUILayout.findViewById(R.id.arwen_tips1).setVisibility(View.GONE);
        mGuideUILayout.findViewById(R.id.guide_next_step).setVisibility(View.GONE);
        mGuideUILayout.findViewById(R.id.guide_know).setVisibility(View.VISIBLE);
        View secondTipsLayout = mGuideUILayout.findViewById(R.id.arwen_tips2);
        secondTipsLayout.setVisibility(View.VISIBLE);
        LayoutParams params = (android.widget.FrameLayout.LayoutParams) secondTipsLayout.getLayoutParams();
        RectF rectF = fetchLocation((ViewGroup) getParent(), mNeedHighLightView);
        // Puts the tip above the target: top edge minus the tip's own height minus a dp_5 gap.
        params.topMargin = (int) rectF.centerY() - mNeedHighLightView.getHeight() / 2 - secondTipsLayout.getHeight()
                - getResources().getDimensionPixelSize(R.dimen.dp_5);
        // Centers the tip horizontally over the target.
        params.leftMargin = (int) rectF.centerX() - secondTipsLayout.getWidth() / 2;
        secondTipsLayout.setLayoutParams(params);
        // Hiding the whole overlay ends the guide.
        mGuideUILayout.findViewById(R.id.guide_know).setOnClickListener((view) -> {
            setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setOnNextStepClick(final OnNextStepClick callback) {
        mNextStepCallback = callback;
    }

    private int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Shapes the hole like the target's background. The shape is read through reflection from the
     * drawable's mGradientState.mShape. The radius comes from getCornerRadius on API 24 and up, or
     * from the reflected mRadius field below that.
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

        // On API 24 and up, a background that is not a GradientDrawable leaves the radius at 0,
        // giving square corners.
        if (Build.VERSION.SDK_INT >= 24) {
            GradientDrawable gradientDrawable = null;
            if (drawable instanceof GradientDrawable) {
                gradientDrawable = (GradientDrawable) drawable;
                if (gradientDrawable != null) {
                    radius = gradientDrawable.getCornerRadius();
                }
            }
        } else {
            try {
                Field declaredField = object.getClass().getDeclaredField("mRadius");
                declaredField.setAccessible(true);
                radius = (float) declaredField.get(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If reflection fails, shape stays 0, which equals GradientDrawable.RECTANGLE, so a
        // rounded rect is drawn.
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
