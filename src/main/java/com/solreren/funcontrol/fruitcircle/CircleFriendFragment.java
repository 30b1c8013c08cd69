/*
 * Hosts a bridge WebView that shows a remote home page and passes web file-chooser results back to
 * it. The page address comes from JGMeManager and is loaded through a JmGoWebBase helper. That
 * helper also binds the progress bar and makes the page calls for login changes and logout, which
 * EventBus events trigger. setActivity and onCreateView can run in either order, and whichever
 * runs once both exist binds the activity and progress bar. File-chooser callbacks sit in static
 * PickPhotoUtil fields; the chrome client sets them, and onPassActivityResult answers them when
 * the host activity forwards its results there.
 */
package com.solreren.funcontrol.fruitcircle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.web.JmGoWebBase;
import com.solreren.manager.JGMeManager;
import com.solreren.uicommon.utils.GetPathFromUri4kitkat;
import com.solreren.uicommon.utils.PickPhotoUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleFriendFragment extends Fragment{
    private View view = null;
    private BridgeWebView webView = null;
    /**
     * Created eagerly so that setActivity and the event handlers can use it before or after the
     * view exists.
     */
    private JmGoWebBase jmGoWebBase = new JmGoWebBase();
    private Activity curAct = null;



    /**
     * Request codes matched in onActivityResult for the single-Uri and Uri-array upload callbacks
     * below.
     */
    private final static int ERROR_CODE_PASS_IMPL = 1;
    private final static int ERROR_CODE_PASS_ANDROID = 5;
    private final static int REQUEST_CODE_PERMISSION = 1;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_app_friend, container, false);
        initView();
        // Guarded because onCreateView can run again when the view is recreated, and EventBus
        // throws if the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){//加上判断
            EventBus.getDefault().register(this);
        }
        // Binds only if setActivity has already run; otherwise setActivity does the binding when
        // it is called.
        if(null != curAct) {
            jmGoWebBase.setActivity(curAct, (ProgressBar) view.findViewById(R.id.progressBar));
        }
        return view;
    }

    public void setActivity(Activity Act){
        curAct = Act;
        if(null != view) {
            jmGoWebBase.setActivity(curAct, (ProgressBar) view.findViewById(R.id.progressBar));
        }
    }

    /**
     * Dispatches the results the host activity forwards. 272 goes to the camera handler, 273 and
     * 274 both go to the picker handler, 275 cancels any pending chooser callback, and other codes
     * are ignored.
     */
    public void onPassActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
            case 272://photo
                takePhotoResult(resultCode);
                break;
            case 273:
                pickPhotoResult(resultCode, data);
                break;
            case 274:
                pickPhotoResult(resultCode, data);
                break;
            case 275:
                cancelFilePathCallback();
                break;
            default:
                break;
        }
    }

    private void initView() {
        ImmersionBar.with(getActivity()).statusBarDarkFont(true, 0.2f).init();
        webView = view.findViewById(R.id.webview_provacy);
        setLoadUrl();
    }

    // 申请权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (REQUEST_CODE_PERMISSION == requestCode) {
            // Index 0 is read as the camera result and index 1 as the storage result, so the
            // original request must list them in that order. Each permission is asked for again
            // only when the system says a rationale should be shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {  //  未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(curAct, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(curAct, new String[]{Manifest.permission.CAMERA}, 1);
                }
            }
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED) {  //  未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(curAct, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(curAct,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        }
    }

    /**
     * Runs on the main thread because each branch touches the WebView; priority 100 lets it
     * receive events ahead of lower-priority subscribers.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData JGKongData){
        if(JGStringConfig.MSG_BBS_TOKEN.equals(JGKongData.getEventName())){
            changeLoginState();
        }else if(JGStringConfig.MSG_LOGOUT.equals(JGKongData.getEventName())){
            jmGoWebBase.appCallH5LoginOut(webView);
        }else if(JGStringConfig.MSG_BBS_URL.equals(JGKongData.getEventName())){
            setLoadUrl();
        }
    }
    /**
     * Loads only until a load has succeeded: once isLoadSuc is true, later calls such as a
     * MSG_BBS_URL event do nothing. The activity is rebound first so the progress bar is attached,
     * and an empty home address skips both the web config and the load.
     */
    public void setLoadUrl(){
        if(jmGoWebBase.isLoadSuc())
            return;

        if(null != view && null != curAct) {
            jmGoWebBase.setActivity(curAct, (ProgressBar) view.findViewById(R.id.progressBar));
        }
        String bbs_addr = JGMeManager.getInstance().getHome();
        if(!"".equals(bbs_addr)) {
            jmGoWebBase.setWebConfig(webView);
            jmGoWebBase.setLoadUrl(webView, bbs_addr, "from " + getClass());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mUploadMessage is answered once, with null when no URI comes back, and cleared.
        if (requestCode == ERROR_CODE_PASS_IMPL) {
            if (mUploadMessage == null) {
                return;
            }
            try {
                Uri result = data == null ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (requestCode == ERROR_CODE_PASS_ANDROID) {

            // The array callback is answered and then cleared: it gets an empty array when no data
            // or no URI comes back, otherwise a one-element array.
            if (mUploadMessageForAndroid5 == null)
                return;
            if(data == null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                mUploadMessageForAndroid5 = null;
                return;
            }
            try {
                Uri result = data.getData();
                if(result != null){
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                }else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }

                mUploadMessageForAndroid5 = null;

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public void changeLoginState(){
        jmGoWebBase.appCallWebLoginChange(webView);
    }

    @Override
    public void onDestroy() {
        // Matches the guarded register in onCreateView so the subscriber does not outlive the
        // fragment.
        if(EventBus.getDefault().isRegistered(this)){//加上判断
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The array callback is preferred when both callbacks are set. A picked content URI is turned
     * into a file path and passed on as a file URI. If no path can be resolved, nothing was
     * picked, or the result was not OK, the callback gets null and is cleared.
     */
    private void pickPhotoResult(int resultCode, Intent data){
        if (PickPhotoUtil.mFilePathCallback != null) {
            Uri uri;
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            } else {
                uri = null;
            }
            if (uri != null) {
                final String path = GetPathFromUri4kitkat.getPath(curAct, uri);
                if(null == path){
                    PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
                    PickPhotoUtil.mFilePathCallback = null;
                    return;
                }

                Uri u = Uri.fromFile(new File(path));
                PickPhotoUtil.mFilePathCallback.onReceiveValue(new Uri[] {u});
                // Records the picked path in the shared photoPath field.
                PickPhotoUtil.photoPath = path;
            } else {
                PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback = null;
            }
        }else if (PickPhotoUtil.mFilePathCallback4 != null) {
            Uri uri;
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            } else {
                uri = null;
            }
            if (uri != null) {
                final String path = GetPathFromUri4kitkat.getPath(curAct, uri);
                if(null == path){
                    PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
                    PickPhotoUtil.mFilePathCallback4 = null;
                    return;
                }

                Uri u = Uri.fromFile(new File(path));
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(u);
            } else {
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback4 = null;
            }
        }
    }

    /**
     * Answers with a file URI built from PickPhotoUtil.photoPath, so that field must hold the
     * capture path before the camera returns OK; a null path would make new File throw a
     * NullPointerException. Cancel or failure sends null and clears the callback.
     */
    private void takePhotoResult(int resultCode){
        if (PickPhotoUtil.mFilePathCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                final String path = PickPhotoUtil.photoPath;
                Uri uri = Uri.fromFile(new File(path));
                PickPhotoUtil.mFilePathCallback.onReceiveValue(new Uri[] {uri});
            } else {
                PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback = null;
            }
        } else if (PickPhotoUtil.mFilePathCallback4 != null) {
            if (resultCode == Activity.RESULT_OK) {
                final String path = PickPhotoUtil.photoPath;
                Uri uri = Uri.fromFile(new File(path));
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(uri);
            } else {
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback4 = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Checks the single-Uri callback before the array one, the reverse of the handlers above, and
     * answers only one of them with null per call.
     */
    private void cancelFilePathCallback(){
        if (PickPhotoUtil.mFilePathCallback4 != null) {
            PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
            PickPhotoUtil.mFilePathCallback4 = null;
        }else if (PickPhotoUtil.mFilePathCallback != null) {
            PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
            PickPhotoUtil.mFilePathCallback = null;
        }
    }

    /**
     * Loads the given address directly, skipping the isLoadSuc check and the web config that
     * setLoadUrl applies.
     */
    public void setLoadPushUrl(String url){
        if (null != jmGoWebBase) {
            jmGoWebBase.setLoadUrl(webView, url, "from " + getClass());
        }
    }
}
