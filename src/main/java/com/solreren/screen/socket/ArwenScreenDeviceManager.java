/*
 * Keeps one TCP link to the screen on port 9100 and tracks its state for the rest of the app. A
 * user connect is debounced through a main-thread Handler: the IP is stored and, after 500 ms with
 * no newer click, IpConnect drops any old ScreenTcpClient and builds a new one with this object as
 * its delegate. The delegate callbacks then set the state, start the heartbeat and the client-info
 * message on connect, post EventBus notices and pass received bytes to ArwenScreenMsgManager.
 * bUserConnect marks a user-started attempt so that only such attempts report a connect error to
 * the UI.
 */
package com.solreren.screen.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;

import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * Arwen屏连接管理
 */

public class ArwenScreenDeviceManager implements ScreenTcpClient.ScreenTcpClientDelegate {
    private static  ArwenScreenDeviceManager _instance;
    public static ArwenScreenDeviceManager getInstance()
    {
        if(_instance==null)
            _instance = new ArwenScreenDeviceManager();
        return _instance;
    }



    public enum ConnectState {
        IDLE,
        CONNECTED,
        DISCONNECTED,
        RETRY_CONNECT,
        CONNECT_ERROR
    }
    /**
     * Starts as IDLE; isConnect is true only in CONNECTED.
     */
    private ConnectState connectState = ConnectState.IDLE;
    public void setConnectState(ConnectState state) {
        if (connectState != state) {
            connectState = state;
        }
    }
    public ConnectState getConnectState() {
        return connectState;
    }
    /**
     * Last error text from onConnectError; it stays until the next error replaces it.
     */
    public String connectErrorMsg = "";
    // 用于标识用户主动点击连接， 本质是标识IP连接TCP的连接控制
    // 当前是否处于用户主动连接状态（重连不算）
    private boolean bUserConnect = false;
    public boolean isbUserConnect() {
        return bUserConnect;
    }
    public void setbUserConnect(boolean bUserConnect) {
        this.bUserConnect = bUserConnect;
    }
    public boolean isConnect(){
        return getConnectState() == ConnectState.CONNECTED;
    }

    private static final int MSG_TIMER = 1;
    private static final int MSG_TIMER_TIME = 500;
    /**
     * Removing the pending timer message first makes this a debounce: a click on IP A followed by
     * IP B 300 ms later leaves only B's message, which fires 500 ms after the second click.
     */
    private void delay(String ip) {
        mHandler.removeMessages(MSG_TIMER);
        Message msg = mHandler.obtainMessage(MSG_TIMER, ip);
        mHandler.sendMessageDelayed(msg, MSG_TIMER_TIME);
    }

    /**
     * Bound to the main looper, so the delayed connect and IpConnect run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER:
                    // 0.5秒内如果有重新连接，则取消上次连接，连接最新的IP
                    if (msg.obj != null) {
                        String ip = (String) msg.obj;
                        setCurConnectIp(ip);
                        IpConnect();
                    }

                    break;
            }
        }
    };


    /**
     * Wakes the device manager, marks the attempt as user-started and records the IP at once; the
     * actual connect waits for the debounce timer.
     */
    public void userClickDeviceConnect(String ip, String key) {
        JGArwenManager.getInstance().awakeArwen();
        JGDebugManager.getInstance().debugScreenLog( " setDeviceConnect " + ip + " " + key);
        setbUserConnect(true);
        setCurConnectIp(ip);

        delay(ip);
    }


    /**
     * Reuses the current client's own retry when a client exists; otherwise it builds a new client
     * the same way IpConnect does.
     */
    public void retryReconnect() {
        JGArwenManager.getInstance().awakeArwen();
        JGDebugManager.getInstance().debugScreenLog( " " + getClass() + " retryReconnect()" );

        setConnectState(ConnectState.RETRY_CONNECT);
        if (tcpClient != null) {
            tcpClient.tcpRetryConnect();
        } else {
            IpConnect();
        }
    }


    /**
     * Cancels any pending debounced connect first, so a click just before disconnecting cannot
     * reopen the link; then clears the IP, stops the heartbeat, closes the client and notifies
     * listeners.
     */
    public void userDisconnect() {
        JGDebugManager.getInstance().debugScreenLog( " " + getClass() + " userDisconnect()" );
        mHandler.removeMessages(MSG_TIMER);
        setCurConnectIp("");
        ArwenScreenPingManager.getInstance().stopHeartPing(" " + getClass() + " userDisconnect()");
        disConnect();
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_DISCONFIG_ARWENSCREEN));
    }

    // ---------------------- TCP -----------------------
    private String curConnectIp = "";
    public String getCurConnectIp() {
        return curConnectIp;
    }
    public void setCurConnectIp(String curConnectIp) {
        this.curConnectIp = curConnectIp;
    }
    private int PORT_DEFINE = 9100;
    /**
     * Closes the previous client before creating a new one, so this manager holds at most one
     * client at a time.
     */
    public void IpConnect() {
        disConnect();
        tcpClient = new ScreenTcpClient();
        tcpClient.setPort(PORT_DEFINE);
        tcpClient.setDelegate(this);
        tcpClient.externConnect();
    }
    private ScreenTcpClient tcpClient;
    public void disConnect() {

        if (tcpClient != null) {
            // Detaching the delegate before closing keeps late callbacks from the old client from
            // changing this manager's state.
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


    //------------------[ClientDelegate]-----------------------------------------
    @Override
    public void onConnected() {
        // The heartbeat starts before the state becomes CONNECTED, and the client-info message
        // goes out on every connect, including reconnects.
        ArwenScreenPingManager.getInstance().startHeartPing();
        setConnectState(ConnectState.CONNECTED);
        setbUserConnect(false);
        ArwenScreenMsgManager.getInstance().sendVerCodeEvent();
        // 已连接Arwen屏
         EventBus.getDefault().post(new JGKongData(JGStringConfig.DEVICE_MSG_CONNECT_ARWENSCREEN));
    }

    @Override
    public void onDisconnected() {
        setConnectState(ConnectState.DISCONNECTED);
    }

    @Override
    public void onConnectError(String errMsg) {

        connectErrorMsg = errMsg;
        setConnectState(ConnectState.CONNECT_ERROR);
        // Errors from retries or reconnects update only the state and the message. The UI event
        // fires only for a user-started attempt, and only once, because the flag is cleared here.
        if (isbUserConnect()) {
            setbUserConnect(false);
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_CONNECTERROR_ARWENSCREEN));
        }
    }

    @Override
    public void onReceiveMsg(InputStream bytes) {

    }
    @Override
    public void onReceiveMsg(byte[] bytes) {
        //解析数据
        try {
            // Exceptions raised while handling the data are printed and swallowed, so they never
            // reach the TCP client.
            ArwenScreenMsgManager.getInstance().interpretData(bytes);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSendMessageResult(Boolean isSuccess) {

    }
    //----------------------------------------------------------------------------------------------
}
