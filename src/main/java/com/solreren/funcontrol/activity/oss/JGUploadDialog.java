/*
 * A non-cancelable loading dialog that uploads a list of picked images to object storage one after
 * another and reports the resulting file URLs. setLocalUpload copies the media, resets the shared
 * index curProcessNum and the result list, and starts the first upload. Each upload's callback
 * advances the index and, on the main thread, starts the next upload, so only one upload runs at a
 * time. Once the index passes the last item, the callback receives every URL that succeeded, in
 * order. The loading animation runs between show and dismiss.
 */
package com.solreren.funcontrol.activity.oss;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norbelor.jgupload.OOSUpload;
import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.ThreadUtils;
import com.solreren.funcontrol.R;
import com.solreren.uicommon.utils.FileUtil;
import com.wlf.mediapick.entity.MediaEntity;

import java.util.ArrayList;
import java.util.List;

public class JGUploadDialog extends Dialog {
    /**
     * URLs of finished uploads in completion order; failed items add nothing.
     */
    private ArrayList<String> uploadList = new ArrayList<>();
    private listCallBack callback;
    private String mLoadingTip;
    private ArrayList<MediaEntity> localList = new ArrayList<MediaEntity>();
    /**
     * Index of the next item to upload. It counts both successes and failures, so the chain keeps
     * moving forward.
     */
    private int curProcessNum = 0;
    private AnimationDrawable mAnimationDrawable;

    public JGUploadDialog(Context context, String loadingTip) {
        super(context, R.style.progressDialog);
        this.mLoadingTip = loadingTip;
    }


    public void setCallback(listCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        View view = findViewById(R.id.image);
        // The layout's image background must be an AnimationDrawable; show starts it and dismiss
        // stops it.
        mAnimationDrawable = (AnimationDrawable) view.getBackground();
        TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
        if (!TextUtils.isEmpty(mLoadingTip)) {
            loadingTv.setText(mLoadingTip);
        }
        setCancelable(false);
    }


    public void setLocalUpload(List<MediaEntity> media) {
        // Resets state from any earlier batch. uploadList gets a fresh object, so a list already
        // handed to a callback is not cleared.
        localList.clear();
        uploadList = new ArrayList<>();
        for (int i = 0; i < media.size(); i++) {
            localList.add(media.get(i));
        }
        curProcessNum = 0;
        // An empty input starts no upload, and the callback is then never called.
        if (localList != null && localList.size() > 0) {
            uploadPicture2OOS(localList.get(0).getUri());
        }
    }


    /**
     * Resolves the Uri to a file path, decodes the file to a bitmap and sends its bytes to the
     * picture endpoint under a fixed folder prefix.
     */
    private void uploadPicture2OOS(Uri uri) {
        String path = FileUtil.getRealFilePathFromUri(JGNetGlobal.getApplicationContext(), uri);
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        OOSUpload ossUpload = new OOSUpload();
        String url = JGNetAddress.HOST_GET_ARWEN_OSS + "picture";
        ossUpload.uploadData(JGNetGlobal.getApplicationContext(), Utils.bitMap2Byte(bitmap), url, "jmgoapp/wall/diy/picture/", false,
                new OOSUpload.UploadCallback() {
                    @Override
                    public void onSuccess(String fileUrl) {
                        // Trace with three items where the second fails: the first success adds
                        // URL1 and sets the index to 1. The failure adds nothing and sets it to 2.
                        // The last success adds URL3 and sets it to 3, which equals the size, so
                        // the callback gets [URL1, URL3].
                        curProcessNum++;
                        uploadList.add(fileUrl);
                        // The next step is posted to the main handler, so the follow-up upload and
                        // the final callback both start on the main thread.
                        ThreadUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (localList != null && curProcessNum < localList.size()) {
                                    uploadPicture2OOS(localList.get(curProcessNum).getUri());
                                } else {
                                    if (callback != null) {
                                        callback.onGetList(uploadList);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // A failed item only shows a network toast and is skipped; it is not
                        // retried.
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.net_exception));
                        curProcessNum++;
                        ThreadUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (localList != null && curProcessNum < localList.size()) {
                                    uploadPicture2OOS(localList.get(curProcessNum).getUri());
                                } else {
                                    if (callback != null) {
                                        callback.onGetList(uploadList);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void cancel() {
        super.cancel();
        // On cancel, the URLs gathered so far are delivered, but only if there is at least one.
        if (callback != null && uploadList.size() > 0) {
            callback.onGetList(uploadList);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void dismiss() {
        mAnimationDrawable.stop();
        super.dismiss();
    }

    @Override
    public void show() {
        // No dimming behind the dialog. The first super.show creates the dialog and runs onCreate,
        // so the animation drawable is assigned before start is called.
        getWindow().setDimAmount(0.0f);
        super.show();
        mAnimationDrawable.start();
    }

    public String getTips() {
        return mLoadingTip;
    }

    /**
     * Looks up the text view in the content view, so this is meant for use after the dialog has
     * been created.
     */
    public void updateTips(String loadingTip) {
        mLoadingTip = loadingTip;
        TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
        loadingTv.setText(mLoadingTip);
    }

    public interface listCallBack {
        public void onGetList(ArrayList<String> strinLst);
    }
}
