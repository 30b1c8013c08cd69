/*
 * Moves work between background pools and the main thread. executeByIo runs a Task on the cached
 * pool. Its doInBackground runs on a worker, and then onSuccess with the result, or onFail with
 * what was thrown, is posted to the main thread through runOnUiThread and the shared main-looper
 * Handler. Both pools are created on first request and reused afterwards.
 */
package com.solreren.config;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static ExecutorService sIoPool;
    private static ExecutorService sSinglePool;

    public static Handler getMainHandler() {
        return HANDLER;
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // Always queued, even on the main thread, so the runnable never runs before delayMillis
        // has passed.
        HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * synchronized so that two threads asking at once still share one pool; the cached pool adds
     * threads as needed and reuses idle ones.
     */
    public static synchronized ExecutorService getIoPool() {
        if (sIoPool == null) {
            sIoPool = Executors.newCachedThreadPool();
        }
        return sIoPool;
    }

    public static synchronized ExecutorService getSinglePool() {
        if (sSinglePool == null) {
            // One worker thread, so tasks given to it run one at a time in submission order.
            sSinglePool = Executors.newSingleThreadExecutor();
        }
        return sSinglePool;
    }

    public static <T> void executeByIo(Task<T> task) {
        getIoPool().execute(task);
    }

    // 后台执行 doInBackground，结果回到主线程
    public abstract static class Task<T> implements Runnable {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            try {
                // Whatever doInBackground throws, Errors included, is caught and handed to onFail
                // on the main thread.
                final T result = doInBackground();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            } catch (final Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFail(t);
                    }
                });
            }
        }
    }
}
