/*
 * Repeats a discovery broadcast every three seconds and forwards each UDP reply to its own
 * delegate unchanged. scanDevices reopens the UdpBroadcast socket aimed at port 9101 and starts a
 * Timer. stopScan cancels the timer and closes the socket.
 */
package com.solreren.funcontrol.devicemanager;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class UdpDiscover implements UdpBroadcast.UdpBroadcastDelegate {


    private static final String TAG = "UdpDiscover";

    private static UdpDiscover _instance = null;
    private UdpBroadcast udpBroadcast = null;
    private Timer timer = null;
    private UdpDiscoverDelegate delegate = null;

    public static final int BROADCAST_SERVER_PORT = 9101;
    public static final String DESIRED_SERVICE = "_anymote._tcp";
    public static final String COMMAND_DISCOVER = "discover";

    /**
     * Created on the first call. The public constructor still allows separate instances, each with
     * its own UdpBroadcast.
     */
    public static UdpDiscover getInstance(){
        if (_instance == null) {
            _instance = new UdpDiscover();
        }
        return _instance;
    }

    public UdpDiscover(){
        udpBroadcast =new UdpBroadcast();
        udpBroadcast.setDelegate(this);
    }

    public void setDelegate(UdpDiscoverDelegate delegate){
        this.delegate = delegate;
    }

    public UdpDiscoverDelegate getDelegate() {
        return this.delegate;
    }

    public void scanDevices(){
        // Stopping first cancels any earlier timer, so repeated scans do not stack senders.
        stopScan();

        udpBroadcast.initSocket(BROADCAST_SERVER_PORT);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The payload is "discover _anymote._tcp 9101\n". The zero delay below sends
                    // the first one at once.
                    udpBroadcast.send((COMMAND_DISCOVER + " " + DESIRED_SERVICE
                            + " " + BROADCAST_SERVER_PORT + "\n").getBytes());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(task, 0, 3000);

    }

    /**
     * The socket is closed only when a timer exists, so calling this before any scan does nothing.
     */
    public void stopScan(){
        if (timer != null) {
            timer.cancel();
            udpBroadcast.close();
            Log.i(TAG, "停止udp扫描");
        }
        timer = null;
    }

    @Override
    public void onUdpReceiveData(String data) {
        if(delegate != null){
            delegate.onUdpFindDevice(data);
        }
    }

    public interface UdpDiscoverDelegate{
        void onUdpFindDevice(String data);
    }


}
