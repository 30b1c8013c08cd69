/*
 * Renders a view into a new bitmap by drawing it onto a canvas at the view's current width and
 * height, and saves a bitmap as a PNG under the app's external files directory. After saving, it
 * inserts the file into the media store and broadcasts a scan request for it. The one-argument
 * overloads pass ARGB_8888 to the two-argument ones, and the ViewGroup and View variants have
 * identical bodies. Any view passed in must already be laid out.
 */
package com.solreren.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewUtil {
    public static Bitmap getViewGroupBitmapNoBg(ViewGroup view) {
        return getViewGroupBitmapNoBg(view, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getViewGroupBitmapNoBg(ViewGroup view, Bitmap.Config bitmapType) {
        // A null config falls back to ARGB_8888, so passing null gives the same result as the
        // one-argument overload.
        if (bitmapType == null) {
            bitmapType = Bitmap.Config.ARGB_8888;
        }
        // Size comes from the laid-out width and height, so a view that has not been measured yet
        // reports 0, and Bitmap.createBitmap throws IllegalArgumentException for a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), bitmapType);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap getViewGroupBitmapNoBg(View view) {
        return getViewGroupBitmapNoBg(view, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getViewGroupBitmapNoBg(View view, Bitmap.Config bitmapType) {
        if (bitmapType == null) {
            bitmapType = Bitmap.Config.ARGB_8888;
        }
        // Same zero-size rule as the ViewGroup variant: call only after layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), bitmapType);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static void debugSaveImageToGallery(Context mContext, Bitmap bmp) {
        // getExternalFilesDir(null) is app-specific storage, and mkdir creates only this one
        // level, relying on that parent already existing.
        File appDir = new File(mContext.getExternalFilesDir(null), "BarcodeBitmap");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds, so two saves within the same millisecond
        // write to the same file.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // insertImage reads the file back from its absolute path, so it must follow the write
            // above.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
