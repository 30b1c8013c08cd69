/*
 * Holds the editable state of one placed image: its bitmap and transform matrix, rotation, alpha
 * and scale values, URLs, type, and an optional frame with its own bitmap, matrix, borders and
 * size. setBitmap records the bitmap's pixel size in bitmapWidht and bitmapHight. copyData copies
 * another instance field by field, writing both matrices' values into this instance's own Matrix
 * objects while sharing the bitmaps and other object references. release recycles the main bitmap
 * and nulls the matrix, so a released instance cannot be used as a copyData target.
 */
package com.solreren.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.solreren.arwenbean.ArwenComponentExt;

public class ImageGroup {
    /**
     * Public, so assigning it directly skips setBitmap and leaves bitmapWidht and bitmapHight
     * unchanged.
     */
    public Bitmap bitmap;
    /**
     * Starts non-null because copyData copies values into it with set; release sets it to null.
     */
    public Matrix matrix = new Matrix();
    public boolean isEdit;
    public PointF centerPointF;
    public float mDegree;
    public int mAlpha = 255;
    /**
     * Neither scale field is copied by copyData, so a copy keeps its own scale values.
     */
    public float mScaleX;
    public float mScaleY;
    public boolean hasRotate = false;
    public String picUrl;
    public String viodeUrl;
    public int type;
    private Bitmap frameBitmap;
    /**
     * Also filled in place by copyData; release leaves it and both frame bitmaps untouched.
     */
    public Matrix frameMatrix = new Matrix();
    public String frameUrl;
    public String style;
    public int cityId;
    private String frameStyle;
    private int frameType;
    private int borderLeft, borderTop, borderRight, borderBottom, cover; // 边框相关属性
    /**
     * Filled from the bitmap in setBitmap, and also settable on their own.
     */
    public int bitmapWidht, bitmapHight;
    /**
     * Not copied by copyData.
     */
    private String name;
    private ArwenComponentExt arwenComponentExt;
    /**
     * Starts at -1 and is not copied by copyData.
     */
    private int z = -1;
    private Bitmap drawFrameBitmap;
    private float frameWidht, frameHight;
    private String md5Value = "";
    private long manaId = 0L;
    private String diyRule = "";

    /**
     * Recycling affects every ImageGroup that shares this bitmap through copyData, because
     * copyData copies the reference and not the pixels.
     */
    public void release() {
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }

        // Once this is null, getMatrix returns null and copyData into this instance throws a
        // NullPointerException at matrix.set.
        if (null != matrix) {
            matrix.reset();
            matrix = null;
        }

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A null bitmap throws a NullPointerException at getHeight after the field has already been
     * assigned.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setBitmapHight(bitmap.getHeight());
        setBitmapWidht(bitmap.getWidth());
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public PointF getCenterPointF() {
        return centerPointF;
    }

    public void setCenterPointF(PointF centerPointF) {
        this.centerPointF = centerPointF;
    }

    public float getmDegree() {
        return mDegree;
    }

    public void setmDegree(float mDegree) {
        this.mDegree = mDegree;
    }

    public boolean isHasRotate() {
        return hasRotate;
    }

    public void setHasRotate(boolean hasRotate) {
        this.hasRotate = hasRotate;
    }

    public int getmAlpha() {
        return mAlpha;
    }

    public void setmAlpha(int mAlpha) {
        this.mAlpha = mAlpha;
    }

    public float getmScaleX() {
        return mScaleX;
    }

    public void setmScaleX(float mScaleX) {
        this.mScaleX = mScaleX;
    }

    public float getmScaleY() {
        return mScaleY;
    }

    public void setmScaleY(float mScaleY) {
        this.mScaleY = mScaleY;
    }

    public void setBitmapWidht(int bitmapWidht) {
        this.bitmapWidht = bitmapWidht;
    }

    public int getBitmapHight() {
        return bitmapHight;
    }

    public void setBitmapHight(int bitmapHight) {
        this.bitmapHight = bitmapHight;
    }

    public int getBitmapWidht() {
        return bitmapWidht;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getViodeUrl() {
        return viodeUrl;
    }

    public void setViodeUrl(String viodeUrl) {
        this.viodeUrl = viodeUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public void setFrameBitmap(Bitmap frameBitmap) {
        this.frameBitmap = frameBitmap;
    }

    public Matrix getFrameMatrix() {
        return frameMatrix;
    }

    public void setFrameMatrix(Matrix frameMatrix) {
        this.frameMatrix = frameMatrix;
    }

    public String getFrameUrl() {
        return frameUrl;
    }

    public void setFrameUrl(String frameUrl) {
        this.frameUrl = frameUrl;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getFrameStyle() {
        return frameStyle;
    }

    public void setFrameStyle(String frameStyle) {
        this.frameStyle = frameStyle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArwenComponentExt getArwenComponentExt() {
        return arwenComponentExt;
    }

    public void setArwenComponentExt(ArwenComponentExt arwenComponentExt) {
        this.arwenComponentExt = arwenComponentExt;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public void setBorderLeft(int borderLeft) {
        this.borderLeft = borderLeft;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public void setBorderRight(int borderRight) {
        this.borderRight = borderRight;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public void setBorderTop(int borderTop) {
        this.borderTop = borderTop;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public void setBorderBottom(int borderBottom) {
        this.borderBottom = borderBottom;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public float getFrameWidht() {
        return frameWidht;
    }

    public void setFrameWidht(float frameWidht) {
        this.frameWidht = frameWidht;
    }

    public float getFrameHight() {
        return frameHight;
    }

    public void setFrameHight(float frameHight) {
        this.frameHight = frameHight;
    }

    public Bitmap getDrawFrameBitmap() {
        return drawFrameBitmap;
    }

    public void setDrawFrameBitmap(Bitmap drawFrameBitmap) {
        this.drawFrameBitmap = drawFrameBitmap;
    }

    public String getMd5Value() {
        return md5Value;
    }

    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }

    /**
     * Copies every field except mScaleX, mScaleY, name and z. The bitmaps, centerPointF and
     * arwenComponentExt are shared as references, so later changes to those objects show up in
     * both instances.
     */
    public void copyData(ImageGroup imageGroup) {
        // setBitmap on the third line overwrites these two values with the source bitmap's actual
        // size. If the source bitmap is null, that call throws, and only these two fields will
        // have been copied.
        this.setBitmapWidht(imageGroup.getBitmapWidht());
        this.setBitmapHight(imageGroup.getBitmapHight());

        this.setBitmap(imageGroup.getBitmap());
        // Matrix.set copies the values, so later edits to either matrix do not affect the other; a
        // null source matrix resets this one to identity.
        this.matrix.set(imageGroup.getMatrix());
        this.setmAlpha(imageGroup.getmAlpha());
        this.setmDegree(imageGroup.getmDegree());
        this.setHasRotate(imageGroup.isHasRotate());
        // Reads the source's public field directly, unlike the getter calls around it.
        this.setEdit(imageGroup.isEdit);
        this.setPicUrl(imageGroup.getPicUrl());
        this.setViodeUrl(imageGroup.getViodeUrl());
        this.setMd5Value(imageGroup.getMd5Value());
        // The same PointF object is shared, so changing its coordinates through one instance moves
        // the center of both.
        this.setCenterPointF(imageGroup.getCenterPointF());
        this.setType(imageGroup.getType());

        // Reads the private field directly, which is allowed because the source is the same class.
        this.setFrameBitmap(imageGroup.frameBitmap);
        this.frameMatrix.set(imageGroup.getFrameMatrix());
        this.setFrameUrl(imageGroup.getFrameUrl());
        this.setFrameType(imageGroup.getFrameType());
        this.setStyle(imageGroup.getStyle());
        this.setCityId(imageGroup.getCityId());
        this.setFrameStyle(imageGroup.getFrameStyle());
        this.setArwenComponentExt(imageGroup.getArwenComponentExt());
        this.setCover(imageGroup.getCover());
        this.setBorderLeft(imageGroup.getBorderLeft());
        this.setBorderTop(imageGroup.getBorderTop());
        this.setBorderRight(imageGroup.getBorderRight());
        this.setBorderBottom(imageGroup.getBorderBottom());
        this.setFrameWidht(imageGroup.getFrameWidht());
        this.setFrameHight(imageGroup.getFrameHight());
        this.setDrawFrameBitmap(imageGroup.getDrawFrameBitmap());
        this.setManaId(imageGroup.getManaId());
        this.setDiyRule(imageGroup.getDiyRule());

    }

    public long getManaId() {
        return manaId;
    }

    public void setManaId(long manaId) {
        this.manaId = manaId;
    }

    public String getDiyRule() {
        return diyRule;
    }

    public void setDiyRule(String diyRule) {
        this.diyRule = diyRule;
    }
}
