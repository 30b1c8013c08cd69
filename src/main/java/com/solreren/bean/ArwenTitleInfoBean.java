/*
 * One preview image of a theme detail: caption text, an int image value and a selection flag, all
 * plain mutable fields with getters and setters.
 */
package com.solreren.bean;

/**
 * 主题详情的一张预览图：说明文字、图片资源、是否选中
 */
public class ArwenTitleInfoBean {
    private String title;
    private int image;
    private boolean sel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
