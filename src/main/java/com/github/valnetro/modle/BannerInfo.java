/*
 * Holds one banner entry, built from either a url or a View, and exposes only the View through
 * getInforview.
 */
package com.github.valnetro.modle;

import android.view.View;

public class BannerInfo {
    private String url;
    public String title;
    private View inforview;

    public BannerInfo(String url) {
        this.url = url;
    }

    public BannerInfo(View view) {
        this.inforview = view;
    }

    public View getInforview() {
        return inforview;
    }
}
