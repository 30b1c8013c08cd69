/*
 * Keeps one TCP connection to the screen-cast device at the IP held by ArwenScreenDeviceManager.
 * Every connect attempt goes through delayConnect, which runs connect() on the main looper 500 ms
 * later. A new RxJava thread opens the socket, and on success a second thread runs the blocking
 * read loop. Connect failures and end of stream are passed to the delegate through the main-thread
 * handler and schedule another attempt the same way. The volatile socket, streams and
 * isTcpConnected are shared by the main thread, these worker threads and any thread that calls
 * send.
 */
package com.solreren.screen.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 投屏Socket客户端。
 */
public class ScreenTcpClient {
    private static final String TAG = "ScreenTcpClient";
    // Socket相关定义
    private static final String SOCKET_CONNECT_FAIL = "SOCKET_CONNECT_FAIL";
    private static final String SOCKET_CONNECT_TIME_OUT = "SOCKET_CONNECT_TIME_OUT";
    private static final String SOCKET_DISCONNECTED = "SOCKET_DISCONNECTED";

    /**
     * Read when the connect thread builds its address, so a setPort call only affects the next
     * attempt.
     */
    public int PORT_DEFINE = 9005;
    private volatile Socket socket = null;
    private volatile OutputStream outputStream = null;
    private volatile InputStream inputStream = null;
    private volatile ArrayList<byte[]> toSendList = null;

    private ScreenTcpClientDelegate delegate = null;

    /**
     * Captured in the observers' onSubscribe so that connect and disRealConnect can cancel the
     * worker threads.
     */
    private volatile Disposable connectThread = null;
    private volatile Disposable receiveThread = null;
    /**
     * Set true only after both streams are obtained; the read loop stops as soon as it sees false.
     */
    private volatile Boolean isTcpConnected = false;

    /**
     * Callbacks sent through the handler arrive on the main thread, while send and disRealConnect
     * call the delegate directly on whatever thread calls them.
     */
    public interface ScreenTcpClientDelegate {
        public void onReceiveMsg(byte[] msg);

        public void onReceiveMsg(InputStream msgInput);

        public void onSendMessageResult(Boolean success);

        public void onDisconnected();

        public void onConnected();

        public void onConnectError(String error);
    }

    /**
     * 设置Socket回调
     *
     * @param delegate
     */
    public void setDelegate(ScreenTcpClientDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Tcp状态
     */
    public Boolean getTcpConnected() {
        return isTcpConnected;
    }

    public void setTcpConnected(Boolean isTcpConnected) {
        this.isTcpConnected = isTcpConnected;
    }

    public ScreenTcpClient() {
        toSendList = new ArrayList<byte[]>();
    }

    public void setPort(int port) {
        PORT_DEFINE = port;
    }

    private String hostCur = "";

    /**
     * An empty IP means there is no target, so the method returns and leaves any existing socket
     * untouched.
     */
    private void connect() {

        hostCur = ArwenScreenDeviceManager.getInstance().getCurConnectIp();
        if ("".equals(hostCur)) {
            return;
        }

        toSendList.clear();

        disposeOb(receiveThread);
        // The flag is cleared before the socket is closed, so the old read loop neither keeps
        // parsing nor treats the closed stream as a drop that needs another retry.
        setTcpConnected(false);
        closeSocket();

        createConnectThread();
    }

    private Observer<String> obCreateConnectThread = new Observer<String>() {

        @Override
        public void onSubscribe(Disposable disposable) {
            connectThread = disposable;
        }

        @Override
        public void onNext(String next) {
        }

        @Override
        public void onError(Throwable throwable) {
            disposeOb(connectThread);
        }

        @Override
        public void onComplete() {
            disposeOb(connectThread);
        }
    };

    /**
     * Runs the blocking socket connect on a new thread so the main looper, which called connect(),
     * is never held up.
     */
    private void createConnectThread() {

        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {

                    socket = new Socket();
                    socket.setTcpNoDelay(true);
                    socket.setKeepAlive(true);
                    InetSocketAddress ipAddr = new InetSocketAddress(hostCur, PORT_DEFINE);
                    // Waits at most 5000 ms, after which a SocketTimeoutException leads to the
                    // SOCKET_CONNECT_TIME_OUT path.
                    socket.connect(ipAddr, 5000);
                    if (socket.isConnected()) {
                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        setTcpConnected(true);

                        // Posted through the handler so that delegate.onConnected runs on the main
                        // thread.
                        Message msg = new Message();
                        msg.what = CONNECT_MSG_TYPE;
                        msg.obj = "connected";
                        handler.sendMessage(msg);

                        //接收socket消息
                        receiveThread();
                    } else {
                        onSocketDisconnected(SOCKET_CONNECT_FAIL);
                    }

                } catch (SocketTimeoutException ste) {
                    // This clause comes before the IOException clause because
                    // SocketTimeoutException is a subclass of it, which keeps the timeout report
                    // distinct.
                    ste.printStackTrace();
                    onSocketDisconnected(SOCKET_CONNECT_TIME_OUT);
                } catch (IOException e) {
                    e.printStackTrace();
                    onSocketDisconnected(SOCKET_CONNECT_FAIL);
                }


                // Completing on success and on failure alike lets the observer dispose
                // connectThread.
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(obCreateConnectThread);

    }

    /**
     * Safe to call with null or an already disposed handle.
     */
    private void disposeOb(Disposable subThread) {
        if (subThread != null && !subThread.isDisposed()) {
            subThread.dispose();
        }
    }

    /**
     * Runs on the receive thread and blocks in read, taking at most 60 bytes per read and reading
     * the header from the start of each chunk.
     */
    private void praseMsg() {

        try {
            byte buffer[] = new byte[60];
            int read_len = 0;
            // The loop ends on -1 from the peer closing, on an exception, or through the break
            // when the connection flag has been cleared.
            while ((read_len = inputStream.read(buffer)) != -1) {

                if (getTcpConnected() && socket.isConnected()) {
                    JGDebugManager.getInstance().debugScreenLog("read buffer=" + JGDebugManager.printHexBinary(buffer) + "read totalSize=" + read_len);

                    // Only reads longer than 7 bytes are parsed. Shorter reads are just logged.
                    if (read_len > 7) {
                        // 包头：4字节长度(小端) + 2字节消息ID(小端) + 1字节分组
                        int jsonLen = (buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8) | ((buffer[2] & 0xff) << 16)
                                | ((buffer[3] & 0xff) << 24);
                        // Little-endian: bytes 0x09 then 0x52 give 0x5209, which is 21001 and
                        // posts the connect-timeout event below. jsonLen is only logged.
                        int msgId = (buffer[4] & 0xff) | ((buffer[5] & 0xff) << 8);
                        int group = buffer[6];

                        JGDebugManager.getInstance().debugScreenLog("read msgId=" + msgId
                                + ", len=" + jsonLen);

                        if (msgId == 21001) {
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_OVER_TIME));
                        } else if (msgId == 21006) {
                            // 不处理
                        } else if (msgId == 21008) {
                            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCREEN_START_SUC));
                        }

                        // Two unsigned bytes give 0 to 65535, so only ID 0 fails to reset the
                        // heartbeat count.
                        if (msgId > 0) {
                            ArwenScreenPingManager.getInstance().cleartTimeCount();
                        }
                    }

                } else {
                    break;
                }
            }

            // Retries only when the flag is still set, so a close started by connect or
            // disRealConnect, which clear the flag first, does not schedule a reconnect.
            if (read_len == -1 && getTcpConnected()) {
                setTcpConnected(false);
                sendDisconnectMessage(SOCKET_DISCONNECTED);
                tcpErrorRetryConnect();
            }

        } catch (Exception e) {
            // Exceptions, such as a read failing on a socket closed elsewhere, end the loop
            // without scheduling a retry.
            e.printStackTrace();
        }

    }

    private void receiveThread() {
        try {
            Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    praseMsg();
                    if (emitter != null) {
                        emitter.isDisposed();
                    }
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(obReceiveThread);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the read-loop handle so that connect and disRealConnect can dispose it before
     * replacing or closing the socket.
     */
    private Observer<String> obReceiveThread = new Observer<String>() {

        @Override
        public void onSubscribe(Disposable disposable) {
            receiveThread = disposable;
        }

        @Override
        public void onNext(String next) {
        }

        @Override
        public void onError(Throwable throwable) {
            disposeOb(receiveThread);
        }

        @Override
        public void onComplete() {
            disposeOb(receiveThread);
        }
    };

    private static final int MSG_CONNECT = 1;
    private static final int MSG_CONNECT_TIME = 500;
    /**
     * Shares the value 1 with CONNECT_MSG_TYPE, but the two go to separate handlers, so they never
     * collide.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONNECT) {
                connect();
            }
        }
    };

    private void delayConnect() {
        JGDebugManager.getInstance().debugScreenLog("delayConnect....");
        // Removing pending requests first merges a burst of retries into one connect 500 ms after
        // the last call.
        mHandler.removeMessages(MSG_CONNECT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CONNECT), MSG_CONNECT_TIME);
    }

    /**
     * The flag is cleared first so the read loop exits without triggering a retry. onDisconnected
     * fires only when closeSocket reports that a connected socket is now closed.
     */
    public void disRealConnect() {
        setTcpConnected(false);
        try {

            disposeOb(connectThread);
            disposeOb(receiveThread);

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
     * Returns true only when a socket exists, was connected, and reports closed after close(). In
     * every other case, including exceptions, it returns false.
     */
    private Boolean closeSocket() {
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
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes synchronously on the caller's thread and reports the result to the delegate before
     * returning. A null socket or stream counts as a failure.
     */
    public void send(final byte[] msg) {

        if (socket == null || outputStream == null) {
            if (delegate != null) {
                delegate.onSendMessageResult(false);
            }
            return;
        }


        if (!socket.isConnected()) {
            if (delegate != null) {
                delegate.onSendMessageResult(false);
            }

            return;
        }

        try {
            long time1 = System.currentTimeMillis();
            outputStream = socket.getOutputStream();
            outputStream.write(msg);
            outputStream.flush();

            long time2 = System.currentTimeMillis();
            if (delegate != null) {
                delegate.onSendMessageResult(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (delegate != null) {
                delegate.onSendMessageResult(false);
            }
        }
    }

    /**
     * Every connect failure is reported to the delegate, then takes the same retry path.
     */
    private void onSocketDisconnected(String error) {
        sendConnectErrorMessage(error);
        tcpErrorRetryConnect();
    }

    /**
     * Marks the device manager as RETRY_CONNECT before scheduling, so its state already shows the
     * retry during the 500 ms delay.
     */
    private void tcpErrorRetryConnect() {

        ArwenScreenDeviceManager.getInstance().setConnectState(ArwenScreenDeviceManager.ConnectState.RETRY_CONNECT);

        delayConnect();
    }

    /**
     * The public retry posts the retry event for subscribers, unlike the error path, which sets
     * the device state instead.
     */
    public void tcpRetryConnect() {
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_RETRY_ARWENSCREEN));
        delayConnect();
    }

    /**
     * Even the first connection waits for the 500 ms delay and uses whatever IP the device manager
     * holds when connect() runs.
     */
    public void externConnect() {
        delayConnect();
    }

    /**
     * Moves the disconnect report from the receive thread onto the main looper.
     */
    private void sendDisconnectMessage(String msg) {
        Message sendmsg = new Message();
        sendmsg.what = MSG_TYPE_DISCONNECT;
        sendmsg.obj = msg;
        handler.sendMessage(sendmsg);
    }

    /**
     * Called from the connect thread, so the error report reaches the delegate on the main thread.
     */
    private void sendConnectErrorMessage(String msg) {
        Message sendmsg = new Message();
        sendmsg.what = MSG_TYPE_CONNECTERROR;
        sendmsg.obj = msg;
        handler.sendMessage(sendmsg);
    }

    private static final int MSG_TYPE_DISCONNECT = 3;

    /**
     * Reads delegate when each message is handled, so queued events go to the delegate set at that
     * time. If none is set they are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_TYPE_RECEIVEMSG:
                        byte[] btMessageResult = (byte[]) msg.obj;
                        if (delegate != null) {
                            delegate.onReceiveMsg(btMessageResult);
                        }
                        break;
                    case CONNECT_MSG_TYPE:
                        if (delegate != null) {

                            delegate.onConnected();
                        }
                        break;
                    case MSG_TYPE_SENDRESULT:
                        Boolean sendsuccess = (Boolean) msg.obj;
                        if (delegate != null) {
                            delegate.onSendMessageResult(sendsuccess);
                        }
                        break;
                    case MSG_TYPE_DISCONNECT:

                        if (delegate != null) {
                            delegate.onDisconnected();
                        }

                        break;
                    case MSG_TYPE_CONNECTERROR:
                        // obj holds one of the SOCKET_* strings passed to onSocketDisconnected.
                        String errorMsg = (String) msg.obj;
                        if (delegate != null) {
                            delegate.onConnectError(errorMsg);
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

    private static final int MSG_TYPE_RECEIVEMSG = 2;

    private static final int CONNECT_MSG_TYPE = 1;

    private static final int MSG_TYPE_SENDRESULT = 4;

    private static final int MSG_TYPE_CONNECTERROR = 5;
}
