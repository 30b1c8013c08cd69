/*
 * Wraps Glide loads into an ImageView for URLs, drawable resources and raw GIF resources. Both GIF
 * variants go through loadGif and differ only in the loop count. Each request is bound through
 * Glide.with(imageView), so it follows that view's lifecycle. isDestroy lets callers skip work for
 * an activity that is null, finishing or destroyed.
 */
package com.solreren.uicommon.utils;

import android.app.Activity;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

// Glide 图片加载
public class ImageUtil {

    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void load(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void loadSrc(ImageView imageView, int resId) {
        Glide.with(imageView).load(resId).into(imageView);
    }

    // GIF 只播放一遍
    public static void loadAsGifsrc(ImageView imageView, int rawRes) {
        loadGif(imageView, rawRes, 1);
    }

    // GIF 循环播放
    public static void loadAsGifsrcLoop(ImageView imageView, int rawRes) {
        loadGif(imageView, rawRes, GifDrawable.LOOP_FOREVER);
    }

    /**
     * The listener sets the loop count on the decoded GifDrawable when it is ready: 1 plays it
     * once and LOOP_FOREVER repeats it. Returning false from both callbacks leaves Glide to put
     * the drawable on the target, or run its error handling, as usual.
     */
    private static void loadGif(ImageView imageView, int rawRes, final int loopCount) {
        Glide.with(imageView).asGif().load(rawRes).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                resource.setLoopCount(loopCount);
                return false;
            }
        }).into(imageView);
    }
}
