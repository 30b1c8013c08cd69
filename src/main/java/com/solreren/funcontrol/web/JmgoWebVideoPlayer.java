/*
 * Plays a looping video whose URL arrives in the "h5_type" extra, streaming it through the
 * application's HTTP caching proxy. onCreate loads the layout and reads the extra, then sets up
 * the player (controller, ad overlay, state listener) before starting playback. A state listener
 * restarts playback or starts and stops the controller's progress updates. Activity lifecycle
 * calls pause, resume and release the player, and back presses go to the player first.
 */
package com.solreren.funcontrol.web;

import android.os.Bundle;
import android.view.View;

import com.solreren.config.ThreadUtils;
import com.solreren.funcontrol.MyApplication;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.AdControlView;
import com.yc.video.player.SimpleStateListener;
import com.yc.video.player.VideoPlayer;
import com.yc.video.ui.view.BasisVideoController;
import com.yc.videocache.HttpProxyCacheServer;

public class JmgoWebVideoPlayer extends BaseActivity implements View.OnClickListener {



    private VideoPlayer mVideoPlayer;
    BasisVideoController controller;
    /**
     * Stays empty only when the intent has no extras at all.
     */
    private String videoImgUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_video_player);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoImgUrl = extras.getString("h5_type");
        }
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        mVideoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        // Setup must come before playVideo, because it attaches the controller and state listener
        // that playback relies on.
        initVideoPlayer();
        playVideo();
    }

    private void initVideoPlayer() {
        try {
            controller = new BasisVideoController(this);
            AdControlView adControlView = new AdControlView(this);
            adControlView.setListener(new AdControlView.AdControlListener() {
                @Override
                public void onSkipAd() {
                    // Skipping the ad restarts playback from scratch via playVideo.
                    playVideo();
                }
            });
            controller.addControlComponent(adControlView);
            if (null != mVideoPlayer) mVideoPlayer.release();
            mVideoPlayer.setController(controller);
            // The direct URL set here is replaced by the proxy URL each time playVideo runs.
            mVideoPlayer.setUrl(videoImgUrl);
            mVideoPlayer.setLooping(true);
            mVideoPlayer.addOnStateChangeListener(new SimpleStateListener() {
                @Override
                public void onPlayStateChanged(int playState) {
                    // raw player state codes
                    if (playState == 6) {
                        // Raw state codes: one restarts playback, the other two start and stop the
                        // controller's progress updates.
                        playVideo();
                    } else if (playState == 5) {
                        controller.startProgress();
                    } else if (playState == 9) {
                        controller.stopProgress();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo() {
        try {
            // The player is released before its URL is reset. playVideo is also re-entered from ad
            // skip and state changes.
            if (null != mVideoPlayer) mVideoPlayer.release();

            HttpProxyCacheServer proxy = MyApplication.getInstance().getProxy(JmgoWebVideoPlayer.this.getBaseContext());
            // getProxyUrl supplies the address the player opens, so the stream passes through the
            // cache server returned by MyApplication.
            mVideoPlayer.setUrl(proxy.getProxyUrl(videoImgUrl));
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starting is posted to the UI thread through ThreadUtils.
                    mVideoPlayer.start();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoPlayer != null) {
            mVideoPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when there is no player or the player does not consume the back
        // press.
        if (mVideoPlayer == null || !mVideoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
