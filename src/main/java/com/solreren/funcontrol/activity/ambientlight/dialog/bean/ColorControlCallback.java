package com.solreren.funcontrol.activity.ambientlight.dialog.bean;

/**
 * Called with the position of the row the user picked in ColorControlDialog.
 */
public interface ColorControlCallback {
    void onItemChange(int position);
}
