/*
 * Hosts a web page and routes image-picker and camera results back to whichever callback is
 * waiting for them. Two instance fields hold the WebView chooser callbacks: one takes a single
 * Uri, the other an array of Uris. The static callbacks on PickPhotoUtil serve the picker and
 * camera flows, which come back under their own request codes. Each path delivers a value once and
 * then nulls its callback, so a later result is not delivered twice. Camera and storage
 * permissions are requested together, and each denied one is asked for again while a rationale
 * should be shown.
 */
package com.solreren.funcontrol.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import androidx.core.app.ActivityCompat;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.uicommon.utils.GetPathFromUri4kitkat;
import com.solreren.uicommon.utils.PickPhotoUtil;

import java.io.File;

public class JmGoWebBaseActivity extends BaseActivity {

    public int bbsId = 0;
    public String accessToken = "";
    public String url = "";
    public String token = "";
    public BridgeWebView webView = null;

    /**
     * Pending single-Uri callback, set by openFileChooserImpl and answered then cleared in
     * onActivityResult under ERROR_CODE_PASS_IMPL.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array callback, set by onenFileChooseImpleForAndroid and answered under
     * ERROR_CODE_PASS_ANDROID.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Both ERROR_CODE values serve as activity request codes. Value 1 matches
     * REQUEST_CODE_PERMISSION without clashing, because permission results arrive through
     * onRequestPermissionsResult instead.
     */
    public final static int ERROR_CODE_PASS_IMPL = 1;
    public final static int ERROR_CODE_PASS_ANDROID = 5;
    public static final int REQUEST_CODE_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 初始化版本权限
     */
    public void initPermissionForCamera() {
        // Any exception from checking or requesting permissions is printed and swallowed, so the
        // caller continues either way.
        try {

            int permission1 = ActivityCompat.checkSelfPermission(JmGoWebBaseActivity.this,
                    Manifest.permission.CAMERA);

            int permission2 = ActivityCompat.checkSelfPermission(JmGoWebBaseActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Both permissions are requested if either is missing. The array order puts the camera
            // result at index 0 and storage at index 1 in onRequestPermissionsResult.
            if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 权限请求回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //多个权限一起申请，要检查多个权限。
            case REQUEST_CODE_PERMISSION:
                // The length checks guard the index reads, because the results array is empty when
                // the request is interrupted.
                if (grantResults.length >= 1) {
                    int cameraResult = grantResults[0];//相机权权限
                    boolean cameraGranted = cameraResult == PackageManager.PERMISSION_GRANTED;
                    if (!cameraGranted) {   //摄像头权限没通过
                        // A permission is asked for again only while the system says a rationale
                        // should be shown; otherwise the denial stands. The repeat uses the same
                        // code, so its answer comes back through this switch.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION);
                        }
                    }
                }
                if (grantResults.length >= 2) {
                    int storageResult = grantResults[1];//SD卡权限
                    boolean storageGranted = storageResult == PackageManager.PERMISSION_GRANTED;
                    if (!storageGranted) {  //SD卡权限没通过
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开文件选择器
     * @param uploadMsg
     */
    public void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // The callback is stored before launching so onActivityResult has something to answer.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), ERROR_CODE_PASS_IMPL);
    }

    public void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // The content intent is wrapped in ACTION_CHOOSER so the user picks the app, under the
        // given title.
        Intent intentArray = new Intent(Intent.ACTION_CHOOSER);
        intentArray.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        intentArray.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(intentArray, ERROR_CODE_PASS_ANDROID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ERROR_CODE_PASS_IMPL) {
            // If no callback is pending, the result is dropped.
            if (null == mUploadMessage) {
                return;
            }
            try {
                // On cancel, data is null, and null is still passed so the page is not left
                // waiting. The field is then cleared.
                Uri result = data == null ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == ERROR_CODE_PASS_ANDROID) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            try {
                Uri uri = data == null ? null : data.getData();
                // The array form answers with an empty array rather than null when nothing was
                // picked.
                if (uri != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{uri});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 273) {
            // request codes used by PickPhotoUtil
            pickPhotoResult(resultCode, data, true);
        } else if (requestCode == 274) {
            // The other picker code passes shouldCompress false, which converts the content Uri to
            // a file path before replying.
            pickPhotoResult(resultCode, data, false);
        } else if (requestCode == 272) {
            // The camera result carries no Uri; takePhotoResult reads the capture path from
            // PickPhotoUtil.photoPath.
            takePhotoResult(resultCode);
        } else if (requestCode == 275) {
            cancelFilePathCallback();
        }
    }

    /**
     * 相册
     */
    public void pickPhotoResult(int resultCode, Intent data, boolean shouldCompress) {
        // mFilePathCallback is checked first, so when both static callbacks are set only it gets
        // this result.
        if (PickPhotoUtil.mFilePathCallback != null) {
            Uri uri = null;
            // A Uri is taken only for RESULT_OK with data; anything else falls through to a null
            // reply.
            if (data != null && Activity.RESULT_OK == resultCode)
                uri = data.getData();

            if (uri != null) {
                if (!shouldCompress) {
                    String filePath = GetPathFromUri4kitkat.getPath(this, uri);
                    // If no path resolves, a null reply is sent and the callback is cleared.
                    if (filePath == null) {
                        PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
                        PickPhotoUtil.mFilePathCallback = null;
                        return;
                    }
                    Uri compressedUri = Uri.fromFile(new File(filePath));
                    Uri[] results = new Uri[]{compressedUri};
                    PickPhotoUtil.mFilePathCallback.onReceiveValue(results);
                    PickPhotoUtil.mFilePathCallback = null;
                    PickPhotoUtil.photoPath = filePath;
                } else {
                    Uri[] results = new Uri[]{uri};
                    PickPhotoUtil.mFilePathCallback.onReceiveValue(results);
                    PickPhotoUtil.mFilePathCallback = null;
                }
            } else {
                PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback = null;
            }
        } else if (PickPhotoUtil.mFilePathCallback4 != null) {
            Uri uri = null;
            if (data != null && Activity.RESULT_OK == resultCode)
                uri = data.getData();
            if (uri != null) {
                String filePath = GetPathFromUri4kitkat.getPath(this, uri);
                if (filePath == null) {
                    PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
                    PickPhotoUtil.mFilePathCallback4 = null;
                    return;
                }
                Uri compressedUri = Uri.fromFile(new File(filePath));
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(compressedUri);
                PickPhotoUtil.mFilePathCallback4 = null;
            } else {
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback4 = null;
            }
        }
    }

    /**
     * 拍照
     */
    public void takePhotoResult(int resultCode) {
        // On RESULT_OK the reply is built from PickPhotoUtil.photoPath, which must already hold
        // the capture file path; any other result code sends null.
        if (PickPhotoUtil.mFilePathCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                String camerapath = PickPhotoUtil.photoPath;
                Uri compressedUri = Uri.fromFile(new File(camerapath));
                Uri[] results = new Uri[]{compressedUri};
                PickPhotoUtil.mFilePathCallback.onReceiveValue(results);
                PickPhotoUtil.mFilePathCallback = null;
            } else {
                PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback = null;
            }
        } else if (PickPhotoUtil.mFilePathCallback4 != null) {
            if (resultCode == Activity.RESULT_OK) {
                String camerapath = PickPhotoUtil.photoPath;
                Uri compressedUri = Uri.fromFile(new File(camerapath));
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(compressedUri);
                PickPhotoUtil.mFilePathCallback4 = null;
            } else {
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback4 = null;
            }
        }
    }

    /**
     * 图片选择取消
     */
    public void cancelFilePathCallback() {
        // Whichever static callback is pending gets null. Unlike the result methods,
        // mFilePathCallback4 is checked first here, and only one callback is cleared.
        if (PickPhotoUtil.mFilePathCallback4 != null) {
            PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
            PickPhotoUtil.mFilePathCallback4 = null;
        } else if (PickPhotoUtil.mFilePathCallback != null) {
            PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
            PickPhotoUtil.mFilePathCallback = null;
        }
    }
}
