/*
 * Keeps one TCP connection to a host and port set from outside, and reports its state through a
 * delegate. A connect request goes through mHandler with a 10 ms delay to connect(), which closes
 * any old socket and calls resetConnect. That starts ConnectThread, which opens the socket, posts
 * onConnected to the main thread and starts ReceiveThread. ReceiveThread polls the socket and
 * hands the live input stream to the delegate on its own thread, while send writes on the caller's
 * thread. A connect failure or end of stream goes to disRealConnect, which clears hostCur, so no
 * later connect runs until setHostUrl supplies a host again.
 */
package com.solreren.devicecontrol.devicemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.manager.JGManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络连接
 */
public class TcpClientV2 {
    private static final String TAG = "TcpClientV2";
    private static final int MSG_TYPE_RECEIVEMSG = 2;//收到的消息
    private static final int MSG_TYPE_SENDRESULT = 4;//send消息是否成功
    private static final int MSG_TYPE_DISCONNECT = 3;//断开连接
    private static final int MSG_TYPE_CONNECTERROR = 5;//连接发生错误
    private static final int CONNECT_MSG_TYPE = 1;//连接
    private static final String SOCKET_DISCONNECTED_UNKNOWN = "SOCKET_DISCONNECTED_UNKNOWN";
    private static final String SOCKET_CONNECT_FAIL = "SOCKET_CONNECT_FAIL";
    private static final String SOCKET_CONNECT_TIME_OUT = "SOCKET_CONNECT_TIME_OUT";
    /**
     * Read each time ConnectThread builds the endpoint, so setPort only affects the next connect.
     */
    public int PORT_DEFINE = 9005;

    /**
     * Replaced by each ConnectThread run; the ReceiveThread loop condition, send and closeSocket
     * all read this field rather than a captured copy.
     */
    private volatile Socket socket = null;
    private InetSocketAddress endpoint = null;
    /**
     * Set on a successful connect and cleared by connect() and closeSocket; send refuses to write
     * while it is null.
     */
    private volatile OutputStream outputStream = null;
    /**
     * Overwritten by ReceiveThread with its pushback wrapper on every loop pass.
     */
    private volatile InputStream inputStream = null;
    private TcpClientDelegate delegate = null;

    private Thread receiveThread = null;//接收线程
    private Thread connectThread = null;
    /**
     * 动态改变
     */
    private String hostCur = "";

    /**
     * onConnected, onConnectError and the byte[] onReceiveMsg arrive on the main thread through
     * handler; the InputStream onReceiveMsg runs on the receive thread, onSendMessageResult on the
     * thread that called send, and onDisconnected on the thread that called disRealConnect.
     */
    public interface TcpClientDelegate {
        void onConnected();//connect成功

        /**
         * Called whenever bytes are available; any bytes it leaves unread make the loop call it
         * again on the next pass.
         */
        void onReceiveMsg(InputStream msg);//收到数据

        void onDisconnected();//断开连接

        public void onSendMessageResult(Boolean success);

        public void onConnectError(String msg);

        public void onReceiveMsg(byte[] msg);
    }

    public void setDelegate(TcpClientDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * @param port 动态更新port
     */
    public void setPort(int port) {
        this.PORT_DEFINE = port;
    }


    /**
     * An empty host means no target: connect, startReceive, ConnectThread and the retry path all
     * return early on it, and disRealConnect resets it to empty.
     */
    public void setHostUrl(String url) {
        this.hostCur = url;
    }

    public String getHost() {
        return hostCur;
    }


    /**
     * 连接状态
     */
    public Boolean isServerClose(Socket socket) {
        try {
            // Returns false if the byte could be written, and true on any exception, including a
            // closed socket or a null argument.
            socket.sendUrgentData(0XFF);//发送1个字节紧急数据
            return false;
        } catch (Exception se) {
            return true;
        }
    }

    /**
     * 接收数据
     */
    private class ReceiveThread implements Runnable {
        @Override
        public void run() {
            JGDebugManager.getInstance().debugTcp("ReceiveThread() start...");
            // Captured so the timeout changes and probe reads stay on the socket this thread
            // started with, even if ConnectThread later replaces the field.
            Socket own = socket;
            try {
                // isConnected() stays true after close once the socket has connected. So this loop
                // ends through an exception (a read on a closed socket, or an interrupt during
                // sleep) or when a read finds the end of the stream: the server has closed.
                PushbackInputStream in = new PushbackInputStream(own.getInputStream());
                while (socket.isConnected()) {
                    // The delegate is given this wrapper, so a byte taken by the probe read below
                    // and unread again is the first byte it sees.
                    inputStream = in;
                    if (null != inputStream && inputStream.available() == 0) {//没有数据时等待后再轮询
                        Thread.sleep(100);
                        // A 1 ms timeout turns the blocking one-byte read into a probe: a timeout
                        // means no data yet, -1 means the server closed, anything else is real
                        // data.
                        own.setSoTimeout(1);
                        int b;
                        try {
                            b = in.read();
                        } catch (SocketTimeoutException e) {
                            continue;
                        } finally {
                            // Restores reads with no timeout, so the delegate's own reads on the
                            // stream are not cut off after 1 ms.
                            own.setSoTimeout(0);
                        }
                        if (b < 0) {
                            // End of stream: clears the host, closes the socket and reports
                            // onDisconnected on this thread.
                            disRealConnect();
                            break;
                        }
                        // Puts the probed byte back, so available() now counts it and the next
                        // pass takes the delegate branch; if 5 bytes arrive, the probe takes one,
                        // unread restores it, and the delegate can read all 5.
                        in.unread(b);
                    } else {
                        if (delegate != null && null != inputStream) {
                            delegate.onReceiveMsg(inputStream);
                        }
                    }
                }
            } catch (Exception e) {
                // An interrupt during sleep or a read on a closed socket ends the thread here
                // without any delegate callback.
                e.printStackTrace();
            }
        }
    }

    private void startReceive() {
        // Interrupt only sets a flag; the old receiver stops when it next sleeps, which throws
        // because of that flag.
        destroyThread(receiveThread);
        if ("".equals(hostCur)) {
            return;
        }

        Log.e(TAG, "startReceive()...hostCur=" + hostCur);
        ReceiveThread httpThread = new ReceiveThread();
        receiveThread = new Thread(httpThread, "TcpClient...startReceive...");
        receiveThread.start();
    }


    /**
     * 连接
     */
    private void connect() {
        if (hostCur.equals("")) {
            JGDebugManager.getInstance().debugTcp("connect()...hostCur=' '....");
            return;
        }

        // Without Wi-Fi or an enabled hotspot this returns silently and leaves hostCur unchanged.
        if (!JGManager.getInstance().isWifiConnected() && !JGManager.isHotspotEnabledLegacy()) {
            return;
        }
        // Dropping the streams first makes send report false at once while the new connection is
        // being made.
        outputStream = null;
        inputStream = null;

        if (null != socket) {
            try {
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
                if (!socket.isInputShutdown()) {
                    socket.shutdownInput();
                }
                if (!socket.isClosed()) {
                    socket.close();
                }
                if (socket.isConnected() || !socket.isClosed()) {
                    socket.close();
                }
            } catch (Exception e) {
                // Errors while closing the old socket are ignored so that a new connection is
                // still started.
                e.fillInStackTrace();
            }
        }
        JGDebugManager.getInstance().debugTcp("connect()...hostCur=" + hostCur);
        resetConnect();
    }

    /**
     * Skips the host and network checks of connect(); ConnectThread still returns early on an
     * empty host.
     */
    public void resetConnect() {
        /**
         * 删除当前的连接，重新连接,避免重复连接
         */
        destroyThread(receiveThread);
        destroyThread(connectThread);
        ConnectThread connectThread2 = new ConnectThread();
        connectThread = new Thread(connectThread2, "TcpClient...connect...");
        connectThread.start();
    }

    /**
     * 中断Thread
     */

    private void destroyThread(Thread thread) {
        JGDebugManager.getInstance().debugTcp("destroyThread()...");
        // The thread is only interrupted, not joined, so it may still be running when the caller
        // continues.
        if (thread != null) {
            try {
                //Interrupt the Thread.
                if (Thread.State.TERMINATED != thread.getState()) {
                    try {
                        thread.interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 连接Thread
     */
    private class ConnectThread implements Runnable {
        @Override
        public void run() {
            try {
                if ("".equals(hostCur)) {
                    return;
                }
                socket = new Socket();
                endpoint = new InetSocketAddress(hostCur, PORT_DEFINE);
                // The relative weights rank latency highest, then connection time, with bandwidth
                // lowest.
                socket.setPerformancePreferences(1, 2, 0);
                // Waits up to 3000 ms; a timeout or refusal throws and falls into the catch, which
                // calls disRealConnect.
                socket.connect(endpoint, 3000);
                JGDebugManager.getInstance().debugTcp("ConnectThread() start..." + hostCur);
                if (socket.isConnected()) {
                    ConnectTimeWatch.getInstance().stopConnectWatch();
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    Message msg = new Message();
                    msg.what = CONNECT_MSG_TYPE;
                    msg.obj = "connected";
                    // onConnected is delivered on the main thread, while the EventBus result with
                    // value 1 is posted from this background thread.
                    handler.sendMessage(msg);
                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_RESULT, Integer.valueOf(1)));
                    // Started only after both streams are set, so the receiver and send see a
                    // usable connection.
                    startReceive();
                } else {
                    disRealConnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Because disRealConnect clears the host, a failed attempt is not retried
                // automatically. closeSocket returns false for a socket that never connected, so
                // onDisconnected is not called here.
                disRealConnect();
            }
        }
    }

    /**
     * 延迟连接
     */
    private static final int MSG_CONNECT = 1;
    /**
     * Uses the same value as CONNECT_MSG_TYPE, but the two go to different handlers, so they do
     * not clash.
     */
    private static final int MSG_CONNECT_TIME = 10;//ms
    /**
     * Runs on the main looper, so connect() and its shutdown of the old socket happen on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONNECT) {
                connect();
            }
        }
    };

    /**
     * 延迟连接
     */
    private void delayConnect() {
        // Removing any pending request first merges bursts: three calls within 10 ms lead to a
        // single connect().
        mHandler.removeMessages(MSG_CONNECT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CONNECT), MSG_CONNECT_TIME);
    }


    /**
     * 手动设置断开连接
     */
    public void disRealConnect() {
        Log.d("TcpClientV3", "disRealConnect()...hostCur=" + hostCur);

        // Cleared before the teardown, so threads and pending retries that check the host stop
        // there.
        hostCur = "";
        mHandler.removeMessages(MSG_CONNECT);
        try {
            destroyThread(receiveThread);
            destroyThread(connectThread);
            // onDisconnected is called on the caller's thread, and only when closeSocket reports
            // true.
            if (closeSocket()) {
                if (delegate != null) {
                    delegate.onDisconnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭连接
     */
    private Boolean closeSocket() {
        try {
            // Returns true only if the socket exists, has connected, and is closed afterwards.
            // Since isConnected() stays true after close, a second call still returns true:
            // getOutputStream throws and is caught, close does nothing, and isClosed() is true.
            if (socket != null && socket.isConnected()) {
                try {
                    // Closing a socket's output stream also closes the socket itself.
                    outputStream = socket.getOutputStream();
                    if (null != outputStream) {
                        outputStream.close();
                        outputStream = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                socket.close();
                if (socket.isClosed()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送数据
     */
    public void send(byte[] msg) {
        // Runs on the caller's thread and may block on the write; the delegate gets the result on
        // that thread before send returns.
        if (null == socket || null == outputStream) {
            if (null != delegate) {
                delegate.onSendMessageResult(false);
            }
            return;
        }
        // A socket closed after connecting still passes this check; its write then throws and is
        // reported as false.
        if (!socket.isConnected()) {
            if (null != delegate) {
                delegate.onSendMessageResult(false);
            }
            return;
        }
        try {
            long l1 = System.currentTimeMillis();
            // Taken fresh from the socket rather than the cached field, so a closed socket throws
            // here instead of writing to an old stream.
            outputStream = socket.getOutputStream();
            if (null != outputStream) {
                outputStream.write(msg);
                outputStream.flush();
            }
            long l2 = System.currentTimeMillis();
            if (null != delegate) {
                delegate.onSendMessageResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != delegate) {
                delegate.onSendMessageResult(false);
            }
        }
    }

    private void onSocketDisconnectedRetry(String reason) {
        // Marks the device state as RETRY_CONNECT and schedules a connect only when a host is set.
        if (TextUtils.isEmpty(hostCur)) {//没有host的时候 直接返回 不需要尝试重连
            JGDebugManager.getInstance().debugConnect("ConnectWatchManager onSocketDisconnectedRetry...error=" + reason + ",hostcur=" + hostCur);
            return;
        }
        JGDebugManager.getInstance().debugConnect("ConnectWatchManager onSocketDisconnectedRetry...error=" + reason + ",hostcur=" + hostCur);
        DeviceManager.getInstance().setConnectState(DeviceManager.ConnectState.RETRY_CONNECT);
        delayConnect();
    }

    /**
     * Delivers queued events to the delegate on the main thread; msg.obj is cast according to
     * msg.what, and a wrong type is caught and printed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_TYPE_RECEIVEMSG:
                        byte[] start = (byte[]) msg.obj;
                        if (null != delegate) {
                            delegate.onReceiveMsg(start);
                        }
                        break;
                    case MSG_TYPE_SENDRESULT:
                        Boolean ifsuccess = (Boolean) msg.obj;
                        if (null != delegate) {
                            delegate.onSendMessageResult(ifsuccess);
                        }
                        break;
                    case MSG_TYPE_DISCONNECT:
                        if (delegate != null) {
                            delegate.onDisconnected();
                        }
                        break;
                    case MSG_TYPE_CONNECTERROR:
                        String err = (String) msg.obj;
                        if (delegate != null) {
                            delegate.onConnectError(err);
                        }
                        break;
                    case CONNECT_MSG_TYPE:
                        if (delegate != null) {
                            delegate.onConnected();//准备成功之后回调
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void tcpRetryConnect() {
        // Unlike onSocketDisconnectedRetry, this posts the retry event and schedules a connect
        // even with no host; connect() then returns on the empty host.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_RETRY));
        delayConnect();
    }

    private void sendDisconnectMessage(String error) {
        Message message = new Message();
        message.what = MSG_TYPE_DISCONNECT;
        // The error text travels with the message, but the disconnect branch of handler does not
        // read it.
        message.obj = error;
        handler.sendMessage(message);
    }

    private void sendConnectErrorMessage(String error) {
        Message message = new Message();
        message.what = MSG_TYPE_CONNECTERROR;
        message.obj = error;
        // Reaches the delegate as onConnectError(error) on the main thread.
        handler.sendMessage(message);
    }
}
