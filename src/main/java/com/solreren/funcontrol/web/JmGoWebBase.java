/*
 * Sets up a BridgeWebView for in-app H5 pages and wires the JS bridge both ways: handlers let the
 * page open app screens, share, ask for login, close pages and forward events to Flutter, while
 * the app pushes its version code and stored login data into the page. All handlers share this
 * object's fields: the activity, the web view, the progress bar, the chrome client, the cached
 * credentials and the load flag. setActivity should run before setWebConfig, because the photo
 * picker is built from curAct and the progress handling needs progressBar; setLoadUrl then loads
 * the page. Network images are blocked during configuration and unblocked either when progress
 * reaches 100 or by a 4-second fallback timer.
 */
package com.solreren.funcontrol.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.base.ToastUtils;
import com.solreren.bean.User;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseFlutterBoostActivity;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.funcontrol.fruitcircle.MyWebChromeClient;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGHttpManager;
import com.solreren.manager.JGManager;
import com.solreren.manager.JGMeManager;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.PickPhotoUtil;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JmGoWebBase {
    /**
     * Created lazily by setWebConfig; its progress callback is installed by setChromePrecess, so
     * it stays null, and setSelectFile does nothing, until a web view has been configured.
     */
    public MyWebChromeClient mWebChromeClient = null;
    public ProgressBar progressBar = null;//加载进展
    /**
     * Remembers the view last passed to setLoadUrl or setWebConfig; the progress callback and the
     * delayed runnable in setActivity act on this field rather than on a parameter.
     */
    private BridgeWebView curWebView = null;
    /**
     * Holds the first non-null activity given to setActivity and is never replaced afterwards; it
     * hosts the photo picker, soft-input changes, page finishing and login launches.
     */
    private Activity curAct = null;
    /**
     * Reloaded from SPUtils just before each login push; appCallH5Login sends data only when this
     * is non-zero and accessToken is non-empty.
     */
    private int bbsId = 0;
    private String accessToken = "";
    /**
     * Becomes true the first time progress reaches 100 and is never reset here, so image
     * unblocking and the version re-push in the progress callback happen once per instance.
     */
    private boolean isLoadSuc = false;
    /**
     * 设置选择图片是从相册还是照相界面传回的
     */
    public void setSelectFile() {
        // Passes the "from album or camera" choice on to the chrome client.
        if (mWebChromeClient != null) {
            mWebChromeClient.setSelectFile();
        }
    }
    /**
     * A null view is ignored and the remembered curWebView keeps its old value; otherwise the view
     * is remembered before loading so later progress callbacks act on it.
     */
    public void setLoadUrl(BridgeWebView curWebView, String url, String urlKey) {
        JGDebugManager.getInstance().debugH5("setLoadUrl url="+url+",name="+urlKey);
        if (curWebView != null) {
            this.curWebView = curWebView;
            curWebView.loadUrl(url);
        }
    }

    public void setWebConfig(BridgeWebView curWebView) {
        if (curWebView == null) {
            return;
        }
        this.curWebView = curWebView;
        // Required by the bridge, since every handler registered below is invoked from page
        // JavaScript.
        curWebView.getSettings().setJavaScriptEnabled(true);

        // The client is created once and reused; PickPhotoUtil captures curAct at this moment, so
        // if setActivity has not run yet it receives null.
        if (mWebChromeClient == null) {
            mWebChromeClient = new MyWebChromeClient(new PickPhotoUtil(curAct));
        }
        if(mWebChromeClient!= null)
        curWebView.setWebChromeClient(mWebChromeClient);
        //设置自适应屏幕，两者合用
        curWebView.getSettings().setUseWideViewPort(true); //支持viewport标签
        curWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        curWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        curWebView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式

        curWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);//禁止过度滚动效果

        // Images stay blocked so text renders first; they are unblocked by setChromePrecess at
        // 100% progress or by the 4-second timer in setActivity.
        curWebView.getSettings().setBlockNetworkImage(true);//先阻止加载网络图片

        curWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 使用默认缓存模式

        curWebView.getSettings().setDomStorageEnabled(true);  // 开启DOM的存储模式
        // 1024 * 1024 * 300 = 314,572,800 bytes.
        curWebView.getSettings().setAppCacheMaxSize(1024 * 1024 *300); // 设置缓存最大容量：300M
        String appCachePath = JGNetGlobal.getApplicationContext().getCacheDir().getAbsolutePath();
        curWebView.getSettings().setAppCachePath(appCachePath); // 设置文件存储路径
        curWebView.getSettings().setAllowFileAccess(true); // 允许访问文件
        curWebView.getSettings().setAppCacheEnabled(true); // 是否允许缓存

        // Pins text zoom at 100% so the system font-size setting does not scale the page.
        curWebView.getSettings().setTextZoom(100);//防止受系统设置字体大小的影响

        //设置加载进度监听
         setChromePrecess();

        // 开启数据库存储并设置存储路径
        curWebView.getSettings().setDatabaseEnabled(true);
        // Uses the app-private "database" directory, opened with MODE_PRIVATE, for page database
        // storage.
        String cacheDirPath = JGNetGlobal.getApplicationContext().getDir("database",JGNetGlobal.getApplicationContext().MODE_PRIVATE).getPath();
        curWebView.getSettings().setDatabasePath(cacheDirPath);

        // 开启定位功能
        curWebView.getSettings().setGeolocationEnabled(true);


        // Registers every page-to-app handler; the calls at appCallWebLoginChange and
        // appCallH5PassJmgoVer instead push login data and the version to the page right away, and
        // the version push is repeated when loading completes.
        registerWebInputType(curWebView);
        registerWebCallShare(curWebView);
        registerCommonPageBack(curWebView);
        registerWebPassVersion(curWebView);
        registerWebCallLogin(curWebView);
        appCallWebLoginChange(curWebView);
        registerWebGetAppVersion(curWebView);
        registerWebDestory(curWebView);
        registerWebOpen(curWebView);
        appCallH5PassJmgoVer(curWebView);
        registerWebOpenVideo(curWebView);
        registerWebOpenTemplate(curWebView);
        registerWebCallEvent(curWebView);

    }

    /**
     * Parses {code, name, vStrs, iInts} with defaults 0, "" and empty lists, then hands them to
     * JGEventManager.setFlutterEvent. Example: {"code":3,"name":"x","iInts":[5,""]} becomes code
     * 3, name "x", strings [] and ints [5, 0].
     */
    private void registerWebCallEvent(BridgeWebView curWebView) {
        if (curWebView == null) {
            return;
        }
        // 将H5事件转发给Flutter
        curWebView.registerHandler(JGStringConfig.CIRCLE_CALL_EVENT, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JGDebugManager.getInstance().debugH5("CIRCLE_CALL_EVENT 。。。");
                try {
                    JSONObject obj = new JSONObject(data);
                    int code = 0;
                    ArrayList<String> noticeStrs = new ArrayList<String>();
                    ArrayList<Integer> noticeInts = new ArrayList<Integer>();


                    if (!obj.isNull("code")) {
                        code = obj.getInt("code");

                    }
                    String name = "";
                    if (!obj.isNull("name")) {
                        name = obj.getString("name");
                    }
                    if (!obj.isNull("vStrs")) {
                        JSONArray jsonStrs = obj.getJSONArray("vStrs");
                        if (jsonStrs != null) {
                            for (int i = 0; i < jsonStrs.length(); i++) {
                                noticeStrs.add(jsonStrs.getString(i));
                            }
                        }
                    }
                    if (!obj.isNull("iInts")) {
                        JSONArray jsonInts = obj.getJSONArray("iInts");
                        if (jsonInts != null) {
                            for (int k = 0; k < jsonInts.length(); k++) {
                                // An empty-string entry becomes 0 because getInt would throw on
                                // it; any other non-numeric entry throws, and the catch below
                                // drops the whole event.
                                if ("".equals(jsonInts.getString(k))) {
                                    noticeInts.add(0);
                                }else{
                                    noticeInts.add(jsonInts.getInt(k));
                                }


                            }
                        }
                    }

                    JGEventManager.getInstance().setFlutterEvent(code, name, noticeStrs, noticeInts);
                } catch (Exception e) {
                    // Malformed data is only logged, and the page receives no reply.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Acts only when "id" is present, opening the Flutter route "templateDetailsPage" with source
     * and templateId parameters through a cached FlutterBoost engine.
     */
    private void registerWebOpenTemplate(BridgeWebView curWebView) {
        if (curWebView == null) {
            return;
        }
        // 打开Flutter模板详情页
        curWebView.registerHandler(JGStringConfig.CIRCLE_CALL_OPEN_TEMPLATE, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JGDebugManager.getInstance().debugH5("CIRCLE_CALL_OPEN_TEMPLATE 。。。");
                try {
                    JSONObject obj = new JSONObject(data);
                    int id;
                    if (!obj.isNull("id")) {
                        id = obj.getInt("id");
                        JGDebugManager.getInstance().debugH5("CIRCLE_CALL_OPEN_TEMPLATE id="+id);


                        HashMap<String, Object> mapMsg = new HashMap<>();
                        mapMsg.put("source","guoyou");
                        mapMsg.put("templateId",id);
                        // destroyEngineWithActivity(false) keeps the cached engine alive after
                        // this page closes, so it can be reused by later launches.
                        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(BaseFlutterBoostActivity.class)
                                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                .destroyEngineWithActivity(false)
                                .url("templateDetailsPage")
                                .urlParams(mapMsg)
                                .build(JGNetGlobal.getApplicationContext());
                        // The launch uses the application context rather than an activity, so
                        // NEW_TASK is required; without it startActivity throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The inner try logs a failed launch without affecting the outer JSON
                        // handling.
                        try {
                            JGNetGlobal.getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setActivity(Activity curAct, ProgressBar progressBar){
        // Only the first non-null activity sticks; later calls cannot replace it.
        if(this.curAct == null){
            this.curAct = curAct;
        }
        // A null bar keeps whatever bar was set before.
        if(progressBar != null){
            this.progressBar = progressBar;
        }

        if (this.progressBar != null) {

            // This fallback runs 4000 ms later whether or not loading finished; it unblocks images
            // and hides the bar in case progress never reaches 100.
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // Does nothing if the bar is gone or the activity is null or destroyed.
                    if (JmGoWebBase.this.progressBar != null && !ImageUtil.isDestroy(JmGoWebBase.this.curAct) && JmGoWebBase.this.curAct != null ) {
                        // If no web view has been configured by then, the bar stays visible until
                        // setChromePrecess's own timer hides it.
                        if (curWebView != null && curWebView.getSettings() != null) {
                            curWebView.getSettings().setBlockNetworkImage(false);//恢复加载网络图片
                            curWebView.getSettings().setLoadsImagesAutomatically(true);  //支持自动加载图片
                            JmGoWebBase.this.progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            },4*1000);
        }

    }
    /**
     * True once the page has reported 100% progress at least once.
     */
    public boolean isLoadSuc(){
        return isLoadSuc;
    }

    /**
     * Shows the bar, installs the progress callback and schedules a second 4-second hide; it is
     * called from setWebConfig after the chrome client exists.
     */
    private void setChromePrecess(){
        if (mWebChromeClient == null){
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        //设置加载进度监听
        mWebChromeClient.setCallback(new MyWebChromeClient.procCallback() {
            @Override
            public void process(int curProc) {
                JGDebugManager.getInstance().debugH5("load process="+curProc);
                // Runs only on the first report of 100; later reloads skip this block because
                // isLoadSuc is never cleared.
                if (curProc >= 100 && !isLoadSuc) {
                    curWebView.getSettings().setBlockNetworkImage(false);//恢复加载网络图片
                    curWebView.getSettings().setLoadsImagesAutomatically(true);  //支持自动加载图片
                    isLoadSuc = true;
                    // Repeats the version push made during setWebConfig, this time after the page
                    // reports a full load.
                    appCallH5PassJmgoVer(curWebView);
                    if(progressBar != null)
                        progressBar.setVisibility(View.GONE);

                }
                // Runs on every progress report, not just at 100, turning on hardware acceleration
                // for the window and a hardware layer for the view each time.
                if(curAct != null){
                    curAct.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    curWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                }
                JGDebugManager.getInstance().debugFlutterMsg("hardopen process JmGoWebBase="+curWebView.isHardwareAccelerated());
            }

        });

        //超时后隐藏进度条
        if (progressBar != null) {
            // Unlike the timer in setActivity, this one only hides the bar and leaves the image
            // settings alone.
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null && !ImageUtil.isDestroy(curAct) && curAct != null ) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            },4*1000);
        }
    }


    /**
     * Closes the top WebJumpActivity tracked by JGInforTips and replies with its URL; with no
     * tracked page it replies {"url":""}.
     */
    public void registerWebDestory(BridgeWebView curWebView) {
        if (curWebView == null) {
            return;
        }

        curWebView.registerHandler(JGStringConfig.CIRCLE_CALL_DESTORY, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    WebJumpActivity curJump = JGInforTips.getInstance().getTopJump();
                    // The returned size is not used.
                    JGInforTips.getInstance().getCurSize();
                    String curUrl = "";
                    String passUrl = "";

                    if (curJump != null) {
                        curUrl = curJump.getCurUrl();
                        // The page is removed from the JGInforTips stack before it is finished, so
                        // the next getTopJump returns the page below it.
                        JGInforTips.getInstance().removeJump(curJump);
                        curJump.finish();

                    }

                    if (function != null) {
                        // Example: curUrl "a" gives the reply {"url":"a"}.
                        passUrl = "{\"url\":\"" + curUrl + "\"}";
                        function.onCallBack(passUrl);
                    }
                    JGDebugManager.getInstance().debugH5("registerWebDestory curUrl="+curUrl+",passUrl="+passUrl);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the field named by APP_PLAY_VIDEO_URL, Base64-decodes it and opens JmgoWebVideoPlayer
     * with the result as "h5_type". An empty value is ignored, and invalid Base64 throws into the
     * catch.
     */
    public void registerWebOpenVideo(BridgeWebView curWebView){
        if (curWebView == null) {
            return;
        }
        curWebView.registerHandler(JGStringConfig.APP_PLAY_VIDEO, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    JGDebugManager.getInstance().debugH5("registerWebOpenVideo begin");
                    JSONObject obj = new JSONObject(data);
                    if(!obj.isNull(JGStringConfig.APP_PLAY_VIDEO_URL)) {
                        String urlH5 = obj.getString(JGStringConfig.APP_PLAY_VIDEO_URL);
                        JGDebugManager.getInstance().debugH5("registerWebOpenVideo end url="+urlH5);
                        if("".equals(urlH5)) {
                            return;
                        }
                        byte[] b = Base64.decode(urlH5, Base64.DEFAULT);
                        // Decodes with the platform default charset, which is UTF-8 on Android.
                        String url = new String(b);
                        JGDebugManager.getInstance().debugH5("registerWebOpenVideo value url="+url);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("h5_type",url);
                        IntentUtils.getInstence().intent(JmgoWebVideoPlayer.class,mBundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Same flow as the video handler but without decoding: the value under CIRCLE_URL_JUMP opens a
     * new WebJumpActivity, and an empty value opens nothing.
     */
    public void registerWebOpen(BridgeWebView curWebView){
        if (curWebView == null) {
            return;
        }
        curWebView.registerHandler(JGStringConfig.CIRCLE_CALL_OPEN, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    JGDebugManager.getInstance().debugH5("registerWebOpen begin");
                    JSONObject obj = new JSONObject(data);
                    if(!obj.isNull(JGStringConfig.CIRCLE_URL_JUMP)){
                        String url = obj.getString(JGStringConfig.CIRCLE_URL_JUMP);
                        JGDebugManager.getInstance().debugH5("registerWebOpen end url="+url);
                        if("".equals(url)){
                            return;
                        }
                        Bundle mBundle = new Bundle();
                        mBundle.putString("h5_type",url);
                        IntentUtils.getInstence().intent(WebJumpActivity.class,mBundle);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends {"ver":<version code>} to the page, for example {"ver":120} for code 120; the page's
     * reply is only logged.
     */
    private void appCallH5PassJmgoVer(BridgeWebView curWebView){
        if (curWebView == null) {
            return;
        }
        String version = "{\"ver\":"+ JGNetGlobal.getVerCode() + "}";
        curWebView.callHandler(JGStringConfig.APP_CALL_PASS_APPVERSION, version, new CallBackFunction() {
            @Override
            public void onCallBack(String passVer) {
                JGDebugManager.getInstance().debugH5("appCallH5PassJmgoVer:"+passVer);
            }
        });
    }


    /**
     * Answers the page's request with the same {"ver":...} payload that appCallH5PassJmgoVer
     * pushes, and does nothing if the page gave no callback.
     */
    private void registerWebGetAppVersion(BridgeWebView curWebView){
        if (curWebView == null) {
            return;
        }
        curWebView.registerHandler(JGStringConfig.CIRCLE_CALL_GET_APPVERSION, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JGDebugManager.getInstance().debugH5("CIRCLE_CALL_GET_APPVERSION 。。。");
                try {
                    if (function != null) {
                        String appVersion = "{\"ver\":" + JGNetGlobal.getVerCode() + "}";
                        function.onCallBack(appVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the integer under CIRCLE_CALL_RET through JGMeManager.setCircleVersion; org.json's
     * getInt also accepts a numeric string, and anything else is logged and dropped.
     */
    private void registerWebPassVersion(BridgeWebView curWebView) {
        if (curWebView == null) {
            return;
        }
        curWebView.registerHandler(JGStringConfig.CIRCLE_CALL_VERSION, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JGDebugManager.getInstance().debugH5("CIRCLE_CALL_VERSION data="+data);
                try {
                    JSONObject obj = new JSONObject(data);
                    if (!obj.isNull(JGStringConfig.CIRCLE_CALL_RET)) {
                        int curVer = obj.getInt(JGStringConfig.CIRCLE_CALL_RET);
                        JGMeManager.getInstance().setCircleVersion(curVer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Type 1 from the page selects ADJUST_RESIZE, so the layout shrinks above the keyboard; any
     * other value selects ADJUST_NOTHING. Both keep the keyboard hidden at first. The one-element
     * array lets the anonymous handler write the value.
     */
    private int registerWebInputType(BridgeWebView curWebView) {
        if (curWebView == null) {
            return 0;
        }
        final int[] type = {0};
        // 根据H5传入的类型切换软键盘模式
        curWebView.registerHandler(JGStringConfig.CIRCLE_CALL_INPUT, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JGDebugManager.getInstance().debugH5("webCallInputType data="+data);
                try {
                    JSONObject obj = new JSONObject(data);
                    if (!obj.isNull(JGStringConfig.CIRCLE_CALL_INPUT_RET_TYPE)) {
                        type[0] = obj.getInt(JGStringConfig.CIRCLE_CALL_INPUT_RET_TYPE);
                        // Window changes go through runOnUiThread; with no activity the type is
                        // read and nothing changes.
                        if(curAct != null){
                            curAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // KITKAT is API level 19.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && type[0] == 1) {
                                        curAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    } else {
                                        curAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    }
                                }
                            });

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return type[0];
    }


    /**
     * Requires WEB_CALL_SHARE_PARAM. If isWeixinAvilible fails, a toast is shown and nothing is
     * decoded. Otherwise the Base64 payload is decoded and passed to sendWx with the type, title
     * and DES fields.
     */
    private void registerWebCallShare(BridgeWebView curWebView) {
        if (curWebView == null) {
            return;
        }
        // H5调用微信分享
        curWebView.registerHandler(JGStringConfig.WEB_CALL_SHARE, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JGDebugManager.getInstance().debugH5("WEB_CALL_SHARE data="+data);
                try {
                    JSONObject obj = new JSONObject(data);
                    if (!obj.isNull(JGStringConfig.WEB_CALL_SHARE_PARAM)) {
                        if (!JGInforTips.getInstance().isWeixinAvilible(curAct)) {
                            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getResources().getString(R.string.install_wx));
                            return;
                        }
                        String shareData = obj.getString(JGStringConfig.WEB_CALL_SHARE_PARAM);
                        byte[] b = Base64.decode(shareData, Base64.DEFAULT);

                        shareData = new String(b);
                        JGDebugManager.getInstance().debugH5("WEB_CALL_SHARE decrypt data="+shareData);

                        // Used when WEB_CALL_SHARE_TYPE is absent.
                        int library = 2;
                        String title = "";
                        String shareUrl = "";
                        if (!obj.isNull(JGStringConfig.WEB_CALL_SHARE_TYPE)) {
                            library = obj.getInt(JGStringConfig.WEB_CALL_SHARE_TYPE);
                        }
                        if (!obj.isNull(JGStringConfig.WEB_CALL_SHARE_TITLE)) {
                            title = obj.getString(JGStringConfig.WEB_CALL_SHARE_TITLE);
                        }
                        if (!obj.isNull(JGStringConfig.WEB_CALL_SHARE_DES)) {
                            shareUrl = obj.getString(JGStringConfig.WEB_CALL_SHARE_DES);
                        }
                        JGInforTips.getInstance().sendWx(curAct, library, shareData, title, shareUrl);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads the stored credentials and tries to push them to the page. When nothing can be sent
     * (empty token or id 0), it reports event 1023 with the page name and opens the login screen.
     */
    private void registerWebCallLogin(BridgeWebView curWebView) {
        if (curWebView == null) {
            return;
        }
        curWebView.registerHandler(JGStringConfig.WEB_CALL_RELOGIN, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                bbsId = (int) SPUtils.get(JGStringConfig.MSG_BBS_BBSID, 0);
                accessToken = (String) SPUtils.get(JGStringConfig.MSG_BBS_ACCESSTOKEN, "");
                if (!appCallH5Login(curWebView)) {
                    JGEventManager.getInstance().setSendUserEvent1023(curAct.getString(R.string.circle_friend_pager));
                    Intent intent = new Intent();
                    // The screen is resolved by action string, so launching it depends on an
                    // activity registered for this action.
                    intent.setAction("com.solreren.funcontrol.activity.me.LoginActivity");
                    curAct.startActivity(intent);
                }
            }
        });
    }
    private void registerRelogin(BridgeWebView curWebView) {
        if (curWebView == null) {
            return;
        }
        curWebView.registerHandler(JGStringConfig.WEB_CALL_RELOGIN, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JGManager.getInstance().clearLoginData("JmGoWebBase [registerRelogin]");
                IntentUtils.getInstence().intent(LoginActivity.class);
            }
        });
    }

    /**
     * 关闭界面
     */
    private void registerCommonPageBack(BridgeWebView curWebView){
        // Finishes the activity given to setActivity, unlike registerWebDestory, which finishes
        // the top tracked WebJumpActivity.
        if (curWebView == null){
            return;
        }
        curWebView.registerHandler(JGStringConfig.CIRCLE_CALL_COMMON_BACK, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if(curAct != null){
                    curAct.finish();
                }
            }
        });
    }

    /**
     * Public entry for re-pushing credentials after a login change; it reads fresh values from
     * SPUtils and ignores whether anything was sent.
     */
    public void appCallWebLoginChange(BridgeWebView curWebView){
        if (curWebView == null) {
            return;
        }
        bbsId = (int) SPUtils.get(JGStringConfig.MSG_BBS_BBSID, 0);
        accessToken = (String) SPUtils.get(JGStringConfig.MSG_BBS_ACCESSTOKEN, "");
        appCallH5Login(curWebView);
    }

    /**
     * Returns true when the login data was sent, not when the page accepted it; the verdict
     * arrives later in the callback.
     */
    private boolean appCallH5Login(BridgeWebView curWebView) {
        if (curWebView == null) {
            return false;
        }
        if (!"".equals(accessToken) && bbsId != 0) {
            User user = new User();
            user.setUserId(bbsId);
            // The parent id defaults to 1 when MSG_USERID is absent.
            int parentId = (int) SPUtils.get(JGStringConfig.MSG_USERID, 1);
            user.setJmgoId(parentId);
            user.setAccessToken(accessToken);
            Gson gson = new Gson();
            String jsonUser = gson.toJson(user);

            // "app_login" is a literal handler name, not a JGStringConfig constant.
            curWebView.callHandler("app_login", jsonUser, new CallBackFunction() {
                @Override
                public void onCallBack(String loginResult) {

                    try {
                        JSONObject obj = new JSONObject(loginResult);
                        // 既无status也无code时按登录失败处理
                        boolean isCheckLog = true;
                        // Verdict rules: status 200 is success and resets the retry count through
                        // setrepeat; any other status fails; with no status, code "0" succeeds and
                        // any other code fails. For example, {"code":"0"} succeeds and
                        // {"status":401} fails.
                        if (!obj.isNull("status")) {
                            int statusCode = obj.getInt("status");
                            if (statusCode == 200) {
                                isCheckLog = false;
                                JGHttpManager.getInstance().setrepeat();
                            } else {
                                isCheckLog = true;
                            }

                        } else if (obj.has("code")) {
                            String status = obj.getString("code");
                            isCheckLog = !"0".equals(status);
                        }
                        if (isCheckLog) {
                            // The logout branch is taken only when getCountH5 returns 6 or more.
                            // Below that, the failure is counted with add and getBBSInfo is
                            // called.
                            int nCount = JGHttpManager.getInstance().getCountH5();
                            if (nCount > 5) {
                                JGHttpManager.getInstance().setrepeat();
                                // Clears the count, the stored login and the session, announces
                                // MSG_LOGOUT on EventBus, then opens the login screen.
                                JGManager.getInstance().clearLoginData("JmGoWebBase [appCallH5Login]");
                                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
                                Intent intent = new Intent();
                                intent.setAction("com.solreren.funcontrol.activity.me.LoginActivity");
                                curAct.startActivity(intent);


                            } else {
                                JGHttpManager.getInstance().add();
                                JGHttpManager.getInstance().getBBSInfo();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            return true;
        } else {
            return false;
        }
    }


    /**
     * Resets the retry count before telling the page to log out with null data; the reply is only
     * logged.
     */
    public void appCallH5LoginOut(BridgeWebView curWebView){
        if (curWebView == null) {
            return;
        }
        JGHttpManager.getInstance().setrepeat();
        curWebView.callHandler("app_logout", null,new CallBackFunction() {
            @Override
            public void onCallBack(String outResult) {
                JGDebugManager.getInstance().debugH5("CircleFriendFragment appCallH5LoginOut:"+outResult);
            }
        });

    }

}
