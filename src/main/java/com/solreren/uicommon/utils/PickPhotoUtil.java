/*
 * Lets a web page pick a file by starting one of four activities for a result: the camera writing
 * into a new MediaStore image, the image picker, the video picker, or the system file chooser. The
 * last two share REQUEST_PICK_FILE. The chooser callbacks and photoPath are static, so they
 * outlive this object until the result arrives. Dismissing the choice dialog and a failed
 * MediaStore insert both end in cancelCallback, which answers null and clears the callback.
 */
package com.solreren.uicommon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.solreren.uicommon.R;
import com.tencent.smtt.sdk.ValueCallback;

// 网页选择文件：拍照(272)、相册(273)、视频/文件(274)，结果在页面的 onActivityResult 里交给回调
public class PickPhotoUtil {
    private static final int REQUEST_TAKE_PHOTO = 272;
    private static final int REQUEST_PICK_PHOTO = 273;
    private static final int REQUEST_PICK_FILE = 274;
    /**
     * The two callback shapes take an array of Uris or a single Uri. cancelCallback answers
     * whichever is set and checks the single-Uri one first.
     */
    public static ValueCallback<Uri[]> mFilePathCallback;
    public static android.webkit.ValueCallback<Uri> mFilePathCallback4;
    /**
     * The path of the MediaStore row the camera writes into, kept static so it is still there when
     * the result is handled.
     */
    public static String photoPath;
    private final Activity mActivity;

    public PickPhotoUtil(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    // 拍照或相册
    public void promptDialog() {
        showChoice(new int[]{R.string.start_take_photo, R.string.loaclphoto});
    }

    // 拍照、相册或视频
    public void promptDialogFile() {
        showChoice(new int[]{R.string.start_take_photo, R.string.loaclphoto, R.string.loaclvideo});
    }

    public void promptVideoDialog() {
        pick(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", REQUEST_PICK_FILE);
    }

    public void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mActivity.startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /**
     * Items are matched by string resource id rather than position, so the two-item and three-item
     * lists share one click handler. Any id other than the first two opens the video picker.
     */
    private void showChoice(final int[] items) {
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = mActivity.getString(items[i]);
        }
        new AlertDialog.Builder(mActivity)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (items[which] == R.string.start_take_photo) {
                            takePhoto();
                        } else if (items[which] == R.string.loaclphoto) {
                            pick(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", REQUEST_PICK_PHOTO);
                        } else {
                            pick(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", REQUEST_PICK_FILE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dialog.cancel() fires the cancel listener, so both the Cancel button and
                        // a back press reach cancelCallback.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelCallback();
                    }
                })
                .show();
    }

    private void pick(Uri collection, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, collection);
        // setDataAndType is used because setType alone would clear the collection Uri passed to
        // the intent.
        intent.setDataAndType(collection, type);
        mActivity.startActivityForResult(intent, requestCode);
    }

    // 照片写入相册，photoPath 记下文件路径
    private void takePhoto() {
        // A MediaStore row is inserted first so the camera writes the photo straight into it
        // through EXTRA_OUTPUT. The write-grant flag lets the camera app write to that Uri.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The RELATIVE_PATH column exists only from Android 10 (Q), so it is set only there.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Without a row there is nowhere to write, so the pending callback gets null.
        if (uri == null) {
            cancelCallback();
            return;
        }
        // photoPath is read from the new row through FileUtil's content query.
        photoPath = FileUtil.getRealFilePathFromUri(mActivity, uri);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Each call answers at most one callback. If both are set, only the single-Uri one is answered
     * and the array one stays set.
     */
    private static void cancelCallback() {
        if (mFilePathCallback4 != null) {
            mFilePathCallback4.onReceiveValue(null);
            mFilePathCallback4 = null;
        } else if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }
}
