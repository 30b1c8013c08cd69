/*
 * getInstance stores an array resource id and a frame rate; createProgressDialogAnim reads the
 * frame ids from that array and builds a FramesSequenceAnimation, which shows the first frame at
 * once. start posts a runnable on the main looper that shows the next frame and reposts itself
 * every 1000/fps ms until stop runs or the ImageView is collected.
 */
package com.solreren.uicommon.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

// 帧动画：帧图片来自数组资源，按 fps 循环播放到 ImageView
public class AnimationsContainer {
    private final int mResId;
    private final int mFps;

    private AnimationsContainer(int resId, int fps) {
        mResId = resId;
        mFps = fps;
    }

    public static AnimationsContainer getInstance(int resId, int fps) {
        return new AnimationsContainer(resId, fps);
    }

    public FramesSequenceAnimation createProgressDialogAnim(Context context, ImageView imageView) {
        TypedArray array = context.getResources().obtainTypedArray(mResId);
        int[] frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            // An entry that is not a resource reads as 0.
            frames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return new FramesSequenceAnimation(imageView, frames, mFps);
    }

    public static class FramesSequenceAnimation {
        private final int[] mFrames;
        private final int mDelayMillis;
        /**
         * Held weakly so a running animation does not keep the view alive; the runnable stops once
         * it is gone.
         */
        private final WeakReference<ImageView> mSoftReferenceImageView;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Starts at -1 so the first tick shows frame 0; with 3 frames it then goes 1, 2, 0.
         */
        private int mIndex = -1;
        private boolean mShouldRun = false;
        private boolean mIsRunning = false;

        FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            mFrames = frames;
            // Integer milliseconds: 12 fps gives 83 ms per frame; fps 0 throws
            // ArithmeticException.
            mDelayMillis = 1000 / fps;
            mSoftReferenceImageView = new WeakReference<>(imageView);
            if (frames.length > 0) {
                imageView.setImageResource(frames[0]);
            }
        }

        private final Runnable mFrameRunnable = new Runnable() {
            @Override
            public void run() {
                ImageView imageView = mSoftReferenceImageView.get();
                if (!mShouldRun || imageView == null || mFrames.length == 0) {
                    mIsRunning = false;
                    return;
                }
                mIndex = (mIndex + 1) % mFrames.length;
                imageView.setImageResource(mFrames[mIndex]);
                mHandler.postDelayed(this, mDelayMillis);
            }
        };

        public synchronized void start() {
            mShouldRun = true;
            // Prevents a second chain of posts, which would run frames at twice the rate.
            if (!mIsRunning) {
                mIsRunning = true;
                mHandler.post(mFrameRunnable);
            }
        }

        public synchronized void stop() {
            mShouldRun = false;
            // Dropping the pending frame stops it at once; mIndex is kept, so start resumes from
            // the next frame.
            mHandler.removeCallbacks(mFrameRunnable);
            mIsRunning = false;
        }
    }
}
