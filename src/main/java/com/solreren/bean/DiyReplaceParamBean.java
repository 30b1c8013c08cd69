/*
 * Carries the inputs for swapping the selected element on the DIY board: the board width and
 * height, a new bitmap or its address, a style and a rule string, and an MD5 value.
 */
package com.solreren.bean;

import android.graphics.Bitmap;

/**
 * 替换画板选中元素的参数：画板宽高、新图、地址、样式、规则
 */
public class DiyReplaceParamBean {
    /**
     * w and h start at 0, and nothing here checks that they were set before use.
     */
    private int w;
    private int h;
    private Bitmap bitmap;
    private String url;
    private String style;
    private String rule;
    /**
     * Stored as given; the class neither computes it nor checks it against bitmap or url.
     */
    private String md5Value;

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getMd5Value() {
        return md5Value;
    }

    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }
}
