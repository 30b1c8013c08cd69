/*
 * Loading dialog that cannot be cancelled by the user, with an optional tip text and a frame
 * animation played from the image's background. show turns off background dimming and starts the
 * animation once the layout exists, and dismiss stops the animation before closing.
 */
package com.solreren.uicommon.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solreren.uicommon.R;

/**
 * 自定义loading Dialog
 */
public class LoadingDialog extends Dialog {


    private String mLoadingTip;
    private AnimationDrawable mAnimationDrawable = null;

    /**
     * The tip is only stored here; the layout is not inflated until onCreate.
     */
    public LoadingDialog(Context context, String loadingTip) {
        super(context, R.style.progressDialog);
        this.mLoadingTip = loadingTip;
    }

    /**
     * 初始化dialog内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_jmgo);
        if (findViewById(R.id.image) != null) {
            View v = findViewById(R.id.image);
            // The image's background must be an AnimationDrawable, or this cast throws.
            mAnimationDrawable = (AnimationDrawable) v.getBackground();
        }
        TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
        // A null or empty tip leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mLoadingTip) && loadingTv != null) {
            loadingTv.setText(mLoadingTip);
        }
        // The back key and outside taps do not close the dialog, so it has to be dismissed in
        // code.
        setCancelable(false);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void dismiss() {
        if (mAnimationDrawable != null) {
            //关闭前先停止动画播放
            mAnimationDrawable.stop();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        getWindow().setDimAmount(0f);
        super.show();
        // The drawable is fetched in onCreate, which runs during the first super.show(), so the
        // animation can only start after that call.
        if (mAnimationDrawable != null) {
            //播放动画效果
            mAnimationDrawable.start();
        }
    }

    public String getTips() {
        return mLoadingTip;
    }

    /**
     * Needs the layout that onCreate inflates, so call this after the dialog has been shown.
     * Unlike onCreate, it also applies empty text.
     */
    public void updateTips(String text) {
        mLoadingTip = text;
        TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
        loadingTv.setText(mLoadingTip);
    }
}
