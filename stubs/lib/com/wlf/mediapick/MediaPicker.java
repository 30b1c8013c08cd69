// Stand-in for MediaPicker (com.wlf.mediapick.MediaPicker): picks images and/or videos from the
// device's MediaStore in MediaPickerActivity. forResult returns them to onActivityResult (read
// with obtainMediaResults); forResultMsg also posts them as EventBus JGKongData(msg, list).
package com.wlf.mediapick;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.wlf.mediapick.entity.MediaEntity;

import java.util.ArrayList;
import java.util.List;

public class MediaPicker {

    static final String EXTRA_MAX_NUM = "max_pick_num";
    static final String EXTRA_MEDIA_TYPE = "media_type";
    static final String EXTRA_MSG = "result_msg";
    static final String EXTRA_RESULT = "select_result";

    private static volatile List<MediaEntity> cache;

    private final Activity activity;
    private int maxPickNum = 1;
    private int mediaType = 3;

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker create(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public MediaPicker setMaxPickNum(int maxPickNum) {
        this.maxPickNum = maxPickNum;
        return this;
    }

    public void forResult(int requestCode) {
        forResultMsg(requestCode, null);
    }

    public void forResultMsg(int requestCode, String msg) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MAX_NUM, maxPickNum);
        intent.putExtra(EXTRA_MEDIA_TYPE, mediaType);
        intent.putExtra(EXTRA_MSG, msg);
        activity.startActivityForResult(intent, requestCode);
    }

    public static ArrayList<MediaEntity> obtainMediaResults(Intent data) {
        return data == null ? null : data.<MediaEntity>getParcelableArrayListExtra(EXTRA_RESULT);
    }

    public static void preload(final Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadMedia(app);
            }
        }, "media-preload").start();
    }

    public static void clearCache(Context context) {
        cache = null;
    }

    static List<MediaEntity> loadMedia(Context context) {
        List<MediaEntity> list = cache;
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        Uri files = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        try (Cursor cursor = context.getContentResolver().query(files, projection, selection, args,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                boolean video = cursor.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                list.add(new MediaEntity(cursor.getString(1), ContentUris.withAppendedId(base, cursor.getLong(0)), video));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        cache = list;
        return list;
    }
}
