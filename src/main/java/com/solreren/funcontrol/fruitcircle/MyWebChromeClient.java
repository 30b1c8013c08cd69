/*
 * Handles file-chooser, media-permission and progress callbacks for an smtt SDK WebView. A file
 * request opens a picker dialog through the shared PickPhotoUtil and parks the WebView's callback
 * in PickPhotoUtil's static fields, where the hosting fragment answers it once the picker activity
 * returns. Media capture requests are granted only for resources whose app permission is already
 * held. Load progress is forwarded to an optional procCallback.
 */
package com.solreren.funcontrol.fruitcircle;

import android.Manifest;
import android.net.Uri;

import com.solreren.uicommon.manager.JGPermissionManager;
import com.solreren.uicommon.utils.PickPhotoUtil;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

public class MyWebChromeClient extends WebChromeClient {
    private static final String TAG = "MyWebChromeClient";

    private static final String IMAGE_STRING = "image";
    private static final String VEDIO_STRING = "video";
    private static final int SELECT_PIC = 0;
    private static final int SELECT_FILE = 1;

    private PickPhotoUtil pickPhotoUtil;
    private int selectFileType = SELECT_PIC;
    private procCallback callback;

    /**
     * 处理进度的回调接口
     */
    public interface procCallback {
        void process(int progress);
    }

    /**
     * 构造方法
     * @param pickPhotoUtil
     */
    public MyWebChromeClient(PickPhotoUtil pickPhotoUtil) {
        this.pickPhotoUtil = pickPhotoUtil;
    }

    /**
     * 设置进度触发的回调接口
     *
     * @param callback
     */
    public void setCallback(procCallback callback) {
        this.callback = callback;
    }

    /**
     * Without storage permission it requests that permission with request code 11 and returns
     * false without storing the callback, so the page gets no answer for this attempt.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

        boolean getPermission = JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!getPermission) {
            JGPermissionManager.getInstance().applyPermission(pickPhotoUtil.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 11);
            return false;
        }

        boolean imageSettings = false;
        boolean videoSettings = false;
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
            String acceptTypes[] = fileChooserParams.getAcceptTypes();
            if (acceptTypes != null) {
                for (int i = 0; i < acceptTypes.length; i++) {
                    if (acceptTypes[i].indexOf(IMAGE_STRING) != -1) {
                        imageSettings = true;
                        break;
                    }
                    if (acceptTypes[i].indexOf(VEDIO_STRING) != -1) {
                        videoSettings = true;
                        break;
                    }
                }
            }
        }

        if (imageSettings) {
            pickPhotoUtil.promptDialog();
        } else if (videoSettings) {
            pickPhotoUtil.promptVideoDialog();
        } else {
            pickPhotoUtil.promptDialogFile();
        }

        // Stored as the array callback, which the fragment's result handlers check first.
        PickPhotoUtil.mFilePathCallback = filePathCallback;

        return true;
    }

    /**
     * Grants the requested resources that a held app permission backs: video capture needs CAMERA
     * and audio capture needs RECORD_AUDIO. Other resources are dropped, and a request with a
     * missing or empty list, or with nothing granted, is denied.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (request == null) {
            return;
        }
        String[] requestResources = request.getResources();
        if (requestResources == null || requestResources.length == 0) {
            request.deny();
            return;
        }
        List<String> authorizedPermissions = new ArrayList<>();
        for (String requestResource : requestResources) {
            if ("android.webkit.resource.VIDEO_CAPTURE".equals(requestResource)) {
                if (JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.CAMERA)) {
                    authorizedPermissions.add(requestResource);
                }
            } else if ("android.webkit.resource.AUDIO_CAPTURE".equals(requestResource)) {
                if (JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.RECORD_AUDIO)) {
                    authorizedPermissions.add(requestResource);
                }
            }
        }
        if (authorizedPermissions.isEmpty()) {
            request.deny();
        } else {
            request.grant(authorizedPermissions.toArray(new String[authorizedPermissions.size()]));
        }
    }

    /**
     * 选择文件(图片)
     */
    public void setSelectFilePic() {
        selectFileType = SELECT_PIC;
    }

    /**
     * 选择文件(全部)
     */
    public void setSelectFile() {
        selectFileType = SELECT_FILE;
    }

    /**
     * These overloads store single-Uri callbacks in mFilePathCallback4. The first opens the file
     * manager, and the other two show the image dialog whatever acceptType or capture says.
     */
    public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg) {
        pickPhotoUtil.openFileManager();
        PickPhotoUtil.mFilePathCallback4 = uploadMsg;
    }

    public void openFileChooser(android.webkit.ValueCallback uploadMsg, String acceptType) {
        pickPhotoUtil.promptDialog();

        PickPhotoUtil.mFilePathCallback4 = uploadMsg;
    }

    public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        pickPhotoUtil.promptDialog();

        PickPhotoUtil.mFilePathCallback4 = uploadMsg;
    }

    /**
     * Forwards each progress value to the callback when one is set.
     */
    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        if (callback != null) {
            callback.process(progress);
        }
    }
}
