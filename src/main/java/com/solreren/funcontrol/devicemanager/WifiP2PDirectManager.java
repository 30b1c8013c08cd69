/*
 * Drives Wi-Fi Direct discovery and connection through the system WifiP2pManager and exchanges
 * byte messages with peers over TCP port 9006. setContext registers a receiver that tracks peers,
 * the local device and the group role. When this device joins as a client, it sends its IP and
 * name to the group owner, whose handler stores them in deviceMap. send then targets the owner
 * from a client, or every registered client from the owner. A queue-draining sender thread and a
 * listening receiver thread report to one main-thread handler, which calls the delegate.
 */
package com.solreren.funcontrol.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.solreren.base.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WifiP2PDirectManager{
    private static final String TAG = "WifiP2PDirectManager";

    /**
     * Created on the first call; construction starts both worker threads.
     */
    private static WifiP2PDirectManager _instance = null;
    private WifiP2pManager mWifiP2pManager;
    /**
     * Replaced as a whole each time the peer listener runs.
     */
    private List<WifiP2pDevice> listDevice = new ArrayList<WifiP2pDevice>();
    private WifiP2pManager.Channel mChannel = null;
    /**
     * Set in the connection callback; its groupFormed and isGroupOwner flags choose how send
     * addresses messages.
     */
    private WifiP2pInfo p2pInfo = null;
    /**
     * Filled from the this-device-changed broadcast and used as the sender name in the handshake.
     */
    private WifiP2pDevice localDevice = null;
    private Context context = null;
    private WifiP2PDirectManagerDelegate delegate = null;
    /**
     * Filled only on the group owner, from handshake messages that clients send.
     */
    private Map<String, String> deviceMap = new HashMap<>();//设备名称，ip地址

    public static WifiP2PDirectManager getInstance(){
        if (_instance == null) {
            _instance = new WifiP2PDirectManager();
        }
        return _instance;
    }

    /**
     * The field initializers run before this body, so receiveMessage already exists and holds the
     * handler. Both threads therefore run before any context is set.
     */
    public WifiP2PDirectManager(){
        receiveMessage.start();
        sendMessage = new SendMessage(handler);
        sendMessage.start();
    }

    /**
     * The old receiver is unregistered first, so switching contexts never leaves two receivers
     * registered. Passing null stops after that step and keeps the earlier manager and channel.
     */
    public void setContext(Context context){
        if(this.context != null) {
            this.context.unregisterReceiver(mReceiver);
        }
        this.context = context;
        if(context == null){
            return;
        }
        mWifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Passing the main looper makes the manager's listener callbacks arrive on the main
        // thread.
        mChannel = mWifiP2pManager.initialize(context, context.getMainLooper(), null);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);   //  检测 Wi-Fi P2P 是否可用
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);   //  检测发现了对等设备列表中的变化
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);  //  检测 Wi-Fi P2P 连接的状态是否发生了变化
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION); //  检测设备的配置细节是否发生了变化
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);

        this.context.registerReceiver(mReceiver, intentFilter);
    }

    public void setDelegate(WifiP2PDirectManagerDelegate delegate){
        this.delegate = delegate;
    }

    /**
     * Peers found by this request arrive later through the peers-changed broadcast, not through
     * this listener.
     */
    public void discovery(){
        if(mWifiP2pManager == null){
            return;
        }
        mWifiP2pManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "搜索成功");
            }

            @Override
            public void onFailure(int reasonCode) {
                Log.d(TAG, "搜索失败-->" + reasonCode);
            }
        });
    }

    public void stopDiscovery(){
        if(mWifiP2pManager == null){
            return;
        }
        mWifiP2pManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "停止扫描成功");
            }

            @Override
            public void onFailure(int reasonCode) {
                Log.d(TAG, "停止扫描失败-->" + reasonCode);
            }
        });
    }

    /**
     * onSuccess only means the request was accepted. The connection itself is reported by the
     * connection-changed broadcast, which leads to onConnected.
     */
    public void connect(String deviceAddress){
        if(mWifiP2pManager == null){
            return;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        mWifiP2pManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "连接成功");
            }

            @Override
            public void onFailure(int reason) {
                Log.d(TAG, "链接失败" + reason);
            }
        });
    }

    public void disconnect(){
        if (mWifiP2pManager == null) {
            return;
        }
        // On success the delegate hears onDisconnected here. The receiver also calls it when a
        // disconnection broadcast arrives.
        mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "断开成功");
                if(delegate != null){
                    delegate.onDisconnected();
                }
            }

            @Override
            public void onFailure(int reason) {
                Log.d(TAG, "断开失败");
            }
        });
    }

    /**
     * The group owner with at least one registered client sends a copy to every client address.
     * Otherwise the message goes through the single-device path below.
     */
    public void send(byte[] msg){
        if(p2pInfo != null && p2pInfo.groupFormed && p2pInfo.isGroupOwner && !deviceMap.isEmpty()){
            for(String address : deviceMap.values()){
                sendMessage.send(handler, address, msg);
            }
            return;
        }
        send(msg, localDevice);
    }

    /**
     * Only queues the message; the result comes later through onSendMessageResult.
     */
    public void send(byte[] msg, WifiP2pDevice device){
        if(device == null) {
            Log.d(TAG, "要发送数据的设备未知" );
            if(delegate != null){
                delegate.onSendMessageResult(false);
            }
            return;
        }
        // With no formed group, address stays null. The sender thread's InetSocketAddress then
        // throws, and the delegate gets onSendMessageResult(false).
        String address = null;
        if(p2pInfo != null && p2pInfo.groupFormed && p2pInfo.isGroupOwner){
            // The owner looks the peer up by device name, so it can reach only clients that
            // completed the handshake.
            address = deviceMap.get(device.deviceName);
            Log.d(TAG, "发送给peer端 host:" + address);
        }else if(p2pInfo != null && p2pInfo.groupFormed){
            // A client always sends to the group owner, whatever device was passed.
            address = p2pInfo.groupOwnerAddress.getHostAddress();
        }
        sendMessage.send(handler, address, msg);
    }

    /**
     * Each callback replaces the whole peer list rather than merging into it.
     */
    class MypeerListListener implements WifiP2pManager.PeerListListener {

        @Override
        public void onPeersAvailable(WifiP2pDeviceList peers) {
            // 获取可用设备列表
            Log.i(TAG, "扫描到新机器:");
            listDevice.clear();
            listDevice.addAll(peers.getDeviceList());
        }
    }

    /**
     * Runs on the main thread of the registering context, so it shares that thread with the
     * handler below.
     */
    private final BroadcastReceiver mReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                    }else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                        if(mWifiP2pManager != null) {
                            mWifiP2pManager.requestPeers(mChannel,
                                    new MypeerListListener());
                        }
                    }  else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {  // Respond to new connection or disconnections
                        // Whether the group is connected or not decides between fetching
                        // connection info and reporting a disconnection.
                        NetworkInfo networkInfo = intent.getParcelableExtra(
                                WifiP2pManager.EXTRA_NETWORK_INFO);
                        if (networkInfo.isConnected()) {
                            mWifiP2pManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener() {
                                @Override
                                public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                    p2pInfo = info;
                                    // Only a client announces itself, because the owner needs each
                                    // client's IP to reach it, while clients already know the
                                    // owner's address from info.
                                    if (!info.isGroupOwner) {
                                        // 连接成功后，向群主发送本机ip和设备名称
                                        String address = info.groupOwnerAddress.getHostAddress();
                                        String msg = "ip:" + Utils.getIP() + "name:" + localDevice.deviceName;
                                        sendMessage.send(handler, address, msg.getBytes());
                                    }
                                    if(delegate != null){
                                        delegate.onConnected();
                                    }
                                }
                            });
                        } else {
                            // 断开
                            if(delegate != null){
                                delegate.onDisconnected();
                            }
                        }
                    } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                        // Each change replaces the stored device, so the handshake uses the latest
                        // device name.
                        localDevice = intent.getParcelableExtra(
                                WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                        Log.d(TAG, "设备变化：" + localDevice.deviceName + " deviceAddress:" + localDevice.deviceAddress);
                    } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
                        intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
                    }
                }
            };

    /**
     * 发送消息类
     */
    public class SendMessage{
        /**
         * Replaced for every message inside the loop; only the thread reads it.
         */
        private Socket socket;
        private Thread thread = null;
        private Boolean isStop = false;
        private Handler handler;
        /**
         * Every access to the queue goes through lock, because the caller's thread adds and the
         * worker thread removes.
         */
        private volatile ArrayList<MessageData> toSendList = null;//要发送的消息队列
        private Lock lock = new ReentrantLock();//互斥锁

        private class MessageData{
            private String host;
            private byte[] msg;

            public MessageData(String host, byte[] msg) {
                this.host = host;
                this.msg = msg;
            }

            public String getHost() {
                return host;
            }

            public byte[] getMsg() {
                return msg;
            }

        }

        public SendMessage(Handler handler) {
            this.handler = handler;
            socket =new Socket();
            toSendList = new ArrayList<>();
        }

        /**
         * The message goes to the end of the queue, so messages are delivered first in, first out.
         */
        public void send(Handler h,String host, byte[] msg){
            MessageData data = new MessageData(host, msg);
            lock.lock();
            toSendList.add(data);
            lock.unlock();
        }

        /**
         * Any previous thread is interrupted and replaced before a new loop starts.
         */
        public void start(){
            if(thread != null){
                thread.interrupt();
                thread =null;
            }
            isStop =false;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isStop) {
                        // The size check and tryLock keep the loop from blocking. When the queue
                        // is empty or a producer holds the lock, the loop skips this pass and
                        // checks again.
                        if (toSendList.size() <= 0 || !lock.tryLock()) {
                            continue;
                        }
                        try {
                            MessageData messageData = toSendList.remove(0);
                            // Unlocking before the network work keeps producers from waiting on a
                            // slow connect.
                            lock.unlock();
                            // 已关闭或已绑定的socket不能复用，每条消息使用新的socket
                            socket = new Socket();
                            // Binding to null takes a system-chosen local address and port.
                            socket.bind(null);
                            // Connects to port 9006, the port ReceiveMessage listens on, and waits
                            // at most 500 ms.
                            socket.connect(new InetSocketAddress(messageData.getHost(), 9006), 500);
                            OutputStream os = socket.getOutputStream();
                            os.write(messageData.getMsg());
                            // Closing the stream closes the socket, which gives the receiver the
                            // end of stream that marks the end of the message.
                            os.close();
                            Message msg = new Message();
                            msg.what = 2;
                            // Code 2 becomes onSendMessageResult(true) in the handler.
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            // Code 1 becomes onSendMessageResult(false), including for a null host
                            // or an unreachable peer.
                            handler.sendMessage(msg);
                        } finally {
                            if (!socket.isClosed()) {
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            thread.start();
        }

        /**
         * Messages still in the queue stay there unsent.
         */
        public void stop(){
            isStop = true;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

    }

    public class ReceiveMessage{
        private Thread thread = null;
        private boolean running = true;
        private Handler handler;

        public ReceiveMessage(Handler handler) {
            this.handler = handler;
        }

        public void start(){
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            running = true;
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (running) {
                        try {
                            // A new server socket is opened for each message and closed after one
                            // connection. If binding fails, for example while the port is still in
                            // use, the catch waits one second before trying again.
                            ServerSocket serverSocket = new ServerSocket(9006);
                            Socket socket = serverSocket.accept();
                            InputStream inputStream = socket.getInputStream();
                            getMessage(inputStream);
                            serverSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            SystemClock.sleep(1000);
                        }
                    }
                }
            });
            thread.start();

        }

        public void stop(){
            running = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        /**
         * Reads until the sender closes its side, so one connection carries one whole message of
         * any length. The bytes are posted as code 3.
         */
        private void getMessage(InputStream inputStream){
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, len);
                }
                Message msg = new Message();
                msg.what = 3;
                msg.obj = baos.toByteArray();
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Bound to the main looper, so every delegate call and every deviceMap change happens on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //发送失败
                case 1:
                    if(delegate != null){
                        delegate.onSendMessageResult(false);
                    }
                    break;
                //发送成功
                case 2:
                    if(delegate != null){
                        delegate.onSendMessageResult(true);
                    }
                    break;
                //收到消息
                case 3:
                    try{
                        byte[] array = (byte[]) msg.obj;
                        // Handshake text is checked after decoding; other messages go to the
                        // delegate as the original bytes.
                        String msgString = new String(array, "UTF-8");
                        if(msgString.startsWith("ip:")){
                            msgString = msgString.replace("ip:", "");
                            String[] items = msgString.split("name:");
                            deviceMap.put(items[1], items[0]);
                        }else {
                            if (delegate != null) {
                                delegate.onReceiveMsg((byte[]) msg.obj);
                            }
                        }
                    }catch(Exception e){
                        // A handshake without "name:" makes items[1] throw here, so that message
                        // is dropped.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Must stay declared after handler: field initializers run in order, so placing it earlier
     * would hand the receiver a null handler.
     */
    private ReceiveMessage receiveMessage = new ReceiveMessage(handler);
    /**
     * Assigned in the constructor, after handler exists.
     */
    private SendMessage sendMessage;

    public interface WifiP2PDirectManagerDelegate{
        public void onConnected();
        public void onDisconnected();
        public void onReceiveMsg(byte[] msg);
        public void onSendMessageResult(Boolean success);
        public void onConnectError(String msg);
        void onUdpFindDevice(String data);
    }

}
