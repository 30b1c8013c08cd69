/*
 * Keeps the app's local link to a device. UDP discovery fills a per-scan list and reports each new
 * device to up to two callbacks. A lazily built TCP client carries the link, and its delegate
 * callbacks drive a five-value state whose changes are posted on the EventBus. User and automatic
 * connects both record the target IP and go through IpConnect; switching to a different IP first
 * drops the old client and clears stored device info. A receiver registered in the constructor
 * rescans or disconnects on Wi-Fi changes, and isConnect also counts the Flutter IoT link as
 * connected.
 */
package com.solreren.devicecontrol.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solreren.bean.RemoteDevice;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.anymote.Key;
import com.solreren.manager.JGManager;
import com.solreren.net.NetWorkMonitorManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理器
 *
 */

public class DeviceManager implements UdpDiscover.UdpDiscoverDelegate, TcpClient.TcpClientDelegate {
    private static final int MSG_TIMER = 1;
    private static final int MSG_TIMER_TIME = 10;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DeviceManager _instance = null;
    private static final String TAG = DeviceManager.class.getSimpleName();
    // 连接设备
    public enum ConnectState {
        IDLE,//空闲
        CONNECTED,//已连接
        DISCONNECTED,//已断开
        RETRY_CONNECT,//重新连接中
        CONNECT_ERROR//连接失败
    }
    /**
     * Only setConnectState assigns this, so every change posts MSG_DEVICESTATE_UPDATE.
     */
    private ConnectState connectState = ConnectState.IDLE;

    /**
     * Holds the text from the last onConnectError; nothing here clears it after a later successful
     * connect.
     */
    public String connectErrorMsg = "";
    /**
     * Devices found in the current scan. scanDevices empties it, and onUdpFindDevice uses it to
     * drop repeats that have the same address and name.
     */
    private ArrayList<RemoteDevice> wifiList;
    private UdpDiscover udpDiscover;
    private TcpClient tcpClient;
    private DateCallback callback;
    private DateCallback callbackHome;
    /**
     * Set once a scan starts and cleared by stopScanDevices or by Wi-Fi state changes. While it is
     * true, Wi-Fi turning on starts a fresh scan.
     */
    private boolean isWaitScanDevice = false;
    //表明用手动点击断开连接
    private boolean bUserDisconnect = false;
    // 这个是自己点击连接的时候
    private boolean bUserConnect = false;
    /**
     * IP of the current target, or "" after userDisconnect. Connect calls compare a new IP with it
     * to decide whether the existing TCP client must be dropped.
     */
    private String curConnectIp = "";
    //判断从哪里点击去连接的
    private int fromClick = 1;
    /**
     * Serial passed by userClickDeviceConnect; userDisconnect resets it to "".
     */
    private String curSn = "";
    /**
     * Runs on Wi-Fi broadcasts. Only the Wi-Fi-state and network-state actions act; the supplicant
     * and hotspot branches are empty.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (state) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                    case WifiManager.WIFI_STATE_ENABLED://wifi开启
                        if (isWaitScanDevice) {
                            scanDevices();
                            isWaitScanDevice = false;
                        }
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;
                    case WifiManager.WIFI_STATE_DISABLED://wifi关闭
                        // With a hotspot on, Wi-Fi going off does not end the link. The code
                        // rescans and returns before disconnecting, and scanDevices leaves
                        // isWaitScanDevice true.
                        if (JGManager.isHotspotEnabledLegacy()) {
                            scanDevices();
                            return;
                        } else {
                            // The reason passed is built from getClass().
                            userDisconnect("" + getClass());
                            if (isWaitScanDevice) {
                                isWaitScanDevice = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {

            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {//网络发生变化
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a DISCONNECTED network state acts. The CONNECTED branch is empty, and a
                // null info or state is ignored.
                if (info != null && info.getState() != null && info.getState().equals(NetworkInfo.State.DISCONNECTED)) {//网络断开
                    if (JGManager.isHotspotEnabledLegacy()) {
                        return;
                    }
                    userDisconnect("" + getClass());
                } else if (info != null && info.getState() != null && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                }
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {//热点状态改变

            }
        }
    };
    private IntentFilter mFilter = null;

    /**
     * Makes this the UDP delegate and registers the Wi-Fi receiver. Every construction registers
     * one more receiver on the application context.
     */
    public DeviceManager() {
        udpDiscover = UdpDiscover.getInstance();
        udpDiscover.setDelegate(this);
        wifiList = new ArrayList<>();
        setContext();

    }

    public static DeviceManager getInstance() {
        if (_instance == null)
            _instance = new DeviceManager();
        return _instance;
    }

    public interface DateCallback {
        void freshWifiData(RemoteDevice scanResult);
    }

    public void setCallback(DateCallback callback) {
        this.callback = callback;
    }

    public void setHomeCallback(DateCallback back) {
        this.callbackHome = back;
    }

    public int getFromClick() {
        return fromClick;
    }
    // 连接设备相关
    public void setConnectState(ConnectState state) {
        // The debug log is written on every call, but the event is posted only when the state
        // actually differs.
        boolean bChange = false;
        if (this.connectState != state)
            bChange = true;

        this.connectState = state;
        if (bChange) {
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DEVICESTATE_UPDATE));
        }

        JGDebugManager.getInstance().debugConnect("DeviceManager setConnectState()=" + state);
    }

    public ConnectState getConnectState() {
        return this.connectState;
    }

    /**
     * IDLE and any unlisted state map to "idle".
     */
    public String getStrConnectState() {
        String str = "idle";
        if (connectState == ConnectState.CONNECTED) {
            str = "connected";
        } else if (connectState == ConnectState.DISCONNECTED) {
            str = "disconnected";
        } else if (connectState == ConnectState.CONNECT_ERROR) {
            str = "connect_error";
        } else if (connectState == ConnectState.RETRY_CONNECT) {
            str = "try_connecting";
        }
        return str;
    }

    public boolean isbUserConnect() {
        return bUserConnect;
    }

    public void setbUserConnect(boolean bUserConnectIp) {
        this.bUserConnect = bUserConnectIp;
    }

    /**
     * Checks are ordered: no network wins even if the IoT link reports connected, then the local
     * TCP state, then the Flutter IoT state. In IoT debug mode getIotConnectState returns true.
     */
    public boolean isConnect() {
        //当前网络没网
        if (NetWorkMonitorManager.getAPNType(JGNetGlobal.getApplicationContext()) == 0){
            return false;
        }
        if (getConnectState() == ConnectState.CONNECTED){
            return true;
        }
        //本地未连接时，以flutter iot的连接状态为准
        if (JGFlutterIotMsg.getInstance().getIotConnectState()){
            return true;
        }
        return false;
    }

    public boolean isWaitScanDevice() {
        return isWaitScanDevice;
    }

    public boolean isLocalConnect() {
        return getConnectState() == ConnectState.CONNECTED;
    }

    /**
     * True while a reconnect is running or after it has failed.
     */
    public boolean isReConnect() {
        return getConnectState() == ConnectState.RETRY_CONNECT
                || getConnectState() == ConnectState.CONNECT_ERROR;
    }

    /**
     * IDLE counts as disconnected, so this is true before any connect attempt.
     */
    public boolean isDisConnect() {
        return getConnectState() == ConnectState.DISCONNECTED
                || getConnectState() == ConnectState.IDLE;
    }


    // 连接设备相关
    // ----------------------------- UDP -----------------------------//
    public void setContext() {
        // 监听wifi的打开与关闭，与wifi的连接状态
        mFilter = new IntentFilter();
        // Filter for the actions the receiver handles, plus a few (scan results, network IDs) it
        // does not act on.
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        JGNetGlobal.getApplicationContext().registerReceiver(mReceiver, mFilter);
    }

    // 启动扫描设备
    public void scanDevices() {
        // Stops any running scan, then empties the list so devices from the last scan are reported
        // to the callbacks again.
        udpDiscover.stopScan();
        wifiList.clear();
        UdpDiscover.getInstance().scanDevices();
        isWaitScanDevice = true;
    }

    // 取消扫描设备
    public void stopScanDevices() {
        this.isWaitScanDevice = false;
        udpDiscover.stopScan();
    }

    //直接调用这个就可以了 pass sn
    public void userClickDeviceConnect(String ip, String reson,String passSn) {
        // In IoT debug mode user connects do nothing at all, and no state is touched.
        if (JGDebugManager.getInstance().isDebugIot()){
            return;
        }
        JGDebugManager.getInstance().debugFlutterMsg("userClickDeviceConnect resetArwenSupport "+ "ip=" + ip +",reson="+reson+",passSn="+passSn+"，curSn="+curSn);
        curSn = passSn;
        // fromClick becomes 0 for a Flutter-started connect and 1 for any other reason.
        if (JGStringConfig.FLUTTER_CONNECT_DEVICE.equals(reson)) {
            fromClick = 0;
        } else {
            fromClick = 1;
        }
        // Only a client for a different IP is torn down, with disConnect(false) so no state change
        // or event is sent. For the same IP the client is kept, and IpConnect retries on it.
        if (tcpClient != null) {
            if (!ip.equals(curConnectIp)) {
                disConnect(false);
                JGManager.getInstance().clearDevicesInfor();
            }
        }
        JGArwenManager.getInstance().userConnectEvent();
        JGDebugManager.getInstance().debugConnect(" setDeviceConnect " + ip + " " + reson);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ACTIVE_CONNECTION));
        setbUserConnect(true);
        // The IP must be stored before setDataBaseIp and IpConnect, since both paths read it back.
        setCurConnectIp(ip);
        JGManager.getInstance().setDataBaseIp(getCurConnectIp());
        IpConnect();
    }

    public void autoDeviceConnect(String ip, String reson, int type, boolean isReConnect) {
        // Does nothing unless isReConnect is true, so only automatic reconnects get through.
        if (!isReConnect) {//判断是否是自动重连
            return;
        }
        if (JGDebugManager.getInstance().isDebugIot()){
            return;
        }

        if (tcpClient != null) {
            if (!ip.equals(curConnectIp)) {
                disConnect(false);
                JGManager.getInstance().clearDevicesInfor();
            }
        }

        setCurConnectIp(ip);
        JGDebugManager.getInstance().debugConnect(" setDeviceConnect " + ip + " " + reson);
        // Clearing bUserConnect marks this attempt as automatic rather than user-started.
        setbUserConnect(false);
        IpConnect();
        // The watch is started after the connect begins, using the caller's type.
        ConnectTimeWatch.getInstance().startConnectWatch(type);
    }

    public void retryReconnect() {
        JGDebugManager.getInstance().debugConnect(" " + getClass() + " retryReconnect()");
        // RETRY_CONNECT is set before the attempt so isReConnect reports true while it runs.
        setConnectState(ConnectState.RETRY_CONNECT);
        IpConnect();
    }

    public void resetConnect(){
        // With a client, the reset is left to the client; without one, a full retry builds a new
        // client.
        if (this.tcpClient != null){
            this.tcpClient.resetConnect();
        }else {
            retryReconnect();
        }
    }

    public String getCurSn() {
        return curSn;
    }

    /**
     * Teardown order: clear the serial and IP, stop the heart ping and connect watch, mark a user
     * disconnect, and close the client with notification. That last step sets DISCONNECTED and
     * posts MSG_TYPE_DISCONFIG.
     */
    public void userDisconnect(String reson) {
        curSn = "";
        if (JGStringConfig.WATCH_NET_DIS.equals(reson)) {
            setConnectState(ConnectState.DISCONNECTED);
            // Posted even when the state was already DISCONNECTED, so listeners refresh anyway.
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DEVICESTATE_UPDATE));
        }
        setCurConnectIp("");
        HeartPingManager.getInstance().stopHeartPing();
        ConnectTimeWatch.getInstance().stopConnectWatch();
        if (JGStringConfig.FLUTTER_DISCONNECT_DEVICE.equals(reson)){
            JGDebugManager.getInstance().debugFlutterMsg("userDisconnect resetArwenSupport "+ "msg="+reson);
        }
        JGArwenManager.getInstance().userDisConnectEvent();
        JGDebugManager.getInstance().debugConnect(reson + " userDisconnect()");
        setbUserDisconnect(true);
        disConnect(true);
        JGManager.getInstance().clearDevicesInfor();
        JGArwenManager.getInstance().resetHighModeArwen();
    }

    public String getCurConnectIp() {
        return curConnectIp;
    }

    public void setCurConnectIp(String curConnectIp) {
        this.curConnectIp = curConnectIp;
    }


    /**
     * Reuses the existing client, or builds one with this manager as delegate before connecting,
     * so its callbacks reach onConnected, onConnectError and onDisconnected.
     */
    public void IpConnect() {
        if (this.tcpClient != null) {
            this.tcpClient.tcpRetryConnect();
        } else {
            disConnect(false);
            this.tcpClient = new TcpClient();
            this.tcpClient.setDelegate(this);
            this.tcpClient.tcpRetryConnect();
        }
    }

    public boolean isbUserDisconnect() {
        return bUserDisconnect;
    }

    public void setbUserDisconnect(boolean bUserDisconnect) {
        this.bUserDisconnect = bUserDisconnect;
    }

    /**
     * The delegate is cleared before the close, so callbacks from the closing client no longer
     * reach this manager. Only bSendNtf true changes state and posts an event, and any exception
     * is printed and swallowed.
     */
    public void disConnect(boolean bSendNtf) {
        try {
            if (this.tcpClient != null) {
                this.tcpClient.setDelegate(null);
                this.tcpClient.disRealConnect();
                this.tcpClient = null;
            }

            if (bSendNtf) {
                setConnectState(ConnectState.DISCONNECTED);

                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_DISCONFIG));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without a client the data is dropped and nothing reports it.
     */
    public void send(byte[] sendData) {
        if (this.tcpClient != null) {
            this.tcpClient.send(sendData);
        }
    }

    @Override
    public void onUdpFindDevice(String packet) {// 收到设备信息后
        String sn = "";
        JGDebugManager.getInstance().debugFlutterMsg("findnxf="+packet);
        String[] tempList = packet.split(" ");
        // A packet with fewer than four fields is reported as a failed send rather than a device.
        if (tempList.length < 4) {
            onSendMessageResult(false);
            return;
        }
        try {
            String address = tempList[0];
            String name = tempList[2];
            String portStr = tempList[3].replace("\n", "");
            int port = 0;
            try {
                // An unparsable port is printed and left at 0, and the device is still added.
                port = Integer.valueOf(portStr);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            String mac = tempList.length > 4 ? tempList[4].replace("\n", "") : address;
            String model = tempList.length > 5 ? tempList[5].replace("\n", "") : "";
            model += tempList.length > 6 ? " " + tempList[6] : "";
            model += tempList.length > 7 ? " " + tempList[7] : "";
            model += tempList.length > 8 ? " " + tempList[8] : "";
            model += tempList.length > 9 ? " " + tempList[9] : "";
            model += tempList.length > 10 ? " " + tempList[10] : "";
            // model is never null here. Only the literal text "null" keeps the serial empty.
            if (model != null && !model.equals("null")) {
                sn = model;
            }
            // A device already listed with the same address and name is dropped, so callbacks fire
            // once per device per scan.
            for (int i = 0; i < wifiList.size(); i++) {
                RemoteDevice d = wifiList.get(i);
                if (address.equals(d.address) && name.equals(d.name)) {
                    return;
                }
            }
            RemoteDevice scanResult = new RemoteDevice();
            scanResult.address = address;
            scanResult.name = name;
            scanResult.productName = name;
            scanResult.mac = mac;
            scanResult.sn = sn;
            scanResult.port = port;
            scanResult.volume = 0;
            scanResult.connectType = RemoteDevice.ConnectType.wifi;
            wifiList.add(scanResult);
            // Both the general and the home callback get each new device, and either may be unset.
            if (callback != null)
                callback.freshWifiData(scanResult);
            if(callbackHome!=null){
                callbackHome.freshWifiData(scanResult);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the app version, a fixed distortion-data version and the phone info map as JSON. It
     * then asks the arwen manager to fetch its data and device info, and any exception is printed
     * and swallowed.
     */
    public void sendVerCode() {
        try {
            JSONObject object = new JSONObject();
            object.put("verCode", JGNetGlobal.getVerCode());
            //畸变数据版本
            object.put("dewarpingVer", 2);
            object.put("phoneInfo", JGNetGlobal.getAppInforMap().toString());
            PluginBridging.getInstance().sendKongCfgToDevice(null, object.toString());
            JGArwenManager.getInstance().quickGetArwen();
            JGArwenManager.getInstance().delayDevicesInfor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the device, through the common send path, whether it has the named screenshot property.
     */
    public void requestDevicesSupportScreenShot() {
        try {
            JSONObject object = new JSONObject();
            object.put("req", JGStringConfig.MSG_REQUEST_PROP);
            object.put("param", "vendor.jmgo.screenshot.support");
            PluginBridging.getInstance().commonSendInfor("reqestinfo", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same property query as the screenshot one, for image overlay support.
     */
    public void requestDevicesSupportOverlay() {
        try {
            JSONObject object = new JSONObject();
            object.put("req", JGStringConfig.MSG_REQUEST_PROP);
            object.put("param", "vendor.jmgo.support.image.overlay");
            PluginBridging.getInstance().commonSendInfor("reqestinfo", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        // Order on connect: start the heart ping, set CONNECTED (posting if changed), send the
        // version data, query screenshot support, then post DEVICE_MSG_CONNECT.
        HeartPingManager.getInstance().startHeartPing();
        setConnectState(ConnectState.CONNECTED);
        sendVerCode();
        requestDevicesSupportScreenShot();
        EventBus.getDefault().post(new JGKongData(JGStringConfig.DEVICE_MSG_CONNECT));
    }

    @Override
    public void onConnectError(String connectError) {// 设备连接失败后
        // Stores the error text before the state change, so listeners woken by the state event can
        // read it.
        this.connectErrorMsg = connectError;
        setConnectState(ConnectState.CONNECT_ERROR);
    }

    @Override
    public void onDisconnected() {// 设备断开连接
        // MSG_TYPE_DISCONFIG is posted on every call, while the state event goes out only if the
        // state changed.
        setConnectState(ConnectState.DISCONNECTED);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_DISCONFIG));
    }

    // 收到设备数据
    @Override
    public void onReceiveMsg(byte[] bytes) {
        try {
            // All device data goes to RemoteMessageManager, and parse errors are printed and
            // swallowed.
            RemoteMessageManager.getInstance().interpretData(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveMsg(InputStream inputStream) {
        try {
            RemoteMessageManager.getInstance().interpretData(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMsg(final int code, final int action) {
        // Conversion and sending run on the pool from ThreadUtils.getSinglePool rather than the
        // caller's thread, using the raw numbers passed in.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                Key.Code code1 = Key.Code.forNumber(code);
                Key.Action action1 = Key.Action.forNumber(action);
                RemoteMessageManager.getInstance().sendKeyEvent(code1, action1);
            }
        });

    }

    @Override
    public void onSendMessageResult(Boolean bResult) {
        PluginBridging.getInstance().notifyWriteDataResult(bResult);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SEND_RESULT, bResult));
    }

}
