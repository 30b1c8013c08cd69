// Stands in for a projector on the phone's network: it answers UDP discovery on 9101, serves the
// control link on TCP 9005 (varint-length-delimited protobuf RemoteMessage both ways), the wall
// desktop's DIY live-preview link on TCP 9100, a cast stream receiver, the cast SDK's receiver
// (browse on UDP 52266, link on a free TCP port) and its LAN web page on TCP 80 (HTTP, with a
// WebSocket echo), keeps the state it is sent (name, volume, wall desktop, preview components,
// ambient light, correction and overlay
// steps) and answers from it. Every key, text, fling and data message it receives is logged to
// stdout and kept for tests.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solreren.devicecontrol.anymote.Key;
import com.solreren.devicecontrol.anymote.Messages;
import com.solreren.screen.proto.ArwenConnect;
import com.solreren.screen.proto.ArwenHead;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class Projector {
    private static final int DISCOVERY_PORT = 9101;
    private static final int CONTROL_PORT = 9005;
    private static final int PREVIEW_PORT = 9100;
    private static final int WEB_PORT = 80;
    private static final int LELINK_BROWSE_PORT = 52266;
    private static final String MODEL = "P100";
    private static final String MAC = "02:00:00:00:90:05";
    private static final String SN = "SR00000001";
    // Preview answers are written at least this far apart: the phone parses each read as one frame.
    private static final long PREVIEW_FRAME_GAP_MS = 50;
    private static final Pattern TRAILING_PARAM = Pattern.compile("&(superPageId|extra|superFlowId|versionCode)=([^&]*)$");
    private static final Pattern JSON_KEY = Pattern.compile("\"(\\w+)\"\\s*:");

    private final String host;
    private final List<String> received = new ArrayList<>();
    private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
    private final WallDesktop desktop = new WallDesktop();
    private final Map<String, ArwenConnect.ArwenDiyComponent> preview = new LinkedHashMap<>();
    private final JsonObject ambient = JsonParser.parseString("{\"switch\":0,\"mode\":0,\"effect\":0,\"color\":0}").getAsJsonObject();
    private final Map<String, Boolean> patternShown = new HashMap<>();
    // The system properties get_prop reads; a new projector has both features.
    private final Map<String, String> props = new HashMap<>(Map.of(
            "vendor.jmgo.screenshot.support", "true", "vendor.jmgo.support.image.overlay", "true"));
    private volatile boolean vanished;
    private InetAddress address;
    private ServerSocket control;
    private Thread controlAccept;
    private volatile boolean stopped;
    private String name = "Projector";
    private int volume = 8;
    private boolean overlayStarted;
    private volatile int dewarpingVersion = 3;
    private int castPort;
    private int lelinkPort;
    private final Set<Socket> castLinks = ConcurrentHashMap.newKeySet();
    private final java.util.concurrent.atomic.AtomicInteger castFrames = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.atomic.AtomicLong castBytes = new java.util.concurrent.atomic.AtomicLong();

    private Projector(String host) {
        this.host = host;
    }

    // Binds UDP 9101, TCP 9005 and TCP 9100 (and a cast receiver on a free port) on host.
    public static Projector start(String host) {
        Projector p = new Projector(host == null ? "127.0.0.1" : host);
        try {
            InetAddress address = InetAddress.getByName(p.host);
            DatagramSocket udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            p.open.add(udp);
            udp.bind(new InetSocketAddress(address, DISCOVERY_PORT));
            p.address = address;
            p.openControl();
            ServerSocket screen = p.listen(address, PREVIEW_PORT);
            ServerSocket cast = p.listen(address, 0);
            p.castPort = cast.getLocalPort();
            DatagramSocket lelinkUdp = new DatagramSocket(null);
            lelinkUdp.setReuseAddress(true);
            p.open.add(lelinkUdp);
            lelinkUdp.bind(new InetSocketAddress(address, LELINK_BROWSE_PORT));
            ServerSocket lelink = p.listen(address, 0);
            p.lelinkPort = lelink.getLocalPort();
            p.thread("discovery", () -> p.serveDiscovery(udp));
            p.thread("preview", () -> p.accept(screen, p::servePreview));
            p.thread("cast", () -> p.accept(cast, p::serveCast));
            p.thread("lelink-browse", () -> p.serveLelinkBrowse(lelinkUdp));
            p.thread("lelink", () -> p.accept(lelink, p::serveLelink));
        } catch (IOException e) {
            p.stop();
            throw new UncheckedIOException("projector stand-in cannot bind " + p.host, e);
        }
        try {
            ServerSocket web = p.listen(InetAddress.getByName(p.host), WEB_PORT);
            p.thread("web", () -> p.accept(web, p::serveWeb));
        } catch (IOException e) {
            p.log("web page not served: port " + WEB_PORT + " " + e.getMessage(), true);
        }
        p.log("started on " + p.host + " (cast receiver port " + p.castPort + ")", true);
        return p;
    }

    public void stop() {
        stopped = true;
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        open.clear();
    }

    // While vanished the projector takes in nothing and answers nothing, as if it left the network:
    // open links stay silent, and a new control link gets no answer (its connect times out) because
    // the listener is swapped for one that accepts nothing and whose queue is kept full.
    public synchronized void setVanished(boolean vanished) {
        try {
            if (vanished != this.vanished) {
                open.remove(control);
                control.close();
                if (controlAccept != null) {
                    controlAccept.join(2000);
                    controlAccept = null;
                }
                if (vanished) {
                    control = listen(address, CONTROL_PORT, 1);
                    for (int i = 0; i < 8; i++) {
                        Socket filler = new Socket();
                        open.add(filler);
                        try {
                            filler.connect(new InetSocketAddress(address, CONTROL_PORT), 300);
                        } catch (SocketTimeoutException full) {
                            break;
                        }
                    }
                } else {
                    // The port may stay taken a moment after the full listener closes.
                    for (int tries = 1; ; tries++) {
                        try {
                            openControl();
                            break;
                        } catch (java.net.BindException taken) {
                            if (tries == 30) {
                                throw taken;
                            }
                            Thread.sleep(100);
                        }
                    }
                }
                log(vanished ? "vanished" : "back", true);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        this.vanished = vanished;
    }

    // One line per thing received: "key 24 DOWN", "text …", "fling …", "data <type> …",
    // "heartbeat", "preview …", "discover from …", "cast …", "lelink …".
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // Below 3 the phone corrects the picture itself and sends the correction values as text.
    public void setDewarpingVersion(int version) {
        dewarpingVersion = version;
    }

    public synchronized String name() {
        return name;
    }

    // Names the projector as its own settings would (a new one carries its model's name).
    public synchronized Projector named(String name) {
        this.name = name;
        return this;
    }

    // Sets a system property; null takes it away (get_prop then answers empty).
    public synchronized Projector prop(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
        return this;
    }

    public int castPort() {
        return castPort;
    }

    // Frames (hello included) and bytes (framing included) of every cast stream received so far.
    public int castFrames() {
        return castFrames.get();
    }

    public long castBytes() {
        return castBytes.get();
    }

    // The projector's user ends the cast: every cast stream and cast-SDK link is closed.
    public void endCast() {
        log("cast ended by the projector", true);
        for (Socket s : castLinks) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public String desktopJson() {
        return desktop.json();
    }

    // Puts the wall desktop back as it was when the projector started (tests share one projector).
    public void resetDesktop() {
        desktop.reset();
    }

    // Changes the wall desktop as the projector's own remote would; the phone sees it on its next
    // desktop request.
    public void editDesktop(java.util.function.Consumer<JsonObject> change) {
        desktop.edit(change);
    }

    public synchronized List<ArwenConnect.ArwenDiyComponent> previewComponents() {
        return new ArrayList<>(preview.values());
    }

    // ---- links ----

    private ServerSocket listen(InetAddress address, int port) throws IOException {
        return listen(address, port, 50);
    }

    private ServerSocket listen(InetAddress address, int port, int backlog) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        open.add(server);
        server.bind(new InetSocketAddress(address, port), backlog);
        return server;
    }

    private void openControl() throws IOException {
        ServerSocket server = listen(address, CONTROL_PORT);
        control = server;
        controlAccept = thread("control", () -> accept(server, this::serveControl));
    }

    private Thread thread(String label, Runnable body) {
        Thread t = new Thread(body, "projector-" + label);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private interface Link {
        void serve(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Link link) {
        while (!stopped) {
            try {
                Socket socket = server.accept();
                open.add(socket);
                thread("link", () -> {
                    try {
                        link.serve(socket);
                    } catch (IOException ignored) {
                        // the phone closed the link or the stand-in stopped
                    } finally {
                        open.remove(socket);
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveDiscovery(DatagramSocket udp) {
        byte[] buffer = new byte[1024];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                if (vanished || !text.startsWith("discover _anymote._tcp")) {
                    continue;
                }
                log("discover from " + packet.getAddress().getHostAddress(), false);
                // The phone puts the sender's address in front and reads: product name (the model),
                // port, mac, then "sn#model#name" (the rest of the line, so the name may hold spaces).
                String reply = "_anymote._tcp " + MODEL + " " + CONTROL_PORT + " " + MAC + " " + SN + "#" + MODEL + "#" + name();
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }

    // ---- control link, TCP 9005 ----

    private void serveControl(Socket socket) throws IOException {
        String peer = socket.getInetAddress().getHostAddress();
        log("control link from " + peer, true);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        try {
            Messages.RemoteMessage message;
            while ((message = Messages.RemoteMessage.parseDelimitedFrom(in)) != null) {
                if (!vanished && message.hasRequestMessage()) {
                    handle(message.getRequestMessage(), out, socket.getLocalAddress().getHostAddress());
                }
            }
        } catch (InvalidProtocolBufferException e) {
            log("control link from " + peer + " sent a broken message: " + e.getMessage(), true);
        } finally {
            log("control link from " + peer + " closed", true);
        }
    }

    private void handle(Messages.RequestMessage request, OutputStream out, String localIp) throws IOException {
        if (request.hasKeyEventMessage()) {
            Messages.KeyEvent key = request.getKeyEventMessage();
            log("key " + key.getKeycode().getNumber() + " " + key.getAction(), true);
            int code = key.getKeycode().getNumber();
            if ((code == 24 || code == 25) && key.getAction() == Key.Action.DOWN) {
                int now;
                synchronized (this) {
                    volume = Math.max(0, Math.min(15, volume + (code == 24 ? 1 : -1)));
                    now = volume;
                }
                answer(out, "currentVolume", "{\"volume\":" + now + "}");
            }
        }
        if (request.hasMouseEventMessage()) {
            log("mouse " + request.getMouseEventMessage().getXDelta() + " " + request.getMouseEventMessage().getYDelta(), true);
        }
        if (request.hasMouseWheelMessage()) {
            log("wheel " + request.getMouseWheelMessage().getXScroll() + " " + request.getMouseWheelMessage().getYScroll(), true);
        }
        if (request.hasFlingMessage()) {
            String uri = request.getFlingMessage().getUri();
            if (uri.isEmpty()) {
                log("heartbeat", false);
                write(out, Messages.RemoteMessage.newBuilder().setResponseMessage(Messages.ResponseMessage.newBuilder()
                        .setFlingResultMessage(Messages.FlingResult.newBuilder().setResult(0))).build());
            } else {
                log("fling " + uri, true);
                fling(uri, out);
            }
        }
        if (request.hasDataMessage()) {
            String type = request.getDataMessage().getType();
            String data = request.getDataMessage().getData();
            if ("com.google.tv.string".equals(type)) {
                log("text " + data, true);
                text(data, out);
            } else {
                log("data " + type + " " + shorten(data), true);
                data(type, data, out, localIp);
            }
        }
    }

    private void text(String text, OutputStream out) throws IOException {
        // The gamepad screen announces its player and waits for the id the projector gives it.
        if (text.endsWith(":PLAYER ONE CONNECTED")) {
            answer(out, "deviceOneId", "1");
        }
    }

    private void data(String type, String data, OutputStream out, String localIp) throws IOException {
        switch (type) {
            case "reqestinfo":
                request(strict(data), out);
                break;
            case "dewarping":
            case "fitting":
                correction(type, object(data), out);
                break;
            case "cast":
                cast(object(data), out, localIp);
                break;
            case "image_overlay":
                overlay(object(data), out);
                break;
            case "ambient_light":
                ambientLight(object(data), out);
                break;
            default:
                // appconfig, ptz, correct/pattern texts and the like are taken in without an answer
                break;
        }
    }

    private void request(JsonObject request, OutputStream out) throws IOException {
        String req = string(request, "req");
        String param = string(request, "param");
        if ("sysconfig".equals(req)) {
            answer(out, "sysconfig", sysconfig());
        } else if ("set_device_name".equals(req)) {
            if (param != null && !param.trim().isEmpty()) {
                synchronized (this) {
                    name = param.trim();
                }
            }
            answer(out, "sysconfig", sysconfig());
        } else if ("arwcfg".equals(req)) {
            answer(out, "arwendesktop", desktop.json());
        } else if ("get_prop".equals(req)) {
            JsonObject prop = new JsonObject();
            prop.addProperty("key", param);
            synchronized (this) {
                prop.addProperty("value", props.getOrDefault(param, ""));
            }
            answer(out, "prop_info", prop.toString());
        } else if ("get_app_version".equals(req)) {
            JsonObject app = new JsonObject();
            app.addProperty("packageName", param);
            boolean installed = "com.solreren.os.dream".equals(param) || "com.solreren.arwen".equals(param);
            app.addProperty("versionCode", "com.solreren.os.dream".equals(param) ? 130001 : installed ? 210000 : -1);
            app.addProperty("versionName", installed ? "1.0.0" : "");
            answer(out, "app_version", app.toString());
        } else if ("get_screen_capture".equals(req)) {
            JsonObject capture = new JsonObject();
            capture.addProperty("type", "image");
            capture.addProperty("param", screenImage());
            answer(out, "screen_capture", capture.toString());
        }
    }

    private synchronized String sysconfig() {
        JsonObject c = new JsonObject();
        c.addProperty("product_model", MODEL);
        c.addProperty("device", MODEL);
        c.addProperty("deviceName", name);
        c.addProperty("sn", SN);
        c.addProperty("bluetooth_address", "02:00:00:00:91:01");
        c.addProperty("support_motor_ptz", 1);
        c.addProperty("bt_remote_type", 1);
        c.addProperty("memory", "4GB");
        c.addProperty("storage", "64GB");
        c.addProperty("ui_version", "1.0.0");
        c.addProperty("system_version", "11");
        c.addProperty("volume", volume);
        c.addProperty("joystick", true);
        c.addProperty("arwen", true);
        c.addProperty("remote_version", 264);
        // The wall desktop app's version, as its own desktop reports it.
        c.add("arwenVersion", JsonParser.parseString(desktop.json()).getAsJsonObject().getAsJsonObject("ext").get("versionCode"));
        c.addProperty("support_fitting", true);
        c.addProperty("dewarping_version", dewarpingVersion);
        return c.toString();
    }

    // Keystone ("dewarping") and fitting: the photo of the shown pattern gives the correction.
    private void correction(String type, JsonObject command, OutputStream out) throws IOException {
        String cmd = string(command, "cmd");
        String param = string(command, "param");
        if ("pattern".equals(cmd)) {
            synchronized (this) {
                patternShown.put(type, "1".equals(param));
            }
        } else if ("exit".equals(cmd) || "reset".equals(cmd)) {
            synchronized (this) {
                patternShown.put(type, false);
            }
        } else if ("image".equals(cmd)) {
            boolean shown;
            synchronized (this) {
                shown = patternShown.getOrDefault(type, false);
            }
            JsonObject result = new JsonObject();
            if (decode(param) == null) {
                result.addProperty("code", -1);
                result.addProperty("detail", "no image");
            } else if (tooSmall(decode(param))) {
                // Too few pixels to find the pattern in: the phone is asked to send it again.
                result.addProperty("code", -2);
                result.addProperty("detail", "send again");
            } else if (!shown) {
                result.addProperty("code", -4101);
                result.addProperty("detail", "pattern not shown");
            } else {
                result.addProperty("code", 0);
                result.addProperty("detail", "corrected");
            }
            answer(out, type + "_result", result.toString());
        }
    }

    // The cast receiver is reached at the address the phone used for the control link.
    private void cast(JsonObject command, OutputStream out, String localIp) throws IOException {
        String cmd = string(command, "cmd");
        JsonObject result = new JsonObject();
        result.addProperty("cmd", cmd);
        if ("get_register_info".equals(cmd)) {
            JsonObject info = new JsonObject();
            info.addProperty("showName", name());
            info.addProperty("name", name());
            info.addProperty("ip", localIp);
            info.addProperty("port", castPort);
            info.addProperty("deviceid", MAC);
            info.addProperty("model", MODEL);
            info.addProperty("au", 1);
            info.addProperty("h265", 0);
            info.addProperty("cV", 100);
            info.addProperty("mV", 100);
            info.addProperty("rs", "1080P");
            info.addProperty("maxR", "1920-1080");
            JsonObject data = new JsonObject();
            data.add("registerInfo", info);
            result.addProperty("success", true);
            result.addProperty("errorMessage", "");
            result.add("data", data);
        } else {
            result.addProperty("success", false);
            result.addProperty("errorMessage", "unsupported command");
        }
        answer(out, "cast_result", result.toString());
    }

    // Overlay of two projectors: start, the other projector's address, patterns, then the photo.
    private void overlay(JsonObject command, OutputStream out) throws IOException {
        String cmd = string(command, "cmd");
        if ("start".equals(cmd) || "cancel".equals(cmd)) {
            synchronized (this) {
                overlayStarted = "start".equals(cmd);
            }
        } else if ("capture".equals(cmd)) {
            boolean started;
            synchronized (this) {
                started = overlayStarted;
            }
            JsonObject result = new JsonObject();
            if (!started) {
                result.addProperty("code", -3);
                result.addProperty("detail", "overlay not started");
            } else if (decode(string(command, "param")) == null) {
                result.addProperty("code", 1);
                result.addProperty("detail", "capture again");
            } else {
                result.addProperty("code", 0);
                result.addProperty("detail", "overlaid");
                synchronized (this) {
                    overlayStarted = false;
                }
            }
            answer(out, "image_overlay", result.toString());
        }
    }

    private void ambientLight(JsonObject command, OutputStream out) throws IOException {
        String cmd = string(command, "cmd");
        String param = string(command, "param");
        String state;
        synchronized (this) {
            if (ambient.has(cmd) && param != null) {
                try {
                    ambient.addProperty(cmd, Integer.parseInt(param.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
            state = ambient.toString();
        }
        answer(out, "ambient_light", state);
    }

    // Intent URI of the desktop app:
    // <scheme>://com.solreren.arwen:<port>/<op>?data=<json>[&superPageId=N]…&versionCode=V#Intent;…;end
    private void fling(String uri, OutputStream out) throws IOException {
        String body = uri.contains("#Intent;") ? uri.substring(0, uri.lastIndexOf("#Intent;")) : uri;
        int scheme = body.indexOf("://");
        int slash = scheme < 0 ? -1 : body.indexOf('/', scheme + 3);
        int query = body.indexOf('?');
        if (slash < 0 || !body.substring(scheme + 3, slash).startsWith("com.solreren.arwen")) {
            return;
        }
        String op = body.substring(slash + 1, query < 0 ? body.length() : query);
        String rest = query < 0 ? "" : body.substring(query + 1);
        Map<String, String> params = new HashMap<>();
        Matcher m;
        while ((m = TRAILING_PARAM.matcher(rest)).find()) {
            params.put(m.group(1), m.group(2));
            rest = rest.substring(0, m.start());
        }
        String data = rest.startsWith("data=") ? rest.substring(5) : "";
        WallDesktop.Result result = desktop.apply(op, data, params);
        if (result == null) {
            return;
        }
        JsonObject sync = new JsonObject();
        sync.addProperty("action", result.action);
        sync.addProperty("isSuccess", result.ok ? 1 : 0);
        sync.addProperty("data", result.data);
        answer(out, "arwensync", sync.toString());
        if (result.changed) {
            answer(out, "arwendesktop", desktop.json());
        }
    }

    private void answer(OutputStream out, String type, String data) throws IOException {
        write(out, Messages.RemoteMessage.newBuilder().setResponseMessage(Messages.ResponseMessage.newBuilder()
                .setDataMessage(Messages.Data.newBuilder().setType(type).setData(data))).build());
    }

    private void write(OutputStream out, Messages.RemoteMessage message) throws IOException {
        synchronized (out) {
            message.writeDelimitedTo(out);
            out.flush();
        }
    }

    // ---- DIY live preview, TCP 9100 ----

    private void servePreview(Socket socket) throws IOException {
        log("preview link from " + socket.getInetAddress().getHostAddress(), true);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        OutputStream out = socket.getOutputStream();
        byte[] head = new byte[6];
        while (true) {
            in.readFully(head);
            int length = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
            int id = (head[4] & 0xff) | (head[5] & 0xff) << 8;
            byte[] payload = new byte[Math.max(0, length - 2)];
            in.readFully(payload);
            if (!vanished) {
                previewMessage(id, payload, out);
            }
        }
    }

    private void previewMessage(int id, byte[] payload, OutputStream out) throws IOException {
        switch (id) {
            case 10000:
                previewAnswer(out, 10000, ArwenHead.HeartbeatMsg.parseFrom(payload).getSequence());
                break;
            case 10100: {
                ArwenHead.ClientInfoMsg info = ArwenHead.ClientInfoMsg.parseFrom(payload);
                log("preview client " + info.getProtoVersion() + " " + info.getDeviceId(), true);
                previewAnswer(out, 10100, info.getSequence());
                break;
            }
            case 21000:
            case 21002:
            case 21003:
            case 21006: {
                ArwenConnect.ArwenDiyStartPreviewMsg page = ArwenConnect.ArwenDiyStartPreviewMsg.parseFrom(payload);
                synchronized (this) {
                    if (id == 21000 || id == 21006) {
                        preview.clear();
                    }
                    for (ArwenConnect.ArwenDiyComponent c : page.getComponentsList()) {
                        preview.put(c.getName(), c);
                    }
                }
                log("preview " + id + " " + names(page.getComponentsList()), true);
                previewAnswer(out, id == 21000 || id == 21006 ? 21008 : id, page.getSequence());
                break;
            }
            case 21001:
                synchronized (this) {
                    preview.clear();
                }
                log("preview 21001 stop", true);
                break;
            case 21004: {
                ArwenConnect.ArwenDiyDeleteCompMsg delete = ArwenConnect.ArwenDiyDeleteCompMsg.parseFrom(payload);
                synchronized (this) {
                    preview.remove(delete.getName());
                }
                log("preview 21004 " + delete.getName(), true);
                previewAnswer(out, 21004, delete.getSequence());
                break;
            }
            case 21005: {
                ArwenConnect.ArwenDiyUpdateOrderMsg order = ArwenConnect.ArwenDiyUpdateOrderMsg.parseFrom(payload);
                synchronized (this) {
                    for (ArwenConnect.ArwenDiyOrder o : order.getOrdersList()) {
                        ArwenConnect.ArwenDiyComponent c = preview.get(o.getName());
                        if (c != null) {
                            preview.put(o.getName(), c.toBuilder().setZ(o.getZ()).build());
                        }
                    }
                }
                log("preview 21005 " + order.getOrdersCount() + " orders", true);
                previewAnswer(out, 21005, order.getSequence());
                break;
            }
            default:
                log("preview " + id + " (" + payload.length + " bytes)", true);
                break;
        }
    }

    // Frame the phone reads: u32 LE length, u16 LE id, 1 byte group, then a non-empty payload.
    private void previewAnswer(OutputStream out, int id, int sequence) throws IOException {
        byte[] payload = ArwenHead.HeartbeatMsg.newBuilder().setSequence(sequence == 0 ? 1 : sequence).build().toByteArray();
        int length = payload.length + 3;
        byte[] frame = new byte[7 + payload.length];
        frame[0] = (byte) length;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) (length >> 16);
        frame[3] = (byte) (length >> 24);
        frame[4] = (byte) id;
        frame[5] = (byte) (id >> 8);
        System.arraycopy(payload, 0, frame, 7, payload.length);
        synchronized (out) {
            out.write(frame);
            out.flush();
            try {
                Thread.sleep(PREVIEW_FRAME_GAP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- cast receiver ----

    // Frames: int length (big-endian, bytes after it), byte type, long ptsUs, payload; type 0 is
    // the hello.
    private void serveCast(Socket socket) throws IOException {
        castLinks.add(socket);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        int frames = 0;
        try {
            while (true) {
                int length = in.readInt();
                byte type = in.readByte();
                in.readLong();
                byte[] payload = new byte[length - 9];
                in.readFully(payload);
                frames++;
                castBytes.addAndGet(4 + length);
                castFrames.incrementAndGet();
                if (type == 0) {
                    log("cast hello " + new String(payload, StandardCharsets.UTF_8), true);
                }
            }
        } finally {
            castLinks.remove(socket);
            log("cast stream ended after " + frames + " frames", true);
        }
    }

    // ---- LAN web page, TCP 80 ----

    // GET / or /index.html: the device page; POST /name (body: the new name) renames the projector;
    // a WebSocket upgrade echoes each text message. Logs "web <method> <path> host=… encoding=…".
    private void serveWeb(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String[] request = line(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            int i = h.indexOf(':');
            headers.put(h.substring(0, Math.max(i, 0)).trim().toLowerCase(), h.substring(i + 1).trim());
        }
        if (vanished || request.length < 2) {
            return;
        }
        log("web " + request[0] + " " + request[1] + " host=" + headers.get("host") + " encoding=" + headers.get("accept-encoding"), true);
        if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
            webSocket(in, out, headers.get("sec-websocket-key"));
            return;
        }
        String path = request[1].replaceFirst("\\?.*", "");
        if ("POST".equals(request[0]) && "/name".equals(path)) {
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(body);
            synchronized (this) {
                name = new String(body, StandardCharsets.UTF_8).trim();
            }
        } else if (!"/".equals(path) && !"/index.html".equals(path)) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name() + "</title></head><body><h2>"
                + name() + "</h2><p>" + MODEL + " · " + SN + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(page);
    }

    private void webSocket(InputStream in, OutputStream out, String key) throws IOException {
        try {
            byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        DataInputStream frames = new DataInputStream(in);
        while (true) {
            int opcode = frames.readUnsignedByte() & 0x0f;
            int second = frames.readUnsignedByte();
            long length = second & 0x7f;
            length = length == 126 ? frames.readUnsignedShort() : length == 127 ? frames.readLong() : length;
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                frames.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            frames.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            if (opcode == 8) {
                out.write(new byte[]{(byte) 0x88, 0});
                return;
            }
            // Only text frames (opcode 1) are echoed here. Ping frames (opcode 9) get no Pong,
            // though RFC 6455 has an endpoint answer each Ping. Continuation frames (opcode 0) of
            // a fragmented message are read and dropped.
            if (opcode == 1) {
                log("web socket " + new String(payload, StandardCharsets.UTF_8), true);
                out.write(payload.length < 126 ? new byte[]{(byte) 0x81, (byte) payload.length}
                        : new byte[]{(byte) 0x81, 126, (byte) (payload.length >> 8), (byte) payload.length});
                out.write(payload);
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    // The cast SDK's receiver: "LELINK_BROWSE" is answered with "LELINK <tcpPort> <uid> <name>"; on
    // the link the phone writes lines "CONNECT <phone>", "MIRROR …" and "STOP".
    private void serveLelinkBrowse(DatagramSocket udp) {
        byte[] buffer = new byte[512];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                if (vanished || !"LELINK_BROWSE".equals(text)) {
                    continue;
                }
                byte[] reply = ("LELINK " + lelinkPort + " " + SN + " " + name()).getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }

    private void serveLelink(Socket socket) throws IOException {
        castLinks.add(socket);
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                log("lelink " + line, true);
            }
        } finally {
            castLinks.remove(socket);
            log("lelink link closed", true);
        }
    }

    // ---- helpers ----

    private void log(String line, boolean print) {
        synchronized (received) {
            received.add(line);
        }
        if (print) {
            System.out.println("[projector] " + line);
        }
    }

    private static String shorten(String data) {
        return data.length() <= 300 ? data : data.substring(0, 300) + "…(" + data.length() + " chars)";
    }

    private static String names(List<ArwenConnect.ArwenDiyComponent> components) {
        List<String> names = new ArrayList<>();
        for (ArwenConnect.ArwenDiyComponent c : components) {
            names.add(c.getName());
        }
        return names.toString();
    }

    private static byte[] decode(String base64) {
        try {
            byte[] bytes = base64 == null ? null : Base64.getMimeDecoder().decode(base64);
            return bytes == null || bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean tooSmall(byte[] photo) {
        try {
            BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(photo));
            return image == null || image.getWidth() < 64 || image.getHeight() < 64;
        } catch (IOException e) {
            return true;
        }
    }

    // What the projector shows, as a small PNG data URL.
    private String screenImage() {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1E, 0x2A, 0x44));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.fillRect(20, 20, 120, 50);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }

    // A "reqestinfo" request must be valid JSON: one the device cannot read goes unanswered.
    private static JsonObject strict(String text) {
        try {
            JsonObject o = new Gson().getAdapter(JsonObject.class).fromJson(text);
            return o == null ? new JsonObject() : o;
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    // Parses a command the way a lenient device does: JSON whose string values may be unquoted.
    private static JsonObject object(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // falls through to the key-by-key reading below
        }
        JsonObject o = new JsonObject();
        String body = text.trim().replaceAll("^\\{|}$", "");
        Matcher m = JSON_KEY.matcher(body);
        List<int[]> keys = new ArrayList<>();
        List<String> names = new ArrayList<>();
        while (m.find()) {
            keys.add(new int[]{m.start(), m.end()});
            names.add(m.group(1));
        }
        for (int i = 0; i < keys.size(); i++) {
            String value = body.substring(keys.get(i)[1], i + 1 < keys.size() ? keys.get(i + 1)[0] : body.length()).trim();
            value = value.endsWith(",") ? value.substring(0, value.length() - 1).trim() : value;
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            o.addProperty(names.get(i), value);
        }
        return o;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
