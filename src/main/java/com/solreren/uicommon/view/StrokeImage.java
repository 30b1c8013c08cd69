/*
 * Stacks two image views in a frame layout: a content image and, when a positive stroke size is
 * set, a border view drawn on top of it. A shape attribute picks the content view class and the
 * border outline, either oval or rectangle. init reads the attributes and builds both views, then
 * adds the content view first so the border paints over it.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.solreren.uicommon.R;

/**
 * 带边框的圆形和方形控件
 */
public class StrokeImage extends FrameLayout {

    private static final int TYPE_ROUND = 1;
    private static final int TYPE_RECT = 2;
    private ImageView mContentImageView;
    private ImageView mStrokeView;

    public StrokeImage(Context context) {
        this(context, null);
    }

    public StrokeImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public StrokeImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StrokeImage);
        int strokeSize = ta.getDimensionPixelSize(R.styleable.StrokeImage_strokeSize, 0);
        // Any value other than TYPE_ROUND, including the default, gives a plain ImageView and a
        // rectangular border.
        int shape = ta.getInt(R.styleable.StrokeImage_shape, TYPE_RECT);
        mContentImageView = createImageView(context, shape);
        Drawable image = ta.getDrawable(R.styleable.StrokeImage_image);
        if (image != null) {
            mContentImageView.setImageDrawable(image);
        }
        if (strokeSize > 0) {
            // Insets the image by 3 px less than the stroke width so its edge runs under the
            // border; a stroke of 10 gives padding 7.
            int padding = strokeSize - 3;
            mContentImageView.setPadding(padding, padding, padding, padding);
            mStrokeView = new ImageView(context);
            // The colour is read before ta.recycle() below, because a recycled TypedArray must not
            // be read; the default is black.
            int color = ta.getColor(R.styleable.StrokeImage_strokeColour, Color.BLACK);
            GradientDrawable strokeDrawable = createDrawable(shape, strokeSize, color);
            mStrokeView.setImageDrawable(strokeDrawable);
        }
        ta.recycle();
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        addView(mContentImageView, lp);
        if (mStrokeView != null) {
            addView(mStrokeView, lp);
        }
    }

    /**
     * Returns null when strokeSize was 0 or less, because no border view is then created.
     */
    public ImageView getStrokeView() {
        return mStrokeView;
    }

    public ImageView getContentImageView() {
        return mContentImageView;
    }

    /**
     * Takes a View visibility constant and does nothing when there is no border view.
     */
    public void setmStrokeViewVisibility(int view){
        if (mStrokeView != null)
            mStrokeView.setVisibility(view);
    }

    private ImageView createImageView(Context context, int shape) {
        if (shape == TYPE_ROUND) {
            return new CircleImageView(context);
        } else {
            return new ImageView(context);
        }
    }

    private GradientDrawable createDrawable(int shape, int borderSize, @ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        // Only a stroke is set, with no fill colour, so the inside stays transparent and the
        // content shows through.
        drawable.setStroke(borderSize, color);
        if (shape == TYPE_ROUND) {
            drawable.setShape(GradientDrawable.OVAL);
        } else {
            drawable.setShape(GradientDrawable.RECTANGLE);
        }
        return drawable;
    }
}
