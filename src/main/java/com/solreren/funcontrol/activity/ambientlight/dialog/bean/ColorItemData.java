/*
 * Holds one dialog row's title, selected state and divider flag; AmbientLightActivity.items marks
 * the current index as selected and sets hideLine only on the last row.
 */
package com.solreren.funcontrol.activity.ambientlight.dialog.bean;

/**
 * One row of ColorControlDialog. The adapters write the selection straight into it.
 */
public class ColorItemData {
    private final String title;
    private boolean select;
    private final boolean hideLine;

    public ColorItemData(String title, boolean select, boolean hideLine) {
        this.title = title;
        this.select = select;
        this.hideLine = hideLine;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isHideLine() {
        return hideLine;
    }
}
