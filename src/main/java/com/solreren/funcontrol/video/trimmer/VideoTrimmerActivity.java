/*
 * Hosts a video trimming screen, then size-checks, hashes and uploads the trimmed file and returns
 * the upload result to the caller. launcher passes the video URI as intent data, and onCreate
 * hands it to the VideoTrimmerView and registers this activity as its trim listener. The view then
 * drives onStartTrim, onFinishTrim and onCancel. onFinishTrim rejects empty or oversized output;
 * otherwise uploadPicture2OSS hashes and uploads the file and, on success, sets RESULT_OK with the
 * URL, hash and local path. A single LoadingDialog is reused for both the transcoding and the
 * uploading stages.
 */
package com.solreren.funcontrol.video.trimmer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norbelor.jgupload.OOSUpload;
import com.solreren.base.FileUtils;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.infor.JmGoMD5Util;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.LoadingDialog;

import java.io.File;
import java.util.Locale;

public class VideoTrimmerActivity extends Activity implements VideoTrimListener {

    private VideoTrimmerView mVideoTrimmerView;

    /**
     * 2^20 bytes, so sizes are compared in binary megabytes.
     */
    private final int MB = 1048576;
    /**
     * Upper size limit in MB units, e.g. 110100480 bytes / 1048576 = 105.0, which is above 100 and
     * is rejected.
     */
    private final double MAX = 100;

    public static void launcher(Activity context, String url, int requestCode) {
        Intent in = new Intent();
        in.setClass(context, VideoTrimmerActivity.class);
        Uri uri = Uri.parse(url);
        // With no URI the trimmer is never started, so the caller gets no result for requestCode.
        if (uri == null) {
            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.error_test_film));
            return;
        }
        in.setData(uri);
        context.startActivityForResult(in, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim2);
        mVideoTrimmerView = (VideoTrimmerView) findViewById(R.id.trimmer_view);
        mVideoTrimmerView.setOnTrimVideoListener(this);
        Uri uri = getIntent().getData();
        mVideoTrimmerView.initVideoByURI(uri);
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so its window is not left
        // attached to a finished activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
        mVideoTrimmerView.onDestroy();
    }

    @Override
    public void onStartTrim() {
        showDialog(getString(R.string.video_trans_coding));
        // Playback is paused while the trimmed file is produced.
        mVideoTrimmerView.onVideoPause();
        mVideoTrimmerView.setRestoreState(true);
    }

    @Override
    public void onFinishTrim(String in) {
        if (JGDebugManager.getInstance().isDebug()) {
            getDebugWH(in);
        }
        try {
            long fileSizeNum = FileUtils.getSizeNum(in);
            // A size of zero or less is treated as failed trim output.
            if (fileSizeNum > 0) {
                double value = fileSizeNum / (double) MB;
                JGDebugManager.getInstance().debugImgMsg("fileSize=" + fileSizeNum + "，value=" + value + "MB");
                // Oversized files end the screen without setting a result, so the caller sees a
                // cancel.
                if (value > MAX) {
                    ToastUtils.showShort(getString(R.string.video_max));
                    finish();
                    return;
                }
                uploadPicture2OSS(in);
            } else {
                ToastUtils.showShort(getString(R.string.video_error));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    /**
     * Debug-only logging of the video's width and height; release runs in finally so the retriever
     * is freed even when setDataSource throws.
     */
    private void getDebugWH(String videoUrl) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoUrl);
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 视频宽度
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
                JGDebugManager.getInstance().debugImgMsg("getDebugWH path=" + videoUrl + ", width=" + width + ",height=" + height);
            } finally {
                mmr.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    private void uploadPicture2OSS(String uri) {
        showDialog(getString(R.string.uploading));
        // 得到md5
        String jmgomd5 = null;
        try {
            // The MD5 is sent with the upload and returned to the caller as md5Pass; lowercasing
            // with Locale.ROOT keeps the hex the same under any device locale.
            jmgomd5 = JmGoMD5Util.getFileMD5String(new File(uri));
            if (!TextUtils.isEmpty(jmgomd5)) {
                jmgomd5 = jmgomd5.toLowerCase(Locale.ROOT);
                JGDebugManager.getInstance().debugLog("jmgomd5=" + jmgomd5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(getString(R.string.md5_get_error));
            this.dismissDialog();
            return;
        }
        // jmgomd5 is reassigned above, so the anonymous callback needs this effectively final
        // copy.
        String finalJmgomd5 = jmgomd5;
        OOSUpload ooUpload = new OOSUpload(this);
        // Uploads under the "video" endpoint of the configured host with the given remote folder
        // prefix; results arrive through the callback below.
        ooUpload.uploadVideoData(getApplicationContext(), uri, JGNetAddress.HOST_GET_ARWEN_OSS + "video", "jmgoapp/wall/diy/video/", false, jmgomd5, new OOSUpload.UploadCallback() {
            @Override
            public void onSuccess(String ossUrl) {
                dismissDialog();
                Intent intent = new Intent();
                intent.putExtra("videoUrl", ossUrl);
                intent.putExtra("md5Pass", finalJmgomd5);
                intent.putExtra("outputVideoFile", uri);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showShort(getString(R.string.net_exception));
                dismissDialog();
            }
        });
    }

    private LoadingDialog mProgressDialog;

    /**
     * Creates the dialog once, changes its text only when it differs and shows it only if hidden,
     * so onStartTrim and uploadPicture2OSS can switch the message on one dialog.
     */
    private void showDialog(String tips) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this, tips);
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.getTips().equals(tips)) {
            mProgressDialog.updateTips(tips);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissDialog() {
        // Upload callbacks can arrive after the activity is destroyed, so nothing is touched then.
        if (ImageUtil.isDestroy(this)) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
