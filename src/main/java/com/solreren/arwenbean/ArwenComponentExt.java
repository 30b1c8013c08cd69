/*
 * Carries the optional extra settings of an ArwenComponent in one flat Serializable bean: text
 * content and typography, two independent shadow groups, a border image with its insets, and its
 * own size and city id. Each field is public, with a getter and setter that pass the value through
 * unchecked, and boolean fields use is-prefixed getters. String fields start as empty strings, and
 * numeric and boolean fields start at zero or false. An instance with nothing set therefore reads
 * as plain, unstyled values rather than nulls.
 */
package com.solreren.arwenbean;

import java.io.Serializable;

/**
 * Description : 组件扩展属性：文字组件的文字样式，图片组件的相框，天气组件的城市
 */
public class ArwenComponentExt implements Serializable {
    /**
     * Text fields: content holds the text itself, and fontName, size and color style it; colors
     * are kept as strings exactly as given, with no parsing here.
     */
    public String content = "";
    public String fontName = "";
    public float size;
    public String color = "";
    public String backgroundColor = "";
    /**
     * These flags default to false, so text is regular, upright, not underlined and horizontal
     * unless a setter changes that.
     */
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean vertical;
    /**
     * Alignment and spacing are stored as given; no range or set of allowed values is enforced
     * here.
     */
    public int align;
    public float space;
    public float lineSpace;
    /**
     * Outline settings are kept apart from the two shadow groups below; the width defaults to 0
     * and the color to an empty string.
     */
    public String outlineColor = "";
    public float outlineWidth;
    /**
     * First shadow group: a color, an x and y offset and a blur radius.
     */
    public String shadowColor = "";
    public float shadowOffsetX;
    public float shadowOffsetY;
    public float shadowBlurRadius;
    /**
     * Second shadow group with the same four parts, stored separately so both can be set at once;
     * nothing here requires the first group to be set before the second.
     */
    public String shadowColor2 = "";
    public float shadowOffsetX2;
    public float shadowOffsetY2;
    public float shadowBlurRadius2;
    /**
     * preset and style are stored as given and are never read inside this class.
     */
    public int preset;
    public String style = "";
    /**
     * Border fields: an image URL string beside plain ints for a type, a width and four per-side
     * insets, all defaulting to 0.
     */
    public String borderUrl = "";
    public int borderType;
    public int borderWidth;
    public int borderLeft;
    public int borderTop;
    public int borderRight;
    public int borderBottom;
    /**
     * Separate from ArwenComponent's own width, height and cityId; nothing here keeps the two sets
     * in step.
     */
    public float width;
    public float height;
    public int cityId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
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

    /**
     * Boolean getters use the is prefix, so under bean naming the properties are bold, italic,
     * underline and vertical.
     */
    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public float getSpace() {
        return space;
    }

    public void setSpace(float space) {
        this.space = space;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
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

    public int getPreset() {
        return preset;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getBorderUrl() {
        return borderUrl;
    }

    public void setBorderUrl(String borderUrl) {
        this.borderUrl = borderUrl;
    }

    public int getBorderType() {
        return borderType;
    }

    public void setBorderType(int borderType) {
        this.borderType = borderType;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public void setBorderLeft(int borderLeft) {
        this.borderLeft = borderLeft;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public void setBorderTop(int borderTop) {
        this.borderTop = borderTop;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public void setBorderRight(int borderRight) {
        this.borderRight = borderRight;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public void setBorderBottom(int borderBottom) {
        this.borderBottom = borderBottom;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

}
