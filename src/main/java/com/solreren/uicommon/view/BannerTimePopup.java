package com.solreren.uicommon.view;

import android.widget.PopupWindow;

/**
 * Popup for the banner switch time (R.array.banner_times) of the wall managers.
 */
public class BannerTimePopup extends PopupWindow {
}
