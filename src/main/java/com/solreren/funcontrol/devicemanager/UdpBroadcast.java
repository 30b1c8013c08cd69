/*
 * Sends UDP broadcast datagrams and listens for replies on one socket bound to a system-chosen
 * local port. initSocket must run before send, because send uses that socket and the destination
 * port initSocket stores. initSocket also starts a background thread that receives datagrams and
 * posts each one, prefixed with the sender's IP, to a main-thread handler that passes it to the
 * delegate. close shuts the socket, which ends that receive loop.
 */
package com.solreren.funcontrol.devicemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solreren.funcontrol.activity.global.JGKongGlobal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpBroadcast {
  
    private static final String TAG = "UdpBroadcast";
    private InetAddress address = null;
    private int port;
    private DatagramSocket socket = null;
    private UdpBroadcastDelegate delegate = null;
    private Thread receiveThread = null;
    private volatile Thread sendThead = null;
    private static final int MSG_DEVICES = 1;
    private String broadcastAdress;

    /**
     * Bound to the main looper, so onUdpReceiveData runs on the UI thread whichever thread
     * received the datagram.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEVICES:
                    String obj = (String)msg.obj;
                    if (delegate != null) {
                        delegate.onUdpReceiveData(obj);
                    }
                    break;
                default:
                    break;

            }
        };
    };

    public UdpBroadcast() {

    }

    /**
     * Closing first drops any earlier socket and its receive loop, so repeated calls leave no old
     * listener running. Port 0 lets the system pick the local port; the given port is only the
     * destination used by send. On failure the exception is printed and socket stays null.
     */
    public void initSocket(int port) {
        this.port = port;
        close();
        try {
            socket = new DatagramSocket(0);
            socket.setBroadcast(true);
            receiveMsgs();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDelegate(UdpBroadcastDelegate delegate){
        this.delegate = delegate;
    }

    /**
     * Each call runs on its own thread, since Android does not allow network I/O on the main
     * thread. The broadcast address is looked up again on every send.
     */
    public void send(final byte[] buff) {
        if(sendThead != null){
            sendThead.interrupt();
        }
        sendThead = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    broadcastAdress = Util.getBroadcastAddress(JGKongGlobal.getApplicationContext());
                    address = InetAddress.getByName(broadcastAdress);
                    DatagramPacket packet = new DatagramPacket(buff, buff.length, address, port);
                    socket.send(packet);
                }catch (UnknownHostException e) {
                    e.printStackTrace();
                }catch(Exception e) {
                    e.printStackTrace();
                }
                sendThead = null;
            }
        });
        sendThead.start();
    }

    public void close() {
        try{
            if (socket != null) {
                socket.close();
            }
            if (receiveThread != null) {
                receiveThread.interrupt();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            socket = null;
            receiveThread = null;
        }
    }

    private void receiveMsgs() {
        // Capturing the socket locally ties the loop to this socket, even after close() nulls the
        // field or initSocket installs a new one. Closing it makes receive throw and isClosed()
        // end the loop.
        final DatagramSocket recvSocket = socket;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (recvSocket != null && !recvSocket.isClosed()) {
                    // Datagrams longer than 1024 bytes are cut to this buffer's size.
                    byte data[] = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(data, 0, data.length);
                    try {
                        recvSocket.receive(packet);
                        String sRev = new String(packet.getData(), 0, packet.getLength());
                        String IP_Port = packet.getAddress().getHostAddress() + " " + sRev;

                        Message msg = new Message();
                        msg.obj = IP_Port;
                        msg.what = MSG_DEVICES;
                        handler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    public interface UdpBroadcastDelegate{
        void onUdpReceiveData(String data);
    }

}
