/*
 * Holds one text style preset, which is a preview image id, a selected flag, and the style values
 * applied to text. Those values are a text color and a background color, an outline color and
 * width, and two separate shadows, each with a color, an x and y offset and a blur radius. Every
 * color string starts empty and every number starts at zero, so an untouched preset returns
 * non-null strings and zero sizes. Plain getters and setters are the only behaviour.
 */
package com.solreren.funcontrol.bean;

/**
 * 文字预设效果：预览图资源、是否选中，以及套用到文字上的颜色、描边与阴影
 */
public class FontPreEffectBean {
    private int imageId;
    private boolean isSelected;
    /**
     * Colors are kept as strings, not ints, and start as empty strings rather than null until a
     * setter stores a value.
     */
    private String color = "";
    private String backgroundColor = "";
    private String outlineColor = "";
    /**
     * The outline width and all shadow offsets and radii default to 0 when never set.
     */
    private float outlineWidth;
    private String shadowColor = "";
    private float shadowOffsetX;
    private float shadowOffsetY;
    private float shadowBlurRadius;
    /**
     * A second shadow with its own color, offsets and radius, kept alongside the first so two
     * shadows can be stacked.
     */
    private String shadowColor2 = "";
    private float shadowOffsetX2;
    private float shadowOffsetY2;
    private float shadowBlurRadius2;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Named getIsSelected rather than isSelected, to pair with setIsSelected.
     */
    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowOffsetX() {
        return shadowOffsetX;
    }

    public void setShadowOffsetX(float shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public float getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public float getShadowBlurRadius() {
        return shadowBlurRadius;
    }

    public void setShadowBlurRadius(float shadowBlurRadius) {
        this.shadowBlurRadius = shadowBlurRadius;
    }

    public String getShadowColor2() {
        return shadowColor2;
    }

    public void setShadowColor2(String shadowColor2) {
        this.shadowColor2 = shadowColor2;
    }

    public float getShadowOffsetX2() {
        return shadowOffsetX2;
    }

    public void setShadowOffsetX2(float shadowOffsetX2) {
        this.shadowOffsetX2 = shadowOffsetX2;
    }

    public float getShadowOffsetY2() {
        return shadowOffsetY2;
    }

    public void setShadowOffsetY2(float shadowOffsetY2) {
        this.shadowOffsetY2 = shadowOffsetY2;
    }

    public float getShadowBlurRadius2() {
        return shadowBlurRadius2;
    }

    public void setShadowBlurRadius2(float shadowBlurRadius2) {
        this.shadowBlurRadius2 = shadowBlurRadius2;
    }
}
