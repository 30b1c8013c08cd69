/*
 * Overlays a debug panel on an activity's window showing frame rate, its minimum and average,
 * counts of slow one-second windows, build mode and heap figures. Choreographer frame callbacks
 * measure the rate in one-second windows and feed _frameRate and shared static counters. A
 * main-looper Handler redraws the texts every 50 ms (what 0) and the memory line every 5 s (what
 * 1). The static debugView holds the latest constructed instance so the static show and hide
 * methods can reach it. Detaching stops both loops and clears the static view references, while
 * the static statistics persist until resetData or startRecord.
 */
package com.solreren.funcontrol.activity.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solreren.base.JGTextBoldView;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.funcontrol.R;

/**
 * 帧率显示
 */
public class JGDebugView extends RelativeLayout implements Choreographer.FrameCallback {
    public static JGDebugView debugView = null;
    private JGTextBoldView debugTextView;
    private JGTextBoldView fpsTextView;
    private static JGTextBoldView curMemTextView;
    private JGTextBoldView maxMemTextView;
    private JGTextBoldView fpsAverageTextView;
    private JGTextBoldView minFpsTextView;
    private JGTextBoldView fpsCountTextView;
    private JGTextBoldView uiVersionTextView;

    /**
     * Last measured rate; it shows 60 until the first full one-second window completes.
     */
    private float _frameRate = 60.0f;


    public static void setDebug(boolean isDebug, Activity activity) {
        if (isDebug) {
            showDebugView(activity);
        } else {
            hideDebugView();
        }
    }


    /**
     * Removes any current panel first, then inflates debug_view straight into the decor view. Any
     * JGDebugView the layout creates records itself in debugView through its constructor.
     */
    public static void showDebugView(Activity activity) {
        hideDebugView();
        LayoutInflater.from(activity).inflate(R.layout.debug_view, (ViewGroup) activity.getWindow().getDecorView(), true);
    }

    /**
     * Removing the view from its parent triggers onDetachedFromWindow, which stops its frame
     * callbacks and handler messages.
     */
    public static void hideDebugView() {
        if (debugView != null) {
            debugView.removeSelf();
            debugView = null;
        }
    }


    private int mFrameCounter = 0;
    private long mTimeCounter = 0;
    /**
     * Zero means no frame has been seen yet, so the first callback only records its time.
     */
    private long mLastFrameNanoTime = 0;
    private final long STEP = (long) 1e9; //帧率统计周期：1秒


    public JGDebugView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        debugView = this;
    }

    public JGDebugView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        debugView = this;
    }

    public JGDebugView(Context context) {
        super(context);
        debugView = this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        debugTextView = (JGTextBoldView) findViewById(R.id.debug_text);
        fpsTextView = (JGTextBoldView) findViewById(R.id.fps_text);
        curMemTextView = (JGTextBoldView) findViewById(R.id.cur_mem_text);
        maxMemTextView = (JGTextBoldView) findViewById(R.id.max_mem_text);
        fpsAverageTextView = (JGTextBoldView) findViewById(R.id.average_fps);
        minFpsTextView = (JGTextBoldView) findViewById(R.id.min_fps);
        fpsCountTextView = (JGTextBoldView) findViewById(R.id.fps_count);
        uiVersionTextView = (JGTextBoldView) findViewById(R.id.ui_version_text);
        uiVersionTextView.setText("Version: " + 1);

        minFpsTextView.setText(String.format("min fps : %.1f", lastFps));
        // The child lookups above must finish before these posts, because the handler writes to
        // those views. Texts start after 50 ms and memory after one second.
        handler.sendMessageDelayed(handler.obtainMessage(0), 50);
        handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
    }

    /**
     * Lowest rate seen since the last reset; it only moves down, and each new minimum zeroes
     * count.
     */
    static float lastFps = 60f;
    static int count = 0;
    /**
     * count2 counts one-second windows from 40 to below 50 fps, and count3 counts those below 40.
     */
    static int count2 = 0;
    static int count3 = 0;


    /**
     * When false, new windows stop adding to the average, but the minimum and slow-window counts
     * keep updating.
     */
    private static boolean isRecord = true;
    private static int mRecordCount = 0;
    private static float mRecordSum = 0;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                fpsCountTextView.setText(String.format("fps 40+: %d ，30+：%d ", JGDebugView.count2, JGDebugView.count3));
                debugTextView.setText(JGDebugManager.getInstance().isDebug() ? "debug" : "release");
                fpsTextView.setText(String.format("fps : %.1f", _frameRate));
                // Before the first one-second sample, mRecordCount is 0, and the average shows 0.
                fpsAverageTextView.setText(String.format("fps avg: %.1f;time:%d s", JGDebugView.mRecordCount == 0 ? 0f : JGDebugView.mRecordSum / JGDebugView.mRecordCount, JGDebugView.mRecordCount));
                if (_frameRate < lastFps) {
                    lastFps = _frameRate;
                    minFpsTextView.setText(String.format("min fps : %.1f", lastFps));
                    JGDebugView.count = 0;
                }
                // Leaving debug mode ends the refresh loop by removing the panel instead of
                // rescheduling.
                if (JGDebugManager.getInstance().isDebug()) {
                    handler.sendMessageDelayed(handler.obtainMessage(0), 50);
                } else {
                    removeSelf();
                }
            } else if (msg.what == 1) {
                ActivityManager activityManager = (ActivityManager) JGDebugView.this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = activityManager.getMemoryClass();
                System.out.println("memory: " + memoryClass);
                // Byte counts become megabytes by dividing by 1048576, so a 268435456-byte limit
                // shows as 256.0MB.
                float maxMem = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
                float totalMem = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
                Runtime.getRuntime().freeMemory();
                maxMemTextView.setText(String.format("max:%.1fMB；total:%.1fMB", maxMem, totalMem));
                handler.sendMessageDelayed(handler.obtainMessage(1), 5000);
            }
        }
    };

    @Override
    public void doFrame(long currentFrameNanoTime) {
        if (mLastFrameNanoTime != 0) {//防止初始时
            mFrameCounter += 1;
            mTimeCounter += (currentFrameNanoTime - mLastFrameNanoTime);
            // Frames and elapsed nanoseconds add up until at least one second has passed; then
            // both reset so each window is measured on its own.
            if (mTimeCounter >= STEP) {
                // This is float arithmetic, so the fraction is kept. For example, 59 frames in
                // 1.01e9 ns gives 58.4.
                float frameRate = (float) mFrameCounter * STEP / mTimeCounter;
                _frameRate = frameRate;
                mFrameCounter = 0;
                mTimeCounter = 0;
                // Rates of 50 or more fall in neither bucket.
                if (frameRate < 40) {
                    count3 += 1;
                } else if (frameRate < 50) {
                    count2 += 1;
                }
                if (isRecord) {
                    mRecordSum += frameRate;
                    mRecordCount++;
                }

            }
        }
        mLastFrameNanoTime = currentFrameNanoTime;
        // A Choreographer callback fires once, so reposting here keeps sampling every frame until
        // onDetachedFromWindow removes it.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Returns a fixed level whatever the device.
     */
    public String getDeviceLevel() {
        return "Middle";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The static text view is fetched again because detaching clears it, so showScroll works
        // again for a re-attached panel.
        curMemTextView = (JGTextBoldView) findViewById(R.id.cur_mem_text);
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Choreographer.getInstance().removeFrameCallback(this);
        // With the statics cleared, hideDebugView and showScroll do nothing until another panel is
        // constructed.
        debugView = null;
        curMemTextView = null;
        handler.removeMessages(1);
        handler.removeMessages(0);
        handler.removeCallbacksAndMessages(null);
    }

    protected void removeSelf() {
        ViewGroup viewParent = (ViewGroup) getParent();
        if (viewParent != null) {
            viewParent.removeView(this);
        }

    }

    public static void resetData() {
        lastFps = 60f;
        count3 = 0;
        count2 = 0;
        count = 0;
        mRecordSum = 0;
        mRecordCount = 0;
    }

    /**
     * Same reset as resetData, but it also turns recording back on after stopRecord.
     */
    public static void startRecord() {
        isRecord = true;
        lastFps = 60f;
        count3 = 0;
        count2 = 0;
        count = 0;
        mRecordCount = 0;
        mRecordSum = 0;
    }

    public static void stopRecord() {
        isRecord = false;
    }

    /**
     * Writes the coordinates into the memory label with two decimals; with no panel attached the
     * call does nothing.
     */
    public static void showScroll(float x1, float y1, float x2, float y2) {
        if (curMemTextView != null) {
            curMemTextView.setText(String.format("x1:%.2f,y1:%.2f --> x2:%.2f,y2:%.2f", x1, y1, x2, y2));
        }
    }
}
