/*
 * Singleton that finds devices over UDP and keeps a TCP link to one chosen IP. UDP replies are
 * parsed into RemoteDevice entries, deduplicated by IP and name, and pushed to the app callback.
 * Connect requests wait 500 ms on the main looper, are saved to history and the database, and then
 * IpConnect builds a fresh TcpClient. TcpClient callbacks update connectState, start the
 * heartbeat, send the version code and post an EventBus event. Incoming data goes to
 * RemoteMessageManager. A WiFi broadcast receiver runs a scan if one is pending when WiFi turns
 * on.
 */
package com.solreren.funcontrol.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.events.JGKongData;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.funcontrol.anymote.Key;
import com.solreren.funcontrol.manager.JGManager;
import com.solreren.funcontrol.utils.LogUtil;
import com.solreren.funcontrol.utils.ThreadUtils;
import com.solreren.funcontrol.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DeviceManager implements TcpClient.TcpClientDelegate, UdpDiscover.UdpDiscoverDelegate {
    private static final String TAG = "DeviceManager";
    /**
     * Created lazily by getInstance.
     */
    private static DeviceManager _instance; //单例

    private static final int MSG_TIMER = 1;
    private static final int MSG_TIMER_TIME = 500;
    /**
     * Delay in ms before a queued connect runs; each new request removes the pending one, so only
     * the last request within 500 ms connects.
     */
    private static final int HEART_TIME = 500;

    private UdpDiscover udpDiscover;

    /**
     * Null until the first setConnectState call, so isConnect is false before then.
     */
    private ConnectState connectState;

    /**
     * Cleared at each scan and used to drop repeated replies with the same IP and name.
     */
    private ArrayList<RemoteDevice> wifiList; //搜索到所有的设备
    /**
     * When true, the next WiFi-enabled broadcast starts a scan; a WiFi-disabled broadcast clears
     * it without scanning.
     */
    private boolean isWaitScanDevice = false; //是否等待wifi开启后扫描

    private TcpClient tcpClient; //连接
    private DateCallback callback; //回调到app界面

    /**
     * Holds the text from the latest onConnectError; it is not cleared on success.
     */
    public String connectErrorMsg = "";
    private boolean bUserDisconnect = false; //是否是用户手动断开连接
    private boolean bUserConnect = false; //是否用户点击连接
    //当前连接的设备ip
    private String curConnectIp = "";

    /**
     * wifi状态改变监听
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Of the registered actions, only WIFI_STATE_CHANGED_ACTION leads to any work; the
            // others arrive and are ignored.
            String action = intent.getAction();

            //WIFI网络状态改变
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    if (isWaitScanDevice) {
                        scanDevices();
                        isWaitScanDevice = false;
                    }
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    if (isWaitScanDevice) {
                        isWaitScanDevice = false;
                    }
                }

                //WIFI连接状态改变
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

            }
        }
    };

    private IntentFilter mFilter = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER:
                    if (msg.obj != null) {
                        String ip = (String) msg.obj;
                        JGManager.getInstance().addNewHistoryIp(ip); //保存最新的数据
                        setCurConnectIp(ip);
                        IpConnect();
                        JGManager.getInstance().setDataBaseIp(getCurConnectIp()); //保存最新数据到数据库
                    }
                    break;
            }
        }
    };

    public static DeviceManager getInstance() {
        if (_instance == null) {
            _instance = new DeviceManager();
        }
        return _instance;
    }

    /**
     * Each construction registers mReceiver again and makes this instance the UdpDiscover
     * delegate; getInstance builds only one instance.
     */
    public DeviceManager() {
        udpDiscover = UdpDiscover.getInstance();
        udpDiscover.setDelegate(this);
        wifiList = new ArrayList<>();
        setContext();
    }

    public void setCallback(DateCallback callback) {
        this.callback = callback;
    }

    //连接状态变化
    public enum ConnectState {
        IDLE,
        CONNECTED,
        DISCONNECTED,
        CONNECT_ERROR,
    }

    public interface DateCallback {
        void freshWifiData(RemoteDevice remoteDevice);
    }

    /**
     * Only stores the value; nothing is notified of the change.
     */
    public void setConnectState(ConnectState state) {
        if (connectState != state) {
            connectState = state;
        }
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public boolean isbUserConnect() {
        return bUserConnect;
    }

    public void setbUserConnect(boolean bUserConnect) {
        this.bUserConnect = bUserConnect;
    }

    public boolean isConnect() {
        return getConnectState() == ConnectState.CONNECTED;
    }

    /**
     * 注册wifi监听
     */
    public void setContext() {
        mFilter = new IntentFilter();
        //WIFI网络状态改变
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        //判断WIFI扫描周围热点时会触发
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        //WIFI连接过中的热点状态改变
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        //WIFI连接状态改变
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        JGKongGlobal.getApplicationContext().registerReceiver(mReceiver, mFilter);
    }

    /**
     * 扫描设备
     */
    public void scanDevices() {
        // Stopping any running scan and emptying the list means devices found earlier are reported
        // again through the callback.
        udpDiscover.stopScan();
        wifiList.clear();
        UdpDiscover.getInstance().scanDevices();
        isWaitScanDevice = false;
    }


    public void stopScanDevices() {
        Log.i(TAG, "停止扫描");
        isWaitScanDevice = false;
        udpDiscover.stopScan();
    }

    /**
     * 用户点击设备连接
     *
     * @param deviceName
     */
    public void userClickDeviceConnect(String deviceName, String appName) {

        if (JGKongGlobal.isDebug()) {
            Log.d("debugsendmsg", " setDeviceConnect " + deviceName + " " + appName);
        }

        ToastUtils.showToast(JGKongGlobal.getApplicationContext().getString(R.string.msg_click_connect));

        setbUserConnect(true);
        mHandler.removeMessages(MSG_TIMER);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER, deviceName), HEART_TIME);
    }

    /**
     * 用于自动连接
     *
     * @param deviceName
     * @param appName
     */
    public void autoDeviceConnect(String deviceName, String appName) {

        if (JGKongGlobal.isDebug()) {
            Log.d("debugsendmsg", " setDeviceConnect " + deviceName + " " + appName);
        }

        setbUserConnect(false);
        mHandler.removeMessages(MSG_TIMER);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER, deviceName), HEART_TIME);
    }

    /**
     * 重连
     */
    public void retryReconnect() {
        if (JGKongGlobal.isDebug()) {
            Log.d("debugsendmsg", " " + this.getClass() + " retryReconnect()");
        }
        if (tcpClient != null) {
            tcpClient.tcpRetryConnect();
        } else {
            IpConnect();
        }
    }

    /**
     * 用户断开连接
     */
    public void userDisconnect() {
        if (JGKongGlobal.isDebug()) {
            Log.d("debugsendmsg", " " + this.getClass() + " userDisconnect()");
        }
        ToastUtils.showToast(JGKongGlobal.getApplicationContext().getString(R.string.msg_click_disconnect));
        setbUserDisconnect(true);
        setCurConnectIp("");
        HeartPingManager.getInstance().stopHeartPing(); //停止心跳

        disConnect();
    }

    public String getCurConnectIp() {
        return curConnectIp;
    }

    public void setCurConnectIp(String curConnectIp) {
        this.curConnectIp = curConnectIp;
    }


    /**
     * 连接到当前ip上的设备
     */
    public void IpConnect() {
        disConnect();
        tcpClient = new TcpClient();
        tcpClient.setDelegate(this);
        tcpClient.externConnect(curConnectIp);
    }

    public boolean isbUserDisconnect() {
        return bUserDisconnect;
    }

    public void setbUserDisconnect(boolean bUserDisconnect) {
        this.bUserDisconnect = bUserDisconnect;
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        if (tcpClient != null) {
            tcpClient.setDelegate(null);
            tcpClient.disRealConnect();
            tcpClient = null;
        }
        setConnectState(ConnectState.DISCONNECTED);
    }

    /**
     * Data is dropped without notice when no client exists.
     */
    public void send(byte[] data) {
        if (tcpClient != null) {
            tcpClient.send(data);
        }
    }

    @Override
    public void onUdpFindDevice(String data) {

        String ip = "";
        String deviceName = "";
        String productName = "";
        String mac = "";
        String sn = "";
        int port = 0;
        int volume = 0;
        //通用格式为 ip equipmentName softwareName port mac sn
        String[] result = data.split(" ");
        // A reply with fewer than four fields is reported to PluginBridging as a failed write, and
        // nothing is added.
        if (result.length < 4) {
            Log.d(TAG, "错误的设备数据");
            onSendMessageResult(false);
            return;
        }
        try {
            ip = result[0];
            productName = result[2];
            deviceName = productName;
            String portString = result[3].replace("\n", "");
            try {
                // A port that cannot be parsed is logged and left at 0; the device is still added.
                port = Integer.valueOf(portString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result.length > 4) {
                mac = result[4].replace("\n", "");
            } else {
                // Without a fifth field, the IP stands in as the mac.
                mac = ip;
            }
            if (result.length > 5) {
                sn = result[5].replace("\n", "");
            }

            // The literal text "null" as sn is stored as an empty string.
            if (sn == null || sn.equals("null")) {
                sn = "";
            }
            for (int i = 0; i < wifiList.size(); i++) {
                RemoteDevice remoteDevice = wifiList.get(i);
                // A reply matching an existing entry's IP and name returns early, so the callback
                // fires once per device per scan.
                if (ip.equals(remoteDevice.address) && deviceName.equals(remoteDevice.name)) {
                    return;
                }
            }

            RemoteDevice remoteDevice = new RemoteDevice();
            remoteDevice.address = ip;
            remoteDevice.name = deviceName;
            remoteDevice.productName = productName;
            remoteDevice.mac = mac;
            remoteDevice.sn = sn;
            remoteDevice.port = port;
            remoteDevice.volume = volume;
            remoteDevice.connectType = RemoteDevice.ConnectType.wifi;
            wifiList.add(remoteDevice);
            if (callback != null) {
                callback.freshWifiData(remoteDevice);
            }

        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
    }

    private void sendVerCode() {
        // Builds a JSON body such as {"verCode":12} and sends it with no callback.
        String verJson = "{\"verCode\":" + JGKongGlobal.getVerCode() + "}";
        LogUtil.d("debugver interpretData " + verJson);
        PluginBridging.getInstance().sendKongCfgToDevice(null, verJson);
    }

    //tcp连接成功
    @Override
    public void onConnected() {
        HeartPingManager.getInstance().startHeartPing();

        setConnectState(ConnectState.CONNECTED); //连接状态
        sendVerCode();
        EventBus.getDefault().post(new JGKongData(JGKongGlobal.DEVICE_MSG_CONNECT, getCurConnectIp()));
    }

    /**
     * 连接失败
     *
     * @param msg
     */
    @Override
    public void onConnectError(String msg) {
        this.connectErrorMsg = msg;

        setConnectState(ConnectState.CONNECT_ERROR); //连接的状态
        if (isbUserConnect()) {
            setbUserConnect(false);
            ToastUtils.showToast(JGKongGlobal.getApplicationContext().getString(R.string.connect_error_try));
        }
    }

    /**
     * 断开连接
     */
    @Override
    public void onDisconnected() {
        setConnectState(ConnectState.DISCONNECTED);

    }

    /**
     * 服务器返回状态解析
     *
     * @param protoData
     */
    @Override
    public void onReceiveMsg(byte[] protoData) {
        try {
            RemoteMessageManager.getInstance().interpretData(protoData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务器返回数据流解析
     *
     * @param inputStream
     */
    @Override
    public void onReceiveMsg(InputStream inputStream) {
        try {
            RemoteMessageManager.getInstance().interpretData(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送指令
     *
     * @param keyCode
     */
    public void sendMsg(int keyCode, int action) {
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                Key.Code keyCode1 = Key.Code.forNumber(keyCode);
                Key.Action keyaction = Key.Action.forNumber(action);
                RemoteMessageManager.getInstance().sendKeyEvent(keyCode1, keyaction);
            }
        });
    }

    @Override
    public void onSendMessageResult(Boolean isSuc) {
        PluginBridging.getInstance().notifyWriteDataResult(isSuc);
    }

}
