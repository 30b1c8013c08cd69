/*
 * Scans the local network for devices by broadcasting a discover request every 3 seconds and
 * passing each reply to a delegate. scanDevices stops any earlier scan, reopens the UdpBroadcast
 * socket and schedules the request on a Timer. Replies arrive as "senderAddress payload" strings
 * through onUdpReceiveData on the main thread and go on to onUdpFindDevice. stopScan cancels the
 * timer and closes the socket.
 */
package com.solreren.devicecontrol.devicemanager;

import java.util.Timer;
import java.util.TimerTask;

public class UdpDiscover implements UdpBroadcast.UdpBroadcastDelegate {
    private static final String TAG = "UdpDiscover";

    /**
     * Used both as the destination port of the broadcast and as text inside the request.
     */
    public final static int BROADCAST_SERVER_PORT = 9101;//发送广播的端口号
    public final static String COMMAND_DISCOVER = "discover";
    public static final String DESIRED_SERVICE = "_anymote._tcp";

    private UdpBroadcast udpBroadcast = null;
    private Timer timer = null;
    private UdpDiscoverDelegate delegate = null;

    private static UdpDiscover _instance;

    private UdpDiscover() {
        udpBroadcast = new UdpBroadcast();
        udpBroadcast.setDelegate(this);
    }

    /**
     * Created lazily on the first call; every caller shares it and its single UdpBroadcast.
     */
    public static UdpDiscover getInstance() {
        if (_instance == null) {
            _instance = new UdpDiscover();
        }

        return _instance;
    }

    public void setDelegate(UdpDiscoverDelegate delegate) {
        this.delegate = delegate;
    }

    public UdpDiscoverDelegate getDelegate() {
        return this.delegate;
    }

    public void scanDevices() {
        stopScan();

        udpBroadcast.initSocket(BROADCAST_SERVER_PORT);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Sends "discover _anymote._tcp 9101" followed by a newline, encoded with the
                    // default charset.
                    udpBroadcast.send(((COMMAND_DISCOVER + " " + DESIRED_SERVICE + " " + BROADCAST_SERVER_PORT + "\n")).getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer = new Timer();
        // The first request goes out at once, then every 3000 ms at a fixed rate on the timer's
        // thread.
        timer.scheduleAtFixedRate(task, 0, 3000);
    }

    public void stopScan() {
        // The socket is closed only when a scan was running, so a socket opened without a timer
        // stays open.
        if (timer != null) {
            timer.cancel();
            udpBroadcast.close();
        }

        timer = null;
    }

    @Override
    public void onUdpReceiveData(String msg) {
        if (null != delegate) {
            delegate.onUdpFindDevice(msg);
        }
    }

    public interface UdpDiscoverDelegate {
        void onUdpFindDevice(String msg);
    }
}
