/*
 * Keeps one TCP connection to the device address that DeviceManager supplies, and reconnects after
 * failed attempts or a stream the peer closed. A connect request goes through mHandler on the main
 * looper. connect() then closes any old socket, and ConnectThread opens a new one with a 3 second
 * timeout; on success it starts ReceiveThread and a single send thread. Outgoing byte arrays wait
 * in sendQueue and the send thread writes them in order, while ReceiveThread waits for at least
 * one byte and then passes the live input stream to the delegate. An empty hostCur stops the
 * connect, retry and thread-start paths, which is how disRealConnect() cancels reconnection.
 */
package com.solreren.devicecontrol.devicemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.manager.JGManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class TcpClient {
    private static final String TAG = "TcpClient";
    /**
     * Same value as MSG_CONNECT, so the MSG_CONNECT case in mHandler is what handles the delayed
     * messages queued by delayConnect().
     */
    private static final int CONNECT_MSG_TYPE = 0x01;
    private static final int MSG_TYPE_DISCONNECT = 3;
    private static final int MSG_TYPE_SENDRESULT = 4;
    private static final int MSG_TYPE_CONNECTERROR = 5;
    /**
     * Read when ConnectThread builds its address, so a change through setPort only affects the
     * next connection attempt.
     */
    public int PORT_DEFINE = 9005;
    /**
     * Replaced by connect() and ConnectThread and read by the receive and send threads; volatile
     * makes each new reference visible across those threads.
     */
    private volatile Socket socket = null;
    private volatile OutputStream outputStream = null;
    private volatile InputStream inputStream = null;
    private TcpClientDelegate delegate = null;
    private Thread receiveThread = null;
    private Thread connectThread = null;
    private String hostCur = "";
    /**
     * Unbounded, so send() does not block on a full queue. Items wait here until a send thread
     * exists, and that thread is only started after a successful connect.
     */
    private LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();
    private Thread sendThread = null;
    private AtomicBoolean isSending = new AtomicBoolean(false);
    private static final String SOCKET_CONNECT_FAIL = "SOCKET_CONNECT_FAIL";
    private static final String SOCKET_CONNECT_TIME_OUT = "SOCKET_CONNECT_TIME_OUT";
    private static final String SOCKET_DISCONNECTED_UNKNOWN = "SOCKET_DISCONNECTED_UNKNOWN";
    private InetSocketAddress endpoint = null;
    /**
     * Delay in milliseconds before a scheduled connect() runs.
     */
    private static final int MSG_CONNECT_TIME = 10;
    /**
     * Runs connect() on the main looper. Only the connect code is handled; any other message is
     * ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    connect();
                    break;
                default:
                    break;
            }
        }
    };

    public interface TcpClientDelegate {
        void onConnected();

        void onDisconnected();

        /**
         * 接收到消息后回调
         *
         * @param msg 接收到的消息
         */
        void onReceiveMsg(byte[] msg);

        void onReceiveMsg(InputStream stream);

        void onSendMessageResult(Boolean success);

        void onConnectError(String msg);
    }

    public void setDelegate(TcpClientDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPort(int port) {
        this.PORT_DEFINE = port;
    }

    /**
     * Probes the peer by sending one urgent byte. Any exception while sending counts as the
     * connection being gone and returns true; otherwise it returns false.
     */
    public Boolean isServerClose(Socket socket) {
        try {
            socket.sendUrgentData(0xFF);
            return false;
        } catch (Exception se) {
            return true;
        }
    }

    private static final int MSG_TYPE_RECEIVEMSG = 2;

    /**
     * 监听线程
     * <p>
     * 读取socket输入流并回调给delegate
     */
    private class ReceiveThread implements Runnable {

        @Override
        public void run() {
            JGDebugManager.getInstance().debugTcp("ReceiveThread() start...");
            try {
                PushbackInputStream in = null;
                // Loops until interrupted or until the socket is gone. When nothing is buffered it
                // blocks for at most 100 ms on a single read, so an interrupt from destroyThread
                // is noticed between reads; a timeout just restarts the loop.
                while (!Thread.currentThread().isInterrupted()) {
                    if (socket == null || !socket.isConnected() || socket.isClosed())
                        break;
                    if (in == null)
                        in = new PushbackInputStream(socket.getInputStream());
                    inputStream = in;
                    if (inputStream != null && inputStream.available() == 0) {
                        Socket s = socket;
                        // The old read timeout is restored in finally so the 100 ms probe timeout
                        // does not carry over into the delegate's own reads.
                        int timeout = s.getSoTimeout();
                        s.setSoTimeout(100);
                        int b = 0;
                        try {
                            b = in.read();
                        } catch (SocketTimeoutException e) {
                            continue;
                        } finally {
                            s.setSoTimeout(timeout);
                        }
                        // A return of -1 means the peer closed the stream. The delegate is told on
                        // the main thread, a reconnect is scheduled, and this thread exits.
                        if (b < 0) {
                            sendDisconnectMessage(SOCKET_DISCONNECTED_UNKNOWN);
                            onSocketDisconnectedRetry(SOCKET_DISCONNECTED_UNKNOWN);
                            break;
                        }
                        // Puts the probed byte back so the delegate reads the data from its first
                        // byte.
                        in.unread(b);
                    }
                    // Runs on this receive thread, not the main thread. The loop calls it again
                    // after each return, and each call starts at the first unconsumed byte, so the
                    // delegate decides how much to read.
                    if (delegate != null && inputStream != null) {

                        delegate.onReceiveMsg(inputStream);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Interrupt only asks the old receive thread to stop, so it may still finish its current read.
     * Returns early once hostCur has been cleared; otherwise it also starts a send thread if none
     * is alive.
     */
    private void startReceive() {
        destroyThread(receiveThread);
        if ("".equals(hostCur)) {
            return;
        }
        Runnable receiveRunnable = new ReceiveThread();
        receiveThread = new Thread(receiveRunnable, "TcpClient...startReceive...");
        receiveThread.start();
        startSendThread();
    }

    private void startSendThread() {
        // Keeps a single send thread across reconnects, so queued data is written once and in
        // order.
        if (sendThread != null && sendThread.isAlive()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // take() blocks until data arrives, and an interrupt from disRealConnect ends the
                // loop.
                while (!Thread.interrupted()) {
                    try {
                        byte[] data = sendQueue.take();
                        if (data != null) {
                            doSend(data);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        };
        sendThread = new Thread(runnable, "TcpClient...sendThread...");
        sendThread.start();
    }

    /**
     * Reports each outcome to the delegate on the send thread. A missing, unconnected, closed or
     * output-shutdown socket reports false without writing, and the lock keeps the write and flush
     * of one message together.
     */
    private void doSend(byte[] msg) {
        if (socket != null && outputStream != null) {
            if (!socket.isConnected() || socket.isClosed()) {
                if (delegate != null) {
                    delegate.onSendMessageResult(false);
                }
                return;
            }
            if (socket.isOutputShutdown()) {
                if (delegate != null) {
                    delegate.onSendMessageResult(false);
                }
                return;
            }

            try {
                long start = System.currentTimeMillis();
                synchronized (this) {
                    outputStream.write(msg);
                    outputStream.flush();
                }
                long stop = System.currentTimeMillis();
                if (delegate != null) {
                    delegate.onSendMessageResult(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (delegate != null) {
                    delegate.onSendMessageResult(false);
                }

            }
        } else {
            if (delegate != null) {
                delegate.onSendMessageResult(false);
            }
        }

    }

    /**
     * Runs on the main looper. Re-reads the target address on every call and only proceeds when
     * Wi-Fi is connected or the hotspot is on; without either it returns with no retry scheduled.
     */
    private void connect() {
        hostCur = DeviceManager.getInstance().getCurConnectIp();
        if (hostCur.equals("")) {
            JGDebugManager.getInstance().debugTcp("connect()...hostCur=' '....");
            return;
        }
        if (!JGManager.getInstance().isWifiConnected() && !JGManager.isHotspotEnabledLegacy()) {
            return;
        }
        // Cleared before the old socket closes, so doSend sees null and reports false instead of
        // writing to a closing socket.
        outputStream = null;
        inputStream = null;
        if (socket != null) {
            try {
                if (!socket.isClosed())
                    socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JGDebugManager.getInstance().debugTcp("connect()...hostCur=" + hostCur);
        resetConnect();
    }

    /**
     * Interrupts the old receive and connect threads and starts a fresh ConnectThread. The socket
     * is not closed here; connect() does that before calling this.
     */
    public void resetConnect() {
        destroyThread(receiveThread);
        destroyThread(connectThread);
        Runnable connectRunnable = new ConnectThread();
        connectThread = new Thread(connectRunnable, "TcpClient...connect...");
        connectThread.start();
    }

    /**
     * Only sets the interrupt flag and does not wait for the thread to end.
     */
    private void destroyThread(Thread thread) {
        JGDebugManager.getInstance().debugTcp("destroyThread()...");
        try {
            if (thread != null && thread.isAlive()) {
                try {
                    thread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removing any pending message first collapses several quick retry requests into one
     * connect(), run 10 ms after the last request.
     */
    private void delayConnect() {
        mHandler.removeMessages(CONNECT_MSG_TYPE);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(CONNECT_MSG_TYPE), MSG_CONNECT_TIME);
    }

    /**
     * hostCur is cleared first so any connect or retry already in progress stops at its next
     * check. onDisconnected is called here only when closeSocket really closed a connected socket.
     */
    public void disRealConnect() {
        hostCur = "";
        mHandler.removeMessages(CONNECT_MSG_TYPE);
        try {
            destroyThread(receiveThread);
            destroyThread(connectThread);
            if (sendThread != null) {
                sendThread.interrupt();
                sendThread = null;
            }
            // Dropped messages are not reported to the delegate.
            sendQueue.clear();
            isSending.set(false);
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
     * Returns true only when the socket was connected and is closed afterwards; a null or
     * never-connected socket gives false.
     */
    private Boolean closeSocket() {
        Boolean result = false;
        try {
            if (socket != null && socket.isConnected()) {
                try {
                    outputStream = socket.getOutputStream();
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                socket.close();
                if (socket.isClosed()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null is ignored. Because the queue is unbounded, put normally returns at once; if
     * interrupted, the delegate is told false.
     */
    public void send(byte[] data) {
        if (data == null) {
            return;
        }

        try {
            sendQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (delegate != null) {
                delegate.onSendMessageResult(false);
            }
        }
    }

    private static final int MSG_CONNECT = 0x01;

    /**
     * Brings worker-thread events to the delegate on the main thread, with codes 1 connected, 2
     * received bytes, 3 disconnected, 4 send result and 5 connect error. Exceptions thrown by the
     * delegate are caught so they do not escape handleMessage.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_CONNECT:
                        if (delegate != null) {
                            delegate.onConnected();
                        }
                        break;
                    case MSG_TYPE_RECEIVEMSG:
                        byte[] values = (byte[]) msg.obj;
                        if (delegate != null) {
                            delegate.onReceiveMsg(values);
                        }

                        break;
                    case MSG_TYPE_DISCONNECT:
                        if (delegate != null) {
                            delegate.onDisconnected();
                        }
                        break;
                    case MSG_TYPE_SENDRESULT: {
                        Boolean result = (Boolean) msg.obj;
                        if (delegate != null) {
                            delegate.onSendMessageResult(result);
                        }
                        break;
                    }
                    case MSG_TYPE_CONNECTERROR:
                        String error = (String) msg.obj;
                        if (delegate != null) {
                            delegate.onConnectError(error);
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

    /**
     * Runs one connection attempt. Each failure path schedules the next attempt through
     * onSocketDisconnectedRetry, so attempts repeat until one succeeds or hostCur is cleared.
     */
    private class ConnectThread implements Runnable {

        @Override
        public void run() {
            // Starts at 2 and stays 2 for ConnectException; an unreachable host sets 1, and a
            // timeout or any other error sets 0.
            int msg = 2;
            try {
                if ("".equals(hostCur)) {
                    return;
                }
                socket = new Socket();
                endpoint = new InetSocketAddress(hostCur, PORT_DEFINE);
                // Weights low latency above short connection time and gives bandwidth no weight.
                socket.setPerformancePreferences(1, 2, 0);
                // Blocks for up to 3000 ms. A timeout throws SocketTimeoutException, and refused
                // or unreachable hosts throw the other exceptions handled below.
                socket.connect(endpoint, 3000);
                JGDebugManager.getInstance().debugTcp("ConnectThread() start..." + hostCur);
                // disRealConnect may have cleared hostCur during the blocking connect, so the new
                // socket is closed rather than left open.
                if ("".equals(hostCur)) {
                    socket.close();
                    return;
                }


                if (socket.isConnected()) {

                    ConnectTimeWatch.getInstance().stopConnectWatch();
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    Message message = new Message();
                    message.what = MSG_CONNECT;
                    message.obj = "connected";
                    handler.sendMessage(message);
                  // The same MSG_CONNECT_RESULT event carries 1 on success and 0 on every failure
                  // path.
                  EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_RESULT,1));

                    startReceive();
                } else {
                    // 连接失败，稍后重试
                  EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_RESULT,0));
                    onSocketDisconnectedRetry(SOCKET_CONNECT_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof NoRouteToHostException) {
                    msg = 1;
                  EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_RESULT,0));
                    onSocketDisconnectedRetry(SOCKET_CONNECT_FAIL);
                } else if (e instanceof ConnectException) {
                  EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_RESULT,0));
                    onSocketDisconnectedRetry(SOCKET_CONNECT_FAIL);
                } else if (e instanceof SocketTimeoutException) {
                    msg = 0;
                 EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_RESULT,0));
                  onSocketDisconnectedRetry(SOCKET_CONNECT_TIME_OUT);
                } else {
                    msg = 0;
                  EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_RESULT,0));
                  onSocketDisconnectedRetry(SOCKET_DISCONNECTED_UNKNOWN);
                }
                JGDebugManager.getInstance().debugTcp("HostException...msg=" + msg);
                // Example: a refused connection leaves msg at 2 and an unreachable host sets 1;
                // both end a user-started connection through DeviceManager, while a timeout (0)
                // only retries.
                if (msg > 0) {
                    if (DeviceManager.getInstance().isbUserConnect()) {
                        DeviceManager.getInstance().userDisconnect("" + getClass());
                    }
                }
            }
        }

    }

    /**
     * With an empty hostCur nothing is scheduled, so a deliberate disconnect is not undone;
     * otherwise the state becomes RETRY_CONNECT and connect() is queued.
     */
    private void onSocketDisconnectedRetry(String error) {
        if (TextUtils.isEmpty(hostCur)) {
            JGDebugManager.getInstance().debugConnect("ConnectWatchManager onSocketDisconnectedRetry...error=" + error + ",hostcur=" + hostCur);
            return;
        }
        JGDebugManager.getInstance().debugConnect("ConnectWatchManager onSocketDisconnectedRetry...error=" + error + ",hostcur=" + hostCur);
        DeviceManager.getInstance().setConnectState(DeviceManager.ConnectState.RETRY_CONNECT);
        delayConnect();
    }

    /**
     * Announces the retry on EventBus with MSG_TYPE_RETRY, then schedules the delayed connect().
     */
    public void tcpRetryConnect() {
      EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_RETRY));
        delayConnect();
    }

    /**
     * Posted to handler so onDisconnected runs on the main thread; handler does not pass the
     * attached error string on.
     */
    private void sendDisconnectMessage(String error) {
        Message msg = new Message();
        msg.what = MSG_TYPE_DISCONNECT;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    /**
     * Delivers the error text to onConnectError on the main thread through handler.
     */
    private void sendConnectErrorMessage(String error) {
        Message msg = new Message();
        msg.what = MSG_TYPE_CONNECTERROR;
        msg.obj = error;
        handler.sendMessage(msg);
    }
}
