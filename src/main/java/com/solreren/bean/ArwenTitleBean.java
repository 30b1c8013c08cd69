/*
 * One entry of a theme list: a title, two image values held as ints, a selection flag and the name
 * of the group it belongs to.
 */
package com.solreren.bean;

/**
 * 主题列表的一项：标题、小图/大图资源、是否选中、所属分组
 */
public class ArwenTitleBean {
    private String title;
    /**
     * image and imageBig are int values, not address strings like the image fields of other beans,
     * and both read 0 until set.
     */
    private int image;
    private int imageBig;
    private boolean sel;
    private String groupName;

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

    public int getImageBig() {
        return imageBig;
    }

    public void setImageBig(int imageBig) {
        this.imageBig = imageBig;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
