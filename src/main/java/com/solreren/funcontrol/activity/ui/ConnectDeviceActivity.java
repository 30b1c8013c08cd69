/*
 * Runs the add-device screen. It finds nearby devices through DeviceManager scanning, UdpDiscover,
 * BLE scanning and, while the phone is a hotspot, TCP probes of its subnet, and it starts a
 * connection when a row is tapped. Every found device passes through freshWifiData: one whose
 * serial matches an owned device goes into hideMap and the already-added list, and any other goes
 * into the static wifi_deviceslist by IP. A main-looper Handler times the switch from the
 * searching animation to the results and closes the connecting dialog. EventBus connection events
 * then decide whether the screen finishes, opens HomeDeviceActivity or records the IP history.
 */
package com.solreren.funcontrol.activity.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.bean.DeviceImgUrlBean;
import com.solreren.bean.ListDataSave;
import com.solreren.bean.MyDeviceInfo;
import com.solreren.bean.RemoteDevice;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.anymote.Messages;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.devicecontrol.devicemanager.RemoteMessageManager;
import com.solreren.devicecontrol.devicemanager.TcpClientV2;
import com.solreren.devicecontrol.devicemanager.UdpDiscover;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.base.BaseFlutterBoostActivity;
import com.solreren.funcontrol.fragment.adapter.BluetoothDeviceAdapter;
import com.solreren.funcontrol.fragment.adapter.DeviceAdapter;
import com.solreren.funcontrol.fragment.adapter.MyDeviceAdapter;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGInforManager;
import com.solreren.manager.JGManager;
import com.solreren.net.NetWorkMonitorManager;
import com.solreren.uicommon.utils.AnimationsContainer;
import com.solreren.uicommon.utils.DialogUtil;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements DeviceManager.DateCallback so that devices found by DeviceManager reach
 * freshWifiData. initView registers this instance as the callback. The QR-code button calls
 * start() after setting isQRcode.
 */
public class ConnectDeviceActivity extends ScanActivity implements View.OnClickListener, DeviceManager.DateCallback {
    private ViewGroup wifi_layout;
    private ViewGroup device_layout;
    private RecyclerView device_list;
    private RecyclerView my_device;
    private RecyclerView bluetooth_list_device;
    private TextView connect_wifi;
    private DeviceAdapter wifiAdapter;
    private MyDeviceAdapter myDeviceAdapter;
    private BluetoothDeviceAdapter bluetoothAdapter;
    /**
     * Discovered non-owned devices, keyed by IP address, so a device reported twice at one address
     * keeps a single row. It is static, so it outlives any one instance of the screen.
     * startSearch, a Wi-Fi disconnect and Wi-Fi being disabled each clear it.
     */
    private static ConcurrentHashMap<String, RemoteDevice> wifi_deviceslist = new ConcurrentHashMap<>();

    /**
     * Handler message codes, each chained to the previous one so the four values stay distinct (1
     * to 4).
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_SEARCH = MSG_CONNECT + 1;
    private static final int DISMISS_LOADING = MSG_SEARCH + 1;
    private static final int MSG_LOADING = DISMISS_LOADING + 1;

    /**
     * Period in milliseconds at which an MSG_CONNECT message re-posts itself.
     */
    private static final int MSG_CONNECT_TIME = 2000;
    private static long MAX_RECORD_TIME = 5000;
    private static long MAX_TIME_OUT_DEVICES = 60 * 1000;


    /**
     * Delay in milliseconds after a search starts before MSG_SEARCH replaces the searching
     * animation with the results.
     */
    private static final int MSG_SEARCH_TIME = 2200;
    /**
     * Auto-dismiss delay for the connecting dialog, posted as MSG_LOADING by showLoading.
     */
    private static final int MSG_LOADING_TIME = 5000;

    /**
     * Rows of the already-added list. freshAlreadyAdd rebuilds it from hideMap, and
     * myDeviceAdapter is handed this same list object.
     */
    private List<MyDeviceInfo> deviceHistoryArr = new ArrayList<MyDeviceInfo>();
    /**
     * Owned devices filled by JGManager.getMyDevices in initView. Incoming devices are matched
     * against their serials to decide whether they count as already added.
     */
    private List<MyDeviceInfo> tempDevicesArr = new ArrayList<MyDeviceInfo>();
    private JGTextBoldView tv_Title;
    private ImageView iv_BackArrow;

    /**
     * Time of the last accepted tap on the history list. Together with interval it drops taps that
     * come less than 3000 ms apart.
     */
    private long lastClick = 0;
    private int interval = 3000;
    /**
     * Set when the IP-connect page opens. The next MSG_CONNECT_RESULT is consumed by that flow:
     * the screen finishes on success and is not tagged for analytics.
     */
    private boolean isBackground = false;
    /**
     * isQRcode and connectClick pick the source label sent with the connect-result analytics
     * event. Each is cleared once it is used.
     */
    private boolean isQRcode;
    private boolean connectClick = false;
    private ViewGroup layoutSearch = null;
    private ViewGroup layoutDevicesList = null;
    private ViewGroup layoutNoWifi = null;
    private ViewGroup layoutNothing = null;
    private ViewGroup layoutRecyleList = null;

    private static final int REQUEST_CODE = 100;
    private ImageView layoutAniSearch = null;
    private ViewGroup layoutAlreadyadd = null;
    private AnimationsContainer.FramesSequenceAnimation anim;
    private JGTextBoldView zxing_con;
    private LinearLayout search_layout;
    private JGTextBoldView ip_con;

    /**
     * Becomes true once the first search window has passed, or at once if there was no network at
     * start. The Wi-Fi receiver only swaps in the device layout after this, so it doesn't cut the
     * searching animation short.
     */
    private boolean bLoading = false;
    /**
     * Never set to true in this class, so the branches guarded by !bTest always run.
     */
    private boolean bTest = false;

    private DialogUtil dialogUtilBle = null;
    private ListDataSave dataSave;

    private static final int REQUEST_BLUETOOTH_PERMISSION = 10;

    private WifiBroadh wifiReceiver;

    /**
     * One TCP probe client per hotspot subnet address. Every client is disconnected and the list
     * cleared before each new probe round and in onDestroy.
     */
    private final List<TcpClientV2> apTcpClients = new ArrayList<>();

    /**
     * Keeps the layouts in step with Wi-Fi broadcasts. On disconnect, or when Wi-Fi is disabled,
     * it shows the no-Wi-Fi layout and empties the discovered list. On connecting, or when Wi-Fi
     * is enabled, it stops DeviceManager's scan and starts UDP discovery. RSSI changes are
     * received but ignored.
     */
    public class WifiBroadh extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getState() != null) {
                    if (NetworkInfo.State.DISCONNECTED.equals(info.getState())) { // state值为DISCONNECTED时是断开wifi

                        device_layout.setVisibility(View.GONE);
                        wifi_layout.setVisibility(View.VISIBLE);
                        wifi_deviceslist.clear();
                        wifiAdapter.setFreshData(wifi_deviceslist);
                    }
                }
                // The rescan already starts at CONNECTING rather than waiting for a connected
                // state.
                if (info != null && info.getState() != null) {
                    if (info.getState().equals(NetworkInfo.State.CONNECTING)) {
                        if (bLoading) {
                            device_layout.setVisibility(View.VISIBLE);
                            wifi_layout.setVisibility(View.GONE);
                        }
                        DeviceManager.getInstance().stopScanDevices();
                        UdpDiscover.getInstance().scanDevices();
                        wifiAdapter.notifyDataSetChanged();
                        myDeviceAdapter.notifyDataSetChanged();
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra defaults to WIFI_STATE_DISABLED, so it is handled as Wi-Fi off.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        device_layout.setVisibility(View.GONE);
                        wifi_layout.setVisibility(View.VISIBLE);
                        wifi_deviceslist.clear();
                        wifiAdapter.setFreshData(wifi_deviceslist);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        if (bLoading) {
                            device_layout.setVisibility(View.VISIBLE);
                            wifi_layout.setVisibility(View.GONE);
                        }
                        DeviceManager.getInstance().stopScanDevices();
                        UdpDiscover.getInstance().scanDevices();
                        wifiAdapter.notifyDataSetChanged();
                        myDeviceAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }

    }

    /**
     * Bound to the main looper, so every case below touches views on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_CONNECT re-posts itself every MSG_CONNECT_TIME (2000 ms), forming a periodic
                // refresh of the owned-device matching until onDestroy removes all messages.
                case MSG_CONNECT:
                    freshHistoryWifiHave();
                    freshAlreadyAdd();
                    // Removing any pending copy before re-posting keeps at most one MSG_CONNECT
                    // queued.
                    mHandler.removeMessages(MSG_CONNECT);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CONNECT), MSG_CONNECT_TIME);
                    break;
                // Arrives MSG_SEARCH_TIME after a search starts. Without Wi-Fi or a hotspot it
                // shows the no-Wi-Fi layout; otherwise setSearchResult picks what to show.
                case MSG_SEARCH:
                    bLoading = true;
                    if (!isConnectState()) {
                        device_layout.setVisibility(View.GONE);
                        wifi_layout.setVisibility(View.VISIBLE);
                    } else {
                        setSearchResult();
                    }
                    break;
                // Both codes close the connecting dialog. Taps post DISMISS_LOADING after 10 s and
                // showLoading posts MSG_LOADING after 5 s, so whichever comes first closes it.
                case DISMISS_LOADING:
                    dismissLoading();
                    break;
                case MSG_LOADING:
                    dismissLoading();
                    break;
            }
        }
    };

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        if(getIntent() != null){
            Bundle bundles = getIntent().getExtras();
            if(bundles != null && bundles.containsKey("ACTIVITY_BUNDLE")){
                Bundle params = bundles.getBundle("ACTIVITY_BUNDLE");
                if(params.containsKey("source")){
                    sourceFrom = params.getString("source");
                }
            }
        }

        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must run before initBluetooth, because the BLE callbacks write to
        // bluetoothAdapter, which initView creates.
        initView();
        initBluetooth();
        checkPermiss();
    }

    /**
     * If BLUETOOTH_CONNECT is not granted, it is requested; otherwise missing location permissions
     * are requested. checkBluetoothPermission then runs in either case. Below API 31 that
     * permission is never reported as granted, and requestBluetoothPermission's version check
     * stops there, so on older systems only checkBluetoothPermission asks for location.
     */
    private void checkPermiss() {
        if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestBluetoothPermission();
        } else {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestNearByPermission();
            }
        }
        checkBluetoothPermission();
    }

    /**
     * Shows the permission description dialog first. The requestPermissionLauncher callback closes
     * it when the user answers.
     */
    private void requestNearByPermission() {
        JGInforTips.getInstance().popPermissionDesc(this, getResources().getString(R.string.permission_desc_title),
                getResources().getString(R.string.permission_desc_location));
        requestPermissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    /**
     * Requests coarse location (code 10), both location permissions (code 11) and fine location
     * (code 12) separately. The description dialog is shown when either single-permission check
     * found a permission missing.
     */
    private void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isRequested = false;
            int permissionCoarseLocation = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {// 未授予权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_BLUETOOTH_PERMISSION);
                isRequested = true;
            }
            /*
              获取位置权限，所有蓝牙操作，都需要用到位置权限
             */
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 11);
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            permissionCoarseLocation = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {// 未授予权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
                isRequested = true;
            }
            if (isRequested) {
                JGInforTips.getInstance().popPermissionDesc(this, getResources().getString(R.string.permission_desc_title),
                        getResources().getString(R.string.permission_desc_location));
            }
        }
    }

    /**
     * BLUETOOTH_CONNECT exists only from API 31.
     */
    private void requestBluetoothPermission() {//api31
        // The permission constant only exists from API 31, so earlier versions skip both the
        // request and the dialogs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            JGInforTips.getInstance().popPermissionDesc(this, getResources().getString(R.string.permission_desc_title),
                    getResources().getString(R.string.permission_desc_location));
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSION);
            // A second, Bluetooth-specific explanatory dialog is shown alongside the system
            // prompt.
            bleAdsWaring();
        }
    }

    /**
     * Any earlier dialog is dismissed first so only one instance is ever shown. Both buttons only
     * dismiss the dialog and clear the field.
     */
    private void bleAdsWaring() {
        if (dialogUtilBle != null) {
            dialogUtilBle.dismiss();
            dialogUtilBle = null;
        }
        dialogUtilBle = new DialogUtil(ConnectDeviceActivity.this, R.style.DialogTheme);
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
            }
        });
        dialogUtilBle.show();
    }

    /**
     * Stays empty unless onCreate finds a source extra. Any value other than "home" makes the
     * first-connect path just finish.
     */
    private String sourceFrom = "";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initView();
    }

    @SuppressLint("MissingInflatedId")
    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        // Loads the owned devices first because initHideMap, called next, copies them into
        // hideMap.
        JGManager.getInstance().getMyDevices(tempDevicesArr);
        initHideMap();
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        tv_Title = findViewById(R.id.tv_Title);

        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        LinearLayout ll_return = findViewById(R.id.back_layout_icon);
        ll_return.setOnClickListener(this);
        // Top margin = dp_15 plus the status bar height, so the toolbar sits below the status bar.
        // The try block covers a failed cast if the layout params are not LinearLayout params.
        try {
            ViewGroup layout = findViewById(R.id.tb_Toolbar_icon);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            int topMargin = getResources()
                    .getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight();
            layoutParams.setMargins(0, topMargin, 0, 0);
            layout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_Title.setText(getString(R.string.adddevices));
        LinearLayout add_layout = findViewById(R.id.add_layout);
        add_layout.setVisibility(View.VISIBLE);
        add_layout.setOnClickListener(this);

        connect_wifi = findViewById(R.id.connect_wifi);
        connect_wifi.setOnClickListener(this);
        device_layout = findViewById(R.id.device_layout);
        wifi_layout = findViewById(R.id.wifi_layout);
        getIntent().getStringExtra("title");
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = new ConnectDeviceActivity.WifiBroadh();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        zxing_con = findViewById(R.id.zxing_con);
        zxing_con.setOnClickListener(this);
        search_layout = findViewById(R.id.search_layout);
        search_layout.setOnClickListener(this);
        ip_con = findViewById(R.id.ip_con);
        ip_con.setOnClickListener(this);

        findViewById(R.id.guide_account).setOnClickListener(this);

        // Storage named "mydevicelist". setNewIpHistory writes the history list into it under the
        // key "javaBean".
        dataSave = new ListDataSave(this, "mydevicelist");


        device_list = findViewById(R.id.device_list);
        // With no item animator, the frequent setFreshData refreshes redraw rows without change
        // animations.
        device_list.setItemAnimator(null);
        my_device = findViewById(R.id.my_device);
        layoutAlreadyadd = findViewById(R.id.alreadyadd);

        bluetooth_list_device = findViewById(R.id.bluetooth_device_list);
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, 1) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        my_device.setLayoutManager(layoutManager);
        MyGridLayoutManager bluetoothLayoutManager = new MyGridLayoutManager(this, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        bluetooth_list_device.setLayoutManager(bluetoothLayoutManager);

        bluetoothAdapter = new com.solreren.funcontrol.fragment.adapter.BluetoothDeviceAdapter();
        bluetoothAdapter.passContext(getBaseContext());
        bluetooth_list_device.setAdapter(bluetoothAdapter);
        // Tapping a Bluetooth row only shows the connecting dialog; no connection is started from
        // here.
        bluetoothAdapter.setOnDeviceClickListener(new BluetoothDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(RemoteDevice device) {
                showLoading();
            }
        });

        // layoutDevicesList, layoutNoWifi and layoutRecyleList are the same views as
        // device_layout, wifi_layout and device_list. Changing the visibility of either name
        // affects the same view.
        layoutSearch = findViewById(R.id.search_cur);
        layoutDevicesList = findViewById(R.id.device_layout);
        layoutNoWifi = findViewById(R.id.wifi_layout);
        layoutRecyleList = findViewById(R.id.device_list);
        layoutNothing = findViewById(R.id.nothing);
        layoutAniSearch = findViewById(R.id.anisearch);
        anim = AnimationsContainer.getInstance(R.array.loading_search, 25)
                .createProgressDialogAnim(this, layoutAniSearch);
        myDeviceAdapter = new MyDeviceAdapter();
        myDeviceAdapter.setNewData(deviceHistoryArr);
        my_device.setAdapter(myDeviceAdapter);
        myDeviceAdapter.setOnClick(new MyDeviceAdapter.onClickCallBack() {
            @Override
            public void onClick(int position) {
                // connectClick is set before the debounce check, so even a dropped tap marks the
                // next connect result as coming from the list.
                connectClick = true;
                try {
                    long nowTime = System.currentTimeMillis();
                    // Example: a tap accepted at 1000 ms followed by one at 2500 ms is ignored,
                    // since 1500 ms is not more than interval (3000).
                    if (nowTime - lastClick > interval) {
                        lastClick = nowTime;
                        if (deviceHistoryArr.size() < position) {
                            return;
                        }
                        if ("".equals(deviceHistoryArr.get(position).getAddress())) {
                            return;
                        }
                        String splitIp = deviceHistoryArr.get(position).getAddress();
                        String[] addressSp = splitIp.split("\\.");
                        if (addressSp.length != 4) {
                            return;
                        }
                        JGManager.getInstance().getDataBaseIp();
                        if (getBaseContext() != null) {
                            // This 10 s fallback dismiss is queued in addition to the 5 s
                            // MSG_LOADING that showLoading posts.
                            mHandler.removeMessages(DISMISS_LOADING);
                            mHandler.sendEmptyMessageDelayed(DISMISS_LOADING, 10000);
                            showLoading();
                        }
                        // The serial is normalised through getSnTool. The caller tag is built from
                        // the listener's class name.
                        DeviceManager.getInstance().userClickDeviceConnect(splitIp, this.getClass() + " initView()",
                                JGInforTips.getInstance().getSnTool(deviceHistoryArr.get(position).getSn()));
                        // setConnectFirst(true) makes the next MSG_TYPE_CONFIG event take the
                        // first-connect branch in onJGKongEventGet.
                        JGManager.getInstance().setConnectFirst(true);
                        JGManager.getInstance().setConnectFailToast(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        MyGridLayoutManager layoutManager1 = new MyGridLayoutManager(this, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        device_list.setLayoutManager(layoutManager1);


        wifiAdapter = new com.solreren.funcontrol.fragment.adapter.DeviceAdapter();
        wifiAdapter.passContext(getBaseContext());
        device_list.setAdapter(wifiAdapter);
        // From here on, DeviceManager discoveries arrive in freshWifiData.
        DeviceManager.getInstance().setCallback(this);


        // Unlike the history list, taps here are not debounced. The address and serial come
        // straight from the tapped RemoteDevice.
        wifiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    connectClick = true;
                    showLoading();
                    mHandler.removeMessages(DISMISS_LOADING);
                    mHandler.sendEmptyMessageDelayed(DISMISS_LOADING, 10000);
                    DeviceManager.getInstance().userClickDeviceConnect(((RemoteDevice) adapter.getItem(position)).address, this.getClass() + " convert()",
                            JGInforTips.getInstance().getSnTool(((RemoteDevice) adapter.getItem(position)).sn));
                    JGManager.getInstance().setConnectFirst(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With a network, results appear after MSG_SEARCH_TIME. Without one, bLoading is set at
        // once so the receiver can show the list as soon as Wi-Fi comes up.
        boolean isWifiConnect = JGInforTips.getInstance().toastNetIsConnect(false);
        if (isWifiConnect) {
            mHandler.removeMessages(MSG_SEARCH);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SEARCH), MSG_SEARCH_TIME);
        } else {
            bLoading = true;
        }

        // Order matters: the owned rows are built first. startSearch then clears and rescans, and
        // showSearch overrides every visibility change above with the searching layout.
        freshAlreadyAdd();
        freshHistoryWifiHave();
        startSearch();
        showSearch();
    }

    /**
     * Owned devices keyed by serial. It starts with the stored owned devices, and discoveries with
     * a matching serial replace those entries. freshAlreadyAdd skips entries whose bInit flag is
     * set; discovered devices are stored with it cleared.
     */
    private ConcurrentHashMap<String, RemoteDevice> hideMap = new ConcurrentHashMap<String, RemoteDevice>();

    /**
     * Copies serial, name and address into a RemoteDevice per owned device. A repeated serial
     * overwrites the earlier entry, so the last one wins.
     */
    private void initHideMap() {
        for (int i = 0; i < tempDevicesArr.size(); i++) {
            String sn = tempDevicesArr.get(i).getSn();
            RemoteDevice remoteDevice = new RemoteDevice();
            remoteDevice.setSn(sn);
            remoteDevice.setDeviceName(tempDevicesArr.get(i).getDeviceName());
            remoteDevice.setAddress(tempDevicesArr.get(i).getAddress());
            hideMap.put(sn, remoteDevice);
        }
    }

    private void freshAlreadyAdd() {
        // Guard for calls made before initView has looked up the layouts.
        if (null == layoutAlreadyadd) {
            return;
        }
        deviceHistoryArr.clear();
        if (hideMap.size() > 0) {
            ConcurrentHashMap<String, RemoteDevice> hideMapTemp = hideMap;
            for (Map.Entry<String, RemoteDevice> entry : hideMapTemp.entrySet()) { // 遍历
                RemoteDevice remoteDevice = entry.getValue();
                if (remoteDevice.isbInit()) {
                    continue;
                }
                MyDeviceInfo historyItem = new MyDeviceInfo();
                historyItem.setSn(entry.getKey());
                historyItem.setWholeSn(remoteDevice.getSn());
                // With no stored name, the name is looked up by serial. If the lookup returns the
                // serial itself, the row is left without a name.
                if ("".equals(remoteDevice.getDeviceName())) {
                    String deviceIs = JGInforTips.getInstance().getDevice(remoteDevice.getSn());
                    if (!deviceIs.equals(remoteDevice.getSn())) {
                        historyItem.setDeviceName(deviceIs);
                    }
                } else {
                    historyItem.setDeviceName(remoteDevice.getDeviceName());
                }

                historyItem.setAddress(remoteDevice.getAddress());
                // The row image is found by device name, so a row without a name gets no image.
                DeviceImgUrlBean deviceImgUrlBean = JGInforManager.getInstance().getDeviceImgUrlBean(historyItem.getDeviceName());
                if (deviceImgUrlBean != null) {
                    historyItem.setDeviceImageName(deviceImgUrlBean.getImg());
                }
                deviceHistoryArr.add(historyItem);
            }
        }
        // The "nothing" view is only hidden here and is never shown from this method;
        // setSearchResult decides that.
        if (deviceHistoryArr.size() > 0) {
            layoutAlreadyadd.setVisibility(View.VISIBLE);
            layoutNothing.setVisibility(View.GONE);
            if (this.myDeviceAdapter != null) {
                this.myDeviceAdapter.setNewData(deviceHistoryArr);
            }
        } else {
            layoutAlreadyadd.setVisibility(View.GONE);
        }
    }

    /**
     * true drops the dp_24 top margin of the already-added block, used when the Wi-Fi list above
     * it is hidden. false restores it.
     */
    private void setShortLayout(boolean is) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutAlreadyadd.getLayoutParams();
        if (!is) {
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_25),
                    getResources().getDimensionPixelSize(R.dimen.dp_24),
                    getResources().getDimensionPixelSize(R.dimen.dp_25), 0);
        } else {
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_25),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.dp_25), 0);
        }

        layoutAlreadyadd.setLayoutParams(layoutParams);
    }

    //刷新WIFI连接状态
    private boolean freshWifiBtn() {
        // A phone acting as a hotspot also counts as connected, since devices can join it
        // directly.
        boolean isConnect = Utils.isWifi(ConnectDeviceActivity.this) || JGManager
            .isHotspotEnabledLegacy();
        if (isConnect) {
            device_layout.setVisibility(View.VISIBLE);
            wifi_layout.setVisibility(View.GONE);
            if (null != wifiAdapter) {
                // Rebinds every row from position 0 without replacing the data.
                wifiAdapter.notifyItemRangeChanged(0, wifiAdapter.getItemCount());//刷新需要的Item item从positionStart开始
            }
            if (null != myDeviceAdapter) {
                myDeviceAdapter.notifyDataSetChanged();
            }
        } else {
            device_layout.setVisibility(View.GONE);
            wifi_layout.setVisibility(View.VISIBLE);
        }
        return isConnect;
    }

    @Override
    public void onClick(View v) {
        // Wi-Fi system settings open only when neither Wi-Fi nor a hotspot is active. Otherwise
        // the tap just refreshes the layouts.
        if (v.getId() == R.id.connect_wifi) {
            if (!freshWifiBtn()) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (v.getId() == R.id.back_layout_icon) {
            finish();
        } else if (v.getId() == R.id.search_layout) {
            // The same restart as initView: clear and rescan, show the animation, then swap in the
            // results after MSG_SEARCH_TIME.
            startSearch();
            showSearch();
            mHandler.removeMessages(MSG_SEARCH);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SEARCH), MSG_SEARCH_TIME);
        } else if (v.getId() == R.id.zxing_con) {
            isQRcode = true;
            JGEventManager.getInstance().setSendUserEvent1050(getString(R.string.wifi_connect_source));
            start();
        } else if (v.getId() == R.id.ip_con) {
            // The connect result from the IP page is then consumed by the isBackground branch of
            // onJGKongEventGet.
            isBackground = true;
            IntentUtils.getInstence().intent(IpConActivity.class);
        } else if (v.getId() == R.id.add_layout) {
            IntentUtils.getInstence().intent(HelperActivity.class);
        } else if(v.getId() == R.id.guide_account){
            openAccountGuide();
        }
    }

    /**
     * Opens the Flutter page "addDeviceGuide" with source "home" in an opaque cached-engine
     * activity, keeping the engine alive after the activity closes.
     */
    private void openAccountGuide(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("source","home");
        FlutterBoostActivity.CachedEngineIntentBuilder builder = new FlutterBoostActivity.CachedEngineIntentBuilder (BaseFlutterBoostActivity.class)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                .destroyEngineWithActivity(false)
                .url("addDeviceGuide")
                .urlParams(params);
        Intent intent = builder.build(this);
        startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSearch() {
        // Stopping first restarts an animation that is already running.
        anim.stop();
        anim.start();
        layoutSearch.setVisibility(View.VISIBLE);
        layoutDevicesList.setVisibility(View.GONE);
        layoutNoWifi.setVisibility(View.GONE);
    }

    /**
     * Decision order: a network type of 0 shows the no-Wi-Fi layout. If all three lists are empty,
     * the "nothing" view shows. If only the Wi-Fi list is empty, its recycler is hidden and the
     * margin shortened. Otherwise the recycler shows with the full margin.
     */
    private void setSearchResult() {
        int isConnected = NetWorkMonitorManager.getAPNType(ConnectDeviceActivity.this.getBaseContext());
        if (isConnected == 0) {
            layoutSearch.setVisibility(View.GONE);
            layoutDevicesList.setVisibility(View.GONE);
            layoutNoWifi.setVisibility(View.VISIBLE);
            return;
        }

        layoutSearch.setVisibility(View.GONE);
        layoutNoWifi.setVisibility(View.GONE);
        layoutDevicesList.setVisibility(View.VISIBLE);

        // Example: no Wi-Fi devices, one owned row and no BLE devices → the else branch runs,
        // hides the recycler, calls setShortLayout(true) and hides "nothing".
        if (wifi_deviceslist.isEmpty() && (deviceHistoryArr.isEmpty() && bluetoothAdapter.getData().isEmpty())) {
            layoutRecyleList.setVisibility(View.GONE);
            layoutNothing.setVisibility(View.VISIBLE);
            setShortLayout(true);
        } else {
            if (wifi_deviceslist.isEmpty()) {
                layoutRecyleList.setVisibility(View.GONE);
                setShortLayout(true);
            } else {
                layoutRecyleList.setVisibility(View.VISIBLE);
                setShortLayout(false);
            }
            layoutNothing.setVisibility(View.GONE);
        }
    }

    @Override
    public void freshWifiData(RemoteDevice remoteDevice) {
        if (remoteDevice != null) {
            String sn = JGInforTips.getInstance().getSnTool(remoteDevice.getSn());
            for (int i = 0; i < tempDevicesArr.size(); i++) {
                String boxSn = tempDevicesArr.get(i).getSn();
                // An empty or null serial never matches, so such devices always fall through to
                // the Wi-Fi list.
                if (!"".equals(sn) && sn != null && sn.equals(boxSn)) {
                    remoteDevice.setbInit(false);
                    if (hideMap.containsKey(sn)) {
                        hideMap.replace(sn, remoteDevice);
                    } else {
                        hideMap.put(sn, remoteDevice);
                    }
                    if (!bTest) {
                        freshAlreadyAdd();
                        return;
                    }
                }
            }
            String address = remoteDevice.getAddress();
            if (wifi_deviceslist.containsKey(address)) {
                wifi_deviceslist.replace(address, remoteDevice);
            } else {
                wifi_deviceslist.put(address, remoteDevice);
            }
            wifiAdapter.setFreshData(wifi_deviceslist);
        }

    }


    /**
     * Moves any Wi-Fi-list device whose serial matches an owned device into hideMap.
     * ConcurrentHashMap iterators allow the removal during the loop. The inner loop stops after
     * the first match for each owned device, then the recycler visibility and margin follow
     * whether anything is left.
     */
    private void freshHistoryWifiHave() {
        for (int i = 0; i < tempDevicesArr.size(); i++) {
            String boxSn = tempDevicesArr.get(i).getSn();
            ConcurrentHashMap<String, RemoteDevice> deviceMap = wifi_deviceslist;
            for (Map.Entry<String, RemoteDevice> entry : deviceMap.entrySet()) {
                RemoteDevice remoteDevice = entry.getValue();
                String sn = JGInforTips.getInstance().getSnTool(remoteDevice.getSn());
                if (sn.equals(boxSn) && !"".equals(boxSn)) {
                    if (!bTest) {
                        remoteDevice.setbInit(false);
                        if (hideMap.containsKey(sn)) {
                            hideMap.replace(sn, remoteDevice);
                        } else {
                            hideMap.put(sn, remoteDevice);
                        }
                        wifi_deviceslist.remove(entry.getKey());
                        break;
                    }
                }
            }
        }
        if (wifi_deviceslist.size() > 0) {
            layoutRecyleList.setVisibility(View.VISIBLE);
            layoutNothing.setVisibility(View.GONE);
            setShortLayout(false);
        } else {
            layoutRecyleList.setVisibility(View.GONE);
            setShortLayout(true);
        }
        wifiAdapter.setFreshData(wifi_deviceslist);
    }


    /**
     * Marks each history row as connected only if its address is the current IP and DeviceManager
     * reports CONNECTED. If the new IP is not already listed, the third row is evicted back into
     * the Wi-Fi list. The new entry goes in at the front when a name and model are known. The list
     * is then persisted and rebound.
     */
    private void setNewIpHistory(String newIp) {
        if ("".equals(newIp)) return;
        String connectedIp = DeviceManager.getInstance().getCurConnectIp();
        boolean isAdd = false;
        MyDeviceInfo myDeviceRemove = null;
        for (int i = 0; i < deviceHistoryArr.size(); i++) {
            MyDeviceInfo deviceHistoryItem = deviceHistoryArr.get(i);
            if (deviceHistoryItem.getAddress() != null
                    && deviceHistoryItem.getAddress().equals(connectedIp)
                    && DeviceManager.getInstance().getConnectState() == DeviceManager.ConnectState.CONNECTED) {
                deviceHistoryItem.setConnect(true);
            } else {
                deviceHistoryItem.setConnect(false);
            }
            // Example: rows [A,B,C] and a new D: C, at index 2, is evicted and D is inserted,
            // giving [D,A,B]. With only [A,B], nothing is evicted and the result is [D,A,B].
            if (i == 2) {
                myDeviceRemove = deviceHistoryItem;
            }
            if (newIp != null && newIp.equals(deviceHistoryItem.getAddress())) {
                isAdd = true;
            }
        }
        if (myDeviceRemove != null && !isAdd) {
            String savedIp = myDeviceRemove.getAddress();
            deviceHistoryArr.remove(myDeviceRemove);
            RemoteDevice remoteDevice = new RemoteDevice();
            remoteDevice.setAddress(savedIp);
            // The evicted row is rebuilt with only an address and a generated name before going
            // back through freshWifiData.
            remoteDevice.setDeviceName(ipNameMsg(savedIp));
            freshWifiData(remoteDevice);
        }
        String deviceName = JGManager.getInstance().getDeviceName();
        String productModel = JGManager.getInstance().getProductModel();
        if (!isAdd && !TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(productModel)) {
            deviceHistoryArr.add(0, new MyDeviceInfo(newIp, productModel, deviceName, true));
        }
        dataSave.setDataList("javaBean", deviceHistoryArr);
        myDeviceAdapter.setNewData(deviceHistoryArr);
    }

    public String ipNameMsg(String ip) {
        String[] ipTemp = ip.split("\\.");
        String name = JGNetGlobal.getApplicationContext().getString(R.string.wait_connect);
        if (ipTemp.length == 4) {
            name = "JmGO_" + ipTemp[2] + "_" + ipTemp[3];
        }
        return name;
    }

    /**
     * Runs on the main thread, with priority 100 over lower-priority subscribers. MSG_TYPE_CONFIG
     * handles a completed connection, MSG_CONNECT_RESULT handles analytics and the owned-row
     * refresh, and MSG_SCAN_FINISH closes this screen.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jdgong) {
        if (JGStringConfig.MSG_TYPE_CONFIG.equals(jdgong.getEventName())) {
            // A first connect from a tapped row opens HomeDeviceActivity when the screen came from
            // "home", and otherwise just finishes.
            if (JGManager.getInstance().isConnectFirst()) {
                JGManager.getInstance().setConnectFirst(false);
                if("home".equals(sourceFrom)){
                    IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                } else {
                    finish();
                }
            } else if (JGManager.getInstance().isScanConnect()) {
                JGManager.getInstance().setScanConnect(false);
                setNewIpHistory(DeviceManager.getInstance().getCurConnectIp());
                finish();
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_FINISH));
                IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                JGInforTips.getInstance().jumpPage("device");
            }
        } else if (JGStringConfig.MSG_CONNECT_RESULT.equals(jdgong.getEventName())) {
            // A result of 1 is treated as success: it finishes the IP-page flow and triggers
            // quickGetArwen.
            int res = (int) jdgong.getData();
            if (isBackground) {
                isBackground = false;
                if (res == 1) {
                    finish();
                }
                return;
            }
            // A QR connect takes priority over a list tap when choosing the source label. Each
            // flag is cleared once it is used.
            if (isQRcode) {
                isQRcode = false;
                JGEventManager.getInstance().setSendUserEvent1026("扫码", res);
            } else if (connectClick) {
                JGEventManager.getInstance().setSendUserEvent1026("列表", res);
                connectClick = false;
            }
            if (res == 1) {
                JGArwenManager.getInstance().quickGetArwen();
            }
            freshAlreadyAdd();
        } else if (JGStringConfig.MSG_SCAN_FINISH.equals(jdgong.getEventName())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CONNECT);
            mHandler.removeMessages(MSG_SEARCH);
            mHandler.removeMessages(MSG_LOADING);
            mHandler.removeCallbacksAndMessages(null);
        }
        DeviceManager.getInstance().stopScanDevices();
        UdpDiscover.getInstance().stopScan();
        closeApTcpClients();
        unregisterReceiver(wifiReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    private boolean isConnectState() {
        // Same test as freshWifiBtn, but with no layout changes.
        return JGManager.getInstance().isWifiConnected() || JGManager.isHotspotEnabledLegacy();
    }

    /**
     * Reports a failure (0) with the QR source label and clears isQRcode, so the next connect
     * result is not also labelled as a QR connect.
     */
    public void warpingScan() {
        ToastUtils.showShort(getString(R.string.please_qv));
        if (isQRcode) {
            JGEventManager.getInstance().setSendUserEvent1026("扫码", 0);
            isQRcode = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ImageUtil.isDestroy(this)) {
            return;
        }
        JGInforTips.getBleDevicesList().clear();
        JGInforTips.getInstance().startScanBle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        JGInforTips.getInstance().stopScanBle();
        if (anim != null) {
            anim.stop();
        }
        System.gc();
    }

    /**
     * Empties the BLE and Wi-Fi lists and their adapters, stops and restarts DeviceManager
     * scanning, and starts a new round of hotspot probes.
     */
    private void startSearch() {
        if (null != bluetoothAdapter) {
            JGInforTips.getBleDevicesList().clear();
            bluetoothAdapter.setFreshData(JGInforTips.getBleDevicesList());
        }
        DeviceManager.getInstance().stopScanDevices();
        wifi_deviceslist.clear();
        wifiAdapter.setFreshData(wifi_deviceslist);
        DeviceManager.getInstance().scanDevices();
        scanDeviceWhenConnectAp();
    }

    private void closeApTcpClients() {
        // Each probe is disconnected before the list is emptied, so no client stays connected once
        // it is dropped from tracking.
        for (TcpClientV2 client : apTcpClients) {
            client.disRealConnect();
        }
        apTcpClients.clear();
    }

    // While this phone is a hotspot, probe every other address of its subnet over TCP
    private void scanDeviceWhenConnectAp() {
        // Earlier probes are closed first, so restarting a search never leaves two rounds open.
        closeApTcpClients();
        if (JGManager.isHotspotEnabledLegacy()) {
            String ip = Utils.getHotspotIpAddress();
            if (ip != null && Utils.isCorrectIp(ip)) {
                int index = ip.lastIndexOf(".");
                String subIp = ip.substring(index + 1);
                String iPTmp = ip.substring(0, index + 1);
                Log.e("jdoe", "ipPrefix = " + iPTmp + ", subnet = " + subIp);
                int serial = Integer.parseInt(subIp);
                for (int i = 2; i < 255; i++) {
                    if (i == serial) {
                        continue;
                    }
                    TcpClientV2 client = getTcpClientV2(iPTmp + i);
                    apTcpClients.add(client);
                    client.tcpRetryConnect();
                }
            }
        }
    }

    /**
     * The probe sends a config request as soon as it connects. A reply of config type is turned
     * into an ap-type RemoteDevice for this host, the connection is closed, and the device is
     * passed to freshWifiData on the UI thread.
     */
    private TcpClientV2 getTcpClientV2(String host) {
        TcpClientV2 tcpClient = new TcpClientV2();
        tcpClient.setDelegate(new TcpClientV2.TcpClientDelegate() {
            @Override
            public void onConnected() {
                LogUtil.d("onConnected host = " + host);
                // Building and sending the message happens on an IO thread rather than in the
                // connect callback itself.
                ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
                    @Override
                    public Object doInBackground() throws Throwable {
                        // Body is {"req":MSG_TYPE_CONFIG}, wrapped by RemoteMessageManager under
                        // the label "reqestinfo".
                        String msgData = "{\"req\":\"" + JGStringConfig.MSG_TYPE_CONFIG
                                + "\"}";
                        try {
                            byte[] result =
                                    RemoteMessageManager.getInstance()
                                            .buildRemoteMessage(msgData, "reqestinfo");
                            tcpClient.send(result);
                        } catch (Exception e) {
                            LogUtil.d("onConnected e : " + e);
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFail(Throwable t) {

                    }
                });
            }

            @Override
            public void onConnectError(String s) {
                LogUtil.d("onConnectError:" + s);
            }

            @Override
            public void onDisconnected() {
                LogUtil.d("onDisconnected");
            }

            @Override
            public void onReceiveMsg(byte[] buf) {
            }

            @Override
            public void onReceiveMsg(InputStream in) {
                try {
                    // With no bytes ready, it returns instead of letting parseDelimitedFrom block.
                    // That protobuf call reads one length-prefixed message and returns null at end
                    // of stream.
                    if (in.available() == 0) {
                        return;
                    }
                    Messages.RemoteMessage res = Messages.RemoteMessage.parseDelimitedFrom(in);
                    if (res != null) {
                        Messages.ResponseMessage rm = res.getResponseMessage();
                        Messages.Data data = rm.getDataMessage();
                        if (TextUtils.equals(data.getType(), JGStringConfig.MSG_TYPE_CONFIG)) {
                            // "sn" is required: getString throws when it is missing, the exception
                            // is caught and the device is dropped, though the connection was
                            // already closed. deviceName stays null when absent.
                            JSONObject message = new JSONObject(data.getData());
                            tcpClient.disRealConnect();
                            String deviceName = null;
                            if (message.has("deviceName")) {
                                deviceName = message.getString("deviceName");
                            }
                            LogUtil.d("onReceiveMsg name = " + deviceName);
                            RemoteDevice remoteDevice = new RemoteDevice();
                            remoteDevice.address = host;
                            remoteDevice.name = deviceName;
                            remoteDevice.productName = deviceName;
                            remoteDevice.sn = message.getString("sn");
                            remoteDevice.volume = 0;
                            remoteDevice.connectType = RemoteDevice.ConnectType.ap;
                            // Posted to the UI thread because freshWifiData changes shared maps
                            // and adapter views.
                            ThreadUtils.runOnUiThread(() -> freshWifiData(remoteDevice));
                        }
                        LogUtil.d("onReceiveMsg:" + data.getType() + ",content = " + data.getData());
                        LogUtil.d("onReceiveMsg:" + data.getType() + ",content = " + data.getData());
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }

            @Override
            public void onSendMessageResult(Boolean aBoolean) {
                LogUtil.d("onSendMessageResult:" + aBoolean);
            }
        });
        tcpClient.setHostUrl(host);
        return tcpClient;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Each call posts a new 5 s MSG_LOADING after removing the old one, so repeated calls restart
     * the timer.
     */
    private void showLoading() {
        JGInforTips.getInstance().showLoading(layoutSearch.getContext(), getString(R.string.connectting), false);
        mHandler.removeMessages(MSG_LOADING);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOADING), MSG_LOADING_TIME);
    }

    private void dismissLoading() {
        JGInforTips.getInstance().dismissLoading();
    }

    /**
     * Does nothing when no BLE scan manager exists. Each scan result becomes a RemoteDevice
     * carrying the parsed name, the MAC and the current time, and goes to checkBleDeviceTimeOut;
     * the adapter then redraws from the shared BLE list. A scan failure prunes timed-out devices
     * and redraws the same way.
     */
    private void initBluetooth() {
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
                bluetoothAdapter.setFreshData(JGInforTips.getBleDevicesList());
            }

            @Override
            public void onScanResult(int callbackType, ScanResultCompat result) {
                super.onScanResult(callbackType, result);
                String name = JGInforTips.getInstance().parseScanRecord(result);
                LogUtil.d("bledebug .. mac=" + result.getDevice().getAddress() + ",getName=" + name);
                RemoteDevice device = new RemoteDevice();
                device.name = name;
                device.mac = result.getDevice().getAddress();
                device.recordTime = System.currentTimeMillis();
                JGInforTips.getInstance().checkBleDeviceTimeOut(device);
                bluetoothAdapter.setFreshData(JGInforTips.getBleDevicesList());
            }
        });
    }

    /**
     * AndroidX requires registerForActivityResult before the activity is started, so the launcher
     * is created as a field at construction. Results only close the description dialog and are
     * logged.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> {
                JGInforTips.getInstance().disMissPermissionDescDialog();
                // 处理权限请求结果
                for (Map.Entry<String, Boolean> permissionResult : permissions.entrySet()) {
                    String permission = permissionResult.getKey();
                    boolean isGranted = permissionResult.getValue();

                    if (isGranted) {
                        // 权限已被授予
                        Log.d("MainActivity", "Permission granted: " + permission);
                    } else {
                        // 权限被拒绝
                        Log.d("MainActivity", "Permission denied: " + permission);
                    }
                }
            });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The description dialog is closed for every request code, not only
        // REQUEST_BLUETOOTH_PERMISSION.
        JGInforTips.getInstance().disMissPermissionDescDialog();
        if (requestCode == REQUEST_BLUETOOTH_PERMISSION) {
            if (grantResults.length > 0) {
                int permission = grantResults[0];
            }
        }
    }


}
