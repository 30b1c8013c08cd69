/*
 * Sends frames to the receiver over one TCP socket, using two threads of its own. start spawns the
 * sender thread, which connects, writes the hello, reports connected, and starts a watcher that
 * reads the socket only to notice the peer closing. It then drains a bounded queue that send fills
 * from the encoder threads. stopped is the shared switch: stop sets it with no event, lost sets it
 * once and posts onDisConnected, and send drops frames once it is set. Queue depth drives onNetBad
 * and onNetGood, and every listener event is posted to the main handler.
 */
package com.dalsaria.castscreen.stream.sender;

import com.dalsaria.castscreen.MainHandlerHolder;
import com.dalsaria.castscreen.entity.DeviceInfo;
import com.dalsaria.castscreen.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends the cast stream to the receiver over one TCP connection. Each frame is written as
 * int length (big-endian, counts the bytes after it) | byte type | long ptsUs | payload.
 * The first frame is TYPE_HELLO with a UTF-8 JSON payload describing the stream. The receiver
 * sends nothing back: its closing the connection ends the cast.
 */
public class StreamSender {
    public static final byte TYPE_HELLO = 0;
    public static final byte TYPE_VIDEO_CONFIG = 1;
    public static final byte TYPE_VIDEO = 2;
    public static final byte TYPE_VIDEO_KEY = 3;
    public static final byte TYPE_AUDIO_CONFIG = 4;
    public static final byte TYPE_AUDIO = 5;

    private static final String TAG = "StreamSender";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int MAX_QUEUED_FRAMES = 300;
    private static final int NET_BAD_FRAMES = 60;
    private static final int NET_GOOD_FRAMES = 10;

    private final DeviceInfo device;
    private final OnSenderListener listener;
    /**
     * Bounded at 300 frames; offer fails at once when the queue is full, so encoder threads never
     * block here.
     */
    private final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<>(MAX_QUEUED_FRAMES);
    private volatile boolean stopped;
    private volatile Socket socket;
    /**
     * Read and written only inside synchronized send, so it needs no volatile.
     */
    private boolean netBad;

    public StreamSender(DeviceInfo device, OnSenderListener listener) {
        this.device = device;
        this.listener = listener;
    }

    public void start(String hello) {
        Thread thread = new Thread(() -> run(hello), "cast-sender");
        thread.start();
    }

    /**
     * Queues one frame. A frame that does not fit in the queue is dropped.
     */
    public synchronized void send(byte type, long ptsUs, byte[] data) {
        if (stopped) {
            return;
        }
        if (!queue.offer(new Frame(type, ptsUs, data))) {
            LogUtils.d(TAG, "queue full, frame dropped, type=" + type);
        }
        int size = queue.size();
        // Bad at 60 or more waiting frames, good again only at 10 or fewer, so a depth near one
        // threshold does not flip the state on every frame.
        if (!netBad && size >= NET_BAD_FRAMES) {
            netBad = true;
            post(() -> listener.onNetBad());
        } else if (netBad && size <= NET_GOOD_FRAMES) {
            netBad = false;
            post(() -> listener.onNetGood());
        }
    }

    /**
     * Closes the link without reporting a disconnect; the caller is the one ending it.
     */
    public void stop() {
        // Setting the flag under the lock lets a send in progress finish its offer; later sends
        // see the flag, and a later lost finds it set and posts no disconnect.
        synchronized (this) {
            stopped = true;
        }
        queue.clear();
        // Closing the socket unblocks the watcher's read and any write in progress; the sender
        // thread otherwise notices within one 500 ms poll.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void run(String hello) {
        post(() -> listener.onConnecting(device));
        Socket s = new Socket();
        try {
            // A resolved host is used when present; otherwise getByName resolves the ip string on
            // this thread.
            InetAddress host = device.getHost() != null ? device.getHost() : InetAddress.getByName(device.getIp());
            s.connect(new InetSocketAddress(host, device.getPort()), CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
            // socket is published only after connecting, so a stop during connect finds nothing to
            // close; the stopped checks that follow end the thread, and finally closes the socket.
            socket = s;
        } catch (Exception e) {
            LogUtils.e(TAG, "connect " + device.getIp() + ":" + device.getPort() + " failed", e);
            closeQuietly(s);
            if (!stopped) {
                post(() -> listener.onSocketConnectFail(device));
            }
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            write(out, new Frame(TYPE_HELLO, 0, hello.getBytes(StandardCharsets.UTF_8)));
            out.flush();
            // Checked after the hello, so a stop during setup never produces onConnected.
            if (stopped) {
                return;
            }
            post(() -> listener.onConnected(device));
            Thread watch = new Thread(() -> watchPeer(s), "cast-sender-peer");
            watch.start();
            while (!stopped) {
                // The timed poll lets the loop re-check stopped at least every 500 ms while no
                // frames arrive.
                Frame frame = queue.poll(500, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    continue;
                }
                write(out, frame);
                // Flushing only once the queue is empty batches a backlog into fewer writes, while
                // a lone frame still goes out at once.
                if (queue.isEmpty()) {
                    out.flush();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "stream to " + device.getIp() + " ended", e);
            // A failed write or an interrupted poll lands here, and lost reports it unless stop
            // came first.
            lost();
        } finally {
            closeQuietly(s);
        }
    }

    private void watchPeer(Socket s) {
        try {
            // read returns -1 at end of stream; any bytes the receiver does send are discarded.
            while (s.getInputStream().read() >= 0) {
                // the receiver has nothing to say; only its end of stream matters
            }
        } catch (IOException ignored) {
        }
        lost();
    }

    private void lost() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        post(() -> listener.onDisConnected(device));
    }

    private static void write(DataOutputStream out, Frame frame) throws IOException {
        // The length counts the type (1), the pts (8) and the payload: a 100-byte payload is
        // prefixed with 109, so the frame takes 113 bytes on the wire.
        out.writeInt(1 + 8 + frame.data.length);
        out.writeByte(frame.type);
        out.writeLong(frame.ptsUs);
        out.write(frame.data);
    }

    private void post(Runnable task) {
        // With no listener every event is dropped, which is why the posted lambdas call the
        // listener without a null check.
        if (listener != null) {
            MainHandlerHolder.mainHandler.post(task);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static final class Frame {
        final byte type;
        final long ptsUs;
        final byte[] data;

        Frame(byte type, long ptsUs, byte[] data) {
            this.type = type;
            this.ptsUs = ptsUs;
            this.data = data;
        }
    }
}
