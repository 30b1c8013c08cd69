// Stand-in for the cast SDK (com.hpplay.sdk.source.api.LelinkSourceSDK), a vendor AAR that no
// registry serves. It finds receivers with a plain line protocol of its own: a UDP datagram
// "LELINK_BROWSE\n" to port 52266 (on this machine, and on the Wi-Fi broadcast address when there
// is one) is answered with "LELINK <tcpPort> <uid> <name>"; connect opens TCP to that port and
// writes "CONNECT <phone>\n", startMirror writes "MIRROR\n", stopPlay "STOP\n". The receiver closing
// the link is a peer disconnect. No picture is sent. Callbacks arrive on the main thread.
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LelinkSourceSDK {
    public static final int BROWSE_PORT = 52266;
    private static final int BROWSE_ROUND_MS = 1000;
    private static final int BROWSE_PAUSE_MS = 2000;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService linkExecutor = Executors.newSingleThreadExecutor();
    private final Map<LelinkServiceInfo, Socket> links = new LinkedHashMap<>();
    private Context context;
    private volatile IBrowseListener browseListener;
    private volatile IConnectListener connectListener;
    private volatile ILelinkPlayerListener playListener;
    private volatile Thread browseThread;
    private volatile LelinkServiceInfo mirroring;
    private boolean externalAudio = true;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    /**
     * appId and appSecret are ignored and the callback always reports success; the cast SDK checks
     * these credentials when it binds and reports false when they are refused.
     */
    public void bindSdk(Context context, String appId, String appSecret, IBindSdkListener listener) {
        this.context = context.getApplicationContext();
        if (listener != null) {
            main.post(() -> listener.onBindCallback(true));
        }
    }

    public void unBindSdk() {
        stopBrowse();
        stopPlay();
        for (LelinkServiceInfo info : getConnectInfos()) {
            disconnect(info);
        }
    }

    public void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

    public synchronized void startBrowse() {
        if (browseThread != null) {
            return;
        }
        Thread thread = new Thread(this::browseLoop, "lelink-browse");
        browseThread = thread;
        thread.start();
    }

    public synchronized void stopBrowse() {
        Thread thread = browseThread;
        browseThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public boolean isMirroring() {
        return mirroring != null;
    }

    public void connect(LelinkServiceInfo info) {
        linkExecutor.execute(() -> {
            if (links.containsKey(info)) {
                return;
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT_MS);
                writeLine(socket, "CONNECT " + Build.MODEL);
            } catch (IOException e) {
                closeQuietly(socket);
                notifyDisconnect(info, 212010, 212018);
                return;
            }
            synchronized (links) {
                links.put(info, socket);
            }
            IConnectListener listener = connectListener;
            if (listener != null) {
                main.post(() -> listener.onConnect(info, 1));
            }
            Thread reader = new Thread(() -> readUntilClosed(info, socket), "lelink-link");
            reader.start();
        });
    }

    public void disconnect(LelinkServiceInfo info) {
        Socket socket;
        synchronized (links) {
            socket = links.remove(info);
        }
        if (socket != null) {
            closeQuietly(socket);
            if (info.equals(mirroring)) {
                mirroring = null;
                notifyPlayStop();
            }
        }
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        synchronized (links) {
            return new ArrayList<>(links.keySet());
        }
    }

    public void disableExternalAudio() {
        externalAudio = false;
    }

    public void startMirror(LelinkPlayerInfo playerInfo) {
        linkExecutor.execute(() -> {
            LelinkServiceInfo info = playerInfo.getLelinkServiceInfo();
            Socket socket;
            synchronized (links) {
                socket = links.get(info);
            }
            ILelinkPlayerListener listener = playListener;
            try {
                if (socket == null) {
                    throw new IOException("not connected");
                }
                writeLine(socket, "MIRROR " + playerInfo + " externalAudio=" + externalAudio);
                mirroring = info;
                if (listener != null) {
                    main.post(listener::onStart);
                }
            } catch (IOException e) {
                if (listener != null) {
                    main.post(() -> listener.onError(210000, 210001));
                }
            }
        });
    }

    public void stopPlay() {
        LelinkServiceInfo info = mirroring;
        if (info == null) {
            return;
        }
        mirroring = null;
        linkExecutor.execute(() -> {
            Socket socket;
            synchronized (links) {
                socket = links.get(info);
            }
            if (socket != null) {
                try {
                    writeLine(socket, "STOP");
                } catch (IOException ignored) {
                }
            }
        });
        notifyPlayStop();
    }

    private void browseLoop() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(200);
            byte[] query = "LELINK_BROWSE\n".getBytes(StandardCharsets.UTF_8);
            List<LelinkServiceInfo> reported = null;
            while (browseThread == Thread.currentThread()) {
                for (InetAddress target : browseTargets()) {
                    socket.send(new DatagramPacket(query, query.length, target, BROWSE_PORT));
                }
                Map<String, LelinkServiceInfo> found = new LinkedHashMap<>();
                long end = System.currentTimeMillis() + BROWSE_ROUND_MS;
                byte[] buf = new byte[512];
                while (System.currentTimeMillis() < end) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    LelinkServiceInfo info = parseAnswer(packet);
                    if (info != null) {
                        found.put(info.getUid(), info);
                    }
                }
                // A round is reported when the set of receivers differs from the last report.
                List<LelinkServiceInfo> list = new ArrayList<>(found.values());
                IBrowseListener listener = browseListener;
                if (listener != null && browseThread == Thread.currentThread() && !list.equals(reported)) {
                    reported = list;
                    main.post(() -> listener.onBrowse(1, list));
                }
                Thread.sleep(BROWSE_PAUSE_MS);
            }
        } catch (InterruptedException ignored) {
        } catch (IOException e) {
            IBrowseListener listener = browseListener;
            if (listener != null) {
                main.post(() -> listener.onBrowse(3, new ArrayList<>()));
            }
            browseThread = null;
        }
    }

    private List<InetAddress> browseTargets() throws IOException {
        List<InetAddress> targets = new ArrayList<>();
        targets.add(InetAddress.getLoopbackAddress());
        if (context != null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
            if (dhcp != null && dhcp.ipAddress != 0) {
                int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
                byte[] quads = new byte[4];
                for (int k = 0; k < 4; k++) {
                    quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
                }
                targets.add(InetAddress.getByAddress(quads));
            }
        }
        return targets;
    }

    private static LelinkServiceInfo parseAnswer(DatagramPacket packet) {
        String[] parts = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim().split(" ", 4);
        if (parts.length < 4 || !"LELINK".equals(parts[0])) {
            return null;
        }
        try {
            int port = Integer.parseInt(parts[1]);
            return new LelinkServiceInfo(parts[3], packet.getAddress().getHostAddress(), parts[2], port);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void readUntilClosed(LelinkServiceInfo info, Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            while (in.readLine() != null) {
                // the receiver's lines carry nothing the sender needs
            }
        } catch (IOException ignored) {
        }
        boolean dropped;
        synchronized (links) {
            dropped = links.remove(info) != null;
        }
        // Only a link the receiver closed is reported; disconnect() removes it first.
        if (dropped) {
            closeQuietly(socket);
            if (info.equals(mirroring)) {
                mirroring = null;
                notifyPlayStop();
            }
            notifyDisconnect(info, 212012, 0);
        }
    }

    private void notifyDisconnect(LelinkServiceInfo info, int what, int extra) {
        IConnectListener listener = connectListener;
        if (listener != null) {
            main.post(() -> listener.onDisconnect(info, what, extra));
        }
    }

    private void notifyPlayStop() {
        ILelinkPlayerListener listener = playListener;
        if (listener != null) {
            main.post(listener::onStop);
        }
    }

    private static void writeLine(Socket socket, String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
