/*
 * Lets the user crop an album picture, then decodes the cropped file to a bitmap, uploads its
 * bytes with OOSUpload and returns the download URL to the caller as the activity result. A
 * loading dialog is shown when the upload starts. It is closed by onDestroy after a successful
 * upload, because the screen finishes, or by the failure callback.
 */
package com.solreren.funcontrol.activity.arwen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.norbelor.jgupload.OOSUpload;
import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.config.JGNetAddress;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.ClipImageActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.FileUtil;

/**
 * 相册的截图页面
 */
public class AlbumClipImageActivity extends ClipImageActivity {
    /**
     * Uri variant: getClipIntent from the base class builds the intent. The caller reads the
     * "pictureUrl" extra from the result delivered to requestCode.
     */
    public static void goToClipActivity(Activity context, Uri bitmap, int requestCode, int style) {
        Intent intent = getClipIntent(context, AlbumClipImageActivity.class, bitmap);
        intent.putExtra("type", style);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * String variant passes the picture and its urlType as extras instead of a Uri. The empty
     * Bundle is passed as activity options.
     */
    public static void goToClipActivity(Activity context, String bitmap, int urlType, int requestCode, int style) {
        Bundle bundle=new Bundle();
        Intent intent = new Intent(context, AlbumClipImageActivity.class);
        intent.putExtra("type", style);
        intent.putExtra("bitmap", bitmap);
        intent.putExtra("urlType", urlType);
        context.startActivityForResult(intent, requestCode,bundle);
    }

    @Override
    protected void onComplete(Uri uri) {
        // Uploads only when checkEnable passes. Otherwise it shows a network-error toast and the
        // crop screen stays open.
        if (JGManager.checkEnable(this)){
            uploadPicture2OOS(uri);
        }else {
            ToastUtils.showShort(getString(R.string.net_exception));
        }
    }

    /**
     * 上传图片到OOS
     */
    private void uploadPicture2OOS(Uri uri){
        showDialog();
        // The Uri is resolved to a file path and decoded as a full bitmap, which Utils.bitMap2Byte
        // turns into the upload payload.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getRealFilePathFromUri(getApplicationContext(), uri));
        new OOSUpload().uploadData(getApplicationContext(),
                Utils.bitMap2Byte(bitmap),
                JGNetAddress.HOST_GET_ARWEN_OSS + "picture",
                "jmgoapp/wall/diy/picture/",
                false,
                new OOSUpload.UploadCallback() {
                    @Override
                    public void onSuccess(String downloadUrl) {
                        // On success the URL goes back with RESULT_OK and the screen finishes. The
                        // loading dialog is closed in onDestroy.
                        Intent intent=new Intent();
                        intent.putExtra("pictureUrl",downloadUrl);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
            @Override
            public void onFailure(String response) {
                // On failure the dialog is closed here because the screen stays open.
                dismissDialog();
                ToastUtils.showShort(getString(R.string.net_exception));
            }
        });
    }

    private void showDialog(){
        JGInforTips.getInstance().showLoading(this, getString(R.string.uploading),false);
    }
    private void dismissDialog(){
        JGInforTips.getInstance().dismissLoading();
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog on every exit, including the success path, which finishes
        // without closing it itself.
        dismissDialog();
        super.onDestroy();
    }
}
