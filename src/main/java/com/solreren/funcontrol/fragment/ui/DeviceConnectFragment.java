/*
 * Screen that shows the phone's current wifi name with a hint about location services, and a
 * button that opens ConnectDeviceActivity. The wifi name is kept current in three ways: a
 * main-looper Handler polls it every two seconds, a wifi BroadcastReceiver reacts to connecting
 * and wifi-enabled events, and an EventBus subscriber handles a wifi-name-change event. initView,
 * run from onCreateView, registers the receiver and the EventBus subscription and starts the poll.
 * onDestroy removes the pending poll message and undoes both registrations. The device picture
 * comes from an image URL stored in SPUtils.
 */
package com.solreren.funcontrol.fragment.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solreren.base.JGTextBoldView;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.ConnectDeviceActivity;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceConnectFragment extends Fragment implements View.OnClickListener {

    private static final int REQUEST_CODE_GPS = 1;
    /**
     * Poll interval in milliseconds for refreshing the wifi name.
     */
    private static final int DELAY_GET_ARWEN_TIME = 2000;
    private View view = null;
    private TextView connect_device;
    private JGTextBoldView wifi_name;
    private TextView wifi_tips;
    private WifiBroad wifiReceiver;
    public static final int REQUEST_CODE_PERMISSIONS = 101;
    /**
     * Last wifi name read. It is written by the poll, the receiver and the event handler, and then
     * copied into wifi_name.
     */
    private String curwifiName="";


    /**
     * Message 1 is a self-rescheduling poll. Each run reads the name, updates the label and posts
     * itself again 2000 ms later, until onDestroy removes it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Poll the current wifi name periodically
                curwifiName = JGManager.getInstance().getWifiName();
                wifi_name.setText(curwifiName);

                // Pending copies are cleared first, so only one poll message is ever queued and
                // the interval does not shrink.
                mHandler.removeMessages(1);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1), DELAY_GET_ARWEN_TIME);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_device_connect_itemview, container, false);
        initView();
        return view;
    }


    private void initView() {
        ImmersionBar.with(getActivity())
                .statusBarDarkFont(true, 0.2f)
                .init();
        boolean gpsState = isLocServiceEnable(getActivity());

        // A receiver left from an earlier view creation is unregistered before a new one is made,
        // so the fragment never holds two live registrations.
        if (wifiReceiver != null) {
            getActivity().unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = new WifiBroad();
        IntentFilter filter = new IntentFilter();
        // These three strings equal WifiManager's RSSI_CHANGED_ACTION,
        // NETWORK_STATE_CHANGED_ACTION and WIFI_STATE_CHANGED_ACTION, which WifiBroad compares
        // against.
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        getActivity().registerReceiver(wifiReceiver, filter);
        wifi_name = view.findViewById(R.id.wifi_name);
        wifi_tips = view.findViewById(R.id.wifi_tips);
        connect_device = view.findViewById(R.id.connect_device);
        connect_device.setOnClickListener(this);

        curwifiName = JGManager.getInstance().getWifiName();
        wifi_name.setText(curwifiName);

        // The "same wifi" hint needs either the GPS or the network location provider enabled; with
        // both off the user is asked to turn on location.
        if (gpsState) {
            wifi_tips.setText(R.string.same_wifi);
        } else {
            wifi_tips.setText(R.string.open_gps);
        }

        // The guard keeps a re-created view from registering twice, since EventBus throws on a
        // duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Starts the poll loop. The first refresh comes 2000 ms after the synchronous read above.
        mHandler.removeMessages(1);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), DELAY_GET_ARWEN_TIME);

        setDeviceImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A negative grant result is PERMISSION_DENIED. A denied coarse location permission ends
        // the scan at once; a denied background location permission has no effect.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[i] < 0) {
                        return;
                    }
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (grantResults[i] < 0) {
                    }
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the location settings screen opened by openLoactionSevice returns, and
        // re-reads whether the GPS provider is enabled.
        if (requestCode == REQUEST_CODE_GPS) {
            LocationManager locationManager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }

    private void openLoactionSevice() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings screen opens only if some activity resolves the intent, so
        // startActivityForResult never throws ActivityNotFoundException here.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_GPS);
        }
    }

    public void setDeviceImage() {
        // The stored image URL defaults to "". An empty value shows the bundled icon without
        // starting a Glide load.
        String deviceImage = (String) SPUtils.get(JGStringConfig.MSG_DEVICE_CONNECT_IMAGEURL, "");
        ImageView deviceImage_img = view.findViewById(R.id.device_img);
        if (!"".equals(deviceImage)) {
            Glide.with(this)
                    .load(deviceImage)
                    .placeholder(R.mipmap.equipment_icon)
                    .error(R.mipmap.equipment_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(deviceImage_img);
        } else {
            deviceImage_img.setImageResource(R.mipmap.equipment_icon);
        }
    }

    /**
     * True when either the GPS or the network provider is enabled. For example, GPS off with
     * network on still returns true.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (gps || network);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.connect_device) {
            JGEventManager.getInstance();
            // Records a user event carrying the device manager's current connection state and the
            // button label before opening the connect screen.
            JGEventManager.setSendUserEvent1025(DeviceManager.getInstance().isConnect(),
                    getString(R.string.device_connect));
            IntentUtils.getInstence().intent(ConnectDeviceActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the poll so the handler no longer touches this fragment's views after destruction.
        mHandler.removeMessages(1);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // initView always assigns a receiver, so this unregisters the one currently registered.
        getActivity().unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    /**
     * Maps wifi broadcasts to name refreshes. Signal-strength changes are ignored, and only the
     * CONNECTING network state and the wifi-enabled state trigger a refresh.
     */
    public class WifiBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {//信号强度变化
            } else if (intent.getAction().equals((WifiManager.NETWORK_STATE_CHANGED_ACTION))) {//网络状态变化
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelableExtra != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state != null) {
                        if (state.equals(NetworkInfo.State.CONNECTING)) {//正在连接
                            curwifiName = JGManager.getInstance().getWifiName();
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wifi_name.setText(curwifiName);
                                }
                            });
                        }
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra defaults to WIFI_STATE_DISABLED, which, like every state other
                // than ENABLED, does nothing.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        curwifiName = JGManager.getInstance().getWifiName();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wifi_name.setText(curwifiName);
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Runs on the main thread at priority 100, so it is called ahead of lower-priority subscribers
     * for the same event.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData data) {
        String eventName = data.getEventName();
        if (JGStringConfig.MSG_WIFI_NAME_CHANGE.equals(eventName)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    curwifiName = JGManager.getInstance().getWifiName();
                    // Only this path shows the "no wifi" text for an empty name; the poll and the
                    // receiver write the raw name, even when it is empty.
                    if (TextUtils.isEmpty(curwifiName)) {
                        wifi_name.setText(R.string.no_conect_wifi);
                    } else {
                        wifi_name.setText(curwifiName);
                    }
                }
            });
        }
    }
}
