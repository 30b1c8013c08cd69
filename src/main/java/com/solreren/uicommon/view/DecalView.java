/*
 * Renders a stack of bitmap decals on an Android canvas and lets the user select one, then delete,
 * drag, zoom, rotate or stretch it, or fire a layer action, by touching its corner handles, edge
 * handles or body. Each decal is an ImageGroup. Its matrix maps the bitmap onto the view, and its
 * frameMatrix places an optional frame: either a border stretched by the nine-patch routine or a
 * mask that fills bars beside a fitted overlay. On ACTION_DOWN, onTouchEvent picks the target and
 * gesture mode through decalCheck and imageStatus and snapshots the matrices. On each ACTION_MOVE
 * it rebuilds the selected matrix from that snapshot and keeps the result only if the centre stays
 * inside the view and the size limits hold; deletes are committed on ACTION_UP. Add, copy,
 * replace, sort and frame calls change the two group lists and report through the listener
 * interfaces.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.base.BitmapUtils;
import com.solreren.bean.AssemblyComponentData;
import com.solreren.bean.DiyAddBean;
import com.solreren.bean.DiyReplaceParamBean;
import com.solreren.bean.ImageGroup;
import com.solreren.config.JGStringConfig;
import com.solreren.uicommon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fields anchorX, anchorY, downMatrix, moveMatrix and midPoint come from BaseDrawingBoardView and
 * are written here on every touch-down on a selected group. Both getBitmapPoints overloads
 * override methods of that base class.
 */
public class DecalView extends BaseDrawingBoardView {


    /**
     * Each listener is optional, and every call site checks it for null before invoking it.
     */
    private AssemblySelectLinstener assemblySelectLinstener;
    private AssemblyDoubleClickLinstener assemblyDoubleClickLinstener;
    private AssemblyChangeLinstener assemblyChangeLinstener;

    /**
     * Groups painted and hit-tested while a decal is selected. List order is paint order: the last
     * index is drawn on top and is searched first by decalCheck.
     */
    private List<ImageGroup> mDecalImageGroupList = new ArrayList<>();
    /**
     * Groups painted when nothing is selected. Add, copy, delete and sort update this list
     * alongside mDecalImageGroupList, and the setters copy new contents into the existing list
     * objects.
     */
    private List<ImageGroup> mTempImageGroupList = new ArrayList<>();


    /**
     * When false, dispatchTouchEvent returns false for every event, so no gesture reaches
     * onTouchEvent.
     */
    private boolean hasTouch = true;

    /**
     * Index of the selected group in mDecalImageGroupList, or -1 for none. onDraw, the gesture
     * math and most public methods index the list with it directly, so when it is not -1 it must
     * be within the list's bounds.
     */
    private int selImage = -1;


    /**
     * Gesture modes: imageStatus sets them on touch-down, ACTION_MOVE and ACTION_UP read them, and
     * ACTION_UP always returns the mode to STATUS_INIT.
     */
    public static final int STATUS_INIT = 0;

    /**
     * A delete is carried out on ACTION_UP, not on touch-down; ACTION_MOVE has no branch for this
     * mode, so dragging after touching the delete icon changes nothing.
     */
    public static final int STATUS_DELETE = 1;


    public static final int STATUS_ROTATE = 2;

    public static final int STATUS_DRAG = 3;

    public static final int STATUS_ZOOM = 4;

    public static final int STATUS_EDGE = 5;

    /**
     * On touch-down in this mode, OnClickLayer receives the mapped bottom-left corner; ACTION_MOVE
     * has no branch for it.
     */
    public static final int STATUS_LAYER = 6;
    private AddOrUpdataVideo addOrUpdataVideo;

    /**
     * Besides selecting the move branch, any value other than STATUS_INIT makes onDraw paint the
     * guide lines over a selected decal.
     */
    private int status = STATUS_INIT;

    /**
     * Last accepted touch position. Drag deltas are measured from it, and it advances only when a
     * move passes the checks, so a rejected step is measured again from the same point.
     */
    private PointF mPreMovePointF = new PointF();
    private PointF mCurMovePointF = new PointF();

    /**
     * Matrix of the last accepted step in the current gesture. When a candidate fails the centre
     * or size check, moveMatrix is reset to it, so the decal stays where it last was valid.
     */
    private Matrix tempMatrix = new Matrix();
    /**
     * Frame counterpart of tempMatrix; a rejected step restores frameMoveMatrix from it.
     */
    private Matrix frameTempMatrix = new Matrix();

    /**
     * Rebuilt from frameDowmMatrix on each move and given the same scale, rotation or translation
     * as moveMatrix.
     */
    private Matrix frameMoveMatrix = new Matrix();
    /**
     * Copy of the selected group's frameMatrix taken at touch-down.
     */
    private Matrix frameDowmMatrix = new Matrix();
    /**
     * Total drag offset since touch-down. It is added to the down matrix on every move, so steps
     * never compound, and ACTION_UP zeroes it.
     */
    private float translateX;
    private float translateY;
    /**
     * Drag offset of the last accepted step, written back into translateX/Y when a step is
     * rejected.
     */
    private float tempTranslateX;
    private float tempTranslateY;
    private float tempRotation;
    private float tempScale = 1.0f;


    public static final float MAX_SCALE = 10f;
    public static final float MIN_SCALE = 0.3f;

    /**
     * Smallest mapped width and height in pixels that checkMaxMinWH accepts; addDecal also
     * enlarges smaller bitmaps to these sizes.
     */
    private int minWidht = 100;
    private int minhight = 100;


    /**
     * Distance from the group's centre to the touch-down point. The zoom factor is the current
     * distance divided by this value.
     */
    private float oldDistance = 1f;

    /**
     * Angle in degrees of the touch-down point around the group's centre. The rotation applied is
     * the current angle minus this value.
     */
    private float oldRotation = 0;
    /**
     * Mapped top-edge and right-edge lengths at touch-down, truncated to whole pixels. Horizontal
     * and vertical edge stretches divide by them.
     */
    private float oldDistanceX = 1f;
    private float oldDistanceY = 1f;
    /**
     * Group degree at touch-down. A rotate step stores (oldDegree + rotation) % 360, so the stored
     * angle follows the total gesture rather than summing each event.
     */
    private float oldDegree;

    /**
     * Indexes into allPoint and getBitmapPoints for the midpoint of the edge opposite the touched
     * one. That midpoint stays fixed while the decal stretches.
     */
    private int corresponding_x_index;
    private int corresponding_y_index;
    /**
     * True when a top or bottom edge is touched, which gives a vertical stretch; false for left or
     * right, which gives a horizontal stretch.
     */
    private boolean needX_or_Y;

    /**
     * Counter that names each added or copied group. Deletes never lower it, so names in this view
     * do not repeat.
     */
    private int totalIndex = 0;


    /**
     * Time of the previous touch-down on a selected group. Together with prevSelIndex, it detects
     * a second tap on the same group within 300 ms.
     */
    private long oldTime = System.currentTimeMillis();
    private int prevSelIndex = -1;
    /**
     * Set by that second tap. Moves are ignored while it is true; ACTION_UP clears it and sets
     * prevSelIndex to -1, so an immediate third tap starts a fresh count.
     */
    private boolean isDoubleClick = false;

    /**
     * Pixels by which drawMask's filled bars reach past the decal edge and under the frame edge on
     * each side, so no seam shows between them.
     */
    int maskOffset = 2;

    /**
     * True after a rejected drag step; onDraw then outlines the whole view in red until an
     * accepted step clears it.
     */
    private boolean canNotMove;

    /**
     * getBitmapPoints of the selected group taken at touch-down. The edge stretch measures from
     * the fixed edge midpoint stored in it.
     */
    private float[] allPoint;

    /**
     * Icons are decoded once per view. Their sizes set the corner hit radii in imageStatus, the
     * handle positions in onDraw and the placement margin in addDecal.
     */
    private Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.delete);
    private Bitmap zoomIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.zoom);
    private Bitmap rotateIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.rote);
    private Bitmap ic_play = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_diy_play);
    private Bitmap layerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ctro_layer);

    /**
     * Dashed, translucent stroke used for the guide grid and the selection outline.
     */
    private final Paint mPaintForLine = new Paint();
    private final Paint mPaintForIcon;
    private final Paint mPaintForDirection;
    private final Paint mPaintForRectf;
    private final Paint mPaintForBitmap;
    private final Paint mPaintForFrame;
    /**
     * Stroke for the view-wide border shown while a drag is blocked.
     */
    private final Paint mPaintForRedLine;
    private final Paint mPaintForCircle;

    /**
     * The constructor only prepares the paints; colours come from the app resources.
     */
    public DecalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintForLine.setAntiAlias(true);
        mPaintForLine.setStyle(Paint.Style.STROKE);
        mPaintForLine.setColor(context.getResources().getColor(R.color.white60));
        mPaintForLine.setAlpha(170);
        mPaintForLine.setPathEffect(new DashPathEffect(new float[]{8f, 8f}, 0f));

        mPaintForIcon = new Paint();
        mPaintForIcon.setAntiAlias(true);
        mPaintForIcon.setFilterBitmap(true);

        mPaintForDirection = new Paint();
        mPaintForDirection.setAntiAlias(true);
        mPaintForDirection.setStrokeWidth(12f);
        mPaintForDirection.setColor(context.getResources().getColor(R.color.white));

        mPaintForRectf = new Paint();
        mPaintForRectf.setAntiAlias(true);
        mPaintForRectf.setStyle(Paint.Style.FILL);
        mPaintForRectf.setColor(context.getResources().getColor(R.color.black));

        mPaintForBitmap = new Paint();
        mPaintForBitmap.setAntiAlias(true);
        mPaintForBitmap.setFilterBitmap(true);

        mPaintForFrame = new Paint();
        mPaintForFrame.setAntiAlias(true);
        mPaintForFrame.setFilterBitmap(true);

        mPaintForRedLine = new Paint();
        mPaintForRedLine.setAntiAlias(true);
        mPaintForRedLine.setStyle(Paint.Style.STROKE);
        mPaintForRedLine.setStrokeWidth(5f);
        mPaintForRedLine.setColor(context.getResources().getColor(R.color.red_621));
        mPaintForRedLine.setAlpha(170);

        mPaintForCircle = new Paint();
        mPaintForCircle.setAntiAlias(true);
        mPaintForCircle.setStyle(Paint.Style.FILL);
        mPaintForCircle.setColor(context.getResources().getColor(R.color.white));
    }

    /**
     * With no selection, paints mTempImageGroupList in list order. With a selection, paints the
     * guides during a gesture, then each group of mDecalImageGroupList not flagged as editing,
     * then the selected group last so it covers the others, then its outline and handles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selImage == -1) {
            for (ImageGroup mImageGroup : mTempImageGroupList) {
                mPaintForBitmap.setAlpha(mImageGroup.getmAlpha());
                canvas.drawBitmap(mImageGroup.bitmap, mImageGroup.matrix, mPaintForBitmap);
                // Groups of a video type, or with any video URL, get the play icon centred on
                // their mapped bitmap centre.
                if (JGStringConfig.isVideoType(mImageGroup.getType()) ||
                        mImageGroup.getViodeUrl() != null) {
                    PointF centerPoint = getCenterPoint(mImageGroup);
                    canvas.drawBitmap(ic_play,
                            centerPoint.x - ic_play.getWidth() / 2,
                            centerPoint.y - ic_play.getHeight() / 2,
                            mPaintForIcon);
                }
                // The frame is drawn after its bitmap, so it sits on top; mPaintForBitmap still
                // carries this group's alpha, which also applies to a mask overlay.
                drawFrame(mImageGroup, canvas);
            }
        } else {

            // Worked example: width 1080, dp_10 = 30, dp_20 = 60 gives (1080 - 60) / 4 = 255, so
            // the verticals fall at 285, 540 and 795 and split the inset area into quarters, with
            // one horizontal line across the middle.
            if (status != STATUS_INIT) {
                int dp_10 = getContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
                int dp_20 = getContext().getResources().getDimensionPixelSize(R.dimen.dp_20);

                canvas.drawLine(dp_10, getHeight() / 2, getWidth() - dp_10, getHeight() / 2, mPaintForLine);


                canvas.drawLine((getWidth() - dp_20) / 4 + dp_10, dp_10, (getWidth() - dp_20) / 4 + dp_10, getHeight() - dp_10, mPaintForLine);
                canvas.drawLine((getWidth() - dp_20) / 4 * 2 + dp_10, dp_10, (getWidth() - dp_20) / 4 * 2 + dp_10, getHeight() - dp_10, mPaintForLine);
                canvas.drawLine((getWidth() - dp_20) / 4 * 3 + dp_10, dp_10, (getWidth() - dp_20) / 4 * 3 + dp_10, getHeight() - dp_10, mPaintForLine);

                canvas.drawRect(new RectF(dp_10, dp_10, getWidth() - dp_10, getHeight() - dp_10), mPaintForLine);

                if (canNotMove) {
                    canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), mPaintForRedLine);
                }
            }


            for (ImageGroup mImageGroup : mDecalImageGroupList) {
                // Groups flagged as editing are skipped here; the selected group is painted
                // separately below, so it is drawn once and above the rest.
                if (!mImageGroup.isEdit()) {
                    mPaintForBitmap.setAlpha(mImageGroup.getmAlpha());
                    canvas.drawBitmap(mImageGroup.bitmap, mImageGroup.matrix, mPaintForBitmap);
                    if (JGStringConfig.isVideoType(mImageGroup.getType()) ||
                            mImageGroup.getViodeUrl() != null) {
                        PointF centerPoint = getCenterPoint(mImageGroup);
                        canvas.drawBitmap(ic_play,
                                centerPoint.x - ic_play.getWidth() / 2,
                                centerPoint.y - ic_play.getHeight() / 2,
                                mPaintForIcon);
                    }
                    drawFrame(mImageGroup, canvas);
                }
            }

            // Index bounds rely on selImage, which the branch above guarantees is not -1.
            ImageGroup mImageGroup = mDecalImageGroupList.get(selImage);
            mPaintForBitmap.setAlpha(mImageGroup.getmAlpha());
            canvas.drawBitmap(mImageGroup.bitmap, mImageGroup.matrix, mPaintForBitmap);
            if (JGStringConfig.isVideoType(mImageGroup.getType()) ||
                    mImageGroup.getViodeUrl() != null) {
                PointF centerPoint = getCenterPoint(mImageGroup);
                canvas.drawBitmap(ic_play,
                        centerPoint.x - ic_play.getWidth() / 2,
                        centerPoint.y - ic_play.getHeight() / 2,
                        mPaintForIcon);
            }
            drawFrame(mImageGroup, canvas);

            // Corner 1 is the bitmap's top-left, 2 top-right, 3 bottom-left and 4 bottom-right
            // before mapping, so they follow the decal through rotation.
            float[] bitmapPoints = getBitmapPoints(mImageGroup);
            float x1 = bitmapPoints[0];
            float y1 = bitmapPoints[1];
            float x2 = bitmapPoints[2];
            float y2 = bitmapPoints[3];
            float x3 = bitmapPoints[4];
            float y3 = bitmapPoints[5];
            float x4 = bitmapPoints[6];
            float y4 = bitmapPoints[7];

            float top_0_x = bitmapPoints[8];
            float top_0_y = bitmapPoints[9];

            float top_1_x = bitmapPoints[10];
            float top_1_y = bitmapPoints[11];

            float left_0_x = bitmapPoints[12];
            float left_0_y = bitmapPoints[13];

            float left_1_x = bitmapPoints[14];
            float left_1_y = bitmapPoints[15];

            float right_0_x = bitmapPoints[16];
            float right_0_y = bitmapPoints[17];

            float right_1_x = bitmapPoints[18];
            float right_1_y = bitmapPoints[19];

            float bottom_0_x = bitmapPoints[20];
            float bottom_0_y = bitmapPoints[21];

            float bottom_1_x = bitmapPoints[22];
            float bottom_1_y = bitmapPoints[23];


            // Because corner 3 is bottom-left, the order 1→2→4→3→1 traces the perimeter instead of
            // crossing it.
            canvas.drawLine(x1, y1, x2, y2, mPaintForLine);
            canvas.drawLine(x2, y2, x4, y4, mPaintForLine);
            canvas.drawLine(x4, y4, x3, y3, mPaintForLine);
            canvas.drawLine(x3, y3, x1, y1, mPaintForLine);

            // While isOld is true, no handles are drawn, and ACTION_MOVE also returns before
            // changing anything.
            if (!isOld) {
                // Only type 3 groups get edge bars, matching the type 3 condition on the edge hit
                // tests in imageStatus.
                if (mImageGroup.getType() == 3) {
                    canvas.drawLine(top_0_x, top_0_y, top_1_x, top_1_y, mPaintForDirection);
                    canvas.drawCircle(top_0_x, top_0_y, 6, mPaintForCircle);
                    canvas.drawCircle(top_1_x, top_1_y, 6, mPaintForCircle);

                    canvas.drawLine(left_0_x, left_0_y, left_1_x, left_1_y, mPaintForDirection);
                    canvas.drawCircle(left_0_x, left_0_y, 6, mPaintForCircle);
                    canvas.drawCircle(left_1_x, left_1_y, 6, mPaintForCircle);

                    canvas.drawLine(right_0_x, right_0_y, right_1_x, right_1_y, mPaintForDirection);
                    canvas.drawCircle(right_0_x, right_0_y, 6, mPaintForCircle);
                    canvas.drawCircle(right_1_x, right_1_y, 6, mPaintForCircle);

                    canvas.drawLine(bottom_0_x, bottom_0_y, bottom_1_x, bottom_1_y, mPaintForDirection);
                    canvas.drawCircle(bottom_0_x, bottom_0_y, 6, mPaintForCircle);
                    canvas.drawCircle(bottom_1_x, bottom_1_y, 6, mPaintForCircle);
                }
                // Handle placement must stay in step with imageStatus: delete at corner 1, rotate
                // at corner 2 only when the group allows rotation, layer at corner 3 and zoom at
                // corner 4, each centred on its corner.
                canvas.drawBitmap(deleteIcon, x1 - deleteIcon.getWidth() / 2, y1 - deleteIcon.getHeight() / 2, mPaintForIcon);
                if (mImageGroup.isHasRotate()) {
                    canvas.drawBitmap(rotateIcon, x2 - rotateIcon.getWidth() / 2, y2 - rotateIcon.getHeight() / 2, mPaintForIcon);
                }
                canvas.drawBitmap(layerIcon, x3 - layerIcon.getWidth() / 2, y3 - layerIcon.getHeight() / 2, mPaintForIcon);
                canvas.drawBitmap(zoomIcon, x4 - zoomIcon.getWidth() / 2, y4 - zoomIcon.getHeight() / 2, mPaintForIcon);
            }

        }
    }




    /**
     * Always returns true, so the view keeps the whole gesture. Only the first pointer's
     * coordinates are read, and ACTION_POINTER_UP does nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPreMovePointF.set(event.getX(), event.getY());
                anchorX = event.getX();
                anchorY = event.getY();

                // decalCheck runs first; it may change selImage and always sets status through
                // imageStatus.
                decalCheck(anchorX, anchorY);

                if (status != STATUS_INIT && selImage != -1) {
                    long time = System.currentTimeMillis();
                    // Worked example: previous down on the same group at 1000 ms and this one at
                    // 1250 ms gives 250 < 300, so it counts as a double tap, the listener gets the
                    // group, and moves are ignored until ACTION_UP.
                    if (prevSelIndex == selImage && time - oldTime < 300) {
                        isDoubleClick = true;
                        if (assemblyDoubleClickLinstener != null) {
                            assemblyDoubleClickLinstener.assemblyDoubleClick(getselImageGroup());
                        }
                    }
                    oldTime = time;
                    float[] f = new float[8];
                    // f holds the four mapped corners; f[4], f[5] is the bottom-left corner, where
                    // the layer handle is drawn.
                    getselImageGroup().matrix.mapPoints(f, new float[]{
                            0, 0, getselImageGroup().bitmap.getWidth(), 0, 0, getselImageGroup().bitmap.getHeight(), getselImageGroup().bitmap.getWidth(), getselImageGroup().bitmap.getHeight()});
                    if (status == STATUS_LAYER) {
                        if (onClickLayer != null) {
                            onClickLayer.clickLayer(f[4], f[5]);
                        }
                    }


                    // Top edge (corner 1 to 2) and right edge (corner 2 to 4) lengths, used as the
                    // divisors for horizontal and vertical stretching.
                    oldDistanceX = (int) getDistance(f[0], f[1], f[2], f[3]);
                    oldDistanceY = (int) getDistance(f[2], f[3], f[6], f[7]);
                    oldDistance = getDistance(anchorX, anchorY);
                    oldRotation = getRotation(anchorX, anchorY);
                    oldDegree = mDecalImageGroupList.get(selImage).getmDegree();
                    midPoint = midPoint(anchorX, anchorY);

                    // Snapshots of both matrices. Every move starts again from these, so each
                    // event applies the total gesture once instead of stacking small steps.
                    downMatrix.set(mDecalImageGroupList.get(selImage).matrix);
                    frameDowmMatrix.set(mDecalImageGroupList.get(selImage).frameMatrix);
                    tempMatrix.set(mDecalImageGroupList.get(selImage).matrix);
                    frameTempMatrix.set(mDecalImageGroupList.get(selImage).frameMatrix);
                    // cleanEdit clears every flag, then only the touched group is marked, which
                    // makes onDraw paint it last.
                    cleanEdit();
                    mDecalImageGroupList.get(selImage).setEdit(true);

                    // Index 8 * 4 + 2 = 34 is the mapped bitmap centre. Refreshing centerPointF
                    // from it makes zoom and rotation pivot on the decal's current centre.
                    allPoint = getBitmapPoints(mDecalImageGroupList.get(selImage));
                    PointF mPointF = new PointF(allPoint[8 * 4 + 2], allPoint[8 * 4 + 3]);
                    mDecalImageGroupList.get(selImage).centerPointF.set(mPointF);

                    invalidate();

                } else {
                    // A miss on every group clears the selection and reports -1 to the select
                    // listener.
                    selImage = -1;
                    cleanEdit();
                    if (assemblySelectLinstener != null) {
                        assemblySelectLinstener.assemblySelect(selImage);
                    }
                }
                // Remembered for the double-tap test on the next touch-down.
                prevSelIndex = selImage;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOld) {
                    return true;
                }
                if (isDoubleClick) {
                    return true;
                }
                mCurMovePointF.set(event.getX(), event.getY());
                // Each move starts from the touch-down state, as set on ACTION_DOWN.
                moveMatrix.set(downMatrix);
                frameMoveMatrix.set(frameDowmMatrix);

                if (status == STATUS_ZOOM) {

                    // Worked example: down 100 px from the centre and now 150 px gives scale 1.5,
                    // applied evenly about the centre to the down matrix.
                    float distance = getDistance(event.getX(), event.getY());
                    float scale = distance / oldDistance;
                    moveMatrix.postScale(scale, scale, mDecalImageGroupList.get(selImage).centerPointF.x
                            , mDecalImageGroupList.get(selImage).centerPointF.y);
                    frameMoveMatrix.postScale(scale, scale, mDecalImageGroupList.get(selImage).centerPointF.x
                            , mDecalImageGroupList.get(selImage).centerPointF.y);
                    // A zoom step is kept only if the centre stays inside the view and the mapped
                    // width and height stay within checkMaxMinWH's limits; otherwise the last
                    // accepted matrix is restored.
                    if (checkCenterPoint(mDecalImageGroupList.get(selImage).bitmap, moveMatrix) &&
                            checkMaxMinWH(moveMatrix)) {
                        tempMatrix.set(moveMatrix);
                        frameTempMatrix.set(moveMatrix);
                        mPreMovePointF.set(mCurMovePointF);
                    } else {
                        moveMatrix.set(tempMatrix);
                        frameMoveMatrix.set(frameTempMatrix);
                    }

                    // A mask frame is re-fitted by updateMsk; any other frame is rebuilt at the
                    // new size by updateFrame, which returns at once when the group has no frame
                    // bitmap.
                    mDecalImageGroupList.get(selImage).matrix.set(moveMatrix);
                    if (mDecalImageGroupList.get(selImage).getFrameType() == 1) {
                        updateMsk(mDecalImageGroupList.get(selImage));
                    } else {
                        updateFrame(mDecalImageGroupList.get(selImage));
                    }
                    invalidate();

                    // For type 888 groups, the listener gets mapped width divided by the stored
                    // bitmap width; for example, a 200 px bitmap now 300 px wide reports 1.5.
                    if (getselImageGroup().getType() == 888) {
                        if (assemblyChangeLinstener != null ) {
                            float[] f = new float[8];
                            getselImageGroup().matrix.mapPoints(f, new float[]{
                                    0, 0, getselImageGroup().bitmap.getWidth(), 0, 0, getselImageGroup().bitmap.getHeight(),
                                    getselImageGroup().bitmap.getWidth(), getselImageGroup().bitmap.getHeight()});
                            int distanceX = (int) getDistance(f[0], f[1], f[2], f[3]);
                            int distanceY = (int) getDistance(f[2], f[3], f[6], f[7]);
                            float textSize = (float)distanceX/getselImageGroup().getBitmapWidht();
                            float textWidth = getselImageGroup().getBitmapHight();
                            assemblyChangeLinstener.assemblyTextSizeChange(textSize);
                        }
                    }
                    if (status != STATUS_INIT && selImage != -1) {
                        if (assemblyChangeLinstener != null) {
                            assemblyChangeLinstener.assemblyUpdate(getselImageGroup());
                        }
                    }
                } else if (status == STATUS_ROTATE) {
                    // Groups without rotation consume the move and change nothing.
                    if (!mDecalImageGroupList.get(selImage).isHasRotate()) {
                        return true;
                    }
                    // Worked example: down at 10°, now at 55° around the centre gives a 45° turn;
                    // with oldDegree 30, the stored degree becomes 75.
                    float rotation = getRotation(event.getX(), event.getY()) - oldRotation;
                    moveMatrix.postRotate(rotation, mDecalImageGroupList.get(selImage).centerPointF.x
                            , mDecalImageGroupList.get(selImage).centerPointF.y);
                    frameMoveMatrix.postRotate(rotation, mDecalImageGroupList.get(selImage).centerPointF.x
                            , mDecalImageGroupList.get(selImage).centerPointF.y);
                    // Only the centre check applies here, since turning about the centre does not
                    // change the mapped size.
                    if (!checkCenterPoint(mDecalImageGroupList.get(selImage).bitmap, moveMatrix)) {
                        moveMatrix.set(tempMatrix);
                        frameMoveMatrix.set(frameTempMatrix);
                    } else {
                        tempRotation = rotation;
                        tempMatrix.set(moveMatrix);
                        frameTempMatrix.set(moveMatrix);
                        mPreMovePointF.set(mCurMovePointF);
                        mDecalImageGroupList.get(selImage).setmDegree((oldDegree + rotation) % 360);
                    }

                    mDecalImageGroupList.get(selImage).matrix.set(moveMatrix);
                    // Unlike zoom and edge, rotation writes frameMoveMatrix straight into
                    // frameMatrix instead of rebuilding the frame.
                    mDecalImageGroupList.get(selImage).frameMatrix.set(frameMoveMatrix);

                    invalidate();
                    if (status != STATUS_INIT && selImage != -1) {
                        if (assemblyChangeLinstener != null) {
                            assemblyChangeLinstener.assemblyUpdate(getselImageGroup());
                        }
                    }
                } else if (status == STATUS_DRAG) {
                    // Worked example: down at (100,100), a move to (110,105) gives offset (10,5);
                    // a next move to (115,105) gives (15,5), and each offset is applied to the
                    // down matrix.
                    float dx = mCurMovePointF.x - mPreMovePointF.x;
                    float dy = mCurMovePointF.y - mPreMovePointF.y;
                    translateX += dx;
                    translateY += dy;
                    moveMatrix.postTranslate(translateX, translateY);
                    frameMoveMatrix.postTranslate(translateX, translateY);

                    // A rejected drag restores the last good offset and matrix and does not
                    // advance mPreMovePointF, so the finger has to come back before the decal
                    // follows again.
                    if (!checkCenterPoint(mDecalImageGroupList.get(selImage).bitmap, moveMatrix)) {
                        translateX = tempTranslateX;
                        translateY = tempTranslateY;
                        moveMatrix.set(tempMatrix);
                        frameMoveMatrix.set(frameTempMatrix);
                        canNotMove = true;
                    } else {
                        tempMatrix.set(moveMatrix);
                        frameTempMatrix.set(moveMatrix);
                        tempTranslateX = translateX;
                        tempTranslateY = translateY;
                        // mPreMovePointF has not changed since dx and dy were computed, so dxx and
                        // dyy equal them; the pivot moves by the same step as the decal.
                        float dxx = mCurMovePointF.x - mPreMovePointF.x;
                        float dyy = mCurMovePointF.y - mPreMovePointF.y;
                        PointF centerPointF = mDecalImageGroupList.get(selImage).centerPointF;
                        centerPointF.x += dxx;
                        centerPointF.y += dyy;
                        mDecalImageGroupList.get(selImage).centerPointF.set(centerPointF);
                        mPreMovePointF.set(mCurMovePointF);
                        canNotMove = false;
                    }


                    mDecalImageGroupList.get(selImage).matrix.set(moveMatrix);

                    if (mDecalImageGroupList.get(selImage).getFrameType() == 1) {
                        updateMsk(mDecalImageGroupList.get(selImage));
                    } else {
                        mDecalImageGroupList.get(selImage).frameMatrix.set(frameMoveMatrix);
                        updateFrame(mDecalImageGroupList.get(selImage));
                    }

                    invalidate();
                    if (status != STATUS_INIT && selImage != -1) {
                        if (assemblyChangeLinstener != null) {
                            assemblyChangeLinstener.assemblyUpdate(getselImageGroup());
                        }
                    }
                } else if (status == STATUS_EDGE) {
                    // Distance from the finger to the opposite edge midpoint recorded at
                    // touch-down; that edge stays in place as the touched edge follows the finger.
                    float distance = getDistance(event.getX(), event.getY(), allPoint[corresponding_x_index], allPoint[corresponding_y_index]);


                    if (needX_or_Y) {
                        // Worked example: height 200 at touch-down and the finger now 300 px from
                        // the bottom midpoint gives scale 1.5 along the decal's vertical axis.
                        float scale = distance / oldDistanceY;
                        // Un-rotating about the origin aligns the scale axis with the bitmap's
                        // axes. The scale pivots on the fixed midpoint in that frame, and the
                        // rotation back about the origin cancels the first turn, so the stretch
                        // follows the decal's own axis.
                        moveMatrix.postRotate(-mDecalImageGroupList.get(selImage).getmDegree());
                        frameMoveMatrix.postRotate(-mDecalImageGroupList.get(selImage).getmDegree());
                        float[] ps = getBitmapPoints(mDecalImageGroupList.get(selImage).bitmap, moveMatrix);
                        moveMatrix.postScale(1f, scale, ps[corresponding_x_index]
                                , ps[corresponding_y_index]);
                        frameMoveMatrix.postScale(1f, scale, ps[corresponding_x_index]
                                , ps[corresponding_y_index]);
                    } else {
                        float scale = distance / oldDistanceX;
                        moveMatrix.postRotate(-mDecalImageGroupList.get(selImage).getmDegree());
                        frameMoveMatrix.postRotate(-mDecalImageGroupList.get(selImage).getmDegree());
                        float[] ps = getBitmapPoints(mDecalImageGroupList.get(selImage).bitmap, moveMatrix);
                        moveMatrix.postScale(scale, 1f, ps[corresponding_x_index]
                                , ps[corresponding_y_index]);
                        frameMoveMatrix.postScale(scale, 1f, ps[corresponding_x_index]
                                , ps[corresponding_y_index]);
                    }


                    moveMatrix.postRotate(mDecalImageGroupList.get(selImage).getmDegree());
                    frameMoveMatrix.postRotate(mDecalImageGroupList.get(selImage).getmDegree());
                    // Both the centre check and the size limits must pass, or the last accepted
                    // matrix is kept.
                    if (checkCenterPoint(mDecalImageGroupList.get(selImage).bitmap, moveMatrix) &&
                            checkMaxMinWH(moveMatrix)) {
                        tempMatrix.set(moveMatrix);
                        frameTempMatrix.set(moveMatrix);
                        mPreMovePointF.set(mCurMovePointF);
                    } else {
                        moveMatrix.set(tempMatrix);
                        frameMoveMatrix.set(frameTempMatrix);
                    }
                    mDecalImageGroupList.get(selImage).matrix.set(moveMatrix);

                    if (mDecalImageGroupList.get(selImage).getFrameType() == 1) {
                        updateMsk(mDecalImageGroupList.get(selImage));
                    } else {
                        updateFrame(mDecalImageGroupList.get(selImage));
                    }

                    invalidate();
                    if (status != STATUS_INIT && selImage != -1) {
                        if (assemblyChangeLinstener != null) {
                            assemblyChangeLinstener.assemblyUpdate(getselImageGroup());
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                // Ends a double tap without any other ACTION_UP handling, including delete.
                if(isDoubleClick){
                    isDoubleClick = false;
                    prevSelIndex = -1;
                    status = STATUS_INIT;
                    invalidate();
                    return true;
                }
                // The group under the delete icon is removed from both lists; the selection moves
                // to the new last group, or to -1 when the list is empty.
                if (status == STATUS_DELETE) {
                    ImageGroup tempImageGroup = mDecalImageGroupList.get(selImage);
                    mDecalImageGroupList.remove(tempImageGroup);
                    mTempImageGroupList.remove(tempImageGroup);
                    if (mDecalImageGroupList.size() <= 0) {
                        selImage = -1;
                    } else {
                        selImage = mDecalImageGroupList.size() - 1;
                    }
                    if (assemblySelectLinstener != null) {
                        assemblySelectLinstener.assemblySelect(selImage);
                    }
                    if (assemblyChangeLinstener != null) {
                        assemblyChangeLinstener.assemblyChange(mDecalImageGroupList);
                        assemblyChangeLinstener.assemblyDelete(tempImageGroup);
                    }
                }
                // Every gesture ends in STATUS_INIT with zeroed drag offsets, so the next
                // touch-down starts clean.
                status = STATUS_INIT;
                tempTranslateX = 0;
                tempTranslateY = 0;
                translateX = 0;
                translateY = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }


        return true;
    }

    /**
     * Type 1 frames are painted as a mask. Other types draw the cached bitmap that updateFrame
     * built. Nothing is drawn when the group has no frame bitmap.
     */
    private void drawFrame(ImageGroup mImageGroup, Canvas canvas) {
        if (mImageGroup.getFrameBitmap() != null) {
            if (mImageGroup.getFrameType() == 1) {
                drawMask(mImageGroup, canvas);
            } else {
                if (mImageGroup.getDrawFrameBitmap() != null) {
                    canvas.drawBitmap(mImageGroup.getDrawFrameBitmap(), mImageGroup.frameMatrix, mPaintForFrame);
                }
            }
        }
    }

    // Stretches the border areas of the frame bitmap to the new size; the center area is not drawn
    private Bitmap createJmgoNinePatch(Bitmap src, Rect paddingRect, int newSrcWidth, int newSrcHeight) {
        // The source and its paddings are both divided by proportion, so they stay in the same
        // units. proportion starts at 0, so setProportion needs a non-zero value before any border
        // frame is built. Worked example: proportion 2, source 600x600, padding 100 gives source
        // 300x300, padding 50.
        src = setImgSize(src, src.getWidth() / proportion, src.getHeight() / proportion);
        int padding_left = (int) (paddingRect.left / proportion);
        int padding_top = (int) (paddingRect.top / proportion);
        int padding_right = (int) (paddingRect.right / proportion);
        int padding_bottom = (int) (paddingRect.bottom / proportion);
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        // When called from updateFrame, the target has the decal's mapped width and height, so the
        // frame needs no scaling in frameMatrix.
        Bitmap target = Bitmap.createBitmap(newSrcWidth, newSrcHeight, Bitmap.Config.ARGB_8888);

        Rect src_source = new Rect();
        Rect src_target = new Rect();

        Paint p = new Paint();
        p.setAlpha(255);
        Canvas canvas = new Canvas(target);

        // The four corner pieces are copied at their own pixel size into the matching target
        // corners.
        src_source.left = 0;
        src_source.top = 0;
        src_source.right = padding_left;
        src_source.bottom = padding_top;

        src_target.left = 0;
        src_target.top = 0;
        src_target.right = padding_left;
        src_target.bottom = padding_top;
        canvas.drawBitmap(src, src_source, src_target, p);
        src_source.left = srcWidth - padding_right;
        src_source.top = 0;
        src_source.right = srcWidth;
        src_source.bottom = padding_top;

        src_target.left = newSrcWidth - padding_right;
        src_target.top = 0;
        src_target.right = newSrcWidth;
        src_target.bottom = padding_top;
        canvas.drawBitmap(src, src_source, src_target, p);

        src_source.left = 0;
        src_source.top = srcHeight - padding_bottom;
        src_source.right = padding_left;
        src_source.bottom = srcHeight;

        src_target.left = 0;
        src_target.top = newSrcHeight - padding_bottom;
        src_target.right = padding_left;
        src_target.bottom = newSrcHeight;
        canvas.drawBitmap(src, src_source, src_target, p);

        src_source.left = srcWidth - padding_right;
        src_source.top = srcHeight - padding_bottom;
        src_source.right = srcWidth;
        src_source.bottom = srcHeight;

        src_target.left = newSrcWidth - padding_right;
        src_target.top = newSrcHeight - padding_bottom;
        src_target.right = newSrcWidth;
        src_target.bottom = newSrcHeight;
        canvas.drawBitmap(src, src_source, src_target, p);

        // Top and bottom strips stretch horizontally, and left and right strips stretch
        // vertically. Worked example: source width 300, paddings 50, target width 500: top source
        // x 50..250 (200 px) fills target x 50..450 (400 px).
        src_source.left = padding_left;
        src_source.top = 0;
        src_source.right = srcWidth - padding_right;
        src_source.bottom = padding_top;

        src_target.left = padding_left;
        src_target.top = 0;
        src_target.right = newSrcWidth - padding_right;
        src_target.bottom = padding_top;
        canvas.drawBitmap(src, src_source, src_target, p);
        src_source.left = 0;
        src_source.top = padding_top;
        src_source.right = padding_left;
        src_source.bottom = srcHeight - padding_bottom;

        src_target.left = 0;
        src_target.top = padding_top;
        src_target.right = padding_left;
        src_target.bottom = newSrcHeight - padding_bottom;
        canvas.drawBitmap(src, src_source, src_target, p);

        src_source.left = srcWidth - padding_right;
        src_source.top = padding_top;
        src_source.right = srcWidth;
        src_source.bottom = srcHeight - padding_bottom;

        src_target.left = newSrcWidth - padding_right;
        src_target.top = padding_top;
        src_target.right = newSrcWidth;
        src_target.bottom = newSrcHeight - padding_bottom;
        canvas.drawBitmap(src, src_source, src_target, p);

        src_source.left = padding_left;
        src_source.top = srcHeight - padding_bottom;
        src_source.right = srcWidth - padding_right;
        src_source.bottom = srcHeight;

        src_target.left = padding_left;
        src_target.top = newSrcHeight - padding_bottom;
        src_target.right = newSrcWidth - padding_right;
        src_target.bottom = newSrcHeight;
        canvas.drawBitmap(src, src_source, src_target, p);

        canvas.save();
        canvas.restore();

        return target;
    }

    /**
     * Wraps the bean in a new ImageGroup, places it near the top-left, scales it to fit the view
     * or to reach the minimum size, appends it on top, selects it and notifies the listeners.
     */
    public void addDecal(DiyAddBean diyAddBean) {
        Bitmap bitmap = diyAddBean.getBitmap();
        String picurl = diyAddBean.getPicurl();
        String videourl = diyAddBean.getVideourl();
        int type = diyAddBean.getType();
        String style = diyAddBean.getStyle();
        ArwenComponentExt arwenComponentExt = diyAddBean.getExt();
        AssemblyComponentData data = diyAddBean.getAssemblyComponentData();

        ImageGroup imageGroup = new ImageGroup();
        imageGroup.setArwenComponentExt(arwenComponentExt);
        imageGroup.bitmap = bitmap;
        imageGroup.setType(type);
        // Only groups that are not a video type can be rotated; the rotate handle and rotate mode
        // both check this flag.
        if (!JGStringConfig.isVideoType(type)) {
            imageGroup.setHasRotate(true);
        }
        imageGroup.setStyle(style);
        imageGroup.setPicUrl(picurl);
        imageGroup.setViodeUrl(videourl);
        imageGroup.setMd5Value(diyAddBean.getMd5Value());

        // manaId is 0 unless the bean carries component data.
        imageGroup.setManaId(0L);
        if (data != null) {
            imageGroup.setManaId(data.getManaId());
            imageGroup.setDiyRule(data.getDiyRule());
        }


        if (imageGroup.matrix == null) {
            imageGroup.matrix = new Matrix();
        }

        if (imageGroup.frameMatrix == null) {
            imageGroup.frameMatrix = new Matrix();
        }

        if (imageGroup.centerPointF == null) {
            imageGroup.centerPointF = new PointF();
        }

        // The top-left corner sits 10 px plus half the delete icon from each view edge, so the
        // delete icon centred on that corner is fully visible.
        float dx = 10 + deleteIcon.getWidth() / 2;
        float dy = 10 + deleteIcon.getHeight() / 2;
        float scale = 1f;
        // Worked example: view 800x600, icon 40x40, bitmap 1000x500. The height limit 540 gives
        // 1.08 and the width limit 740 gives 0.74; the smaller, 0.74, is kept, for a 740x370
        // decal.
        if (bitmap.getHeight() > getHeight() - deleteIcon.getHeight() - 20 || bitmap.getWidth() > getWidth() - deleteIcon.getWidth() - 20) {
            scale = (float) (getHeight() - deleteIcon.getHeight() - 20) / bitmap.getHeight();
            float w = (float) (getWidth() - deleteIcon.getWidth() - 20) / (float) bitmap.getWidth();
            if (scale >= w) {
                scale = w;
            }
        } else if (bitmap.getHeight() < minhight || bitmap.getWidth() < minWidht) {
            if (type != 888) {
                scale = (float) minhight / bitmap.getHeight();
                float w = (float) minWidht / (float) bitmap.getWidth();
                if (scale < w) {
                    scale = w;
                }
            }
        }

        // Translating first and then scaling about (dx,dy) keeps the top-left corner at (dx,dy)
        // whatever the scale.
        imageGroup.matrix.postTranslate(dx, dy);
        imageGroup.matrix.postScale(scale, scale, dx, dy);
        imageGroup.setEdit(true);

        // The pivot stored here is used until the next touch-down on the group, which replaces it
        // with the mapped centre.
        float centerX = ((imageGroup.bitmap.getWidth() + dx * 2f) * scale / 2f) + dx / 2f;
        float centerY = ((imageGroup.bitmap.getHeight() + dy * 2f) * scale / 2f) + dy / 2f;
        imageGroup.centerPointF.set(centerX, centerY);

        // The original bitmap size is kept for replace and for the text-size ratio sent during
        // zoom.
        imageGroup.setBitmapWidht(imageGroup.bitmap.getWidth());
        imageGroup.setBitmapHight(imageGroup.bitmap.getHeight());

        // cleanEdit runs before the group joins the list, so the new group keeps its own edit flag
        // while all others are cleared.
        cleanEdit();
        mTempImageGroupList.add(imageGroup);
        // The group is added to the decal list unless, after the temp add, the two lists already
        // compare equal element by element.
        if (!mTempImageGroupList.equals(mDecalImageGroupList)) {
            mDecalImageGroupList.add(imageGroup);
        }
        totalIndex++;
        imageGroup.setName(totalIndex + "");
        // The new group is the last element, so it is selected and painted on top.
        selImage = mDecalImageGroupList.size() - 1;
        invalidate();
        if (assemblyChangeLinstener != null) {
            assemblyChangeLinstener.assemblyChange(mTempImageGroupList);
            assemblyChangeLinstener.assemblyAdd(imageGroup);
        }
        if (assemblySelectLinstener != null) {
            assemblySelectLinstener.assemblySelect(selImage);
        }
    }

    /**
     * Clears the edit flag on every group in the decal list and redraws.
     */
    public void cleanEdit() {
        for (ImageGroup mImageGroup : mDecalImageGroupList) {
            mImageGroup.setEdit(false);
        }
        invalidate();
    }

    @Override
    protected float[] getBitmapPoints(ImageGroup imageGroup) {
        return getBitmapPoints(imageGroup.bitmap, imageGroup.matrix);
    }

    // Mapped points: corners (0-7), edge handle segments top/left/right/bottom (8-23),
    // a point offset by half the delete icon (24-25), edge midpoints top/left/right/bottom (26-33), center (34-35)
    @Override
    protected float[] getBitmapPoints(Bitmap bitmap, Matrix matrix) {
        // Bitmap sizes are ints, so each /2 truncates; the ±30 offsets are in bitmap pixels, so
        // the edge handle bars scale with the decal. Example: a 200 px wide bitmap has its top bar
        // at x 70..130 before mapping.
        float[] dst = new float[36];
        matrix.mapPoints(dst, new float[]{
                0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getWidth() / 2 - 30, 0, bitmap.getWidth() / 2 + 30, 0,
                0, bitmap.getHeight() / 2 - 30, 0, bitmap.getHeight() / 2 + 30,
                bitmap.getWidth(), bitmap.getHeight() / 2 - 30, bitmap.getWidth(), bitmap.getHeight() / 2 + 30,
                bitmap.getWidth() / 2 - 30, bitmap.getHeight(), bitmap.getWidth() / 2 + 30, bitmap.getHeight(),
                (bitmap.getWidth() + deleteIcon.getWidth()) / 2, (bitmap.getHeight() + deleteIcon.getHeight()) / 2,
                bitmap.getWidth() / 2, 0, 0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, bitmap.getHeight(), bitmap.getWidth() / 2, bitmap.getHeight() / 2});
        return dst;
    }

    /**
     * Accepts only when the mapped bitmap centre lies strictly inside the view. With width 1080, x
     * = 0 or 1080 fails and x = 1 passes.
     */
    private boolean checkCenterPoint(Bitmap src, Matrix matrix) {
        float distanceX;
        float distanceY;
        float[] f = new float[2];
        matrix.mapPoints(f, new float[]{
                src.getWidth() / 2, src.getHeight() / 2});
        distanceX = f[0];
        distanceY = f[1];
        if (distanceX <= 0 || distanceX >= getWidth() || distanceY <= 0 || distanceY >= getHeight()) {
            return false;
        }
        return true;
    }

    private boolean checkCenterPoint(Bitmap src, Matrix matrix, float offset) {
        float distanceX;
        float distanceY;
        float[] f = new float[2];
        matrix.mapPoints(f, new float[]{
                src.getWidth() / 2, src.getHeight() / 2});
        distanceX = f[0] + offset;
        distanceY = f[1] + offset;
        if (distanceX <= 0 || distanceX >= getWidth() || distanceY <= 0 || distanceY >= getHeight()) {
            return false;
        }
        return true;
    }


    private boolean checkBoundary(Bitmap src, Matrix matrix) {
        float[] f = new float[8];
        matrix.mapPoints(f, new float[]{
                0, 0, src.getWidth(), 0, 0, src.getHeight(),
                src.getWidth(), src.getHeight()});
        float x1 = f[0];
        float y1 = f[1];
        float x2 = f[2];
        float y2 = f[3];
        float x3 = f[4];
        float y3 = f[5];
        float x4 = f[6];
        float y4 = f[7];
        if (x1 > getWidth() || x1 < 0
                || x2 > getWidth() || x2 < 0
                || x3 > getWidth() || x3 < 0
                || x4 > getWidth() || x4 < 0
                || y1 > getHeight() || y1 < 0
                || y2 > getHeight() || y2 < 0
                || y3 > getHeight() || y3 < 0
                || y4 > getHeight() || y4 < 0
        ) {
            return false;
        }
        return true;
    }

    private boolean checkBoundary(Bitmap src, Matrix matrix, float offset) {
        float[] f = new float[8];
        matrix.mapPoints(f, new float[]{
                0, 0, src.getWidth(), 0, 0, src.getHeight(),
                src.getWidth(), src.getHeight()});
        float x1 = f[0] + offset;
        float y1 = f[1] + offset;
        float x2 = f[2] + offset;
        float y2 = f[3] + offset;
        float x3 = f[4] + offset;
        float y3 = f[5] + offset;
        float x4 = f[6] + offset;
        float y4 = f[7] + offset;
        if (x1 > getWidth() || x1 < 0
                || x2 > getWidth() || x2 < 0
                || x3 > getWidth() || x3 < 0
                || x4 > getWidth() || x4 < 0
                || y1 > getHeight() || y1 < 0
                || y2 > getHeight() || y2 < 0
                || y3 > getHeight() || y3 < 0
                || y4 > getHeight() || y4 < 0
        ) {
            return false;
        }
        return true;
    }

    /**
     * Measures the selected group's bitmap under the candidate matrix, so it needs a selection.
     * Worked example: view width 800, icon width 40: width must be from 100 to 1160; the height
     * cap also subtracts the icon width.
     */
    private boolean checkMaxMinWH(Matrix matrix) {
        float[] f = new float[8];
        matrix.mapPoints(f, new float[]{
                0, 0, getselImageGroup().bitmap.getWidth(), 0, 0, getselImageGroup().bitmap.getHeight(),
                getselImageGroup().bitmap.getWidth(), getselImageGroup().bitmap.getHeight()});
        int X = (int) getDistance(f[0], f[1], f[2], f[3]);
        int Y = (int) getDistance(f[2], f[3], f[6], f[7]);

        if (X > getWidth() * 1.5 - deleteIcon.getWidth()) {
            return false;
        } else if (X < minWidht) {
            return false;
        }
        if (Y > getHeight() * 1.5 - deleteIcon.getWidth()) {
            return false;
        } else if (Y < minhight) {
            return false;
        }
        return true;
    }


    /**
     * Needs at least one argument; imageStatus always passes four.
     */
    private float maxNum(float... a) {
        float max = a[0];
        for (int i = 1; i < a.length; i++) {
            if (max < a[i]) {
                max = a[i];
            }
        }
        return max;
    }


    private float minNum(float... a) {
        float min = a[0];
        for (int i = 1; i < a.length; i++) {
            if (min > a[i]) {
                min = a[i];
            }
        }
        return min;
    }


    /**
     * Tests the current selection first, so its handles win even where a group above it overlaps
     * them; then scans from the top group down and selects the first hit. Returns the hit index,
     * or -1.
     */
    private int decalCheck(float x, float y) {

        if (selImage != -1) {
            ImageGroup mImageGroup = mDecalImageGroupList.get(selImage);
            if (imageStatus(mImageGroup, x, y)) {
                if (assemblySelectLinstener != null) {
                    assemblySelectLinstener.assemblySelect(selImage);
                }
                return selImage;
            }
        }
        // Runs before the scan and may drop groups and move selImage.
        checkEmpty();
        for (int i = mDecalImageGroupList.size() - 1; i >= 0; i--) {
            ImageGroup mImageGroup = mDecalImageGroupList.get(i);
            if (imageStatus(mImageGroup, x, y)) {
                if (selImage != -1) {
                    mDecalImageGroupList.get(selImage).setEdit(false);
                }

                mDecalImageGroupList.get(i).setEdit(true);
                selImage = i;
                if (assemblySelectLinstener != null) {
                    assemblySelectLinstener.assemblySelect(selImage);
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes every group whose component ext content is an empty string from both lists, moves
     * the selection to the last remaining group or -1, and reports each removal. Walking from the
     * end keeps the indices ahead of i valid after a removal.
     */
    private void checkEmpty() {
        if (mDecalImageGroupList != null) {
            for (int i = mDecalImageGroupList.size() - 1; i >= 0; i--) {
                if (mDecalImageGroupList.get(i) != null && mDecalImageGroupList.get(i).getArwenComponentExt() != null) {
                    if ("".equals(mDecalImageGroupList.get(i).getArwenComponentExt().getContent())) {
                        ImageGroup tempImageGroup = mDecalImageGroupList.get(i);
                        mDecalImageGroupList.remove(tempImageGroup);
                        mTempImageGroupList.remove(tempImageGroup);
                        if (mDecalImageGroupList.size() <= 0) {
                            selImage = -1;
                        } else {
                            selImage = mDecalImageGroupList.size() - 1;
                        }
                        if (assemblySelectLinstener != null) {
                            assemblySelectLinstener.assemblySelect(selImage);
                        }
                        if (assemblyChangeLinstener != null) {
                            assemblyChangeLinstener.assemblyChange(mDecalImageGroupList);
                            assemblyChangeLinstener.assemblyDelete(tempImageGroup);
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets status from where the touch falls on the group and returns whether it hit anything.
     * Checks run in a fixed order and the first match wins: delete, zoom, rotate, layer, the four
     * edges, then the body.
     */
    private boolean imageStatus(ImageGroup mImageGroup, float imageX, float imageY) {
        float[] bitmapPoints = getBitmapPoints(mImageGroup);
        float x1 = bitmapPoints[0];
        float y1 = bitmapPoints[1];
        float x2 = bitmapPoints[2];
        float y2 = bitmapPoints[3];
        float x3 = bitmapPoints[4];
        float y3 = bitmapPoints[5];
        float x4 = bitmapPoints[6];
        float y4 = bitmapPoints[7];
        float top_mid_x = bitmapPoints[26];
        float top_mid_y = bitmapPoints[27];

        float left_mid_x = bitmapPoints[28];
        float left_mid_y = bitmapPoints[29];

        float right_mid_x = bitmapPoints[30];
        float right_mid_y = bitmapPoints[31];
        float bottom_mid_x = bitmapPoints[32];
        float bottom_mid_y = bitmapPoints[33];

        // Edge handles are hit within 40 px of an edge midpoint.
        float edge_EdgeSize = 40;
        PointF touch = new PointF(imageX, imageY);
        // Corners and midpoints are truncated to whole pixels through Point before distances are
        // measured.
        PointF p2 = new PointF(new Point((int) x2, (int) y2));
        PointF p1 = new PointF(new Point((int) x1, (int) y1));
        PointF p4 = new PointF(new Point((int) x4, (int) y4));
        PointF p3 = new PointF(new Point((int) x3, (int) y3));

        PointF top_edge = new PointF(new Point((int) top_mid_x, (int) top_mid_y));
        PointF left_edge = new PointF(new Point((int) left_mid_x, (int) left_mid_y));
        PointF right_edge = new PointF(new Point((int) right_mid_x, (int) right_mid_y));
        PointF bottom_edge = new PointF(new Point((int) bottom_mid_x, (int) bottom_mid_y));

        float dOne = distance4PointF(touch, p2);
        float dTwo = distance4PointF(touch, p1);
        float dThree = distance4PointF(touch, p4);
        float dFour = distance4PointF(touch, p3);

        float top_edge_distance = distance4PointF(touch, top_edge);
        float left_edge_distance = distance4PointF(touch, left_edge);
        float right_edge_distance = distance4PointF(touch, right_edge);
        float bottom_edge_distance = distance4PointF(touch, bottom_edge);
        float max_x = maxNum(top_mid_x, left_mid_x, right_mid_x, bottom_mid_x);
        float max_y = maxNum(top_mid_y, left_mid_y, right_mid_y, bottom_mid_y);
        float min_x = minNum(top_mid_x, left_mid_x, right_mid_x, bottom_mid_x);
        float min_y = minNum(top_mid_y, left_mid_y, right_mid_y, bottom_mid_y);
        // Corner hit radius is half the smaller side of the icon. Where two handle circles overlap
        // on a small decal, the earlier check wins; for example, delete beats zoom.
        if (dTwo < Math.min(deleteIcon.getWidth() / 2, deleteIcon.getHeight() / 2)) {
            status = STATUS_DELETE;
            return true;
        } else if (dThree < Math.min(zoomIcon.getWidth() / 2, zoomIcon.getHeight() / 2)) {
            status = STATUS_ZOOM;
            return true;
        } else if (dOne < Math.min(rotateIcon.getWidth() / 2, rotateIcon.getHeight() / 2) && mImageGroup.isHasRotate()) {
            status = STATUS_ROTATE;
            return true;
        } else if (dFour < Math.min(zoomIcon.getWidth() / 2, zoomIcon.getHeight() / 2)) {
            status = STATUS_LAYER;
            return true;
        } else if (top_edge_distance < Math.min(edge_EdgeSize, edge_EdgeSize) && mImageGroup.getType() == 3) {
            corresponding_x_index = 8 * 4;
            corresponding_y_index = 8 * 4 + 1;
            needX_or_Y = true;
            status = STATUS_EDGE;
            return true;
        } else if (left_edge_distance < Math.min(edge_EdgeSize, edge_EdgeSize) && mImageGroup.getType() == 3) {
            // Touching the left edge anchors indices 30 and 31, the right-edge midpoint, and
            // stretches horizontally.
            corresponding_x_index = 8 * 3 + 6;
            corresponding_y_index = 8 * 3 + 7;
            needX_or_Y = false;
            status = STATUS_EDGE;
            return true;
        } else if (right_edge_distance < Math.min(edge_EdgeSize, edge_EdgeSize) && mImageGroup.getType() == 3) {
            // Touching the right edge anchors indices 28 and 29, the left-edge midpoint.
            corresponding_x_index = 8 * 3 + 4;
            corresponding_y_index = 8 * 3 + 5;
            needX_or_Y = false;
            status = STATUS_EDGE;
            return true;
        } else if (bottom_edge_distance < Math.min(edge_EdgeSize, edge_EdgeSize) && mImageGroup.getType() == 3) {
            // Touching the bottom edge anchors indices 26 and 27, the top-edge midpoint.
            corresponding_x_index = 8 * 3 + 2;
            corresponding_y_index = 8 * 3 + 3;
            needX_or_Y = true;
            status = STATUS_EDGE;
            return true;
        } else if (pointInRect(touch, p1, p2, p3,  p4)) {
            status = STATUS_DRAG;
            return true;
        } else {
            // A miss also resets status, so a later group in decalCheck's scan starts from
            // STATUS_INIT.
            status = STATUS_INIT;
        }
        return false;
    }

    private float distance4PointF(PointF pf1, PointF pf2) {
        float dx = pf2.x - pf1.x;
        float dy = pf2.y - pf1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns atan2 of the offset from the selected group's centre, in degrees from -180 to 180.
     * Screen y grows downward, so a point right of centre is 0° and one below is 90°. Needs a
     * selection.
     */
    public float getRotation(double x, double y) {
        double delta_x = (x - mDecalImageGroupList.get(selImage).centerPointF.x);
        double delta_y = (y - mDecalImageGroupList.get(selImage).centerPointF.y);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Distance from the point to the selected group's centerPointF; needs a selection.
     */
    public float getDistance(double x, double y) {
        double x_ = x - mDecalImageGroupList.get(selImage).centerPointF.x;
        double y_ = y - mDecalImageGroupList.get(selImage).centerPointF.y;
        return (float) Math.sqrt(Math.pow(x_, 2) + Math.pow(y_, 2));
    }

    public float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * Returns half the offset from the selected centre, not an absolute point. Example: touch
     * (300,200) with centre (100,100) gives (100,50).
     */
    public PointF midPoint(float x1, float y1) {
        PointF pf = new PointF();
        pf.set((x1 - mDecalImageGroupList.get(selImage).centerPointF.x) / 2, (y1 - mDecalImageGroupList.get(selImage).centerPointF.y) / 2);
        return pf;
    }


    public List<ImageGroup> getmDecalImageGroupList() {
        return mDecalImageGroupList;
    }

    /**
     * Copies the elements into the existing list; selImage is left unchanged, so it must still fit
     * the new size.
     */
    public void setmDecalImageGroupList(List<ImageGroup> mDecalImageGroupList) {
        this.mDecalImageGroupList.clear();
        this.mDecalImageGroupList.addAll(mDecalImageGroupList);
    }

    public List<ImageGroup> getmTempImageGroupList() {
        return mTempImageGroupList;
    }

    /**
     * Despite the parameter name, this fills the temp list.
     */
    public void setmTempImageGroupList(List<ImageGroup> mDecalImageGroupList) {
        this.mTempImageGroupList.clear();
        this.mTempImageGroupList.addAll(mDecalImageGroupList);
    }


    public void setAssemblyChangeLinstener(AssemblyChangeLinstener assemblyChangeLinstener) {
        this.assemblyChangeLinstener = assemblyChangeLinstener;
    }

    public void setAddOrUpdataVideo(AddOrUpdataVideo addOrUpdataVideo) {
        this.addOrUpdataVideo = addOrUpdataVideo;
    }

    public int getSelImage() {
        return selImage;
    }

    /**
     * Both the previous and the new index must be -1 or within the decal list's bounds.
     */
    public void setSelImage(int selImage) {
        if (this.selImage != -1) {
            mDecalImageGroupList.get(this.selImage).setEdit(false);
        }
        this.selImage = selImage;
        if (selImage != -1) {
            mDecalImageGroupList.get(selImage).setEdit(true);

        }
        invalidate();
    }

    public void setAssemblySelectLinstener(AssemblySelectLinstener assemblySelectLinstener) {
        this.assemblySelectLinstener = assemblySelectLinstener;
    }

    /**
     * Turns a percentage into a 0..255 alpha with integer maths: 50 gives 12750 / 100 = 127, and
     * 100 gives 255. Needs a selection.
     */
    public void setAlpha(int alpha) {
        int a = 255 * alpha / 100;
        mDecalImageGroupList.get(selImage).setmAlpha(a);
        invalidate();
    }

    public interface AssemblySelectLinstener {
        /**
         * Receives the new selected index, or -1 when the selection is cleared.
         */
        void assemblySelect(int position);
    }

    public interface AssemblyDoubleClickLinstener {
        void assemblyDoubleClick(ImageGroup imageGroup);
    }


    public interface AddOrUpdataVideo {
        void addOrUpdataVide(ImageGroup imageGroup);
    }

    public interface AssemblyChangeLinstener {

        /**
         * Call sites pass either the temp list or the decal list, depending on the operation.
         */
        void assemblyChange(List<ImageGroup> mDecalImageGroupList);

        void assemblyUpdate(ImageGroup imageGroup);

        void assemblyAdd(ImageGroup imageGroup);

        void assemblyDelete(ImageGroup imageGroup);

        /**
         * Sent only while zooming a type 888 group.
         */
        void assemblyTextSizeChange(float textSize);
    }



    // Ray casting: counts polygon edges crossed to the right of the point
    private boolean pointInRect(PointF pf, PointF mPointF1, PointF mPointF2, PointF mPointF3,  PointF mPointF4) {
        // The order top-left, bottom-left, bottom-right, top-right makes consecutive entries, plus
        // the wrap from last to first, the four sides of the mapped quad.
        PointF[] points = new PointF[4];
        points[0] = mPointF1;
        points[1] = mPointF3;
        points[2] = mPointF4;
        points[3] = mPointF2;
        boolean flag = false;
        int v = 0;
        for (int i = 0; i < points.length; i++) {
            PointF point1 = points[i];
            PointF point2 = points[(i + 1) % points.length];
            // Horizontal sides cannot be crossed by a horizontal ray and would divide by zero
            // below.
            if (point1.y == point2.y)
                continue;
            if (pf.y < Math.min(point1.y, point2.y))
                continue;
            if (pf.y > Math.max(point1.y, point2.y))
                continue;
            // The x where the side meets the touch's horizontal line. Example: square
            // (0,0)-(100,100), touch (50,50): the left side gives x = 0 and the right side x =
            // 100, so one crossing lies to the right, v = 1, and the point is inside.
            double x = (double) (pf.y - point1.y)
                    * (point2.x - point1.x) / (point2.y - point1.y) + point1.x;
            if (x > pf.x) {
                v++;
            }
        }
        if (v % 2 == 1) {
            flag = true;
        }
        return flag;
    }

    /**
     * Returns null when nothing is selected; many callers use the result without checking.
     */
    public ImageGroup getselImageGroup() {
        if (selImage != -1) {
            return mDecalImageGroupList.get(selImage);
        }
        return null;
    }


    /**
     * When true, handles are hidden and moves are ignored; touch-down selection and ACTION_UP
     * still run.
     */
    private boolean isOld;

    public boolean isOld() {
        return isOld;
    }

    public void setOld(boolean old) {
        isOld = old;
    }


    /**
     * Duplicates the selected group through copyData and appends the copy on top as the new
     * selection. Each axis is offset by 10 px only if the shifted centre stays within the view;
     * for example, with width 1080 and centre x 1075, 1085 is outside, so there is no horizontal
     * shift.
     */
    public void copyImageGroup() {
        ImageGroup mImageGroup = mDecalImageGroupList.get(selImage);
        ImageGroup transForm = new ImageGroup();
        transForm.copyData(mImageGroup);
        cleanEdit();
        transForm.setEdit(true);
        float f[] = new float[2];
        mImageGroup.matrix.mapPoints(f, new float[]{
                mImageGroup.bitmap.getWidth() / 2, mImageGroup.bitmap.getHeight() / 2});
        float distanceRight = f[0] + 10;
        float distanceDown = f[1] + 10;
        if (distanceRight >= 0 && distanceRight <= getWidth()) {
            // The frame matrix moves with the image only when the source group has a frame bitmap.
            transForm.getMatrix().postTranslate(10, 0);
            if (null != mImageGroup.getFrameBitmap()) {
                transForm.getFrameMatrix().postTranslate(10, 0);
            }
        }
        if (distanceDown >= 0 && distanceDown <= getHeight()) {
            transForm.getMatrix().postTranslate(0, 10);
            if (null != mImageGroup.getFrameBitmap()) {
                transForm.getFrameMatrix().postTranslate(0, 10);
            }
        }
        mTempImageGroupList.add(transForm);
        mDecalImageGroupList.add(transForm);
        totalIndex++;
        transForm.setName(totalIndex + "");
        selImage = mDecalImageGroupList.size() - 1;
        invalidate();
        if (assemblyChangeLinstener != null) {
            assemblyChangeLinstener.assemblyChange(mDecalImageGroupList);
            assemblyChangeLinstener.assemblyAdd(transForm);
        }
        if (assemblySelectLinstener != null) {
            assemblySelectLinstener.assemblySelect(selImage);
        }
    }


    /**
     * With a non-null group and bitmap, stores the frame data and builds the stretched border
     * through updateFrame. The listener is notified and the view redrawn even when nothing was
     * stored.
     */
    public void setFrame(Bitmap frameBitmap, String frameUrl, ImageGroup mImageGroup, String frameStyle, int borderLeft, int borderTop, int borderRight, int borderBottom) {
        if (mImageGroup != null) {
            if (frameBitmap != null) {
                mImageGroup.setFrameBitmap(frameBitmap);
                mImageGroup.setFrameUrl(frameUrl);
                mImageGroup.setFrameStyle(frameStyle);
                mImageGroup.setBorderLeft(borderLeft);
                mImageGroup.setBorderTop(borderTop);
                mImageGroup.setBorderRight(borderRight);
                mImageGroup.setBorderBottom(borderBottom);
                updateFrame(mImageGroup);

            }
        }
        if (assemblyChangeLinstener != null) {
            assemblyChangeLinstener.assemblyUpdate(mImageGroup);
        }
        invalidate();
    }

    /**
     * Stores the size on the selected group without redrawing; needs a selection.
     */
    public void setFrameWH(float frameWidht, float frameHight) {
        getselImageGroup().setFrameWidht(frameWidht);
        getselImageGroup().setFrameHight(frameHight);

    }

    /**
     * Fits a mask overlay inside the decal. The scale is the smaller of (width + 4) / frame width
     * and (height + 4) / frame height, and cover records which axis limited it. Example: decal
     * 400x200 with a 100x100 frame gives 4.04 and 2.04; cover 1 and scale 2.04 leave bars to the
     * left and right.
     */
    public void setMask(Bitmap bitmap, String frame, ImageGroup mImageGroup, String frameStyle) {
        if (mImageGroup != null) {
            if (bitmap != null) {
                float[] bitmapPoints = getBitmapPoints(mImageGroup.bitmap, mImageGroup.matrix);
                float[] values = new float[9];
                mImageGroup.matrix.getValues(values);
                // values[2] and values[5] are where the bitmap origin maps, which is the decal's
                // top-left corner.
                float translateX = values[2];
                float translatey = values[5];
                float widht = distance4PointF(new PointF(bitmapPoints[0], bitmapPoints[1]), new PointF(bitmapPoints[2], bitmapPoints[3]));
                float hight = distance4PointF(new PointF(bitmapPoints[2], bitmapPoints[3]), new PointF(bitmapPoints[6], bitmapPoints[7]));
                mImageGroup.setFrameBitmap(bitmap);
                mImageGroup.setFrameUrl(frame);
                mImageGroup.setFrameStyle(frameStyle);
                Matrix matrix = new Matrix();
                float scaleX = (widht + 4) / mImageGroup.getFrameBitmap().getWidth();
                float scaleY = (hight + 4) / mImageGroup.getFrameBitmap().getHeight();
                if (scaleX > scaleY) {
                    mImageGroup.setCover(1);
                    matrix.postScale(scaleY, scaleY);
                } else {
                    mImageGroup.setCover(2);
                    matrix.postScale(scaleX, scaleX);
                }
                matrix.postRotate(mImageGroup.getmDegree());
                matrix.postTranslate(translateX, translatey);
                mImageGroup.frameMatrix.set(matrix);
                mImageGroup.setFrameType(1);
                float f[] = new float[2];
                mImageGroup.matrix.mapPoints(f, new float[]{
                        mImageGroup.bitmap.getWidth() / 2, mImageGroup.bitmap.getHeight() / 2});
                float f2[] = new float[2];
                mImageGroup.frameMatrix.mapPoints(f2, new float[]{
                        mImageGroup.getFrameBitmap().getWidth() / 2, mImageGroup.getFrameBitmap().getHeight() / 2});
                // After scaling, rotating and translating, the frame is shifted by the difference
                // between the two mapped centres, so it is centred on the decal.
                mImageGroup.frameMatrix.postTranslate(f[0] - f2[0], f[1] - f2[1]);
            }
        }
        if (assemblyChangeLinstener != null) {
            assemblyChangeLinstener.assemblyUpdate(mImageGroup);
        }
        invalidate();
    }


    /**
     * Positions the border frame at the decal's top-left corner, turned by the group degree and
     * not scaled. It then rebuilds the nine-patch at the decal's current mapped size, so the drawn
     * frame matches the decal exactly.
     */
    private void updateFrame(ImageGroup mImageGroup) {
        if (mImageGroup.getFrameBitmap() == null) {
            return;
        }
        float[] values = new float[9];
        mImageGroup.matrix.getValues(values);
        float translateX = values[2];
        float translatey = values[5];
        Matrix matrix = new Matrix();
        matrix.postRotate(mImageGroup.getmDegree());
        matrix.postTranslate(translateX, translatey);
        mImageGroup.frameMatrix.set(matrix);
        mImageGroup.setFrameType(0);
        float f[] = new float[2];
        mImageGroup.matrix.mapPoints(f, new float[]{
                mImageGroup.bitmap.getWidth() / 2, mImageGroup.bitmap.getHeight() / 2});

        Rect rect = new Rect(mImageGroup.getBorderLeft(), mImageGroup.getBorderTop(), mImageGroup.getBorderRight(), mImageGroup.getBorderBottom());
        // Allocates a new bitmap on each call, and the gesture code calls this on every accepted
        // move for border frames.
        Bitmap drawFrameBitmap = createJmgoNinePatch(mImageGroup.getFrameBitmap(), rect, getBitmapW(mImageGroup), getBitmapH(mImageGroup));
        mImageGroup.setDrawFrameBitmap(drawFrameBitmap);

    }





    /**
     * Re-fits an existing mask after the decal changes size or place, with the same fit and
     * centring as setMask; the group must already have a frame bitmap.
     */
    private void updateMsk(ImageGroup mImageGroup) {
        float[] bitmapPoints = getBitmapPoints(mImageGroup.bitmap, mImageGroup.matrix);
        float[] values = new float[9];
        mImageGroup.matrix.getValues(values);
        float translateX = values[2];
        float translatey = values[5];
        float widht = distance4PointF(new PointF(bitmapPoints[0], bitmapPoints[1]), new PointF(bitmapPoints[2], bitmapPoints[3]));
        float hight = distance4PointF(new PointF(bitmapPoints[2], bitmapPoints[3]), new PointF(bitmapPoints[6], bitmapPoints[7]));
        Matrix matrix = new Matrix();
        float scaleX = (widht + 4) / mImageGroup.getFrameBitmap().getWidth();
        float scaleY = (hight + 4) / mImageGroup.getFrameBitmap().getHeight();
        if (scaleX > scaleY) {
            mImageGroup.setCover(1);
            matrix.postScale(scaleY, scaleY);
        } else {
            mImageGroup.setCover(2);
            matrix.postScale(scaleX, scaleX);
        }
        matrix.postRotate(mImageGroup.getmDegree());
        matrix.postTranslate(translateX, translatey);
        mImageGroup.frameMatrix.set(matrix);
        mImageGroup.setFrameType(1);
        float f[] = new float[2];
        mImageGroup.matrix.mapPoints(f, new float[]{
                mImageGroup.bitmap.getWidth() / 2, mImageGroup.bitmap.getHeight() / 2});
        float f2[] = new float[2];
        mImageGroup.frameMatrix.mapPoints(f2, new float[]{
                mImageGroup.getFrameBitmap().getWidth() / 2, mImageGroup.getFrameBitmap().getHeight() / 2});
        mImageGroup.frameMatrix.postTranslate(f[0] - f2[0], f[1] - f2[1]);
    }

    /**
     * Rescales the whole bitmap to the given size with filtering. Example: 600x600 to 300x300 uses
     * factor 0.5 on each axis.
     */
    public Bitmap setImgSize(Bitmap bm, float newWith, float newHigh) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = newWith / width;
        float scaleHeight = newHigh / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newBm;
    }


    /**
     * Maps the bitmap's integer half-size point through the group matrix, giving the decal's
     * on-screen centre.
     */
    public PointF getCenterPoint(ImageGroup imageGroup) {
        PointF p = new PointF();
        float f[] = new float[2];
        imageGroup.matrix.mapPoints(f, new float[]{
                imageGroup.bitmap.getWidth() / 2, imageGroup.bitmap.getHeight() / 2});
        p.set(f[0], f[1]);
        return p;
    }


    /**
     * Fills the gap between the decal and a fitted mask frame with opaque black bars, then draws
     * the frame bitmap on top. cover 1 fills the left and right gaps; any other cover value fills
     * the top and bottom gaps.
     */
    private void drawMask(ImageGroup mImageGroup, Canvas canvas) {
        float[] allpoint = new float[8];
        float[] allpoint_frame = new float[8];
        if (mImageGroup.getCover() == 1) {
            // The decal's corners are pushed outward by maskOffset along the bar axis before
            // mapping.
            allpoint[0] = 0 - maskOffset;
            allpoint[1] = 0;

            allpoint[2] = mImageGroup.bitmap.getWidth() + maskOffset;
            allpoint[3] = 0;

            allpoint[4] = 0 - maskOffset;
            allpoint[5] = mImageGroup.bitmap.getHeight();

            allpoint[6] = mImageGroup.bitmap.getWidth() + maskOffset;
            allpoint[7] = mImageGroup.bitmap.getHeight();

        } else {
            allpoint[0] = 0;
            allpoint[1] = 0 - maskOffset;

            allpoint[2] = mImageGroup.bitmap.getWidth();
            allpoint[3] = 0 - maskOffset;

            allpoint[4] = 0;
            allpoint[5] = mImageGroup.bitmap.getHeight() + maskOffset;

            allpoint[6] = mImageGroup.bitmap.getWidth();
            allpoint[7] = mImageGroup.bitmap.getHeight() + maskOffset;
        }


        mImageGroup.matrix.mapPoints(allpoint_frame, allpoint);
        float tempX1 = allpoint_frame[0];
        float tempX2 = allpoint_frame[2];
        float tempX3 = allpoint_frame[4];
        float tempX4 = allpoint_frame[6];

        float tempY1 = allpoint_frame[1];
        float tempY2 = allpoint_frame[3];
        float tempY3 = allpoint_frame[5];
        float tempY4 = allpoint_frame[7];


        float[] allpoint_avatar = new float[8];
        float[] allpoint_frame_avatar = new float[8];


        if (mImageGroup.getCover() == 1) {
            // The frame's corners are pulled inward by maskOffset, so each bar runs slightly under
            // the frame.
            allpoint_avatar[0] = 0 + maskOffset;
            allpoint_avatar[1] = 0;

            allpoint_avatar[2] = mImageGroup.getFrameBitmap().getWidth() - maskOffset;
            allpoint_avatar[3] = 0;

            allpoint_avatar[4] = 0 + maskOffset;
            allpoint_avatar[5] = mImageGroup.getFrameBitmap().getHeight();

            allpoint_avatar[6] = mImageGroup.getFrameBitmap().getWidth() - maskOffset;
            allpoint_avatar[7] = mImageGroup.getFrameBitmap().getHeight();
        } else {
            allpoint_avatar[0] = 0;
            allpoint_avatar[1] = 0 + maskOffset;

            allpoint_avatar[2] = mImageGroup.getFrameBitmap().getWidth();
            allpoint_avatar[3] = 0 + maskOffset;

            allpoint_avatar[4] = 0;
            allpoint_avatar[5] = mImageGroup.getFrameBitmap().getHeight() - maskOffset;

            allpoint_avatar[6] = mImageGroup.getFrameBitmap().getWidth();
            allpoint_avatar[7] = mImageGroup.getFrameBitmap().getHeight() - maskOffset;
        }

        mImageGroup.frameMatrix.mapPoints(allpoint_frame_avatar, allpoint_avatar);
        float tempavatarX1 = allpoint_frame_avatar[0];
        float tempavatarX2 = allpoint_frame_avatar[2];
        float tempavatarX3 = allpoint_frame_avatar[4];
        float tempavatarX4 = allpoint_frame_avatar[6];

        float tempavatarY1 = allpoint_frame_avatar[1];
        float tempavatarY2 = allpoint_frame_avatar[3];
        float tempavatarY3 = allpoint_frame_avatar[5];
        float tempavatarY4 = allpoint_frame_avatar[7];

        if (mImageGroup.getCover() == 1) {
            Path savePath = new Path();
            savePath.moveTo(tempX1, tempY1);
            savePath.lineTo(tempavatarX1, tempavatarY1);
            savePath.lineTo(tempavatarX3, tempavatarY3);
            savePath.lineTo(tempX3, tempY3);
            savePath.lineTo(tempX1, tempY1);
            savePath.close();
            canvas.drawPath(savePath, mPaintForRectf);

            Path savePath2 = new Path();
            savePath2.moveTo(tempavatarX2, tempavatarY2);
            savePath2.lineTo(tempX2, tempY2);
            savePath2.lineTo(tempX4, tempY4);
            savePath2.lineTo(tempavatarX4, tempavatarY4);
            savePath2.lineTo(tempavatarX2, tempavatarY2);
            savePath2.close();
            canvas.drawPath(savePath2, mPaintForRectf);
        } else {
            Path savePath = new Path();
            savePath.moveTo(tempX1, tempY1);
            savePath.lineTo(tempX2, tempY2);
            savePath.lineTo(tempavatarX2, tempavatarY2);
            savePath.lineTo(tempavatarX1, tempavatarY1);
            savePath.lineTo(tempX1, tempY1);
            savePath.close();
            canvas.drawPath(savePath, mPaintForRectf);

            Path savePath2 = new Path();
            savePath2.moveTo(tempavatarX3, tempavatarY3);
            savePath2.lineTo(tempavatarX4, tempavatarY4);
            savePath2.lineTo(tempX4, tempY4);
            savePath2.lineTo(tempX3, tempY3);
            savePath2.lineTo(tempavatarX3, tempavatarY3);
            savePath2.close();
            canvas.drawPath(savePath2, mPaintForRectf);
        }
        // The frame is painted last, over the bars and the decal.
        canvas.drawBitmap(mImageGroup.getFrameBitmap(), mImageGroup.frameMatrix, mPaintForBitmap);
    }

    public void setHasTouch(boolean hasTouch) {
        this.hasTouch = hasTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without dispatching means neither this view nor the gesture code sees
        // the event.
        if (hasTouch) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Removes any frame or mask from the selected group and resets its frameMatrix; the listener
     * is called even without a selection, then with null.
     */
    public void clearFrame() {
        ImageGroup selImageGroup = getselImageGroup();
        if (selImageGroup != null) {
            selImageGroup.setFrameUrl("");
            selImageGroup.setFrameBitmap(null);
            selImageGroup.setFrameType(0);
            selImageGroup.setFrameStyle("");
            selImageGroup.frameMatrix.set(new Matrix());
            invalidate();
        }
        if (assemblyChangeLinstener != null) {
            assemblyChangeLinstener.assemblyUpdate(selImageGroup);
        }

    }

    /**
     * Swaps the selected group's bitmap for a new one. It keeps the decal's centre and degree,
     * matches the new short side to the old displayed short side, caps the size from the bean's w
     * and h, and then re-applies the frame or mask. Needs a selection.
     */
    public void replace(DiyReplaceParamBean diyReplaceParamBean) {
        int w = diyReplaceParamBean.getW();
        int h = diyReplaceParamBean.getH();
        Bitmap bitmap = diyReplaceParamBean.getBitmap();
        String url = diyReplaceParamBean.getUrl();
        String style = diyReplaceParamBean.getStyle();

        String diyRule = diyReplaceParamBean.getRule();
        ImageGroup selImageGroup = getselImageGroup();
        if (!JGStringConfig.isVideoType(selImageGroup.getType()) && selImageGroup.getViodeUrl() == null) {
            if (url == null) {
                url = "";
            }
            // An unchanged URL returns early, so nothing is rescaled or reported.
            if (url.equals(selImageGroup.getPicUrl())) {
                return;
            }
            selImageGroup.setPicUrl(url);

        } else {
            if (url == null) {
                url = "";
            }
            if (url.equals(selImageGroup.getViodeUrl())) {
                return;
            }
            // For video groups, only type 4 stores the new URL and MD5; other video types still
            // get the new bitmap below.
            if (selImageGroup.getType() == 4) {


                selImageGroup.setViodeUrl(url);
                selImageGroup.setMd5Value(diyReplaceParamBean.getMd5Value());
            }
        }

        selImageGroup.setDiyRule(diyRule);

        float[] values = new float[9];
        // The centre is read before any change so the new bitmap can be put back on it.
        PointF centerPoint = getCenterPoint(selImageGroup);
        selImageGroup.matrix.getValues(values);

        // For a rotated matrix, these entries hold the scale times the cosine of the angle.
        float scaleX = values[0];
        float scaleY = values[4];
        float translateX = values[2];
        float translatey = values[5];


        int wight = (int) (selImageGroup.getBitmapWidht() * scaleX);
        int hight = (int) (selImageGroup.getBitmapHight() * scaleY);


        Matrix matrix = new Matrix();
        // Worked example: stored 400x200 at scale 0.5 shows as 200x100, so min is 100; a 300x600
        // new bitmap has min2 300, giving scale 0.333 and a 100x200 result.
        float min = wight < hight ? wight : hight;
        float min2 = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        float scale = min / min2;

        // The width cap is checked first. If the scaled width exceeds w * 1.2 - 60, the scale is
        // reduced to that limit; the height cap is tried only when the width passes.
        if (bitmap.getWidth() * scale > w * 1.2f - 60f) {
            scale = (w * 1.2f - 60) / bitmap.getWidth();
            bitmap = BitmapUtils.getInstence().zoomBitmap(bitmap, (int) (bitmap.getWidth() * scale), bitmap.getHeight());
        } else if (bitmap.getHeight() * scale > h * 1.2f - 60f) {
            scale = (h * 1.2f - 60) / bitmap.getHeight();
            bitmap = BitmapUtils.getInstence().zoomBitmap(bitmap, bitmap.getWidth(), (int) (bitmap.getHeight() * scale));
        }

        // The new matrix is built from scratch (scale, then degree, then the old translation), so
        // earlier stretches are dropped.
        matrix.postScale(scale, scale);
        matrix.postRotate(selImageGroup.getmDegree());
        matrix.postTranslate(translateX, translatey);
        selImageGroup.matrix.set(matrix);
        selImageGroup.setBitmap(bitmap);
        selImageGroup.setStyle(style);

        PointF centerPoint2 = getCenterPoint(selImageGroup);
        if (centerPoint2.x < 0) {
            float adjustX = 0 - centerPoint2.x;
            selImageGroup.matrix.postTranslate(adjustX, 0);
        }
        if (centerPoint2.y < 0) {
            float adjustY = 0 - centerPoint2.y;
            selImageGroup.matrix.postTranslate(0, adjustY);
        }
        // The final shift puts the centre exactly back where it was, after the two shifts above
        // it.
        PointF centerPoint3 = getCenterPoint(selImageGroup);
        float adjustX = centerPoint.x - centerPoint3.x;
        float adjustY = centerPoint.y - centerPoint3.y;


        selImageGroup.matrix.postTranslate(adjustX, adjustY);
        // The decal's size changed, so a border frame is rebuilt or a mask re-fitted.
        if (getselImageGroup().getFrameType() == 0) {
            setFrame(selImageGroup.getFrameBitmap(), selImageGroup.getFrameUrl(), selImageGroup, selImageGroup.getFrameStyle(), selImageGroup.getBorderLeft(), selImageGroup.getBorderTop(), selImageGroup.getBorderRight(), selImageGroup.getBorderBottom());
        } else {
            setMask(selImageGroup.getFrameBitmap(), selImageGroup.getFrameUrl(), selImageGroup, selImageGroup.getFrameStyle());
        }
        if (assemblyChangeLinstener != null) {
            assemblyChangeLinstener.assemblyUpdate(selImageGroup);
            assemblyChangeLinstener.assemblyChange(mTempImageGroupList);
        }

    }


    /**
     * Sets a new bitmap at scale 1, keeping the old centre and the group degree. setScale clears
     * any previous scale, rotation and translation, the translation recentres the bitmap, and the
     * rotation about that centre restores the angle.
     */
    public void updataTextBitmap(Bitmap bitmap) {
        PointF centerPoint = getCenterPoint(getselImageGroup());
        getselImageGroup().matrix.setScale(1, 1);
        getselImageGroup().setBitmap(bitmap);
        getselImageGroup().setBitmapWidht(bitmap.getWidth());
        getselImageGroup().setBitmapHight(bitmap.getHeight());
        PointF centerPoint2 = getCenterPoint(getselImageGroup());
        float adjustX = centerPoint.x - centerPoint2.x;
        float adjustY = centerPoint.y - centerPoint2.y;
        getselImageGroup().matrix.postTranslate(adjustX, adjustY);
        getselImageGroup().matrix.postRotate(getselImageGroup().getmDegree(), centerPoint.x, centerPoint.y);

        if (assemblyChangeLinstener != null) {
            assemblyChangeLinstener.assemblyUpdate(getselImageGroup());
            assemblyChangeLinstener.assemblyChange(mTempImageGroupList);
        }

    }

    /**
     * Orders both lists by ascending z, so higher z is painted later and hit-tested first.
     * selImage is an index, so after sorting it refers to whichever group now sits at that
     * position.
     */
    public void sort() {


        Collections.sort(mDecalImageGroupList, new Comparator<ImageGroup>() {
            @Override
            public int compare(ImageGroup o1, ImageGroup o2) {
                return o1.getZ() - o2.getZ();
            }

        });
        Collections.sort(mTempImageGroupList, new Comparator<ImageGroup>() {
            @Override
            public int compare(ImageGroup o1, ImageGroup o2) {
                return o1.getZ() - o2.getZ();
            }

        });


        invalidate();
        if (assemblyChangeLinstener != null) {
            assemblyChangeLinstener.assemblyChange(mTempImageGroupList);
        }

    }


    /**
     * Mapped length of the top edge, truncated to whole pixels; it sets the nine-patch target
     * width.
     */
    private int getBitmapW(ImageGroup mImageGroup) {
        float[] bitmapPoints = getBitmapPoints(mImageGroup.bitmap, mImageGroup.matrix);
        int widht = (int) distance4PointF(new PointF(bitmapPoints[0], bitmapPoints[1]), new PointF(bitmapPoints[2], bitmapPoints[3]));
        return widht;
    }

    /**
     * Mapped length of the right edge, truncated; it sets the nine-patch target height.
     */
    private int getBitmapH(ImageGroup mImageGroup) {
        float[] bitmapPoints = getBitmapPoints(mImageGroup.bitmap, mImageGroup.matrix);
        int hight = (int) distance4PointF(new PointF(bitmapPoints[2], bitmapPoints[3]), new PointF(bitmapPoints[6], bitmapPoints[7]));
        return hight;
    }

    public AssemblyChangeLinstener getAssemblyChangeLinstener() {
        return assemblyChangeLinstener;
    }

    /**
     * Called on touch-down in layer mode with the mapped bottom-left corner of the selected decal.
     */
    private OnClickLayer onClickLayer;

    public void setOnClickLayer(OnClickLayer onClickLayer) {
        this.onClickLayer = onClickLayer;
    }

    public interface OnClickLayer {
        void clickLayer(float x, float y);
    }

    public void setAssemblyDoubleClickLinstener(AssemblyDoubleClickLinstener assemblyDoubleClickLinstener) {
        this.assemblyDoubleClickLinstener = assemblyDoubleClickLinstener;
    }

    public void setBorderWidht(int borderLeft, int borderTop, int borderRight, int borderBottom) {

    }


    /**
     * Divisor applied to a frame bitmap and its paddings before they are stretched; it must be
     * non-zero before updateFrame runs.
     */
    private float proportion;

    public void setProportion(float newProportion) {
        proportion = newProportion;
    }
}
