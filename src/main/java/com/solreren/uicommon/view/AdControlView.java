package com.solreren.uicommon.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solreren.uicommon.R;

/**
 * Control layer for the video player with a skip button; a tap on it is reported as onSkipAd.
 */
public class AdControlView extends FrameLayout {

    private AdControlListener mListener;

    public AdControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_ad_control_view, this, true);
        findViewById(R.id.tv_skip).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSkipAd();
            }
        });
    }

    public void setListener(AdControlListener listener) {
        this.mListener = listener;
    }

    public interface AdControlListener {
        void onSkipAd();
    }
}
