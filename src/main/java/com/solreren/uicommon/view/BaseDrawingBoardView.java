package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.solreren.bean.ImageGroup;

/**
 * Base of the drawing boards: the touch anchor, the gesture midpoint and the matrices a board
 * keeps between ACTION_DOWN and ACTION_MOVE, plus the mapped corner points of an item.
 */
public abstract class BaseDrawingBoardView extends View {

    protected float anchorX;
    protected float anchorY;
    protected PointF midPoint = new PointF();
    protected Matrix downMatrix = new Matrix();
    protected Matrix moveMatrix = new Matrix();

    public BaseDrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract float[] getBitmapPoints(ImageGroup imageGroup);

    protected abstract float[] getBitmapPoints(Bitmap bitmap, Matrix matrix);
}
