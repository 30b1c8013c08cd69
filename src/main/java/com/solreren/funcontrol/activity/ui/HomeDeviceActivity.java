/*
 * Hosts the main tabbed screen and bridges Flutter to native code. A pager with swiping turned off
 * holds two FlutterBoost pages and a native MeFragment, and setCurUIShow switches between them,
 * recolours the tab bar and times each tab. Four MethodChannels on the shared FlutterBoost engine
 * answer Dart calls, and some answers are parked in fields until a later picker result or login
 * event arrives. App-wide EventBus events reach onJGKongEventGet on the main thread, which relays
 * them to Flutter through EventChannelManager or turns them into tab changes, dialogs and activity
 * launches. A main-looper Handler runs the delayed work, and a BLE wake chain builds an
 * advertisement from a MAC address and repeats it every 2000 ms until a device connects or the try
 * limit is hit.
 */
package com.solreren.funcontrol.activity.ui;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.bertsir.zbar.utils.PermissionUtils;

import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.github.lzyzsd.jsbridge.BridgeUtil;
import com.hpplay.common.utils.ScreenUtil;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.bean.DeviceImgUrlBean;
import com.solreren.bean.JGPostHeaderData;
import com.solreren.bean.RemoteDevice;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.CallbackContext;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.devicecontrol.devicemanager.JGFlutterIotMsg;
import com.solreren.devicecontrol.devicemanager.PluginBridging;
import com.solreren.devicecontrol.devicemanager.RemoteMessageManager;
import com.solreren.funcontrol.MyApplication;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.MyFragmentPagerAdapter;
import com.solreren.funcontrol.activity.adapter.NoScrollViewPager;
import com.solreren.funcontrol.activity.ambientlight.AmbientLightActivity;
import com.solreren.funcontrol.activity.arwen.ArwenThemeH5Activity;
import com.solreren.funcontrol.activity.arwen.JGDrawingBoardActivity;
import com.solreren.funcontrol.activity.base.BaseFlutterBoostActivity;
import com.solreren.funcontrol.activity.fitting.FittingNewTakePhotoGuideActivity;
import com.solreren.funcontrol.activity.oss.JGUploadDialog;
import com.solreren.funcontrol.activity.takephone.NewTakePhotoGuideActivity;
import com.solreren.funcontrol.flutter.EventChannelManager;
import com.solreren.funcontrol.fragment.ui.MeFragment;
import com.solreren.funcontrol.happysdk.JGHpplayManager;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.overlay.event.ImageOverlayEvent;
import com.solreren.funcontrol.push.JGPushManager;
import com.solreren.funcontrol.push.PushMessageHandle;
import com.solreren.funcontrol.screencast.ScreenCastActivity;
import com.solreren.funcontrol.screencast.helper.ScreenCastHelper;
import com.solreren.funcontrol.service.AutoTestReceiver;
import com.solreren.funcontrol.test.TestJmgoActivity;
import com.solreren.funcontrol.utils.DeviceManufacturerUtils;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGHttpManager;
import com.solreren.manager.JGInforManager;
import com.solreren.manager.JGManager;
import com.solreren.manager.JGMeManager;
import com.solreren.net.NetWorkMonitorManager;
import com.solreren.net.NetWorkState;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.BtnUtils;
import com.solreren.uicommon.utils.DialogUtil;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.wlf.mediapick.MediaPicker;
import com.wlf.mediapick.entity.MediaEntity;
import com.wlf.mediapick.utils.DensityUtils;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the bottom tab layouts and DeviceManager.DateCallback, whose
 * freshWifiData receives each device found by the scans that startSearch starts with this activity
 * as the home callback. Pager indexes used throughout are 0 for the device home page, 1 for the
 * work zone page and 2 for the native MeFragment.
 */
public class HomeDeviceActivity extends FragmentActivity implements View.OnClickListener, DeviceManager.DateCallback {

    /**
     * Time in milliseconds of the last projectionScreen call that got through. It is written only
     * after a launch, so a dropped call does not push the 1000 ms window forward.
     */
    private long mLastClickProjectionScreen;
    /**
     * Limit for tryTimesStrOn in sendWobleMtk. The counter is raised before the check, so the call
     * that brings it to 10 ends the chain, and at most nine advertisements go out per chain.
     */
    private final int MAC_TRY_STR = 10;
    /**
     * Registered in initView for the connectivity and Wi-Fi actions and unregistered in onDestroy,
     * so the two calls must stay paired with one initView per onCreate.
     */
    WifiBroad wifiReceiver;
    private ImageView home_img;
    private JGTextBoldView home_tv;
    private ImageView circle_img;
    private JGTextBoldView circle_tv;
    private ImageView arwen_img;
    private JGTextBoldView arwen_tv;
    private AutoTestReceiver autoTestReceiver;
    private BluetoothAdapter mBluetoothAdapter;
    private ImageView me_img;
    private JGTextBoldView me_tv;
    /**
     * Set when the Me tab is opened while the update tip is showing. From then on,
     * MSG_ME_APP_UPDATE_STATE hides the tip instead of showing it, for the life of this activity.
     */
    private boolean mIsClickedMeTab;
    /**
     * Swiping is turned off in initView, so pages change only through setCurrentItem calls in
     * setCurUIShow.
     */
    private NoScrollViewPager mViewpager;
    /**
     * Pages in pager order, rebuilt by freshFragment: index 0 is the device home Flutter page, 1
     * is the work zone Flutter page and 2 is the native MeFragment. setCurUIShow shows or hides
     * entries by these indexes, so the order must not change.
     */
    private ArrayList<Fragment> fragList = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit toast. onKeyDown compares the next press
     * against it to choose between warning and exit.
     */
    private long lastTime = 0;
    /**
     * Set to this activity in initView so that the Handler can pass an activity to the update
     * check without relying on the anonymous class's outer reference.
     */
    private HomeDeviceActivity getThis = null;
    /**
     * The request codes decide what onRequestPermissionsResult does. Coarse and fine location
     * answers may resume strOn. The advertise code may open the warning dialog. Answers under
     * REQUEST_BLUETOOTH_PERMISSION only get the description dialog dismissed.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 2;
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 3;

    private static final int REQUEST_BLUETOOTH_PERMISSION = 10;
    private static final int REQUEST_BLUETOOTH_ADS = 11;

    /**
     * All four channels share the FlutterBoost engine's messenger set up in initChannel. Their
     * names must match the Dart side exactly, or Dart calls never reach these handlers.
     */
    private MethodChannel commonMethodChannel;
    private MethodChannel deviceMethodChannel;
    private MethodChannel arwenMethodChannel;
    private MethodChannel logMethodChannel;

    /**
     * Pending answer for sendUploadAssets on the common channel. It is set when the picker opens,
     * then answered and cleared in flutterUploadSucMsg, and a second upload started before then
     * replaces it.
     */
    private MethodChannel.Result callBackResult = null;
    /**
     * Pending answer for refreshToken, answered and cleared on MSG_LOGIN_FLUSH or MSG_LOGOUT.
     */
    private MethodChannel.Result callBackFreshResult = null;
    /**
     * Latest IP address for each device serial number, written by freshWifiData and read by
     * getSpecSnAddress. ConcurrentHashMap rejects null keys and values, so a null serial or
     * address makes put or replace throw.
     */
    private ConcurrentHashMap<String, String> scanDevices = new ConcurrentHashMap<>();

    /**
     * Request code passed with the Flutter page activity that openFlutterPage starts.
     */
    private final static int REQUEST_CODE = 100;
    /**
     * Read again in freshFragment and setCurUIShow before each use, so every transaction works on
     * the manager that is current at that moment.
     */
    FragmentManager fm = getSupportFragmentManager();
    /**
     * The work zone Flutter page, held as the second entry of fragList.
     */
    FlutterBoostFragment arwenFragment = null;
    FlutterBoostFragment oldFragment = null;
    ArrayList<FlutterBoostFragment> listFlutter = new ArrayList<>();
    /**
     * Built in freshFragment over fragList and the support fragment manager; a new one replaces it
     * each time the pages are rebuilt.
     */
    MyFragmentPagerAdapter myFragmentPagerAdapter = null;

    /**
     * Created and registered in regToWx; the refresh receiver registers the app again on each
     * refresh broadcast.
     */
    private IWXAPI api;
    private BroadcastReceiver wxRefreshReceiver;
    /**
     * Rolling first byte of each wake advertisement. sendWobleMtk raises it before use and resets
     * it to 0 once it passes 0x7e, so values run 1 to 126, then 0, then 1 again, and the signed
     * byte never turns negative.
     */
    private byte indexAdd = 0;
    /**
     * Bluetooth address from the last FLUTTER_SENDBLUETOOTHLAUNCH call. strOn uses it when given
     * an empty address, and the location permission answers resume strOn with it, so a wake starts
     * only if it holds six colon-separated hex parts.
     */
    private String blePassMac = "";
    /**
     * The advertise-permission warning dialog, if one is showing. bleAdsWaring dismisses any
     * earlier one before it builds a new one, so at most one is open at a time.
     */
    private DialogUtil dialogUtilBle = null;
    /**
     * One CallbackContext shared by every PluginBridging send made from the device channel and the
     * input dialog.
     */
    private CallbackContext callbackContext = new CallbackContext("sendKey");

    /**
     * Order matters here. EventBus is registered before the device image pull and initView, so
     * events they raise reach onJGKongEventGet. initChannel runs after initView, so the pager and
     * tab views exist before Dart calls can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_device);
        autoTestReceiver = new AutoTestReceiver();
        autoTestReceiver.register(this);
        BridgeUtil.initX5(getApplicationContext());

        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        JGInforManager.getInstance().pullDeviceImgUrlData(100);
        initView();
        initChannel();
        Log.d("jmgoautostart","jmgoexitapp isHomePrivate()="+ JGManager.getInstance().isHomePrivate());
        // The Bluetooth scan and the delayed SDK setup run only while JGManager reports
        // isHomePrivate false. The flag is set true right after, so a recreated activity skips
        // them for as long as JGManager keeps the flag.
        if(!JGManager.getInstance().isHomePrivate()){
            // The request returns at once, and its answer only dismisses the description dialog,
            // so the BLE setup below runs whether or not the user grants it.
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                requestBluetoothPermission();
            }

            JGInforTips.getInstance().initBluetooth();
            // Installs the scan callback and starts BLE scanning. onResume repeats this, replacing
            // the callback each time.
            sanBleDevices();
            JGManager.getInstance().setHomePrivate(true);
            // SDK setup is pushed back by 3000 ms; see initDelay.
            initDelay();
        }
        // Push data is handled before the first tab is shown; the same call runs again on
        // MSG_HANDLE_PUSH_MSG.
        handlePushMessage();
        // With changeItem true this is the first handleUploadEvent1036 call, which only starts the
        // tab clock because mFragmentBeginTime is still 0.
        setCurUIShow(0, true);
    }

    /**
     * Shows the description dialog and requests BLUETOOTH_CONNECT on API level S and above only;
     * below S it does nothing. The answer comes back under REQUEST_BLUETOOTH_PERMISSION, for which
     * onRequestPermissionsResult only dismisses the dialog.
     */
    private void requestBluetoothPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            JGInforTips.getInstance().popPermissionDesc(this,getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_location));
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSION);
        }
    }

    /**
     * 应用初始化
     */

    private void initDelay(){
        // The no-argument Handler binds to the looper of the calling thread, here the main thread
        // of onCreate, so the setup below runs on the main thread 3000 ms after creation. One
        // catch covers the whole block, so an exception in an early step skips every later step,
        // including push channel setup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.d("jmgoautostart","jmgoexitapp initDelay()");
                    JGPushManager.getInstance().initCloudCfg();
                    JGNetGlobal.setGetMac();
                    // Release builds get crash reporting and analytics. Debug builds skip crash
                    // reporting, switch the debug manager on with the preset debug message, and
                    // still start analytics.
                    if (!JGManager.isApkInDebug(getApplicationContext())) {
                        CrashReport.initCrashReport(getApplicationContext());
                        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
                    }
                    else {
                        JGDebugManager.getInstance().setAppDebug(true);
                        JGDebugManager.getInstance().setDebug(JGStringConfig.DEBUG_SPE_MSG);
                        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
                    }
                    JGHpplayManager.getInstance().initHappy();
                    // The downloader is set up against the application instance rather than this
                    // activity, using URL connections with 15000 ms connect and read timeouts.
                    FileDownloader.setupOnApplicationOnCreate(MyApplication.getInstance())
                            .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                                    .connectTimeout(15_000) // set connection timeout.
                                    .readTimeout(15_000) // set read timeout.
                            ))
                            .commit();

                    // Push channel setup runs last, after cloud config, crash reporting, analytics
                    // and the downloader are in place.
                    JGPushManager.getInstance().initPushChannel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    /**
     * Starts the update check, registers the network receiver, binds the tab views, builds the
     * pager and schedules the notification prompt. It must run before setCurUIShow, which reads
     * the tab views and fragList set up here.
     */
    private void initView() {
        getThis = this;
        JGHttpManager.getInstance().getUpdateApp(this, "HOME");

        wifiReceiver = new WifiBroad();
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION triggers the BBS request in WifiBroad. The two Wi-Fi actions drive
        // the connect and disconnect events and the update recheck.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);

        LinearLayout me_layout = findViewById(R.id.me_layout);
        me_layout.setOnClickListener(this);
        me_img = findViewById(R.id.me_img);
        me_tv = findViewById(R.id.me_tv);
        circle_img = findViewById(R.id.circle_img);
        circle_tv = findViewById(R.id.circle_tv);
        LinearLayout tab_layout = findViewById(R.id.tab_layout);
        LinearLayout home_layout = findViewById(R.id.home_layout);
        home_layout.setOnClickListener(this);
        home_tv = findViewById(R.id.home_tv);
        home_img = findViewById(R.id.home_img);
        LinearLayout arwen_layout = findViewById(R.id.arwen_layout);
        arwen_layout.setOnClickListener(this);
        arwen_img = findViewById(R.id.arwen_img);
        arwen_tv = findViewById(R.id.arwen_tv);
        mViewpager = findViewById(R.id.mViewpager);

        // Runs before the pager settings so the adapter exists when they apply.
        freshFragment();
        mViewpager.setCanSwipe(false);
        // A limit of 4 is above the three pages, so every page stays attached and the Flutter
        // pages keep their state across tab switches.
        mViewpager.setOffscreenPageLimit(4);
        // A non-empty saved draft under diyJson brings up the resume dialog. Both of its buttons
        // clear the key, so each saved draft is offered once.
        String diyJson = (String) SPUtils.get("diyJson", "");
        if (diyJson != null && !diyJson.equals("")) {
            continueDiy(diyJson);
        }
        regToWx();
        // Removing first leaves a single pending prompt; msgOpen runs 4000 ms later.
        mHandler.removeMessages(MSG_POP_TYPE);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_POP_TYPE), MSG_POP_TYPE_TIME);
    }


    /**
     * Rebuilds the three pages and installs a new adapter. Both Flutter pages use FlutterBoost's
     * cached engine and get the same parameter map with source set to home, so only their URLs
     * tell them apart.
     */
    private void freshFragment() {
        fragList.clear();
        HashMap<String, Object> urlMap = new HashMap<>();
        urlMap.put("source", "home");
        FlutterBoostFragment flutterHomeFragment = (FlutterBoostFragment) new FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment.class)
                .url("deviceHomePage")
                .urlParams(urlMap)
                .build();
        fragList.add(flutterHomeFragment);

        arwenFragment = (FlutterBoostFragment) new FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment.class)
                .url("workZonePage")
                .urlParams(urlMap)
                .build();
        fragList.add(arwenFragment);
        MeFragment circleFragment = new MeFragment();
        fragList.add(circleFragment);
        fm = getSupportFragmentManager();
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(fm, fragList);
        mViewpager.setAdapter(myFragmentPagerAdapter);
    }

    /**
     * getEngine() is used without a null check, so FlutterBoost must have its engine running
     * before this call. All four channels share the messenger taken here.
     */
    private void initChannel() {
        BinaryMessenger binaryMessenger = FlutterBoost.instance().getEngine().getDartExecutor().getBinaryMessenger();
        setupFlutterCommonChannel(binaryMessenger);
        setupFlutterDeviceChannel(binaryMessenger);
        setupFlutterArwenChannel(binaryMessenger);
        setupFlutterLogChannel(binaryMessenger);
        // Sends the status bar height in pixels (0 when the system dimen is missing) and the
        // system display density to Flutter.
        EventChannelManager.nativeReady(getStatusBarHeight(getBaseContext()),Resources.getSystem().getDisplayMetrics().density);

        // Registers this activity as the home callback and starts device discovery; found devices
        // come back through freshWifiData.
        startSearch("init~~");
    }

    /**
     * Handler for com.solreren.channel:common. The lambda parameter callBackResult hides the field of
     * the same name. Branches that keep a result to answer later assign this.callBackResult or
     * callBackFreshResult explicitly.
     */
    private void setupFlutterCommonChannel(BinaryMessenger binaryMessenger) {
        // Dart calls arrive on the platform main thread, as with any MethodChannel. Names are
        // matched in order, and an unknown name is logged and answered notImplemented.
        commonMethodChannel = new MethodChannel(binaryMessenger, "com.solreren.channel:common");
        commonMethodChannel.setMethodCallHandler((call, callBackResult) -> {
            JGDebugManager.getInstance().debugFlutterMsg("MethodChannel=" + call.method);
            // Answers with the network type string from getConnectType.
            if (JGStringConfig.MSG_HIS_REACHABILITY.equals(call.method)) {
                callBackResult.success(getConnectType());
            } else if ("log".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        ArrayList lines = (ArrayList) arguments.get("lines");
                        for (int i = 0; i < lines.size(); i++) {
                        }
                    }
                } catch (Exception iot) {
                    iot.printStackTrace();
                }
                // The log call is answered true even when the argument cast fails.
                callBackResult.success(true);
            } else if (JGStringConfig.FLUTTER_CURRENT_USER.equals(call.method)) {
                // Answers with the account map EventChannelManager holds at call time.
                Map<Object, Object> currentUser = EventChannelManager.getAccountMap();
                callBackResult.success(currentUser);
            } else if ("playKeyEffect".equals(call.method)) {
                // Only triggers the key vibration; the answer is always true.
                BtnUtils.getVibrator(getApplicationContext());
                callBackResult.success(true);
            } else if (JGStringConfig.MSG_SWITCHTAB.equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        // Only index 1 changes the tab, and any other index is answered true with
                        // no change. A missing index makes the int cast throw; the exception is
                        // caught and the call is still answered true.
                        int index = (int) arguments.get("index");
                        if (index == 1) {
                            setCurUIShow(index, true);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callBackResult.success(true);
            } else if ("showKeyboardInputDialog".equals(call.method) || "showInputDialog".equals(call.method)) {
                try {
                    HashMap<String, String> arguments = call.arguments();
                    if (arguments != null) {
                        // Both names share one dialog. showInputDialog selects the limited mode,
                        // which answers with the typed text. showKeyboardInputDialog selects the
                        // keyboard mode, which sends each entry to the device.
                        showInput(arguments, callBackResult, "showInputDialog".equals(call.method));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("showAlertView".equals(call.method)) {
                try {
                    HashMap<String, String> arguments = call.arguments();
                    if (arguments != null) {
                        // JGInforTips owns the answer to this call.
                        JGInforTips.getInstance().flutterDialog(arguments, callBackResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("sendUploadAssets".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        // photoNum must be present as an int; without it the cast throws before
                        // the picker opens.
                        int photoNum = (int) arguments.get("photoNum");
                        //下面是图片
                        MediaPicker.preload(this);
                        // The picker starts with request code 9182, the code onActivityResult
                        // checks for a cancelled pick. It also carries MSG_FLUTTER_UPLOAD, the
                        // event name that onJGKongEventGet routes to flutterUploadSucMsg.
                        MediaPicker.create(this)
                                .setMaxPickNum(photoNum)
                                .setMediaType(1)
                                .forResultMsg(9182, JGStringConfig.MSG_FLUTTER_UPLOAD);
                        // Kept for the later answer; the loading dialog shown next is dismissed
                        // when that answer is sent.
                        this.callBackResult = callBackResult;
                        JGInforTips.getInstance().showLoading(FlutterBoost.instance().currentActivity(), JGNetGlobal.getApplicationContext().getString(R.string.syncing), true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("sendWebPage".equals(call.method)) {
                // Answered before anything opens, so the true says nothing about whether a page
                // was shown. A page opens only when both urlStr and isGuoyouquan are present: true
                // opens the URL through JGInforTips, false opens ArwenThemeH5Activity with the
                // configured title.
                callBackResult.success(true);
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("urlStr")) {
                            String url = (String) arguments.get("urlStr");
                            if (arguments.containsKey("isGuoyouquan")) {
                                Boolean b = (Boolean) arguments.get("isGuoyouquan");
                                if (b) {
                                    //狗友圈里面打开
                                    JGInforTips.getInstance().openWeb(url);
                                    return;
                                } else {
                                    Intent intent = new Intent(this, ArwenThemeH5Activity.class);
                                    intent.putExtra("title", getString(R.string.jmgo_user_diy_config));
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                    return;
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("showLoading".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    // Falls back to the syncing string when message is missing or empty.
                    String defaultStr = JGNetGlobal.getApplicationContext().getString(R.string.syncing);
                    String loadingmsg = defaultStr;
                    if (arguments != null && !TextUtils.isEmpty((CharSequence) arguments.get("message"))) {
                        loadingmsg = (String) arguments.get("message");
                    }
                    JGInforTips.getInstance().showLoading(FlutterBoost.instance().currentActivity(), loadingmsg, true);
                    callBackResult.success(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("hideLoading".equals(call.method)) {
                try {
                    JGInforTips.getInstance().dismissLoading();
                    callBackResult.success(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if ("isHotspotEnabled".equals(call.method)) {
                try {
                    boolean result = true;
                    callBackResult.success(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("refreshToken".equals(call.method)) {
                try {
                    // The token refresh is answered through the MSG_LOGIN_FLUSH event (MSG_LOGOUT
                    // when it fails), which sends JGNetGlobal.getHttpMap() and clears this field. A second call before then
                    // replaces the first pending result.
                    callBackFreshResult = callBackResult;
                    JGInforManager.getInstance().flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("showToast".equals(call.method)) {
                callBackResult.success(true);
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    JGDebugManager.getInstance().debugFlutterMsg("FLUTTER_TOAST=" + arguments.toString());
                    if (arguments != null) {
                        if (arguments.containsKey("message")) {
                            String message = (String) arguments.get("message");
                            JGInforTips.getInstance().dismissLoading();
                            ToastUtils.showContextShort(FlutterBoost.instance().currentActivity(), message);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if ("openWIFISetting".equals(call.method)) {
                try {
                    // Wi-Fi settings open from FlutterBoost's current activity; a failure is
                    // printed and the call is still answered true.
                    FlutterBoost.instance().currentActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBackResult.success(true);
            } else if (JGStringConfig.FLUTTER_TRACKEVENT.equals(call.method)) {//记录日志
                JGDebugManager.getInstance().debugFlutterMsg("FLUTTER_TRACKEVENT begin~");
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    // Each missing key keeps its default: code 0, an empty name and empty lists.
                    // The call is answered true even when reading the arguments throws.
                    int code = 0;
                    String name = "";
                    ArrayList<String> vStrs = new ArrayList<>();
                    ArrayList<Integer> iInts = new ArrayList<>();
                    if (arguments.containsKey("code")) {
                        code = (int) arguments.get("code");
                    }
                    if (arguments.containsKey("name")) {
                        name = (String) arguments.get("name");
                    }
                    if (arguments.containsKey("vStrs")) {
                        vStrs = (ArrayList) arguments.get("vStrs");
                    }
                    if (arguments.containsKey("iInts")) {
                        iInts = (ArrayList) arguments.get("iInts");
                    }
                    JGEventManager.getInstance().setFlutterEvent(code, name, vStrs, iInts);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callBackResult.success(true);
            } else {
                JGDebugManager.getInstance().debugFlutterMsg("Error MethodChannel=com.solreren.channel:common" + call.method);
                callBackResult.notImplemented();
            }
        });
    }

    private void takeScreenShot() {
        // Sends a request-info message whose body is a JSON object with only the req field, set to
        // the screen capture request name.
        JSONObject param = new JSONObject();
        try {
            param.put("req", JGStringConfig.MSG_GET_SCREEN_CAPTURE);
            PluginBridging.getInstance().commonSendInfor("reqestinfo", param.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void setupFlutterDeviceChannel(BinaryMessenger binaryMessenger) {
        // Same structure as the common channel: calls are matched by name, each is logged, and
        // unknown names are answered notImplemented.
        deviceMethodChannel = new MethodChannel(binaryMessenger, "com.solreren.channel:device");
        deviceMethodChannel.setMethodCallHandler((call, callBackResult) -> {
            JGDebugManager.getInstance().debugFlutterMsg("MethodChannel=" + call.method);
            if (JGStringConfig.FLUTTER_DEVICE_CURRENT_STATE.equals(call.method)) {
                // Answers with DeviceManager's connect state as a string.
                String connectState = DeviceManager.getInstance().getStrConnectState();
                callBackResult.success(connectState);
            } else if (JGStringConfig.FLUTTER_SEND_LOCAL_DATA.equals(call.method)) {
                // Answered true before the data is checked or sent.
                callBackResult.success(true);
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("type")) {
                            String name = (String) arguments.get("type");
                            String data = (String) arguments.get("data");
                            if (data == null) {
                                LogUtil.d("sendLocalData data is null");
                                return;
                            }
                            // The match is textual. For data
                            // {"req":"get_app_version","param":"pkg"}, requestAppInfor(null,
                            // "pkg") runs 500 ms later instead of the generic send. With spaces
                            // around the colon, or an empty param, the data goes through
                            // commonSendInfor unchanged.
                            if ("reqestinfo".equals(name) && data.contains("\"req\":\"get_app_version\"")) {
                                JSONObject dataObj = new JSONObject(data);
                                String packageName = dataObj.optString("param");
                                if (!TextUtils.isEmpty(packageName)) {
                                    ThreadUtils.runOnUiThreadDelayed(()-> PluginBridging.getInstance().requestAppInfor(null, packageName),500);
                                    return;
                                }
                            }
                            // Any other type name and data pair is passed on unchanged.
                            PluginBridging.getInstance().commonSendInfor(name, data);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("sendReNameMessage".equals(call.method)) {
                callBackResult.success(true);
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("name")) {
                            String name = (String) arguments.get("name");
                            // The name goes to the device with the shared callback context; the
                            // Dart call has already been answered true.
                            PluginBridging.getInstance().requestCustomizeDeviceName(callbackContext, name);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (JGStringConfig.FLUTTER_SENDBLUETOOTHMESSAGE.equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        boolean sent = false;
                        int keycode = -1;
                        int action = -1;
                        if (arguments.containsKey("keycode")) {
                            keycode = (int) arguments.get("keycode");
                        }
                        if (arguments.containsKey("action")) {
                            action = (int) arguments.get("action");
                        }
                        // Sends only when keycode is above 0 and action is 0 or more. Missing keys
                        // keep -1, so a call without keycode or action is answered false. An
                        // exception is answered with the error code send_bluetooth_message_failed.
                        if (keycode > 0 && action >= 0) {
                            sent = JGInforTips.getInstance().sendBleKey(keycode, action);
                            callBackResult.success(sent);
                        } else {
                            callBackResult.success(false);
                        }
                    } else {
                        callBackResult.success(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callBackResult.error("send_bluetooth_message_failed", ex.getMessage(), null);
                }
            } else if (JGStringConfig.FLUTTER_OPEN_BLE_REMOTE.equals(call.method)) {
                // Answered true up front. The permission request only queues a system dialog, so
                // mainPageStartBle runs at once, whatever the user later chooses.
                callBackResult.success(true);
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("deviceName")) {
                            String deviceName = (String) arguments.get("deviceName");
                            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                requestBluetoothPermission();
                            }
                            JGInforTips.getInstance().mainPageStartBle(deviceName);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (JGStringConfig.FLUTTER_SENDBLUETOOTHLAUNCH.equals(call.method)) {
                callBackResult.success(true);
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("bluetoothAddress")) {
                            String bluetoothAddress = (String) arguments.get("bluetoothAddress");
                            // Stored first, so that a later location permission answer can resume
                            // strOn with the same address.
                            blePassMac = bluetoothAddress;
                            try {
                                int permissionCheck = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    JGInforTips.getInstance().popPermissionDesc(this, getResources().getString(R.string.permission_desc_title), getResources().getString(R.string.permission_desc_location));
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                                }

                                // These requests return at once, so strOn below runs straight away
                                // with the permissions held now. Each location answer that
                                // onRequestPermissionsResult acts on may call strOn again, but
                                // only when no wake chain is running.
                                checkBluetoothPermission();
                                strOn(blePassMac);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (JGStringConfig.FLUTTER_UPDATE_CURRENT_DEVICE.equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.get("device") != null) {
                            HashMap<String, Object> hashMap = (HashMap<String, Object>) arguments.get("device");
                            if (hashMap != null) {
                                JGManager.getInstance().updateCurDevice(hashMap);
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callBackResult.success(true);
            } else if (JGStringConfig.MSG_TYPE_GETPARTDEVICEINFO.equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        String deviceName = (String) arguments.get("deviceName");
                        // Answers a map with salesName, img and bigImg, or null when no entry
                        // matches the device name.
                        DeviceImgUrlBean deviceImgUrlBean = JGInforManager.getInstance().getDeviceImgUrlBean(deviceName);
                        if (deviceImgUrlBean != null) {
                            HashMap<String, String> stringStringHashMap = new HashMap<>();
                            stringStringHashMap.put("salesName", deviceImgUrlBean.getSalesName());
                            stringStringHashMap.put("img", deviceImgUrlBean.getImg());
                            stringStringHashMap.put("bigImg", deviceImgUrlBean.getBigImg());
                            callBackResult.success(stringStringHashMap);
                        } else {
                            callBackResult.success(null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if ("updateDevices".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    JGDebugManager.getInstance().debugFlutterMsg("FLUTTER_UPDATE_DEVICES=" + arguments.toString());
                    if (arguments != null) {
                        if (arguments.get("devices") != null) {
                            ArrayList<HashMap<String, Object>> deviceList = (ArrayList<HashMap<String, Object>>) arguments.get("devices");
                            if (deviceList != null) {
                                // A true result starts a new scan unless DeviceManager already
                                // waits for one, so a pending scan is not restarted.
                                boolean result = JGManager.getInstance().updateAllDevice(deviceList);
                                if(result){
                                    if(!DeviceManager.getInstance().isWaitScanDevice()){
                                        startSearch("FLUTTER_UPDATE_DEVICES need search...");
                                    }
                                }

                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callBackResult.success(true);
            } else if (JGStringConfig.FLUTTER_CONNECT_DEVICE.equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    JGDebugManager.getInstance().debugFlutterMsg("FLUTTER_CONNECT_DEVICE=" + arguments);
                    if (arguments != null) {
                        if (arguments.get("device") != null) {
                            HashMap<String, Object> deviceMap = (HashMap<String, Object>) arguments.get("device");
                            if (deviceMap != null && deviceMap.containsKey("address")) {
                                // The address is required; sn falls back to it when the map has no
                                // sn entry.
                                final String ip = (String) deviceMap.get("address");
                                String sn = deviceMap.containsKey("sn") ? (String) deviceMap.get("sn") : ip;
                                Object versionObj = deviceMap.get("arwenVersion");
                                // Only an Integer sets the mode; a value that Flutter's standard
                                // codec delivers as a Long is ignored.
                                if (versionObj instanceof Integer) {
                                    int version = (int) versionObj;
                                    JGArwenManager.getInstance().setHighModeChange(version);
                                }
                                // Refreshes the work zone tab label, which depends on the mode set
                                // just above.
                                workZoneModeChange();
                                JGInforTips.getInstance().setCurConnectIp(ip);

                                // 直接连接操作
                                DeviceManager.getInstance().userClickDeviceConnect(ip, JGStringConfig.FLUTTER_CONNECT_DEVICE, sn);
                                // Restarts the desktop poll, which asks for desktop info every
                                // 2000 ms until it is non-empty.
                                mHandler.removeMessages(MSG_DESK_TOP_FIND);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DESK_TOP_FIND), MSG_DESK_TOP_FIND_TIME);

                                // 先连接成功一台后 需要显示当前展示的设备信息
                                if (JGManager.getInstance().getDevicesInfor().isEmpty() || !DeviceManager.getInstance().isLocalConnect()) {
                                    // This runs when no device info is stored yet or there is no
                                    // local connection, and it sets the IoT device info from the
                                    // map before Flutter is told.
                                    JGDebugManager.getInstance().debugFlutterMsg("FLUTTER_CONNECT_DEVICE EventChannelManager.syscfgChange()");
                                    JGManager.getInstance().setIotDevicesInfor(deviceMap);
                                    EventChannelManager.syscfgChange();
                                }

                                // A customName also starts a BLE connect scan for that name.
                                if (deviceMap.get("customName") != null) {
                                    JGInforTips.getInstance().startBleDeviceConnectScan((String) deviceMap.get("customName"));
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Answered true whatever happened above.
                callBackResult.success(true);
            } else if (JGStringConfig.FLUTTER_DISCONNECT_DEVICE.equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    JGDebugManager.getInstance().debugFlutterMsg("FLUTTER_DISCONNECT_DEVICE=" + arguments.toString());
                    if (arguments != null) {
                        // The address must be present, but its value is not passed on: desktop
                        // info is cleared and the current connection is dropped, whichever address
                        // was given.
                        if (arguments.get("address") != null) {
                            String ip = (String) arguments.get("address");
                            JGArwenManager.getInstance().clearDesktopInfor();
                            DeviceManager.getInstance().userDisconnect(JGStringConfig.FLUTTER_DISCONNECT_DEVICE);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callBackResult.success(true);
            } else if ("sendLocalMessage".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("name")) {
                            String name = (String) arguments.get("name");
                            if (name != null) {
                                // The name picks the transport. keyEvent needs int code and action
                                // in a data map. text, reqestinfo and ptz take string data. fling
                                // sends without a callback context.
                                if ("keyEvent".equals(name)) {
                                    if (arguments.containsKey("data")) {
                                        HashMap<String, Object> argData = (HashMap<String, Object>) arguments.get("data");
                                        if (argData != null) {
                                            if (argData.containsKey("code") && argData.containsKey("action")) {
                                                int keycode = (int) argData.get("code");
                                                int action = (int) argData.get("action");
                                                PluginBridging.getInstance().sendCommandToDevice(callbackContext, keycode, action);
                                            }
                                        }
                                    }
                                } else if ("text".equals(name)) {
                                    if (arguments.containsKey("data")) {
                                        String argData = (String) arguments.get("data");
                                        if (argData != null) {
                                            PluginBridging.getInstance().sendTextToDevice(callbackContext, argData,
                                                    JGStringConfig.MSG_TYPE_INPUT);
                                        }
                                    }
                                } else if ("reqestinfo".equals(name)) {
                                    if (arguments.containsKey("data")) {
                                        String argData = (String) arguments.get("data");
                                        if (argData != null) {
                                            PluginBridging.getInstance().sendCommonReqestInfor(callbackContext, argData);
                                        }
                                    }
                                } else if ("ptz".equals(name)) {
                                    if (arguments.containsKey("data")) {
                                        String argData = (String) arguments.get("data");
                                        if (argData != null) {
                                            PluginBridging.getInstance().sendPtzToDevice(callbackContext, argData,"ptz");
                                        }
                                    }
                                } else if ("fling".equals(name)) {
                                    if (arguments.containsKey("data")) {
                                        String data = (String) arguments.get("data");
                                        if (data != null) {
                                            PluginBridging.getInstance().sendFlingToDevice(null, data, false);
                                        }
                                    }
                                }

                                // Any non-null name is answered true, including names not listed
                                // above.
                                callBackResult.success(true);
                                return;
                            }
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                JGDebugManager.getInstance().debugFlutterMsg("Error MethodChannel=com.solreren.channel:device," + call.method);
                callBackResult.notImplemented();
            }
        });
    }

    private void setupFlutterArwenChannel(BinaryMessenger binaryMessenger) {
        arwenMethodChannel = new MethodChannel(binaryMessenger, "com.solreren.channel:arwen");
        arwenMethodChannel.setMethodCallHandler((call, callBackResult) -> {
            JGDebugManager.getInstance().debugFlutterMsg("MethodChannel=" + call.method);
            if ("arwenVersionCode".equals(call.method)) {
                // Answers with the work zone version code that JGArwenManager holds.
                callBackResult.success(JGArwenManager.getInstance().getExtVersionCode());
            } else if ("clearArwenData".equals(call.method)) {
                JGArwenManager.getInstance().clearDesktopInfor();
                callBackResult.success(true);
            } else if ("sendShareTemplate".equals(call.method)) {
                // Answered true before the share dialog opens.
                callBackResult.success(true);
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        String image = "";
                        int tepmId = 0;
                        String authorId = "";
                        // Each field read from shareInfo keeps its default when missing: "" for
                        // image and trackSource, 0 for id. The dialog opens on FlutterBoost's
                        // current activity with an empty third argument.
                        if (arguments.get("shareInfo") != null) {
                            if (((HashMap<String, String>) arguments.get("shareInfo")).get("image") != null) {
                                image = ((HashMap<String, String>) arguments.get("shareInfo")).get("image");
                            }
                            if (((HashMap<String, Integer>) arguments.get("shareInfo")).get("id") != null) {
                                tepmId = ((HashMap<String, Integer>) arguments.get("shareInfo")).get("id");
                            }
                            if (((HashMap<String, String>) arguments.get("shareInfo")).get("trackSource") != null) {
                                authorId = ((HashMap<String, String>) arguments.get("shareInfo")).get("trackSource");
                            }
                            JmgoShareDialog jmgoShareDialog = new JmgoShareDialog(FlutterBoost.instance().currentActivity());
                            jmgoShareDialog.passShareData(image, tepmId, "", authorId);
                            jmgoShareDialog.show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("addMainFlow".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("mainFlow")) {
                            HashMap<String, Object> mainFlow = (HashMap<String, Object>) arguments.get("mainFlow");
                            // Wrapping the map in a one-element JSONArray makes org.json convert
                            // it to a JSONObject, so element 0 prints as the map's JSON text. For
                            // example, a map with id 3 and name a becomes the string
                            // {"id":3,"name":"a"}, with key order not fixed.
                            JSONArray datas = new JSONArray(Arrays.asList(mainFlow));
                            if (datas.length() > 0) {
                                String json = datas.get(0).toString();
                                JGArwenManager.getInstance().addMainFlow(json);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The answer is JGInforTips.isConnectNone(), not whether the flow was added; the
                // same holds for the update, delete and execute calls below.
                callBackResult.success(JGInforTips.getInstance().isConnectNone());
            } else if ("updateMainFlow".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("mainFlow")) {
                            HashMap<String, Object> mainFlow = (HashMap<String, Object>) arguments.get("mainFlow");
                            JSONArray datas = new JSONArray(Arrays.asList(mainFlow));
                            String command = "";
                            // extra, when present, goes along as the update command; otherwise the
                            // command is an empty string.
                            if (arguments.containsKey("extra")) {
                                command = (String) arguments.get("extra");
                            }

                            if (datas.length() > 0) {
                                String json = datas.get(0).toString();
                                JGArwenManager.getInstance().updateMainFlow(json, command);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callBackResult.success(JGInforTips.getInstance().isConnectNone());
            } else if ("deleteMainFlow".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("flowId")) {
                            // flowId must be an int; any other type throws, the exception is
                            // caught, and the call is still answered.
                            int flowId = (int) arguments.get("flowId");
                            JGArwenManager.getInstance().deleteMainFlow(flowId);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callBackResult.success(JGInforTips.getInstance().isConnectNone());
            } else if ("executeMainFlow".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("flowId")) {
                            int flowId = (int) arguments.get("flowId");
                            JGArwenManager.getInstance().executeMainFlow(flowId);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callBackResult.success(JGInforTips.getInstance().isConnectNone());
            } else if ("arwenDesktop".equals(call.method)) {
                callBackResult.success(JGArwenManager.getInstance().getDesktopInfor());
            } else if ("arwenChildPageCount".equals(call.method)) {
                // Answers with the number of work zone child pages held in JGArwenManager.
                callBackResult.success(JGArwenManager.getInstance().getDiyChildPages().size());
            } else if ("handleArwenMessage".equals(call.method)) {
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        if (arguments.containsKey("data")) {
                            HashMap<String, Object> dataMap = (HashMap<String, Object>) arguments.get("data");
                            if (dataMap != null) {
                                JSONObject result = new JSONObject();
                                String dataSwitch = "";
                                // The result JSON carries action, data and isSuccess as sent, with
                                // data reshaped according to the action.
                                if (dataMap.containsKey("action")) {
                                    result.put("action", dataMap.get("action"));
                                    dataSwitch = (String) dataMap.get("action");
                                }
                                // action must be a String; any other type makes the cast throw,
                                // and the outer catch then answers false.
                                if (dataMap.containsKey("data") && dataSwitch != null) {
                                    // The five page actions share one conversion: the data map
                                    // becomes its JSON text and is stored as a string in the data
                                    // field of the result.
                                    if ("deleteChildPage".equals(dataSwitch)) {
                                        HashMap<String, Object> hashMap = (HashMap<String, Object>) dataMap.get("data");
                                        JSONArray datas = new JSONArray(Arrays.asList(hashMap));
                                        if (datas.length() > 0 && hashMap != null) {
                                            String json = datas.get(0).toString();
                                            result.put("data", json);
                                        }
                                    } else if ("addChildPage".equals(dataSwitch)) {
                                        HashMap<String, Object> hashMap = (HashMap<String, Object>) dataMap.get("data");
                                        JSONArray datas = new JSONArray(Arrays.asList(hashMap));
                                        if (datas.length() > 0 && hashMap != null) {
                                            String json = datas.get(0).toString();
                                            result.put("data", json);
                                        }
                                    } else if ("updateChildPage".equals(dataSwitch)) {
                                        HashMap<String, Object> hashMap = (HashMap<String, Object>) dataMap.get("data");
                                        JSONArray datas = new JSONArray(Arrays.asList(hashMap));
                                        if (datas.length() > 0 && hashMap != null) {
                                            String json = datas.get(0).toString();
                                            result.put("data", json);
                                        }
                                    } else if ("updatePartPage".equals(dataSwitch)) {
                                        HashMap<String, Object> hashMap = (HashMap<String, Object>) dataMap.get("data");
                                        JSONArray datas = new JSONArray(Arrays.asList(hashMap));
                                        if (datas.length() > 0 && hashMap != null) {
                                            String json = datas.get(0).toString();
                                            result.put("data", json);
                                        }
                                    } else if ("updatePage".equals(dataSwitch)) {
                                        HashMap<String, Object> hashMap = (HashMap<String, Object>) dataMap.get("data");
                                        JSONArray datas = new JSONArray(Arrays.asList(hashMap));
                                        if (datas.length() > 0 && hashMap != null) {
                                            String json = datas.get(0).toString();
                                            result.put("data", json);
                                        }
                                    } else if ("updatePageOrder".equals(dataSwitch)) {
                                        // Example: data [{pageId:4,type:"a"},{pageId:7,type:"b"}]
                                        // gives a data field of "[4,7]" and the log line ",a,b".
                                        // The type list is only logged.
                                        ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) dataMap.get("data");
                                        JSONArray jsonArray = new JSONArray();
                                        String command = "";
                                        if (data != null) {
                                            for (int i = 0; i < data.size(); i++) {
                                                HashMap<String, Object> command_data = data.get(i);
                                                if (command_data.containsKey("pageId")) {
                                                    jsonArray.put(command_data.get("pageId"));
                                                }
                                                if (command_data.containsKey("type")) {
                                                    command = command + "," + command_data.get("type");
                                                }
                                            }
                                            JGDebugManager.getInstance().debugFlutterMsg("wall order=" + command);
                                            result.put("data", jsonArray.toString());
                                        }

                                    } else {
                                        // Any other action passes its data through as given.
                                        result.put("data", dataMap.get("data"));
                                    }
                                }
                                if (dataMap.containsKey("isSuccess")) {
                                    result.put("isSuccess", dataMap.get("isSuccess"));
                                }
                                JGDebugManager.getInstance().debugFlutterMsg("handleArwenMessage=" + result.toString());

                                // The rebuilt message goes to JGArwenManager as JSON text, and
                                // only then is Dart answered true.
                                JGArwenManager.getInstance().arwenMsgSync(result.toString());
                                callBackResult.success(true);

                            } else {
                                callBackResult.success(false);
                            }

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callBackResult.success(false);
                }
            } else if ("sendUpdateTemplate".equals(call.method)) {
                // Answered before reading. Missing keys leave an empty template string and id 0.
                callBackResult.success(true);
                try {
                    HashMap<String, Object> arguments = call.arguments();
                    if (arguments != null) {
                        String jsonStr = "";
                        int tepmId = 0;
                        if (arguments.containsKey("templateData")) {
                            jsonStr = (String) arguments.get("templateData");
                        }
                        if (arguments.containsKey("templateId")) {
                            tepmId = (int) arguments.get("templateId");
                        }

                        JGArwenManager.getInstance().bindDiyPageId(jsonStr, tepmId);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                JGDebugManager.getInstance().debugFlutterMsg("Error MethodChannel=com.solreren.channel:arwen," + call.method);
                callBackResult.notImplemented();
            }
        });
    }

    private void setupFlutterLogChannel(BinaryMessenger binaryMessenger) {
        logMethodChannel = new MethodChannel(binaryMessenger, "com.solreren.channel:commonlog");
        // Answers true to log and notImplemented to any other name.
        logMethodChannel.setMethodCallHandler((call, callBackResult) -> {
            JGDebugManager.getInstance().debugFlutterMsg("MethodChannel=" + call.method);
            if ("log".equals(call.method)) {
                callBackResult.success(true);
            } else {
                JGDebugManager.getInstance().debugFlutterMsg("Error MethodChannel=com.solreren.channel:commonlog," + call.method);
                callBackResult.notImplemented();
            }
        });
    }


    /**
     * Looks up the platform status bar dimen by name. The id is 0 when it is missing, which gives
     * a height of 0. Only a positive height is stored in JGManager.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        JGDebugManager.getInstance().debugFlutterMsg("getStatusBarHeight=" + result);
        if (result > 0) {
            JGManager.getInstance().setStatusBarHeight(result);
        }
        return result;
    }

    /**
     * Turns the APN type from NetWorkMonitorManager into the string form JGInforTips uses.
     */
    private String getConnectType() {
        int mobile = NetWorkMonitorManager.getAPNType(getBaseContext());
        return JGInforTips.getInstance().getNetType(mobile);
    }

    /**
     * Maps NONE to 0, WIFI to 1, and GPRS or any other state to 2, so an unlisted state counts as
     * mobile. Any state other than NONE refreshes the work zone data before the state goes to
     * Flutter and push is rechecked.
     */
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        int connType = 2;
        if (netWorkState == NetWorkState.NONE) {
            connType = 0;
        } else if (netWorkState == NetWorkState.GPRS) {
            connType = 2;
        } else if (netWorkState == NetWorkState.WIFI) {
            connType = 1;
        }
        if (connType > 0) {
            JGArwenManager.getInstance().quickGetArwen();
        }
        EventChannelManager.reachabilityStateChanged(connType);
        JGPushManager.getInstance().checkPush();
    }

    /**
     * Creates the WX API for this activity and registers the app. The receiver registers the app
     * again on each refresh broadcast and is unregistered in onDestroy.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        //将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");

        //建议动态监听微信启动广播进行注册到微信
        wxRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID");
            }
        };
        // The receiver is registered for the refresh action only.
        registerReceiver(wxRefreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * The left button discards the saved draft. The right button refreshes the work zone data,
     * clears the key, then opens the drawing board with the draft text and isLocal true. Clearing
     * before the launch means the same draft is not offered again.
     */
    private void continueDiy(String diyJson) {
        DialogUtil dialogUtil = new DialogUtil(this, R.style.DialogTheme);
        dialogUtil.setCanceledOnTouchOutside(false);
        dialogUtil.setMessage(getResources().getString(R.string.continue_diy));
        dialogUtil.setMessageTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
        dialogUtil.setLeft_btn(getResources().getString(R.string.give_up));
        dialogUtil.setRight_btn(getResources().getString(R.string.btn_continue));
        dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
            @Override
            public void leftBtnClick() {
                SPUtils.put("diyJson", "");
            }

            @Override
            public void rightBtnClick() {
                JGArwenManager.getInstance().quickGetArwen();
                SPUtils.put("diyJson", "");
                Bundle bundle = new Bundle();
                bundle.putString("datastr", diyJson);
                bundle.putBoolean("isLocal", true);
                IntentUtils.getInstence().intent(JGDrawingBoardActivity.class, bundle);
            }
        });
        dialogUtil.show();
    }

    /**
     * The old label shows only when the high mode is off and the device supports the work zone;
     * every other combination gets the normal label.
     */
    private void workZoneModeChange() {
        if (!JGArwenManager.getInstance().isHighModeChange() && JGManager.getInstance().isArwenSupport()) {
            arwen_tv.setText(getString(R.string.old_companion_mode));
        } else {
            arwen_tv.setText(getString(R.string.companion_mode));
        }
    }

    /**
     * Message ids for mHandler, each next to its delay in milliseconds. Callers run removeMessages
     * before sendMessageDelayed, so at most one message of each id waits at a time.
     */
    private final static int MSG_TIMER = 0x01;
    private static final int MSG_TIMER_TIME = 2000;
    private final static int MSG_SN_FIND = 0x10;
    private static final int MSG_SN_FIND_TIME = 2000;

    private final static int MSG_NO_ACCOUNT = 0x2;
    private final static int MSG_WX_BINDLOGIN = 0x3;
    private final static int MSG_WX_BINDTOLOGIN = 0x4;
    private final static int MSG_NO_TOKEN = 0x5;
    private final static int MSG_POP_TYPE = 0x0A;
    private final static int MSG_POP_TYPE_TIME = 4000;
    private final static int MSG_POP_TYPE_TIME_NEW = 1000;

    private final static int MSG_UPDATE_TYPE = 0x0B;
    private final static int MSG_UPDATE_TYPE_TIME = 4000;

    private final static int MSG_TOOLBAR_TYPE = 0x0F;
    private final static int MSG_TOOLBAR_TYPE_TIME = 200;


    private final static int MSG_DESK_TOP_FIND = 0x11;
    private static final int MSG_DESK_TOP_FIND_TIME = 2000;


    /**
     * Bound to the main looper, so messages posted from network callbacks in requestCode and
     * getUserInfo are handled on the UI thread. onDestroy drops every pending message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TYPE:
                    JGDebugManager.getInstance().debugH5("getIsUpdate WifiBroad =" + JGHttpManager.getInstance().getIsUpdate());
                    // Skips the check when one is already in progress.
                    if (!JGHttpManager.getInstance().getIsUpdate()) {
                        JGHttpManager.getInstance().getUpdateApp(getThis, "HOME");
                    }
                    break;
                case MSG_POP_TYPE:
                    msgOpen();
                    break;
                case MSG_SN_FIND:
                    mHandler.removeMessages(MSG_SN_FIND);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SN_FIND), MSG_SN_FIND_TIME);
                    break;
                case MSG_DESK_TOP_FIND:
                    // Example: a connect at t=0 posts a check for t=2000. If desktop info is still
                    // empty then, quickGetArwen runs and the next check comes at t=4000, and so
                    // on. The first non-empty result ends the loop without a repost.
                    mHandler.removeMessages(MSG_DESK_TOP_FIND);
                    String desktopInfo = JGArwenManager.getInstance().getDesktopInfor();
                    if (TextUtils.isEmpty(desktopInfo)) {
                        JGArwenManager.getInstance().quickGetArwen();
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DESK_TOP_FIND), MSG_DESK_TOP_FIND_TIME);
                    }
                    break;
                case MSG_WX_BINDLOGIN:
                    // Bound-account path of the WX login, reached when hadBind is 1.
                    getUserInfo();
                    break;
                case MSG_WX_BINDTOLOGIN:
                    // Unbound path of the WX login: asks for the bind flow.
                    EventBus.getDefault().post(new JGKongData(JGStringConfig.LOGINTOBIND));
                    break;
                case MSG_TOOLBAR_TYPE:
                    // Posted 200 ms after each onResume; onJGKongEventGet handles it as the status
                    // bar refresh.
                    EventBus.getDefault().post(new JGKongData("TOOL_BAR_FRESH"));
                    break;
                default:
                    break;
            }
        }
    };

    public void showDewarping(boolean isShow) {
        // The flag goes to the photo guide under SCAN_RESULT; showFitting does the same for the
        // fitting guide.
        Bundle bundle = new Bundle();
        bundle.putBoolean(JGStringConfig.SCAN_RESULT, isShow);
        IntentUtils.getInstence().intent(NewTakePhotoGuideActivity.class, bundle);
    }

    public void showFitting(boolean isShow) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(JGStringConfig.SCAN_RESULT, isShow);
        IntentUtils.getInstence().intent(FittingNewTakePhotoGuideActivity.class, bundle);
    }

    public void showScreenshot() {
    }


    /**
     * messageId is required and content is optional, defaulting to "". Example: {"messageId":"m1"}
     * sends an empty message with id m1. Without messageId nothing is sent, and bad JSON is caught
     * and printed.
     */
    private void iotPushMsg(String datas) {
        try {
            JSONObject dataObj = new JSONObject(datas);
            if (dataObj.has("messageId")) {
                String messageId = dataObj.getString("messageId");
                String message = "";
                if(dataObj.has("content")) {
                    message = dataObj.getString("content");
                }
                EventChannelManager.sendPushMsgToFlutter(message, messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A running cast goes straight to projectionScreen, skipping the connection, network and
     * permission checks in continueShowLebo.
     */
    private void showLebo() {
        if (ScreenCastHelper.getInstance().isCastConnected()) {
            projectionScreen();
        } else {
            continueShowLebo();
        }
    }


    /**
     * The overlay permission exists from API level M. Below M, or when it is already granted,
     * projection starts at once.
     */
    private void checkOverlayPermissionAndProjectionScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showCastOverlayPermissionDialog();
        } else {
            projectionScreen();
        }
    }

    /**
     * Explains the overlay permission with text and an image chosen by isColorOsPhone. The dialog
     * is 60 dp narrower than the screen, dims the screen behind it to 0.5, and cannot be closed by
     * a touch outside.
     */
    private void showCastOverlayPermissionDialog() {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_cast_overlay_permission, null);
        boolean isColorOsPhone = DeviceManufacturerUtils.isColorOsPhone();
        TextView desView = view.findViewById(R.id.tv_permission_desc);
        desView.setText(isColorOsPhone
                ? R.string.cast_overlay_permission_desc_oppo
                : R.string.cast_overlay_permission_desc_default);
        ImageView imageView = view.findViewById(R.id.iv_permission_img);
        imageView.setImageResource(isColorOsPhone
                ? R.drawable.ic_permission_tip_oppo
                : R.drawable.ic_permission_tip_other);
        // Confirm closes the dialog and goes straight on to projectionScreen.
        view.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            dialog.dismiss();
            projectionScreen();
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(d -> {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(this, 60), WindowManager.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                layoutParams.dimAmount = 0.5f;
                dialogWindow.setAttributes(layoutParams);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        dialog.show();
    }

    private void continueShowLebo() {
        // 在设备未连接的情况下
        boolean waring = RemoteMessageManager.getInstance().showWaringConnectMsg();
        // 判断本地使用的wifi

        if (!waring) {
            return;
        }
        // Needs the phone on Wi-Fi or running a hotspot; otherwise a hint is shown, using me_img's
        // context when that view exists.
        if (!JGManager.getInstance().isWifiConnected() && ! JGManager.isHotspotEnabledLegacy()) {
            if(me_img !=null){
                JGInforTips.getInstance().showLocalWifiNeed(me_img.getContext());
            }
            return;
        }
        // The description dialog shows only when RECORD_AUDIO is missing; both permission
        // callbacks dismiss it.
        if (!PermissionUtils.isGranted(HomeDeviceActivity.this, Manifest.permission.RECORD_AUDIO)) {
            JGInforTips.getInstance().popPermissionDesc(HomeDeviceActivity.this,getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_cast));
        }
        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        // On a rationale the request is asked again.
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        JGInforTips.getInstance().disMissPermissionDescDialog();
                        // Projection needs the overlay check next; a denial ends the flow after
                        // the dialog is dismissed.
                        checkOverlayPermissionAndProjectionScreen();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        JGInforTips.getInstance().disMissPermissionDescDialog();

                    }
                })
                .request();

    }

    private void projectionScreen() {
        long now = System.currentTimeMillis();
        // Example: a call at t=5000 launches and stores 5000, a call at 5600 returns, and a call
        // at 6100 launches.
        if (now - mLastClickProjectionScreen < 1000) {
            return;
        }
        Log.e("ArwenDesk", "connect ip = " + DeviceManager.getInstance().getCurConnectIp());
        IntentUtils.getInstence().intent(ScreenCastActivity.class);
        // Event 1025 is recorded only when the device lacks work zone support or work zone mode is
        // off.
        if (!JGManager.getInstance().isArwenSupport() || !JGArwenManager.getInstance().isWorkZoneArwen()) {
            JGEventManager.getInstance().setSendUserEvent1025(DeviceManager.getInstance().isConnect(), getString(R.string.projection_screen));
        }
        mLastClickProjectionScreen = now;
    }

    private void showHandle() {
        boolean waring = RemoteMessageManager.getInstance().showWaringConnectMsg();
        if (!waring) {
            return;
        }
        // Opens the gamepad page only when JGManager reports joy support; otherwise it shows the
        // joy_support_update toast.
        if(JGManager.getInstance().isJoySupport()){
            IntentUtils.getInstence().intent(GameHandleActivity.class);
        }
        else{
            ToastUtils.showShort(getResources().getString(R.string.joy_support_update));
        }
    }

    /**
     * Answers null and does nothing else unless showWaringConnectMsg() returns true. Keyboard mode
     * is answered null once its dialog is up; limited mode answers with the text, or null when cancelled.
     */
    private void showInput(HashMap<String, String> arguments, MethodChannel.Result callBackResult, boolean dimissLimit) {
        boolean waring = RemoteMessageManager.getInstance().showWaringConnectMsg();
        if (!waring) {
            callBackResult.success(null);
            return;
        }
        showKeyboardInputDialog(arguments, callBackResult, dimissLimit);
        if (!dimissLimit) {
            callBackResult.success(null);
        }
    }

    /**
     * Receives app events on the main thread at priority 100, ahead of lower-priority subscribers.
     * Event names are matched in an else-if chain, so each post runs at most one branch.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jgKongData) {
        String className = jgKongData.getEventName();
        // A String "bind" goes to the bind flow. Any other string exchanges the stored auth code
        // through requestCode. Other data types are ignored.
        if (JGStringConfig.MSG_WXCODE_GET.equals(className)) {
            Object object = jgKongData.getData();
            if (object != null) {
                if (object instanceof String) {
                    String wxinfo = (String) object;
                    if (wxinfo.equals("bind")) {
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.LOGINTOBIND));
                        return;
                    }
                    requestCode();
                }
            }
        } else if (JGStringConfig.DEVICE_MSG_CONNECT.equals(className)) {
            // 连接消息在此不做处理
        } else if (JGStringConfig.DEVICE_MSG_STRON.equals(className)) {
            //外接开机 stron
            try {
                // Same steps as FLUTTER_SENDBLUETOOTHLAUNCH, except strOn gets an empty address
                // and falls back to blePassMac from the last launch call.
                int permissionCheck = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    JGInforTips.getInstance().popPermissionDesc(this,getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_location));
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                }

                checkBluetoothPermission();
                strOn("");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (JGStringConfig.MSG_ME_UPDATEPERSON_INFO.equals(className)) {
            // Tab 2 is only moved to when it is already current; otherwise only the fragment state
            // is refreshed.
            if (mViewpager.getCurrentItem() == 2) {
                setCurUIShow(2, true);
            } else {
                setCurUIShow(2, false);
            }
        } else if (JGStringConfig.MSG_ISLOGIN.equals(className)) {
            loginEvent();
            int curItem = mViewpager.getCurrentItem();
            // Tab 0 refreshes in place, tab 2 is selected again and tab 1 is left as it is.
            // Desktop info then goes to Flutter in every case.
            if (curItem == 0) {
                //本地开第一次
                setCurUIShow(0, false);
            } else if (curItem == 2) {
                setCurUIShow(2, true);
            }
            EventChannelManager.sendDeskTopInfor(JGArwenManager.getInstance().getDesktopInfor());
        } else if (JGStringConfig.MSG_LOGOUT.equals(className)) {
            // Dismisses loading and tells Flutter of the login change, then clears the work zone
            // desktop and sends Flutter an empty desktop.
            Log.e("ArwenDesk", "logout send arwen msg");
            JGInforTips.getInstance().dismissLoading();
            EventChannelManager.onLoginStateChange();
            JGArwenManager.getInstance().clearDesktopInfor();
            EventChannelManager.sendDeskTopInfor("");
            if (callBackFreshResult != null) {
                callBackFreshResult.success(JGNetGlobal.getHttpMap());
                callBackFreshResult = null;
            }
        } else if ("app_background".equals(className)) {
            // Adds the time on the current tab up to going into the background to tempMillis;
            // handleUploadEvent1036 adds it to the time after the return.
            tempMillis += System.currentTimeMillis() - mFragmentBeginTime;
        } else if ("app_open".equals(className)) {
            // Restarts the tab clock on return to the foreground; the time from before the switch
            // to the background is already in tempMillis.
            mFragmentBeginTime = System.currentTimeMillis();
        } else if (JGStringConfig.MSG_ME_APP_UPDATE_STATE.equals(className)) {
            // Shows the red tip while an update is available and the Me tab has not been opened,
            // and holds back the notification prompt meanwhile. Otherwise it hides the tip and
            // reschedules the prompt after 1000 ms instead of 4000.
            if (JGMeManager.getInstance().isIsUpdate() && !mIsClickedMeTab) {
                mHandler.removeMessages(MSG_POP_TYPE);
                findViewById(R.id.updata_tip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.updata_tip).setVisibility(View.GONE);
                mHandler.removeMessages(MSG_POP_TYPE);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_POP_TYPE), MSG_POP_TYPE_TIME_NEW);
            }
        } else if (JGStringConfig.MSG_HANDLE_PUSH_MSG.equals(className)) {
            handlePushMessage();
        } else if (JGStringConfig.MSG_ERROR_RESULT.equals(jgKongData.getEventName())) {
            // Only Integer data counts, and the error shows only when JGMeManager reports
            // isArwenControl.
            if ((jgKongData.getData() instanceof Integer)) {
                int errorCode = (int) jgKongData.getData();
                if(JGMeManager.getInstance().isArwenControl()){
                    JGInforTips.getInstance().showConnectError(errorCode);
                    JGDebugManager.getInstance().debugTcp("MSG_ERROR_RESULT...show msg");
                }
            }
        } else if (JGStringConfig.MSG_LOGIN_FLUSH.equals(jgKongData.getEventName())) {
            // Flutter hears of the login change before the pending refresh call gets its map.
            loginEvent();
            if (callBackFreshResult != null) {
                callBackFreshResult.success(JGNetGlobal.getHttpMap());
                callBackFreshResult = null;
            }
        } else if (JGStringConfig.MSG_DEVICEINFO_UPDATE.equals(jgKongData.getEventName())) {
            devicesUpdate();
        } else if (JGStringConfig.MSG_DEVICESTATE_UPDATE.equals(jgKongData.getEventName())) {
            devicesStateInfoUpdate();
        } else if ("MSG_FLUTTER_PAGECHAGNE".equals(jgKongData.getEventName())) {
            if ((jgKongData.getData() instanceof Map<?, ?>)) {
                // Unchecked cast; openFlutterPage reads pageArgs and pageName from the map.
                Map<String, Object> map = (Map<String, Object>) jgKongData.getData();
                openFlutterPage(map);
            }

        } else if ("FLUTTER_LEBO".equals(jgKongData.getEventName())) {
            showLebo();
        } else if ("FLUTTER_DEWARPING".equals(jgKongData.getEventName())) {
            try {
                // A null or non-Boolean payload makes the cast throw; the exception is caught and
                // printed, and no page opens.
                showDewarping((boolean) jgKongData.getData());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if ("FLUTTER_SCREENSHOT".equals(jgKongData.getEventName())) {
            try {
                showScreenshot();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if ("FLUTTER_FITTING".equals(jgKongData.getEventName())) {
            try {
                showFitting((boolean) jgKongData.getData());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if ("FLUTTER_AMBILIGHT".equals(jgKongData.getEventName())) {
            IntentUtils.getInstence().intent(AmbientLightActivity.class);
        } else if ("FLUTTER_HANDEL".equals(jgKongData.getEventName())) {
            showHandle();
        } else if (JGStringConfig.PUSH_MSG_IOT.equals(jgKongData.getEventName())) {
            try {
                if (jgKongData.getData() instanceof String) {
                    // Non-string payloads are ignored.
                    iotPushMsg((String) jgKongData.getData());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (JGStringConfig.MSG_FLUTTER_UPLOAD.equals(jgKongData.getEventName())) {
            try {
                if (jgKongData.getData() instanceof ArrayList<?>) {
                    // flutterUploadSucMsg treats each entry as a MediaEntity.
                    ArrayList list = (ArrayList) jgKongData.getData();
                    flutterUploadSucMsg(list);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if ("EVENT_FLUTTER_BBSCHANGE".equals(jgKongData.getEventName())) {
            EventChannelManager.sendFlutterHeadChangeMsg();
        } else if (JGStringConfig.MSG_HIDE_LODDIN_FLUTTER.equals(jgKongData.getEventName())) {
            JGInforTips.getInstance().dismissLoading();
        } else if ("TOOL_BAR_FRESH".equals(jgKongData.getEventName())) {
            int curItem = mViewpager.getCurrentItem();
            if (curItem == 1) {
                // Every tab gets dark status bar icons at 0.2 alpha.
                ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
            } else {
                ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
            }
        } else if (JGStringConfig.MSG_TYPE_JUMP_ARWEN.equals(className)) {
            int curItem = mViewpager.getCurrentItem();
            // When tab 1 is already current, only the fragments are refreshed; otherwise the
            // switch also records tab time and recolours the tabs.
            if (curItem == 1) {
                setCurUIShow(curItem, false);
            } else {
                setCurUIShow(1, true);
            }
        } else if (JGStringConfig.MSG_TYPE_JUMP_DEVICE.equals(className)) {
            int curItem = mViewpager.getCurrentItem();
            // Same handling as above, for tab 0.
            if (curItem == 0) {
                setCurUIShow(curItem, false);
            } else {
                setCurUIShow(0, true);
            }
        } else if (JGStringConfig.MSG_FRESH_DESKTOP_FLUTTER.equals(jgKongData.getEventName())) {
            Log.e("ArwenDesk", "MSG_FRESH_DESKTOP_FLUTTER...send arwen msg = " + JGArwenManager.getInstance().getDesktopInfor());
            EventChannelManager.sendDeskTopInfor(JGArwenManager.getInstance().getDesktopInfor());
        } else if (JGStringConfig.MSG_TYPE_VOLUME.equals(jgKongData.getEventName())) {
            Object obj = jgKongData.getData();
            // Only String volume values are forwarded to Flutter.
            if (obj != null) {
                if ((obj instanceof String)) {
                    String volume = (String) obj;
                    JGDebugManager.getInstance().debugFlutterMsg("volume=" + volume);
                    EventChannelManager.volumeChange(volume);
                }
            }
        } else if (JGStringConfig.MSG_ZONEMODE_CHANGE.equals(jgKongData.getEventName())) {
            workZoneModeChange();
        } else if (JGStringConfig.MSG_ARWEN_INIT_DATA.equals(jgKongData.getEventName())) {
            // Collects the ids of child pages whose mana name is not cached yet. Zero ids and ids
            // with a known name are skipped, and validCount keeps the comma off the first entry.
            // Example: ids 0, 12, 15 (name known) and 20 give "12,20". Nothing is requested when
            // the list stays empty.
            if(JGArwenManager.getInstance().getWallPageInforArr().size()>0){
                String manaIds = "";
                int validCount = 0;
                for (int index = 0; index < JGArwenManager.getInstance().getManaChildPages().size(); index++) {
                    long manaId = JGArwenManager.getInstance().getManaChildPages().get(index).getManaId();
                    if(manaId != 0){
                        String manaName = JGArwenManager.getInstance().getManaName(manaId);
                        if(TextUtils.isEmpty(manaName)){
                            if(validCount > 0){
                                manaIds = manaIds + "," + manaId;
                            }
                            else{
                                manaIds = manaId + "";
                            }
                            validCount++;
                        }
                    }
                }
                if(!TextUtils.isEmpty(manaIds)){
                    JGInforTips.getInstance().getManaArwenInfo(manaIds);
                }
            }
        } else if (JGStringConfig.MSG_DOMAIN_APP.equals(jgKongData.getEventName())) {
            Object obj = jgKongData.getData();
            if (obj != null) {
                if ((obj instanceof String)) {
                    String msg = (String) obj;
                    // Every String message goes to Flutter first, as device-msg-received with
                    // msgType MSG_DOMAIN_APP, before the package check below.
                    HashMap<Object, Object> event = new HashMap<>();
                    HashMap<Object, Object> arguments = new HashMap<>();
                    arguments.put("msgType", JGStringConfig.MSG_DOMAIN_APP);
                    arguments.put("msgData", msg);
                    event.put("key", "device-msg-received");
                    event.put("arguments", arguments);
                    EventChannelManager.sendEvent(event);

                    try {
                        JSONObject msgObj = new JSONObject(msg);
                        if(msgObj.has("packageName")){
                            if("com.solreren.os.dream".equals(msgObj.getString("packageName"))){
                                // For the package checked here, versionCode 130001 or more gives
                                // true; a lower value, or no versionCode, gives false. Example:
                                // 130000 gives false and 130001 gives true. syscfgChange fires
                                // only when the stored flag actually changes.
                                boolean shouldSync = false;
                                if(msgObj.has("versionCode")){
                                    if(msgObj.getInt("versionCode") < 130001){
                                        shouldSync = false;
                                    }
                                    else{
                                        shouldSync = true;
                                    }
                                }
                                if(JGManager.getInstance().isAmbientSupport() != shouldSync){
                                    JGManager.getInstance().setAmbientSupport(shouldSync);
                                    EventChannelManager.syscfgChange();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (JGStringConfig.MSG_DOMAIN_PROP.equals(jgKongData.getEventName())) {
            // getExtProperty
            Object obj = jgKongData.getData();
            if (obj instanceof String) {
                try {
                    JSONObject msgObj = new JSONObject((String) obj);
                    if(msgObj.has("key")){
                        String keyStr = msgObj.getString("key");
                        // Any message with a key sets the flag. The screenshot support key with a
                        // Boolean value, or a String that Boolean.parseBoolean reads as true
                        // ignoring case, sets it true. Any other key or value type sets it false.
                        // Flutter is told after every such message.
                        boolean supportScreenShot = false;
                        if("vendor.jmgo.screenshot.support".equals(keyStr)){
                            if(msgObj.has("value")){
                                Object msgValue = msgObj.get("value");
                                if(msgValue instanceof Boolean){
                                    boolean bSupport = (boolean)msgValue;
                                    supportScreenShot = bSupport;
                                }
                                else if(msgValue instanceof String){
                                    boolean bSupport = Boolean.parseBoolean((String) msgValue);
                                    supportScreenShot = bSupport;
                                }

                            }

                        }
                        JGManager.getInstance().setSupportScreenshot(supportScreenShot);
                        EventChannelManager.syscfgChange();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (JGStringConfig.MSG_TYPE_CONFIG.equals(jgKongData.getEventName())) {
            // Asks, 500 ms later, for app info on the same package the MSG_DOMAIN_APP branch
            // checks.
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    PluginBridging.getInstance().requestAppInfor(null, "com.solreren.os.dream");
                }
            }, 500);
        } else if (JGStringConfig.MSG_ACTIVE_CONNECTION.equals(jgKongData.getEventName())) {
            // Clears ambient support on a new active connection; only a later MSG_DOMAIN_APP for
            // that package sets it again. Flutter is not told here.
            JGManager.getInstance().setAmbientSupport(false);
        } else if (JGStringConfig.MSG_DOMAIN_SCREEN_CAPTURE.equals(jgKongData.getEventName())) {
            Object obj = jgKongData.getData();
            if (obj instanceof String) {
                try {
                    JSONObject msgObj = new JSONObject((String) obj);
                    // Only type image with a param is forwarded. msgData is the JSON of a map
                    // holding param and type, built with GsonUtils and sent under msgType
                    // screen_capture.
                    if(msgObj.has("type") && msgObj.has("param")){
                        String type = msgObj.getString("type");
                        if("image".equals(type)) {
                            String url = msgObj.getString("param");
                            HashMap<Object, Object> event = new HashMap<>();
                            HashMap<Object, Object> param = new HashMap<>();
                            HashMap<Object, Object> arguments = new HashMap<>();
                            param.put("param", url);
                            arguments.put("msgType", "screen_capture");
                            param.put("type", type);
                            arguments.put("msgData", GsonUtils.toJson(param));
                            event.put("key", "device-msg-received");
                            event.put("arguments", arguments);
                            EventChannelManager.sendEvent(event);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (JGStringConfig.MSG_DOMAIN_IMAGE_OVERLAY.equals(jgKongData.getEventName())) {
            Object obj = jgKongData.getData();
            if (obj instanceof String) {
                try {
                    JSONObject msgObj = new JSONObject((String) obj);
                    // code and detail are both required; a missing one throws JSONException, which
                    // is logged, and no event is posted.
                    int code = msgObj.getInt("code");
                    String detail = msgObj.getString("detail");
                    LogUtil.d("MSG_DOMAIN_IMAGE_OVERLAY code="+ code + ", detail="+ detail);
                    EventBus.getDefault().post(new ImageOverlayEvent(code, detail));
                } catch (Exception e) {
                    LogUtil.d("MSG_DOMAIN_IMAGE_OVERLAY error="+e);
                    e.printStackTrace();
                }
            }
        }
    }

    private void devicesUpdate() {
        EventChannelManager.onGetJmgoSysInfor();
    }

    private void devicesStateInfoUpdate() {
        EventChannelManager.onJmgoStateInforChange();
    }

    private void loginEvent() {
        EventChannelManager.onLoginStateChange();
    }

    /**
     * Copies pageArgs into a String-keyed map, so a non-String key fails the cast. The source
     * default of home applies only when pageArgs is absent, and a missing pageName opens an empty
     * URL. destroyEngineWithActivity(false) keeps the cached engine running when the page closes.
     */
    private void openFlutterPage(Map<String, Object> arguments) {
        HashMap<String, Object> result = new HashMap<>();
        if (arguments.containsKey("pageArgs")) {
            HashMap<Object, Object> resultMap = (HashMap<Object, Object>) arguments.get("pageArgs");
            if (resultMap != null) {
                Set<Map.Entry<Object, Object>> entries = resultMap.entrySet();
                for (Map.Entry<Object, Object> entry : entries) {
                    result.put((String) entry.getKey(), entry.getValue());
                }
            }
        } else {
            result.put("source", "home");
        }
        String pageName = "";
        if (arguments.containsKey("pageName")) {
            pageName = (String) arguments.get("pageName");
        }

        startActivityForResult(
                new FlutterBoostActivity.CachedEngineIntentBuilder(BaseFlutterBoostActivity.class)
                        .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                        .destroyEngineWithActivity(false)
                        .url(pageName)
                        .urlParams(result)
                        .build(JGNetGlobal.getApplicationContext()),
                REQUEST_CODE);
    }

    /**
     * Builds the input dialog on FlutterBoost's current activity. Limited mode (dimissLimit true)
     * allows up to 10 characters without spaces or listed special characters, answers Dart with
     * the text and closes. Keyboard mode sends each entry to the device as input text, clears the
     * field and stays open.
     */
    private void showKeyboardInputDialog(HashMap<String, String> arguments, MethodChannel.Result result, boolean dimissLimit) {// 文本输入框
        Dialog dialog = new Dialog(FlutterBoost.instance().currentActivity(), R.style.DialogTheme);
        View view = View.inflate(FlutterBoost.instance().currentActivity(), R.layout.dialog_keyboard_input, null);
        dialog.setContentView(view); // 布局设置到dialog
        // Each optional label is set only when its key is present and the view exists in the
        // layout.
        if (arguments.containsKey("title")) {
            if (view.findViewById(R.id.dialog_title) != null) {
                TextView dialog_title = view.findViewById(R.id.dialog_title);
                if (dialog_title != null) {
                    dialog_title.setText(arguments.get("title"));
                }
            }
        }

        if (arguments.containsKey("subTitle")) {
            if (view.findViewById(R.id.subtitle) != null) {
                TextView subtitle = view.findViewById(R.id.subtitle);
                if (subtitle != null) {
                    subtitle.setText(arguments.get("subTitle"));
                }
            }
        }
        if (arguments.containsKey("cancelTitle")) {
            if (view.findViewById(R.id.cancel_btn) != null) {
                TextView cancel_btn = view.findViewById(R.id.cancel_btn);
                if (cancel_btn != null) {
                    cancel_btn.setText(arguments.get("cancelTitle"));
                }
            }
        }
        if (arguments.containsKey("confirmTitle")) {
            if (view.findViewById(R.id.send_btn) != null) {
                TextView send_btn = view.findViewById(R.id.send_btn);
                if (send_btn != null) {
                    send_btn.setText(arguments.get("confirmTitle"));
                }
            }
        }

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width and is
        // as tall as its content.
        dialogWindow.setLayout(-1, -2);
        dialog.show(); // 显示对话框
        EditText editText = dialog.findViewById(R.id.input_content);
        if (dimissLimit) {
            // The filters run in order on each insertion. LengthFilter cuts the insertion to fit
            // 10 characters, the second filter drops an insertion that equals a single space, and
            // the third drops an insertion containing any listed character.
            InputFilter[] filters = {new InputFilter.LengthFilter(10), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.equals(" ")) {
                        return "";
                    }
                    return null;
                }
            }, new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // One match rejects the whole inserted chunk. Example: typing "ab!" keeps
                    // "ab", and pasting "a!b" keeps nothing of the paste. The pattern is compiled
                    // again on every insertion.
                    String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";    //限制不能输入的特殊字符
                    Pattern pattern = Pattern.compile(speChat);
                    Matcher matcher = pattern.matcher(source.toString());
                    if (matcher.find()) {
                        return "";
                    }
                    return null;
                }
            }};
            editText.setFilters(filters);
        }
        editText.requestFocus(); // 获取EditText的焦点
        View delete_iv = dialog.findViewById(R.id.delete_iv);
        // A touch outside cancels the dialog, which runs the cancel listener.
        dialog.setCanceledOnTouchOutside(true);
        // Input mode answers Dart with null when cancelled (button, back or a touch outside).
        dialog.setOnCancelListener(d -> { if (dimissLimit) result.success(null); });
        // The clear button empties the field, which runs afterTextChanged and restores the normal
        // subtitle.
        delete_iv.setOnClickListener(v -> editText.setText(""));
        // 添加text改变的监听事件,会传入三个参数表示改变的文字内容，开始改变的位置，改变前的长度，改变后的长度
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果文字为空则不显示清除按钮
                if (TextUtils.isEmpty(s.toString())) {
                    // The clear button shows only in keyboard mode, and only while the field holds
                    // text.
                    delete_iv.setVisibility(View.GONE);
                } else {
                    if (!dimissLimit) {
                        delete_iv.setVisibility(View.VISIBLE);
                    }
                }
                // The warning shows once the text reaches the filter limit of 10; below it the
                // original subtitle and grey line come back.
                if (dimissLimit && s.length() >= 10) {
                    if (view.findViewById(R.id.subtitle) != null) {
                        TextView subtitle = view.findViewById(R.id.subtitle);
                        if (subtitle != null) {
                            subtitle.setText(R.string.maxinput);
                            subtitle.setTextColor(getResources().getColor(R.color.red_621));
                        }
                    }
                    if (view.findViewById(R.id.lineshow) != null) {
                        View lineshow = view.findViewById(R.id.lineshow);
                        if (lineshow != null) {
                            lineshow.setBackgroundColor(getResources().getColor(R.color.red_621));
                        }
                    }
                } else {
                    if (view.findViewById(R.id.subtitle) != null) {
                        TextView subtitle = view.findViewById(R.id.subtitle);
                        if (subtitle != null) {
                            subtitle.setText(arguments.get("subTitle"));
                            subtitle.setTextColor(getResources().getColor(R.color.black_60));
                        }
                    }
                    if (view.findViewById(R.id.lineshow) != null) {
                        View lineshow = view.findViewById(R.id.lineshow);
                        if (lineshow != null) {
                            lineshow.setBackgroundColor(getResources().getColor(R.color.black_20));
                        }
                    }
                }
            }
        });
        // The keyboard is hidden before cancel, which runs the cancel listener and so the null
        // answer in limited mode.
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            Utils.hideSoftInput(dialog);
            dialog.cancel();
        });
        dialog.findViewById(R.id.send_btn).setOnClickListener(v -> {
            // A fixed entry opens TestJmgoActivity and closes the dialog without answering Dart or
            // sending text.
            if ("nxftestmode".equals(editText.getText().toString())) {
                IntentUtils.getInstence().intent(TestJmgoActivity.class);
                dialog.dismiss();
                return;
            }
            // Empty text does nothing and leaves the dialog open.
            if ("".equals(editText.getText().toString())) //发送空没反应
                return;
            // With no device connected, the toast shows and the dialog stays open; in limited mode
            // Dart is answered later, by a send or a cancel.
            if (!DeviceManager.getInstance().isConnect()) {//未连接
                ToastUtils.showShort(getString(R.string.diconnect_device));
                return;
            }
            // dismiss does not run the cancel listener, so a limited-mode call answered here with
            // the text is not answered again with null.
            if (result != null && dimissLimit) {
                result.success(editText.getText().toString());
            }
            if (!dimissLimit) {
                // Keyboard mode sends the text and clears the field, so the next entry starts
                // empty.
                PluginBridging.getInstance().sendTextToDevice(callbackContext, editText.getText().toString(),
                        JGStringConfig.MSG_TYPE_INPUT);
                editText.setText("");
            }
            if (dimissLimit) {
                dialog.dismiss();
            }
        });
        // 设置软键盘显示
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Returns when the user chose "no" earlier (the open key) or when notifications are on.
     * Otherwise it shows a two-button dialog: "no" stores open as true so the prompt never
     * returns, and the other button opens this app's notification settings.
     */
    private void msgOpen() {
        if ((boolean) SPUtils.get("open", false)) {
            return;
        }
        boolean isNotificationEnabled = NotificationManagerCompat.from(HomeDeviceActivity.this).areNotificationsEnabled();
        if (!isNotificationEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogUtil dialogUtil = new DialogUtil(mViewpager.getContext(), R.style.DialogTheme); // 上下文，主题dialog
                        dialogUtil.setMessage(getApplicationContext().getResources().getString(R.string.setting_title_msg));
                        dialogUtil.setLeft_btn(getApplicationContext().getResources().getString(R.string.setting_title_no));
                        dialogUtil.setRight_btn(getApplicationContext().getResources().getString(R.string.setting_title));
                        dialogUtil.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
                            @Override
                            public void leftBtnClick() {
                                SPUtils.put("open", true);
                            }

                            @Override
                            public void rightBtnClick() {
                                Intent intent = new Intent();
                                // The settings screen depends on the API level. 26 and above pass
                                // the package extra; 21 to 25 add package and uid extras; 19 opens
                                // app details; 15 to 18, and 20, open app details as a new task.
                                // Example: level 20 fails the first three tests and takes the last
                                // branch.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    // android 8.0引导
                                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    intent.putExtra("android.provider.extra.APP_PACKAGE", getBaseContext().getPackageName());
                                } else if (Build.VERSION.SDK_INT >= 21) {
                                    // android 5.0-7.0
                                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    intent.putExtra("app_package", getBaseContext().getPackageName());
                                    intent.putExtra("app_uid", getApplicationInfo().uid);
                                    startActivity(intent);
                                    return;
                                } else if (Build.VERSION.SDK_INT == 19) {
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getBaseContext().getPackageName()));
                                } else if (Build.VERSION.SDK_INT >= 15) {
                                    //4.0
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getBaseContext().getPackageName(), null));
                                }
                                startActivity(intent);
                            }
                        });
                        dialogUtil.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Hands picked media to the upload flow. The list returned by JGUploadDialog answers the
     * pending Flutter upload call once and then clears it. An empty pick, or backing out of the
     * picker (onActivityResult), answers it with an empty list. The picker cache is cleared either way.
     */
    private void flutterUploadSucMsg(ArrayList<MediaEntity> list) {
        if (list.size() > 0) {
            JGDebugManager.getInstance().debugFlutterMsg("flutterUploadSucMsg=" + list.toString());
            JGInforTips.getInstance().setLocalUpload(list);
            JGInforTips.getInstance().setCallback(new JGUploadDialog.listCallBack() {
                @Override
                public void onGetList(ArrayList<String> list) {
                    try {
                        if (callBackResult != null) {
                            JGDebugManager.getInstance().debugFlutterMsg("flutterUploadSucMsg pass=" + list.toString());
                            callBackResult.success(list);
                            JGInforTips.getInstance().dismissLoading();
                            callBackResult = null;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else if (callBackResult != null) {
            callBackResult.success(new ArrayList<String>());
            JGInforTips.getInstance().dismissLoading();
            callBackResult = null;
        }
        MediaPicker.clearCache(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9182 is the picker request code passed in sendUploadAssets.
        if (requestCode == 9182 && resultCode != RESULT_OK) {
            flutterUploadSucMsg(new ArrayList<MediaEntity>());
        }
    }

    /**
     * Exchanges the stored auth code: a JSON body holding authCode goes to HOST_APP_POST_CODE with
     * the shared headers. Failures are ignored.
     */
    private void requestCode() {
        try {
            JGPostHeaderData jiGouPostHeaderData = new JGPostHeaderData();
            jiGouPostHeaderData.setContent("application/json;charset=UTF-8");
            String url = JGNetAddress.HOST_APP_POST_CODE;
            String wxcode = (String) SPUtils.get(JGStringConfig.WXAUTHCODE, "");
            Map<String, Object> hashPosMap = new HashMap<String, Object>();
            hashPosMap.put("authCode", wxcode);
            JSONObject param = new JSONObject(hashPosMap);
            // FormBody.create resolves to the static RequestBody.create, so the body is the JSON
            // text, not form fields.
            RequestBody requestBody = FormBody.create(MediaType.parse("application/json;charset=UTF-8"), param.toString());
            JGHttpRequest.getInstance().requestBodyPost(url, null, requestBody, new JGHttpRequest.RequestJsonCallback() {
                @Override
                public void onSuccess(String url, JSONObject data) {
                    try {
                        int code = data.getInt("code");
                        // Code 0 stores each non-null field, and tokens only when non-empty. Any
                        // other code shows msg as a toast when the reply has one.
                        if (code == 0) {
                            if (!data.isNull("data")) {
                                JSONObject jsonData = data.getJSONObject("data");
                                if (!jsonData.isNull("accessToken")) {
                                    String accessToken = jsonData.getString("accessToken");
                                    if (!TextUtils.isEmpty(accessToken)) {
                                        SPUtils.put(JGStringConfig.MSG_ACCESSTOKEN, accessToken);
                                    }
                                }
                                if (!jsonData.isNull("refreshToken")) {
                                    String refreshToken = jsonData.getString("refreshToken");
                                    if (!TextUtils.isEmpty(refreshToken)) {
                                        SPUtils.put(JGStringConfig.MSG_REFRESHTOKEN, refreshToken);
                                    }
                                }
                                if (!jsonData.isNull("thirdUserInfo")) {
                                    JSONObject thirdUserInfo = jsonData.getJSONObject("thirdUserInfo");
                                    if (!thirdUserInfo.isNull("thirdOpenId")) {
                                        String thirdOpenId = thirdUserInfo.getString("thirdOpenId");
                                        SPUtils.put(JGStringConfig.MSG_WXCODE_OPENID, thirdOpenId);
                                    }
                                    if (!thirdUserInfo.isNull("thirdUnionId")) {
                                        String thirdUnionId = thirdUserInfo.getString("thirdUnionId");
                                        SPUtils.put(JGStringConfig.MSG_WXCODE_UNIONUD, thirdUnionId);
                                    }
                                    if (!thirdUserInfo.isNull("jmgoUid")) {
                                        int userId = thirdUserInfo.getInt("jmgoUid");
                                        SPUtils.put(JGStringConfig.MSG_USERID, userId);
                                    }

                                    if (!thirdUserInfo.isNull("nickName")) {
                                        String nickName = thirdUserInfo.getString("nickName");
                                        SPUtils.put(JGStringConfig.MSG_WXNAME, nickName);
                                    }
                                    if (!thirdUserInfo.isNull("headimgurl")) {
                                        String headimgurl = thirdUserInfo.getString("headimgurl");
                                        SPUtils.put(JGStringConfig.MSG_WXHEADURL, headimgurl);
                                    }
                                    if (!thirdUserInfo.isNull("hadBind")) {
                                        int hadBind = thirdUserInfo.getInt("hadBind");
                                        SPUtils.put(JGStringConfig.MSG_HADBIND, hadBind);
                                        // hadBind 1 loads the bound account 500 ms later through
                                        // MSG_WX_BINDLOGIN; any other value posts the bind flow
                                        // through MSG_WX_BINDTOLOGIN.
                                        if (hadBind == 1) {
                                            mHandler.removeMessages(MSG_WX_BINDLOGIN);
                                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WX_BINDLOGIN), 500);
                                        } else {
                                            mHandler.removeMessages(MSG_WX_BINDTOLOGIN);
                                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WX_BINDTOLOGIN), 500);
                                        }
                                    }
                                }
                            }
                        } else if (data.has("msg")) {
                            final String msg = data.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(msg);
                                }
                            });
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
                }
            }, JGNetGlobal.getHttpHeaders());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Cancels any request tagged getUserInfo, then loads the profile with the shared headers and
     * stores each field present. An account value marks the login, binds the push alias and posts
     * MSG_ISLOGIN; without one the stored account is cleared.
     */
    private void getUserInfo() {
        JGHttpRequest.getInstance().cancelTag("getUserInfo");
        String url = JGNetAddress.HOST_APP_UPDATEUSER;
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!data.isNull("userId")) {
                                int userId = data.getInt("userId");
                                SPUtils.put(JGStringConfig.MSG_USERID, userId);
                            }
                            if (!data.isNull("mobile")) {
                                String mobile = data.getString("mobile");
                                SPUtils.put(JGStringConfig.MSG_MOBILE, mobile);
                            }
                            if (!data.isNull("nickname")) {
                                String nickname = data.getString("nickname");
                                SPUtils.put(JGStringConfig.MSG_NIKENAME, nickname);
                            }
                            String avatar = "";
                            if (!data.isNull("avatar")) {
                                avatar = data.getString("avatar");
                                SPUtils.put(JGStringConfig.MSG_AVATAR, avatar);
                            }
                            if (!data.isNull("gender")) {
                                int gender = data.getInt("gender");
                                SPUtils.put(JGStringConfig.MSG_GENDER, gender);
                            }
                            if (!data.isNull("birthday")) {
                                String birthday = data.getString("birthday");
                                SPUtils.put(JGStringConfig.MSG_BIRTHDAY, birthday);
                            }
                            if (!data.isNull("address")) {
                                String address = data.getString("address");
                                SPUtils.put(JGStringConfig.MSG_ADDRESS, address);
                            }
                            if (!data.isNull("headIndex")) {
                                int headIndex = data.getInt("headIndex");
                                SPUtils.put(JGStringConfig.MSG_HEADINDEX, headIndex);
                            }
                            if (!data.isNull("account")) {
                                String account = data.getString("account");
                                SPUtils.put(JGStringConfig.MSG_ACCOUNT, account);

                                JGPushManager.getInstance().bindAliMsg();
                                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ISLOGIN));

                            } else {
                                JGMeManager.getInstance().setAccount("");
                                SPUtils.put(JGStringConfig.MSG_ACCOUNT, "");

                                mHandler.removeMessages(MSG_NO_ACCOUNT);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NO_ACCOUNT), 500);
                            }
                            if (!data.isNull("thirdUserInfo")) {
                                JSONObject thirdUserInfo = data.getJSONObject("thirdUserInfo");
                                if (!thirdUserInfo.isNull("hadBind")) {
                                    int hadBind = thirdUserInfo.getInt("hadBind");
                                    SPUtils.put(JGStringConfig.MSG_HADBIND, hadBind);
                                }

                                if (!thirdUserInfo.isNull("nickname")) {
                                    String wxName = thirdUserInfo.getString("nickname");
                                    SPUtils.put(JGStringConfig.MSG_NIKENAME, wxName);
                                }
                                // avatar holds the profile avatar or "", so the third-party head
                                // image is stored only when the profile has none. The third-party
                                // nickname, when present, replaces the profile one.
                                if (TextUtils.isEmpty(avatar)) {
                                    if (!thirdUserInfo.isNull("headimgurl")) {
                                        String wxHeadUrl = thirdUserInfo.getString("headimgurl");
                                        SPUtils.put(JGStringConfig.MSG_AVATAR, wxHeadUrl);
                                    }
                                }

                                if (!thirdUserInfo.isNull("city")) {
                                    String city = thirdUserInfo.getString("city");

                                }
                            }
                        }
                    } else if (code == 2004) {
                        //重新刷token
                        JGInforManager.getInstance().flush();
                        // Code 2004 starts a token flush and retries 2000 ms later, so it retries
                        // every 2 s for as long as the server answers 2004.
                        mHandler.removeMessages(MSG_WX_BINDLOGIN);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WX_BINDLOGIN), 2000);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
            }
        }, JGNetGlobal.getHttpHeaders());
    }

    private boolean getConnectState() {
        return DeviceManager.getInstance().isConnect();
    }

    /**
     * Each tab logs a 1002 event with its label before switching; circle_layout and me_layout both
     * lead to tab 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_layout:
                sendUserInfo(getString(R.string.my_device));
                setCurUIShow(0, true);
                break;
            case R.id.circle_layout:
                sendUserInfo(getString(R.string.circle_friends));
                setCurUIShow(2, true);
                break;
            case R.id.arwen_layout:
                if (!JGArwenManager.getInstance().isHighModeChange() && JGManager.getInstance().isArwenSupport()) {
                    sendUserInfo(getString(R.string.old_companion_mode));
                } else {
                    sendUserInfo(getString(R.string.companion_mode));
                }
                setCurUIShow(1, true);
                JGArwenManager.getInstance().quickGetArwen();
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_GOOD_MODE_LIKE));
                break;
            case R.id.me_layout:
                sendUserInfo(getString(R.string.me_btn));
                setCurUIShow(2, true);
                // The first Me tab click with the tip visible hides it, and mIsClickedMeTab keeps
                // it hidden afterwards.
                if (findViewById(R.id.updata_tip).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.updata_tip).setVisibility(View.GONE);
                    mIsClickedMeTab = true;
                }
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_GOOD_RED));
                break;
        }
    }

    /**
     * Needs JGInforTips' scan manager; without one nothing starts. Each result becomes a
     * RemoteDevice holding the parsed name, the MAC and the current time, and goes to
     * checkBleDeviceTimeOut. A scan failure prunes devices that have timed out.
     */
    private void sanBleDevices() {
        if (JGInforTips.getInstance().getBleScanManager() == null) {
            return;
        }

        JGInforTips.getInstance().getBleScanManager().setScanCallbackCompat(new ScanCallbackCompat() {
            @Override
            public void onBatchScanResults(List<ScanResultCompat> results) {
                super.onBatchScanResults(results);
                LogUtil.d("bledebug .. onBatchScanResults=" + results.toString());
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                LogUtil.d("bledebug .. onScanFailed=" + errorCode);
                JGInforTips.getInstance().cleanTimeOutBleDevices();
            }

            @Override
            public void onScanResult(int callbackType, ScanResultCompat result) {
                super.onScanResult(callbackType, result);
                String getName = JGInforTips.getInstance().parseScanRecord(result);
                LogUtil.d("bledebug .. mac=" + result.getDevice().getAddress() + ",getName=" + getName);
                RemoteDevice bleDevice = new RemoteDevice();
                bleDevice.name = getName;
                bleDevice.mac = result.getDevice().getAddress();
                bleDevice.recordTime = System.currentTimeMillis();
                JGInforTips.getInstance().checkBleDeviceTimeOut(bleDevice);
            }
        });
        JGInforTips.getInstance().startScanBle();
    }

    /**
     * Restarts discovery on every return to the screen, stopping and then starting it with this
     * activity set again as callback. The toolbar refresh waits 200 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        sanBleDevices();
        stopSearch("onResume");
        startSearch("onResume");
        if (JGDebugManager.getInstance().isFpsTest()) {
            JGDebugView.showDebugView(this);
        }
        mHandler.removeMessages(MSG_TOOLBAR_TYPE);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TOOLBAR_TYPE), MSG_TOOLBAR_TYPE_TIME);

    }

    /**
     * Changes the page on the UI thread. With changeItem true it also records tab time, moves the
     * pager and recolours the tabs; with false it only shows or hides the Flutter pages.
     * quickGetArwen runs on every call.
     */
    private void setCurUIShow(final int num, final boolean changeItem) {
        JGArwenManager.getInstance().quickGetArwen();
        JGDebugManager.getInstance().debugTabMsg("cur num=" + num + ",changeItem=" + changeItem);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (changeItem) {
                    // Must run before setCurrentItem, because handleUploadEvent1036 reads the
                    // current item as the tab being left and returns early when it already equals
                    // num.
                    handleUploadEvent1036(num);
                    mViewpager.setCurrentItem(num, false);
                }
                fm = getSupportFragmentManager();
                FragmentTransaction trx = fm.beginTransaction();
                // Only indexes 0 and 1 are shown or hidden, so MeFragment at index 2 is left as
                // the pager placed it. Example: num 0 shows index 0 and hides index 1, and num 2
                // hides both Flutter pages.
                for (int i = 0; i < 4; i++) {
                    if (i == 1 || i == 0) {
                        if (i == num) {
                            trx.show(fragList.get(i));
                        } else {
                            trx.hide(fragList.get(i));
                        }
                    }
                }

                if (changeItem) {
                    JGMeManager.getInstance().setCurrentItem(num);
                    if (num == 0) {
                        ImmersionBar.with(HomeDeviceActivity.this).statusBarDarkFont(true, 0.2f).init();
                        home_tv.setTextColor(getResources().getColor(R.color.red_621));
                        circle_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        arwen_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        me_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        // Image loads are skipped once the activity is destroyed.
                        if (!ImageUtil.isDestroy(HomeDeviceActivity.this)) {
                            ImageUtil.loadAsGifsrc(home_img, R.raw.mydevice);
                            ImageUtil.loadSrc(circle_img, R.mipmap.circle_icon);
                            ImageUtil.loadSrc(arwen_img, R.mipmap.arwen_icon);
                            ImageUtil.loadSrc(me_img, R.mipmap.me_icon);
                        }
                    } else if (num == 1) {
                        ImmersionBar.with(HomeDeviceActivity.this).statusBarDarkFont(true, 0.2f).init();
                        home_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        circle_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        arwen_tv.setTextColor(getResources().getColor(R.color.red_621));
                        me_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        if (!ImageUtil.isDestroy(HomeDeviceActivity.this)) {
                            ImageUtil.loadSrc(home_img, R.mipmap.home_icon);
                            ImageUtil.loadSrc(circle_img, R.mipmap.circle_icon);
                            ImageUtil.loadAsGifsrc(arwen_img, R.raw.arwen);
                            ImageUtil.loadSrc(me_img, R.mipmap.me_icon);
                        }
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CLICK_ARWEN_TAB, num));
                    } else if (num == 3) {
                        ImmersionBar.with(HomeDeviceActivity.this).statusBarDarkFont(true, 0.2f).init();
                        home_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        arwen_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        circle_tv.setTextColor(getResources().getColor(R.color.red_621));
                        me_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        if (!ImageUtil.isDestroy(HomeDeviceActivity.this)) {
                            ImageUtil.loadSrc(home_img, R.mipmap.home_icon);
                            ImageUtil.loadSrc(arwen_img, R.mipmap.arwen_icon);
                            ImageUtil.loadAsGifsrc(circle_img, R.raw.jmgocircle);
                            ImageUtil.loadSrc(me_img, R.mipmap.me_icon);
                        }
                    } else if (num == 2) {
                        ImmersionBar.with(HomeDeviceActivity.this).statusBarDarkFont(true, 0.2f).init();

                        home_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        circle_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        arwen_tv.setTextColor(getResources().getColor(R.color.grey_9e));
                        me_tv.setTextColor(getResources().getColor(R.color.red_621));
                        if (!ImageUtil.isDestroy(HomeDeviceActivity.this)) {
                            ImageUtil.loadSrc(home_img, R.mipmap.home_icon);
                            ImageUtil.loadSrc(circle_img, R.mipmap.circle_icon);
                            ImageUtil.loadSrc(arwen_img, R.mipmap.arwen_icon);
                            ImageUtil.loadAsGifsrc(me_img, R.raw.me);
                        }
                    }
                    // commitAllowingStateLoss lets the transaction through even after the state
                    // has been saved, instead of throwing.
                    trx.commitAllowingStateLoss();
                    return;
                } else {
                    trx.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Called when the activity is about to become visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NetWorkMonitorManager.getInstance().register(this);
    }

    /**
     * removeCallbacksAndMessages(null) already drops every pending message and runnable on
     * mHandler, including those listed before it. The two receivers and the EventBus subscription
     * are released here too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkMonitorManager.getInstance().unregister(this);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_NO_ACCOUNT);
            mHandler.removeMessages(MSG_WX_BINDLOGIN);
            mHandler.removeMessages(MSG_TIMER);
            mHandler.removeMessages(MSG_WX_BINDTOLOGIN);
            mHandler.removeMessages(MSG_NO_TOKEN);
            mHandler.removeMessages(MSG_POP_TYPE);
            mHandler.removeMessages(MSG_TOOLBAR_TYPE);
            mHandler.removeMessages(MSG_UPDATE_TYPE);
            mHandler.removeCallbacksAndMessages(null);

        }
        unregisterReceiver(wifiReceiver);
        if (wxRefreshReceiver != null) {
            unregisterReceiver(wxRefreshReceiver);
            wxRefreshReceiver = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a back press at t=10000 shows the toast and stores the time; another at
            // 11500 is within 2000 ms and ends the process with System.exit(0).
            if ((System.currentTimeMillis() - lastTime) > 2000) {
                ToastUtils.showShort(getResources().getString(R.string.more_outer_system));
                lastTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Tab time gathered before the app went to the background. handleUploadEvent1036 adds it to
     * the next report and resets it.
     */
    private long tempMillis = 0;

    /**
     * 当前页签开始计时的时间戳
     */
    private long mFragmentBeginTime = 0;

    private void sendUserInfo(String userFragment) {
        try {
            JGEventManager.getInstance().setSendUserEvent1002(userFragment);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: tab 0 is shown from t=1000; going to the background at 4000 stores 3000; the return
     * at 10000 restarts the clock; a switch at 12000 reports tab 0 with 3000 + 2000 = 5000 ms. The
     * first call only starts the clock, and a switch to the current tab reports nothing.
     */
    private void handleUploadEvent1036(int num) {
        if (mFragmentBeginTime == 0) {
            mFragmentBeginTime = System.currentTimeMillis();
        } else {
            if (mViewpager.getCurrentItem() == num) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            int curItem = mViewpager.getCurrentItem();
            String type = "";
            switch (curItem) {
                case 0:
                    type = getString(R.string.my_device);
                    break;
                case 1:
                    if (!JGArwenManager.getInstance().isHighModeChange() && JGManager.getInstance().isArwenSupport()) {
                        type = getString(R.string.old_companion_mode);
                    } else {
                        type = getString(R.string.companion_mode);
                    }
                    break;
                case 3:
                    type = getString(R.string.circle_friends);
                    break;
                case 2:
                    type = getString(R.string.me_btn);
                    break;
            }
            // A tab with no label leaves the clock and tempMillis as they are.
            if (!TextUtils.isEmpty(type)) {
                JGEventManager.setSendUserEvent1036(type, tempMillis + (currentTimeMillis - mFragmentBeginTime));
                mFragmentBeginTime = currentTimeMillis;
                tempMillis = 0;
            }
        }
    }

    private void handlePushMessage() {
        PushMessageHandle pushMessageHandle = new PushMessageHandle(this);
        pushMessageHandle.handle();
    }

    /**
     * Returns "" for a serial that no scan has reported.
     */
    public String getSpecSnAddress(String sn) {
        if (scanDevices.containsKey(sn)) {
            return scanDevices.get(sn);
        }
        return "";
    }

    /**
     * A null device is ignored. A non-empty serial is reported to Flutter, and the map is updated
     * for every device, including one whose serial came back empty.
     */
    @Override
    public void freshWifiData(final RemoteDevice remoteDevice) {
        if (remoteDevice == null) {
            return;
        }
        String sn = JGInforTips.getInstance().getSnTool(remoteDevice.getSn());
        String getIp = remoteDevice.getAddress();

        if (!"".equals(sn)) {
            EventChannelManager.sendFlutterFindNewDevices(sn, getIp);
        }
        JGDebugManager.getInstance().debugHome("home freshWifiData....sn=" + sn + ",getIp=" + getIp);
        if (scanDevices.containsKey(sn)) {
            scanDevices.replace(sn, getIp);
        } else {
            scanDevices.put(sn, getIp);
        }
    }

    private void startSearch(String extra) {
        JGDebugManager.getInstance().debugHome("startSearch...." + extra);
        DeviceManager.getInstance().setHomeCallback(this);
        // Found devices reach freshWifiData through the callback set just above.
        DeviceManager.getInstance().scanDevices();
    }

    private void stopSearch(String extra) {
        JGDebugManager.getInstance().debugHome("stopSearch...." + extra);
        DeviceManager.getInstance().stopScanDevices();
    }

    /**
     * With Bluetooth off it opens Bluetooth settings and ends the call; the wake starts only on a
     * later call.
     */
    private void strOn(String bluetoothAddress) {
        if (!isBluetoothEnabled()) {
            openBluetoothSettings();
            return;
        }
        // BLUETOOTH_ADVERTISE is only requested here on API level S and above. The request ends this
        // call. A later grant does not restart it, because onRequestPermissionsResult acts only on
        // a denial for REQUEST_BLUETOOTH_ADS.
        if (!PermissionUtils.isGranted(this, Manifest.permission.BLUETOOTH_ADVERTISE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            JGInforTips.getInstance().popPermissionDesc(this,getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_location));
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADVERTISE}, REQUEST_BLUETOOTH_ADS);
            return;
        }
        LogUtil.d("bledebug strOn mac=" + bluetoothAddress);
        // An empty argument falls back to blePassMac.
        sendWoBleMtkBegin(TextUtils.isEmpty(bluetoothAddress) ? blePassMac : bluetoothAddress,null);
    }


    public static boolean isBluetoothEnabled() {
        // 获取默认的蓝牙适配器
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检查是否支持蓝牙功能
        if (bluetoothAdapter == null) {
            // Without an adapter the device has no Bluetooth, and the method returns false.
            Log.w("BLE", "Bluetooth is not supported on this device.");
            return false;
        }
        // 检查蓝牙是否已开启
        return bluetoothAdapter.isEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JGInforTips.getInstance().disMissPermissionDescDialog();
        // The description dialog is dismissed for every result before anything else. A
        // coarse-location result resumes strOn only when granted. A fine-location result resumes
        // it whatever the answer. Neither resumes it while a wake chain is already running.
        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {
            // 检查权限是否被授予
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A denied coarse location answer is only logged and does not resume the wake.
                Log.e("BLE", "Coarse location permission not granted");
            } else if (!strOnChainRunning) {
                // 继续进行位置相关的操作
                strOn(blePassMac);
            }
        } else if (requestCode == PERMISSION_REQUEST_FINE_LOCATION) {
            if (!strOnChainRunning) {
                strOn(blePassMac);
            }
        } else if (requestCode == REQUEST_BLUETOOTH_ADS) {
            // Pairs each permission with its result. A cancelled request has empty arrays, so
            // hasAllPermissions stays true and no warning shows.
            Map<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            boolean hasAllPermissions = true;

            for (String permission : permissions) {
                // 有任一权限未授予则记为失败
                if (perms.get(permission) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }
            if(!hasAllPermissions){
                // Any denied advertise permission opens the warning dialog, which can send the
                // user to app settings.
                bleAdsWaring();
            }


        }
    }


    /**
     * Receives the three actions registered in initView, on the main thread.
     */
    public class WifiBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only a reachable internet connection triggers the BBS request.
                if (JGManager.getInstance().isConnectInternet()) {
                    JGMeManager.getInstance().requestBBS();


                }
            }
            // 监听wifi的连接状态即是否连上了一个有效无线路由,当监听到这个的网络变化时，则表明wifi连接过了某wifi连接
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo =
                        intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.getState() != null && networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    onWifiDisConnected();
                    // The current tab is stored before NET_DISCONNECT goes out.
                    JGMeManager.getInstance().setCurrentItem(mViewpager.getCurrentItem());
                    EventBus.getDefault().post(new JGKongData(JGStringConfig.NET_DISCONNECT));
                }
                if (networkInfo != null && networkInfo.getState() != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    EventBus.getDefault().post(new JGKongData(JGStringConfig.NET_CONNECT));
                    mHandler.removeMessages(MSG_UPDATE_TYPE);
                    // Each Wi-Fi connect schedules an update check 4000 ms later, replacing any
                    // pending one.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TYPE), MSG_UPDATE_TYPE_TIME);
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
            }

        }

    }

    private void onWifiDisConnected() {
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation runs for every finish, including the one in bleAdsWaring.
        overridePendingTransition(R.anim.activity_close_enter_ani, R.anim.activity_close_exit_ani);
    }

    /**
     * On API 23+ this can issue three requests in a row: coarse location under
     * REQUEST_BLUETOOTH_PERMISSION when missing, coarse plus fine under REQUEST_BLUETOOTH_PERMISSION
     * every time, and fine under PERMISSION_REQUEST_FINE_LOCATION when missing. Which follow-up
     * runs in onRequestPermissionsResult depends on the code each answer comes back with.
     */
    private void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                JGInforTips.getInstance().popPermissionDesc(this,getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_location));
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_BLUETOOTH_PERMISSION);
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_BLUETOOTH_PERMISSION);

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            checkSelfPermission = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                JGInforTips.getInstance().popPermissionDesc(this,getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_location));
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
            }
        }
    }

    private int tryTimesStrOn = 0;
    /**
     * True from the start of a wake chain until it ends in sendWobleMtk.
     */
    private boolean strOnChainRunning = false;

    // first entry
    public void sendWoBleMtkBegin(String mac, AdvertiseCallback callback){
        // Resets the try counter for this chain. The address must split into six parts on colons;
        // "" gives one part and ends the call with only a log.
        tryTimesStrOn = 0;
        String[] macParts = mac.split(":");
        if (macParts.length != 6) {
            Log.e("BLE", "Ble_STR_On macParts.length error");
            return;
        }
        // Sends key code 707 with action 1 through PluginBridging, and the same code with action 0
        // 100 ms later, before the wake starts.
        PluginBridging.getInstance().sendCommandToDevice(null, 707, 1);//针对mtk处理

        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                PluginBridging.getInstance().sendCommandToDevice(null, 707, 0);
            }
        },100);

        byte[] macRaw = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Each part is parsed as hex; a non-hex part throws NumberFormatException after the
            // key commands have gone out and before strOnChainRunning is set.
            macRaw[i] = (byte) Integer.parseInt(macParts[i], 16);
        }
        // Marks the chain as running, so the location answers do not start another; the first try
        // runs 500 ms later.
        strOnChainRunning = true;

        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                sendWobleMtk(macRaw,callback);
            }
        },500);
    }

    public boolean sendWobleMtk(byte[] mac, AdvertiseCallback callback) {
        Log.d("BLE","Ble_STR_On try");

        // The stop checks come before any advertising: the tenth try, or a local or IoT
        // connection, clears strOnChainRunning and ends the chain. The method returns true on
        // every path.
        if(++tryTimesStrOn >= MAC_TRY_STR){
            Log.e("BLE","Ble_STR_On MAC_TRY_STR");
            strOnChainRunning = false;
            return true;
        }
        if (DeviceManager.getInstance().isLocalConnect() || JGFlutterIotMsg.getInstance().getIotConnectState()) {
            Log.e("BLE","Ble_STR_On suc...");
            strOnChainRunning = false;
            return true;
        }
        // Example: indexAdd at 126 becomes 127, which is above 0x7e, so it resets and this
        // advertisement carries 0.
        if(++indexAdd > 0x7e){
            indexAdd = 0x0;
        }
        // Builds a 17-byte payload: the counter, the MAC in reverse order, four 0xff bytes, then
        // five fixed trailing bytes. Example: MAC AA:BB:CC:DD:EE:FF with counter 5 starts 05 FF EE
        // DD CC BB AA FF FF FF FF.
        byte[] macReversed = {
                indexAdd,
                // MAC 地址倒序
                mac[5],
                mac[4],
                mac[3],
                mac[2],
                mac[1],
                mac[0],
                (byte) 0xff,
                (byte) 0xff,
                (byte) 0xff,
                (byte) 0xff,
                // 固定尾部 "CRKTM"
                (byte) 0x43,
                (byte) 0x52,
                (byte) 0x4b,
                (byte) 0x54,
                (byte) 0x4d,
        };
        // Each advertisement stops by itself after 5000 ms.
        int length_mode = 5000;
        // The payload goes out as manufacturer data under id 0x46.
        AdvertiseData data = new AdvertiseData.Builder()
                .addManufacturerData(0x46, macReversed)
                .build();
        advertiser(data,length_mode);

        // The next try runs 2000 ms later, and it checks the stop conditions again before
        // advertising.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                sendWobleMtk(mac, callback);
            }
        },2000);
        return true;
    }
    /**
     * Starts a non-connectable, low-power advertisement that ends after duration milliseconds. Any
     * exception, such as a null advertiser while Bluetooth is off or a refused permission, shows
     * the description dialog and requests BLUETOOTH_ADVERTISE under REQUEST_BLUETOOTH_ADS, and a
     * denial of that request opens bleAdsWaring.
     */
    public void advertiser(AdvertiseData data,int duration) {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                    .setConnectable(false)
                    .setTimeout(duration)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW)
                    .build();

            // 创建并启动广播
            mBluetoothAdapter.getBluetoothLeAdvertiser().startAdvertising(settings, data, new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    // Start success and failure are only logged; the chain carries on either way.
                    super.onStartSuccess(settingsInEffect);
                    Log.d("BLE","nxfdebug Advertising started");
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);
                    Log.d("BLE","nxfdebug Advertising failed with error code: " + errorCode);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            JGInforTips.getInstance().popPermissionDesc(this,getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_location));
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADVERTISE}, REQUEST_BLUETOOTH_ADS);
        }

    }

    /**
     * Falls back to a toast when no Bluetooth settings screen can be opened.
     */
    private void openBluetoothSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(getString(R.string.bluetooth));
            e.printStackTrace();
        }
    }

    /**
     * Shows the advertise-permission warning. The left button only closes it. The right button
     * opens this app's details page, then exits the app and finishes this activity.
     */
    private void bleAdsWaring(){
        if(dialogUtilBle != null){
            dialogUtilBle.dismiss();
            dialogUtilBle = null;
        }
        dialogUtilBle = new DialogUtil(this, R.style.DialogTheme); // 上下文，主题dialog
        dialogUtilBle.setCanceledOnTouchOutside(false);
        dialogUtilBle.setMessage(getResources().getString(R.string.bluetooth_ads));
        dialogUtilBle.setMessageTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
        dialogUtilBle.setLeft_btn(getResources().getString(R.string.give_up));
        dialogUtilBle.setRight_btn(getResources().getString(R.string.btn_continue));
        dialogUtilBle.setBtnClickCallback(new DialogUtil.BTNClickCallback() {
            @Override
            public void leftBtnClick() {
                dialogUtilBle.dismiss();
                dialogUtilBle = null;
            }

            @Override
            public void rightBtnClick() {
                dialogUtilBle.dismiss();
                dialogUtilBle = null;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                try {
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                JGInforTips.getInstance().exitApp(getBaseContext(),"bleAdsWaring");
                finish();
            }
        });
        dialogUtilBle.show();
    }
}
