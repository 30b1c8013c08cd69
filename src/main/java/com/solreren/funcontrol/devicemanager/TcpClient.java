/*
 * Manages one TCP connection to port 9005 of a host. connect starts a thread that opens the socket
 * with a 5-second timeout, marks the client connected, posts onConnected to the main looper and
 * starts a receive thread that hands the input stream to the delegate while the flag stays true. A
 * failed attempt either schedules a reconnect to the same host 10 ms later or, if DeviceManager
 * records a user disconnect, posts DISCONFIG and stops the heartbeat. send writes on the calling
 * thread, and disRealConnect clears the flag, cancels retries, interrupts the threads and closes
 * the socket.
 */
package com.solreren.funcontrol.devicemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solreren.funcontrol.activity.events.JGKongData;
import com.solreren.funcontrol.activity.global.JGKongGlobal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TcpClient {

    private static final String TAG = "TcpClient";
    /**
     * Volatile because the connect thread assigns the socket and streams while the receive thread
     * and callers of send read them.
     */
    private volatile Socket socket = null;
    private volatile OutputStream outputStream = null;
    private volatile InputStream inputStream = null;
    private String host = "";
    private volatile ArrayList<byte[]> toSendList = null;
    private TcpClientDelegate delegate = null;

    private volatile Thread connectThread = null;
    private volatile Thread receiveThread = null;
    private volatile Thread sendThread = null;

    private static final int CONNECT_MSG_TYPE = 1;

    private static final int MSG_TYPE_SENDRESULT = 4;

    private static final int MSG_TYPE_RECEIVEMSG = 2;

    private static final int MSG_TYPE_DISCONNECT = 3;

    private static final int MSG_TYPE_CONNECTERROR = 5;

    private static final int MSG_TYPE_RETRYCONNECT = 6;

    /**
     * Retry delay in milliseconds, passed to sendMessageDelayed by tcpRetryConnect.
     */
    private static final int MSG_CONNECT_TIME = 10;


    /**
     * Gates the receive loop. It is set and checked under the TcpClient monitor by the connect
     * thread, and cleared by disRealConnect.
     */
    private volatile Boolean isTcpConnected = false;

    private static final String SOCKET_DISCONNECTED = "SOCKET_DISCONNECTED";
    private static final String SOCKET_CONNECT_TIME_OUT = "SOCKET_CONNECT_TIME_OUT";
    private static final String SOCKET_CONNECT_FAIL = "SOCKET_CONNECT_FAIL";

    /**
     * Bound to the main looper, so connect, disconnect, error, received-bytes and send-result
     * callbacks, and retried connects, all run on the main thread. An exception thrown by a
     * delegate is printed so that later messages are still handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {


        @Override
        public void handleMessage(Message message) {
            try {

                switch (message.what) {
                    case CONNECT_MSG_TYPE:
                        if (delegate != null) {
                            delegate.onConnected();
                        }
                        break;
                    case MSG_TYPE_DISCONNECT:
                        if (delegate != null) {
                            delegate.onDisconnected();
                        }
                        break;
                    case MSG_TYPE_SENDRESULT:
                        Boolean result = (Boolean) message.obj;
                        if (delegate != null) {
                            delegate.onSendMessageResult(result);
                        }
                        break;
                    case MSG_TYPE_CONNECTERROR:
                        String errorMsg = (String) message.obj;
                        if (delegate != null) {
                            delegate.onConnectError(errorMsg);
                        }
                        break;
                    case MSG_TYPE_RETRYCONNECT:
                        // A retry uses the host stored by the last connect call.
                        connect(host);
                        break;

                    case MSG_TYPE_RECEIVEMSG:
                        byte[] recevieByte = (byte[]) message.obj;
                        if (delegate != null) {
                            delegate.onReceiveMsg(recevieByte);
                        }

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private volatile ByteBuffer readBuf=ByteBuffer.allocate(8096);

    public TcpClient() {
        toSendList = new ArrayList<>();
    }


    public void setDelegate(TcpClientDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The receive thread uses the InputStream overload of onReceiveMsg; the byte-array overload is
     * used only for MSG_TYPE_RECEIVEMSG messages.
     */
    public interface TcpClientDelegate {
        void onConnected();

        void onReceiveMsg(InputStream is);

        void onReceiveMsg(byte[] receiveByte);

        void onDisconnected();

        void onSendMessageResult(Boolean result);

        void onConnectError(String msg);
    }


    public Boolean getTcpConnected() {
        return isTcpConnected;
    }

    public void setTcpConnected(Boolean tcpConnected) {
        isTcpConnected = tcpConnected;
    }

    private void connect(String hostIP) {
        // Before any host has been stored, the host is empty, so a retry fired at that point
        // returns here without connecting.
        if (hostIP.equals("")) return;
        ((Buffer) readBuf).clear();

        toSendList.clear();

        // The previous receive thread is interrupted and dropped before a new connection can start
        // its own.
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }

        // Stored before the thread starts, so both the thread and any later retry read this host.
        host = hostIP;

        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    socket.setTcpNoDelay(true);
                    socket.setKeepAlive(true);

                    InetSocketAddress socketAddress = new InetSocketAddress(host, 9005);
                    // After 5000 ms without a connection, SocketTimeoutException leads to
                    // SOCKET_CONNECT_TIME_OUT; other IO failures lead to SOCKET_CONNECT_FAIL.
                    socket.connect(socketAddress, 5000); // wait for 5 seconds

                    if (socket.isConnected()) {
                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();

                        // Holds the same monitor as the synchronized disRealConnect. Either an
                        // interrupt from disRealConnect is seen here and the new socket is closed,
                        // or the flag is set first and disRealConnect clears it afterwards.
                        synchronized (TcpClient.this) {
                            if (Thread.currentThread().isInterrupted()) {
                                closeSocket();
                                return;
                            }
                            setTcpConnected(true);
                        }
                        Message message = new Message();
                        message.what = CONNECT_MSG_TYPE;
                        message.obj = "connected";
                        handler.sendMessage(message);
                        // Started only after the flag is true, because the receive loop exits at
                        // once while it is false.
                        receiveThread();

                    } else {
                        onSocketDisconnected(SOCKET_CONNECT_FAIL);
                    }
                } catch (SocketTimeoutException ste) {
                    ste.printStackTrace();
                    onSocketDisconnected(SOCKET_CONNECT_TIME_OUT);
                } catch (IOException ie) {
                    ie.printStackTrace();
                    onSocketDisconnected(SOCKET_CONNECT_FAIL);
                }
                // Cleared whatever the outcome, including after a retry has been scheduled from
                // onSocketDisconnected.
                connectThread = null;
            }
        });
        connectThread.start();
    }


    private void receiveThread() {
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass hands the whole stream to the delegate, which does the reading.
                // Exceptions are printed and the loop keeps going until the flag is cleared.
                while (getTcpConnected()) {
                    try {
                        if (delegate != null && inputStream != null) {
                            delegate.onReceiveMsg(inputStream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        receiveThread.start();
    }

    public synchronized void disRealConnect() {
        //关闭长连
        setTcpConnected(false);
        // Cancels any scheduled reconnect so that a pending retry does not reopen the connection
        // after an explicit disconnect.
        handler.removeMessages(MSG_TYPE_RETRYCONNECT);

        try {

            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
            if (receiveThread != null) {
                receiveThread.interrupt();
                receiveThread = null;
            }
            if (sendThread != null) {
                sendThread.interrupt();
                sendThread = null;
            }

            // onDisconnected is called directly on the caller's thread, and only when closeSocket
            // reports that the socket was closed.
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
     * Returns true only when a connected socket is closed by this call. A socket that was never
     * connected, or is null, is left as is and gives false. The output stream is closed and
     * cleared first; the input stream reference is kept.
     */
    private Boolean closeSocket() {
        try {
            if (socket != null && socket.isConnected()) {

                try {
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
     * Runs on the caller's thread and calls onSendMessageResult directly rather than through the
     * handler. A missing socket or stream, a socket that is not connected, or a write exception
     * all report false.
     */
    public void send(byte[] byteMsg) {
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
            long startTime = System.currentTimeMillis();
            outputStream.write(byteMsg);
            outputStream.flush();
            long endTime = System.currentTimeMillis();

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
     * If the user asked to disconnect, this posts DISCONFIG, notifies the delegate, stops the
     * heartbeat and resets the request flag. Otherwise it reconnects to the same host
     * MSG_CONNECT_TIME ms later. The connect error is reported in both cases.
     */
    private void onSocketDisconnected(String disconnectMsg) {
        boolean bUserDisconnect = DeviceManager.getInstance().isbUserDisconnect();
        if (bUserDisconnect) {

            EventBus.getDefault().post(new JGKongData(JGKongGlobal.MSG_TYPE_DISCONFIG));

            // Goes through the handler with an empty message, so onDisconnected runs on the main
            // thread.
            sendDisconnectMessage("");
            HeartPingManager.getInstance().stopHeartPing();
            DeviceManager.getInstance().setbUserDisconnect(false);
        } else {
            tcpRetryConnect();
        }
        sendConnectErrorMessage(disconnectMsg);

    }

    /**
     * Reuses the host stored by the last connect call. Pending retries collapse into one, run
     * MSG_CONNECT_TIME ms later on the main looper.
     */
    public void tcpRetryConnect() {
        handler.removeMessages(MSG_TYPE_RETRYCONNECT);
        // With MSG_CONNECT_TIME at 10, a failed attempt calls connect again about 10 ms later. A
        // host that times out is therefore retried roughly every 5010 ms until a connect succeeds
        // or the user disconnects.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TYPE_RETRYCONNECT), MSG_CONNECT_TIME);
    }

    /**
     * Public entry point that starts a connection attempt exactly as a retry does.
     */
    public void externConnect(String hostIP) {
        connect(hostIP);
    }


    private void sendDisconnectMessage(String message) {
        Message msg = new Message();
        msg.what = MSG_TYPE_DISCONNECT;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    /**
     * Delivered through the main-thread handler to the delegate's onConnectError.
     */
    private void sendConnectErrorMessage(String errorMsg) {
        Message msg = new Message();
        msg.what = MSG_TYPE_CONNECTERROR;
        msg.obj = errorMsg;
        handler.sendMessage(msg);

    }

}
