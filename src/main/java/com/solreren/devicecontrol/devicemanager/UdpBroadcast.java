/*
 * Sends UDP broadcast datagrams from a socket bound to a free local port, and passes each datagram
 * received on that socket to a delegate. initSocket must run before send: it closes any previous
 * socket, opens a broadcast-enabled one and starts ReceiveThread, which loops on receive until the
 * socket it started with is closed. Each send runs on a new thread that works out the broadcast
 * address anew from the current network and targets the port given to initSocket. Received
 * datagrams reach the delegate as "senderAddress payload" strings on the main thread through the
 * handler.
 */
package com.solreren.devicecontrol.devicemanager;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solreren.base.Utils;
import com.solreren.config.JGNetGlobal;
import com.solreren.manager.JGManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpBroadcast {

    private static final String TAG = "UdpBroadcast";

    private static final int MSG_DEVICES = 1;

    private InetAddress address = null;
    /**
     * Destination port for sends, not the local port; the local socket is bound to a port chosen
     * by the system.
     */
    private int port;
    private DatagramSocket socket = null;
    private UdpBroadcastDelegate delegate = null;
    private String broadcastAdress;

    private Thread receiveThread = null;
    private volatile Thread sendThead = null;

    public void setDelegate(UdpBroadcastDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 建立Socket
     */
    public void initSocket(int port) {
        this.port = port;
        // Closing first keeps a repeated initSocket from leaving the previous socket and receiver
        // running.
        close();
        try {
            // Port 0 lets the system pick a free local port; replies to the broadcasts arrive on
            // it.
            socket = new DatagramSocket(0);
            socket.setBroadcast(true);
            startReceive();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface UdpBroadcastDelegate {
        void onUdpReceiveData(String msg);
    }

    /**
     * 关闭Socket
     */
    public void close() {
        try {
            if (socket != null) {
                // Closing makes a blocked receive throw, which lets ReceiveThread see the closed
                // socket and leave its loop.
                socket.close();
            }
            if (receiveThread != null) {
                destroyThread(receiveThread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reset even if closing threw, so the next initSocket starts from a clean state.
            socket = null;
            receiveThread = null;
        }
    }

    /**
     * 接收数据
     */
    private class ReceiveThread implements Runnable {
        // The socket this receiver was started for; a later initSocket does not affect this loop.
        private final DatagramSocket socket = UdpBroadcast.this.socket;

        @Override
        public void run() {
            try {
                if (socket != null && (!socket.isClosed())) {
                    // Each 3 s without data, receive throws a timeout, which is caught inside the
                    // loop so that the closed check runs again.
                    socket.setSoTimeout(3000);
                }
                while (socket != null && (!socket.isClosed())) {
                    // Datagrams longer than 1024 bytes are cut to the buffer length.
                    byte[] buf = new byte[1024];
                    DatagramPacket inkPacket = new DatagramPacket(buf, 0, buf.length);
                    try {
                        socket.receive(inkPacket);
                        // Decoded with the platform default charset, using only the received
                        // length.
                        String msg = new String(inkPacket.getData(), 0, inkPacket.getLength());
                        msg = inkPacket.getAddress().getHostAddress() + " " + msg;
                        Message message = new Message();
                        message.obj = msg;
                        message.what = MSG_DEVICES;
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取广播地址
     */
    public String getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            // With no DHCP information, the limited broadcast address is used.
            return "255.255.255.255";
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // The lowest byte becomes the first octet, matching the order in which these int
            // fields hold the address.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads).getHostAddress();
    }

    private void startReceive() {
        destroyThread(receiveThread);
        ReceiveThread udpThread = new ReceiveThread();
        receiveThread = new Thread(udpThread, "TcpClient...startReceive...");
        receiveThread.start();
    }

    private void destroyThread(Thread receiveThread) {
        try {
            //首先得到receiveThread的状态，如果处于就绪状态的话将其终结掉
            if (receiveThread != null && Thread.State.RUNNABLE == receiveThread.getState()) {
                try {
                    receiveThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据
     */
    public void send(final byte[] msg) {
        if (null != sendThead) {
            // Interrupt only flags the previous send thread; it is not waited for, and the new
            // send starts regardless.
            sendThead.interrupt();
        }
        sendThead = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a hotspot on and no Wi-Fi, the hotspot's broadcast address is used;
                    // otherwise the address is computed from DHCP.
                    if (JGManager.isHotspotEnabledLegacy() && !Utils.isWifi(JGNetGlobal.getApplicationContext())) {
                        address = InetAddress.getByName(Utils.getHotspotBroadAddress());
                        Log.d(TAG, "hotspot ip:" + Utils.getHotspotIpAddress() + " address:" + address);
                    } else {
                        broadcastAdress = getBroadcastAddress(JGNetGlobal.getApplicationContext());
                        address = InetAddress.getByName(broadcastAdress);
                        Log.d(TAG, "broadcast ip2:" + broadcastAdress + " address:" + address);
                    }
                    DatagramPacket outPacket = new DatagramPacket(msg, msg.length, address, UdpBroadcast.this.port);
                    // Reads the socket field at send time; before initSocket or after close it is
                    // null, the exception is caught, and nothing is sent.
                    UdpBroadcast.this.socket.send(outPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared once this run ends, so a later send does not interrupt a finished
                // thread.
                sendThead = null;
            }
        });
        sendThead.start();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEVICES: {
                    String s = (String) msg.obj;
                    if (null != delegate) {
                        delegate.onUdpReceiveData(s);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
