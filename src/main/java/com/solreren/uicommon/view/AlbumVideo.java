package com.solreren.uicommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;

/**
 * Player for the album pages: the video plays as a picture, without any of the player's controls.
 */
public class AlbumVideo extends JzvdStd {

    public AlbumVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int posterImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, loadingPro,
                posterImg, View.INVISIBLE, View.INVISIBLE);
    }
}
