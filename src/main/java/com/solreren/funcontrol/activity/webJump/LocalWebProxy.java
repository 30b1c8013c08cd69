/*
 * Runs a small HTTP server on the loopback address that stands in for one remote origin, so a
 * WebView can load the page through it. start parses the origin URL, binds the server socket, and
 * returns the matching local URL. An accept loop hands each connection to a pooled worker that
 * reads one request. Plain requests are replayed through OkHttp and their responses written back
 * with CORS headers. WebSocket upgrades are piped over a raw socket to the origin. Every open
 * socket is kept in a shared set so that stop can close them all from another thread.
 */
package com.solreren.funcontrol.activity.webJump;

import android.net.Uri;
import android.text.TextUtils;

import com.solreren.config.debug.JGDebugManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LocalWebProxy {
    private static final String TAG = "WebLocalProxy";
    private static final String LOCAL_HOST = "127.0.0.1";
    /**
     * Fixed port; the CORS header in writeProxyResponse also names this value, so changing it
     * changes both the bind address and the allowed origin.
     */
    private static final int LOCAL_PORT = 8765;
    /**
     * Read timeout for accepted client sockets while a request is being parsed; tunnelWebSocket
     * resets it to 0 so idle WebSocket connections stay open.
     */
    private static final int SOCKET_TIMEOUT_MS = 15000;

    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Concurrent set because worker threads add and remove sockets while stop iterates over it on
     * the caller's thread.
     */
    private final Set<Socket> activeSockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    /**
     * Volatile so worker threads calling trackSocket see stop's write without holding the monitor.
     */
    private volatile boolean running;
    private ServerSocket serverSocket;
    private ExecutorService executorService;
    /**
     * Set by start and cleared by stop; worker threads read it when building target URLs, the Host
     * header, and tunnel endpoints.
     */
    private Uri originUri;
    private String originBaseUrl;

    public synchronized String start(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        // Releases any earlier server socket and pool first, because a second start must rebind
        // the same fixed port.
        stop();
        try {
            originUri = Uri.parse(originUrl);
            if (TextUtils.isEmpty(originUri.getHost())) {
                return originUrl;
            }
            originBaseUrl = buildOriginBaseUrl(originUri);
            serverSocket = new ServerSocket();
            // Lets a restart rebind the port while connections from the previous run are still in
            // TIME_WAIT.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName(LOCAL_HOST), LOCAL_PORT), 50);
            executorService = Executors.newCachedThreadPool();
            // Must be set before the accept loop runs, because trackSocket closes every socket it
            // sees while this is false.
            running = true;
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            });
            String localUrl = buildLocalUrl(originUri, serverSocket.getLocalPort());
            JGDebugManager.getInstance().debugH5(TAG + " start origin=" + originUrl + ", local=" + localUrl);
            return localUrl;
        } catch (Exception e) {
            JGDebugManager.getInstance().debugH5(TAG + " start failed " + e.getMessage());
            // Undoes a partial start, such as a bound socket without a pool, before falling back
            // to the direct URL.
            stop();
            return originUrl;
        }
    }

    public synchronized void stop() {
        // Cleared first so that any trackSocket call racing with this method closes its socket
        // instead of adding it after the set has been emptied.
        running = false;
        if (serverSocket != null) {
            try {
                // Closing the server socket makes the blocking accept in acceptLoop throw, which
                // ends that loop.
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        for (Socket socket : activeSockets) {
            closeQuietly(socket);
        }
        activeSockets.clear();
        if (executorService != null) {
            // shutdownNow interrupts pooled workers; sockets were already closed above, so their
            // blocking reads fail.
            executorService.shutdownNow();
            executorService = null;
        }
        originUri = null;
        originBaseUrl = null;
    }

    /**
     * Runs on a pool thread until stop closes or nulls the server socket. Errors from accept are
     * logged only while the server is still open, so the expected failure after stop stays silent.
     */
    private void acceptLoop() {
        while (serverSocket != null && !serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                socket.setSoTimeout(SOCKET_TIMEOUT_MS);
                if (!trackSocket(socket)) {
                    continue;
                }
                // Copied to a local because stop can null the field between the check and the
                // call.
                ExecutorService executor = executorService;
                if (executor != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleSocket(socket);
                        }
                    });
                } else {
                    closeTrackedSocket(socket);
                }
            } catch (SocketTimeoutException ignored) {
            } catch (Exception e) {
                if (serverSocket != null && !serverSocket.isClosed()) {
                    JGDebugManager.getInstance().debugH5(TAG + " accept failed " + e.getMessage());
                }
            }
        }
    }

    /**
     * Handles exactly one request per connection and always closes the socket in finally. Any
     * failure after parsing, such as an unreachable origin, is answered with the 502 HTML page.
     */
    private void handleSocket(Socket socket) {
        try {
            BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());
            BufferedOutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());
            HttpRequestData requestData = readRequest(inputStream);
            if (requestData == null) {
                writeSimpleResponse(outputStream, 400, "Bad Request", "Bad Request");
                return;
            }
            // Upgrade requests cannot go through OkHttp's request/response call, so they are
            // tunneled as raw bytes.
            if (requestData.isWebSocketUpgrade()) {
                tunnelWebSocket(socket, inputStream, outputStream, requestData);
                return;
            }
            Response response = forwardRequest(requestData);
            writeProxyResponse(outputStream, response);
        } catch (Exception e) {
            try {
                // Writes through a fresh buffer on the raw stream because the earlier buffered
                // stream is out of scope in this handler.
                writeProxyErrorResponse(new BufferedOutputStream(socket.getOutputStream()));
            } catch (Exception ignored) {
            }
            JGDebugManager.getInstance().debugH5(TAG + " handle failed " + e.getMessage());
        } finally {
            closeTrackedSocket(socket);
        }
    }

    /**
     * Returns null when the header block is empty or the request line has fewer than two tokens;
     * "GET /api?x=1 HTTP/1.1" gives method GET and path /api?x=1. Headers keep arrival order and
     * duplicates. A Content-Length that fails to parse leaves the length at 0, so no body is read.
     * The body loop stops at end of stream, so the body can be shorter than declared.
     */
    private HttpRequestData readRequest(BufferedInputStream inputStream) throws IOException {
        String headerText = readHeaders(inputStream);
        if (TextUtils.isEmpty(headerText)) {
            return null;
        }

        String[] lines = headerText.split("\r\n");
        if (lines.length == 0) {
            return null;
        }
        String[] requestLine = lines[0].split(" ");
        if (requestLine.length < 2) {
            return null;
        }

        HttpRequestData data = new HttpRequestData();
        data.method = requestLine[0];
        data.path = requestLine[1];

        for (int i = 1; i < lines.length; i++) {
            int index = lines[i].indexOf(":");
            // Skips lines with no colon, or with a colon at index 0, meaning an empty name.
            if (index <= 0) {
                continue;
            }
            String name = lines[i].substring(0, index).trim();
            String value = lines[i].substring(index + 1).trim();
            if ("content-length".equalsIgnoreCase(name)) {
                try {
                    data.contentLength = Integer.parseInt(value);
                } catch (Exception ignored) {
                }
            }
            data.headers.add(new String[]{name, value});
        }

        if (data.contentLength > 0) {
            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int remaining = data.contentLength;
            while (remaining > 0) {
                int read = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
                if (read == -1) {
                    break;
                }
                bodyStream.write(buffer, 0, read);
                remaining -= read;
            }
            data.body = bodyStream.toByteArray();
        }
        return data;
    }

    /**
     * Reads one byte at a time, stopping right after the header terminator so that no body bytes
     * are consumed here. ISO-8859-1 maps each byte to one char, and trim drops the trailing CRLFs.
     * If the stream ends first, whatever was read is returned.
     */
    private String readHeaders(BufferedInputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int b;
        int prev3 = -1;
        int prev2 = -1;
        int prev1 = -1;
        // Read until the blank line (\r\n\r\n) that ends the header block
        while ((b = inputStream.read()) != -1) {
            outputStream.write(b);
            // prev3, prev2, prev1 and b form a sliding window over the last four bytes.
            if (prev3 == '\r' && prev2 == '\n' && prev1 == '\r' && b == '\n') {
                break;
            }
            prev3 = prev2;
            prev2 = prev1;
            prev1 = b;
        }
        return outputStream.toString("ISO-8859-1").trim();
    }

    /**
     * Copies the client headers except those in skipRequestHeader, then forces Host to the origin.
     * Accept-Encoding is forced to identity so the body arrives uncompressed, which matters
     * because writeProxyResponse drops Content-Encoding. The call runs synchronously on the worker
     * thread.
     */
    private Response forwardRequest(HttpRequestData requestData) throws IOException {
        String targetUrl = buildTargetUrl(requestData.path);
        Request.Builder builder = new Request.Builder()
                .url(targetUrl);
        for (int i = 0; i < requestData.headers.size(); i++) {
            String name = requestData.headers.get(i)[0];
            if (skipRequestHeader(name)) {
                continue;
            }
            builder.addHeader(name, requestData.headers.get(i)[1]);
        }
        // header() replaces any value that was already set, whereas addHeader above appends.
        builder.header("Host", buildOriginHostHeader());
        builder.header("Accept-Encoding", "identity");

        RequestBody body = null;
        // OkHttp requires a body for POST, PUT and PATCH and rejects one for GET, so a missing
        // body becomes an empty array only for these methods.
        if (hasRequestBody(requestData.method)) {
            String contentType = requestData.getHeader("Content-Type");
            body = RequestBody.create(
                    !TextUtils.isEmpty(contentType) ? MediaType.parse(contentType) : null,
                    requestData.body == null ? new byte[0] : requestData.body
            );
        }
        builder.method(requestData.method, body);

        JGDebugManager.getInstance().debugH5(TAG + " forward " + requestData.method + " " + targetUrl);
        return httpClient.newCall(builder.build()).execute();
    }

    /**
     * Connects to the origin host over TLS when the origin scheme is https and over plain TCP
     * otherwise, defaulting to port 443 or 80. It rewrites the request line and Host, copies the
     * other headers as-is including the Upgrade and Sec-WebSocket ones, then pumps bytes in both
     * directions until either side ends.
     */
    private void tunnelWebSocket(final Socket clientSocket, final BufferedInputStream clientInputStream, final BufferedOutputStream clientOutputStream, HttpRequestData requestData) throws IOException {
        String host = originUri.getHost();
        boolean secure = "https".equalsIgnoreCase(originUri.getScheme());
        int port = originUri.getPort() > 0 ? originUri.getPort() : (secure ? 443 : 80);
        final Socket targetSocket = secure ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
        // If stop ran while connecting, trackSocket has already closed the target socket.
        if (!trackSocket(targetSocket)) {
            throw new IOException("Proxy stopped while opening WebSocket target");
        }
        // Disables read timeouts on both ends, since a WebSocket may legitimately stay idle.
        targetSocket.setSoTimeout(0);
        clientSocket.setSoTimeout(0);
        try {
            JGDebugManager.getInstance().debugH5(TAG + " websocket tunnel " + buildTargetUrl(requestData.path));

            BufferedOutputStream targetOutputStream = new BufferedOutputStream(targetSocket.getOutputStream());
            // For example, path "/ws?id=1" becomes the request line "GET /ws?id=1 HTTP/1.1".
            targetOutputStream.write((requestData.method + " " + buildTargetPath(requestData.path) + " HTTP/1.1\r\n").getBytes("ISO-8859-1"));
            targetOutputStream.write(("Host: " + buildOriginHostHeader() + "\r\n").getBytes("ISO-8859-1"));
            for (int i = 0; i < requestData.headers.size(); i++) {
                String name = requestData.headers.get(i)[0];
                if ("Host".equalsIgnoreCase(name)) {
                    continue;
                }
                targetOutputStream.write((name + ": " + requestData.headers.get(i)[1] + "\r\n").getBytes("ISO-8859-1"));
            }
            targetOutputStream.write("\r\n".getBytes("ISO-8859-1"));
            targetOutputStream.flush();

            final BufferedInputStream targetInputStream = new BufferedInputStream(targetSocket.getInputStream());
            // Origin-to-client bytes are pumped on a separate thread while this thread pumps
            // client-to-origin bytes. Whichever side finishes closes both sockets, which makes the
            // other side's blocking read fail and end.
            Thread downThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pipe(targetInputStream, clientOutputStream);
                    } finally {
                        closeTrackedSocket(targetSocket);
                        closeTrackedSocket(clientSocket);
                    }
                }
            }, "web-local-proxy-ws-down");
            downThread.start();

            pipe(clientInputStream, targetOutputStream);
        } finally {
            closeTrackedSocket(targetSocket);
            closeTrackedSocket(clientSocket);
        }
    }

    /**
     * Flushes after each chunk so WebSocket frames are not held in the buffer. An IOException,
     * including one caused by another thread closing the socket, simply ends the copy.
     */
    private void pipe(BufferedInputStream inputStream, BufferedOutputStream outputStream) {
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                outputStream.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the whole upstream body into memory so that an exact Content-Length can replace the
     * dropped framing headers. The reason phrase falls back to "OK" when OkHttp reports an empty
     * message, as HTTP/2 responses do. Connection: close matches this proxy's
     * one-request-per-socket handling.
     */
    private void writeProxyResponse(BufferedOutputStream outputStream, Response response) throws IOException {
        ResponseBody responseBody = response.body();
        byte[] body = responseBody == null ? new byte[0] : responseBody.bytes();
        String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
        outputStream.write(("HTTP/1.1 " + response.code() + " " + reason + "\r\n").getBytes("ISO-8859-1"));
        for (int i = 0; i < response.headers().size(); i++) {
            String name = response.headers().name(i);
            if (skipResponseHeader(name)) {
                continue;
            }
            outputStream.write((name + ": " + response.headers().value(i) + "\r\n").getBytes("ISO-8859-1"));
        }
        outputStream.write(("Access-Control-Allow-Origin: http://" + LOCAL_HOST + ":" + LOCAL_PORT + "\r\n").getBytes("ISO-8859-1"));
        outputStream.write("Access-Control-Allow-Methods: GET,POST,PUT,PATCH,DELETE,OPTIONS\r\n".getBytes("ISO-8859-1"));
        outputStream.write("Access-Control-Allow-Headers: *\r\n".getBytes("ISO-8859-1"));
        outputStream.write(("Content-Length: " + body.length + "\r\n").getBytes("ISO-8859-1"));
        outputStream.write("Connection: close\r\n\r\n".getBytes("ISO-8859-1"));
        outputStream.write(body);
        outputStream.flush();
        response.close();
    }

    private void writeSimpleResponse(BufferedOutputStream outputStream, int code, String status, String body) throws IOException {
        // Content-Length counts UTF-8 bytes, not chars.
        byte[] bytes = body.getBytes("UTF-8");
        outputStream.write(("HTTP/1.1 " + code + " " + status + "\r\n").getBytes("ISO-8859-1"));
        outputStream.write("Content-Type: text/plain; charset=utf-8\r\n".getBytes("ISO-8859-1"));
        outputStream.write(("Content-Length: " + bytes.length + "\r\n").getBytes("ISO-8859-1"));
        outputStream.write("Connection: close\r\n\r\n".getBytes("ISO-8859-1"));
        outputStream.write(bytes);
        outputStream.flush();
    }

    /**
     * Sends a 502 with a self-contained, styled HTML page telling the user that the device page
     * cannot be reached.
     */
    private void writeProxyErrorResponse(BufferedOutputStream outputStream) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1\">"
                + "<title>设备连接失败</title>"
                + "<style>*{box-sizing:border-box}body{margin:0;min-height:100vh;display:flex;align-items:center;justify-content:center;background:#f5f7fb;color:#222;font-family:-apple-system,BlinkMacSystemFont,'Segoe UI','PingFang SC','Microsoft YaHei',sans-serif}"
                + ".card{width:calc(100% - 48px);max-width:360px;padding:38px 28px 32px;text-align:center;background:#fff;border-radius:20px;box-shadow:0 8px 28px rgba(22,48,88,.08)}"
                + ".icon{width:58px;height:58px;margin:0 auto 22px;border-radius:50%;background:#fff2ee;color:#f06a4d;font-size:34px;line-height:54px}"
                + "h1{margin:0 0 12px;font-size:19px;font-weight:600}"
                + "p{margin:0;color:#7c8493;font-size:14px;line-height:1.7}"
                + ".tips{margin:20px 0 0;padding:14px 16px;border-radius:10px;background:#f7f9fc;color:#9aa2af;font-size:12px;line-height:1.7;text-align:left}</style></head><body>"
                + "<main class=\"card\">"
                + "<div class=\"icon\">!</div>"
                + "<h1>无法连接设备</h1>"
                + "<p>当前无法访问设备页面，请稍后重试。</p>"
                + "<div class=\"tips\">请确认手机与设备已连接至同一局域网，并检查设备是否在线。</div>"
                + "</main></body></html>").getBytes("UTF-8");
        outputStream.write("HTTP/1.1 502 Bad Gateway\r\n".getBytes("ISO-8859-1"));
        outputStream.write("Content-Type: text/html; charset=utf-8\r\n".getBytes("ISO-8859-1"));
        outputStream.write(("Content-Length: " + bytes.length + "\r\n").getBytes("ISO-8859-1"));
        outputStream.write("Connection: close\r\n\r\n".getBytes("ISO-8859-1"));
        outputStream.write(bytes);
        outputStream.flush();
    }

    private String buildTargetUrl(String path) {
        String requestPath = path;
        if (requestPath.startsWith("http://") || requestPath.startsWith("https://")) {
            Uri uri = Uri.parse(requestPath);
            requestPath = uri.getEncodedPath();
            if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                requestPath = requestPath + "?" + uri.getEncodedQuery();
            }
        }
        if (TextUtils.isEmpty(requestPath) || "/".equals(requestPath)) {
            String base = originUri.getEncodedPath();
            if (TextUtils.isEmpty(base)) {
                base = "/";
            }
            if (!TextUtils.isEmpty(originUri.getEncodedQuery())) {
                base += "?" + originUri.getEncodedQuery();
            }
            requestPath = base;
        }
        if (!requestPath.startsWith("/")) {
            requestPath = "/" + requestPath;
        }
        return originBaseUrl + requestPath;
    }

    private String buildTargetPath(String path) {
        String requestPath = path;
        if (requestPath.startsWith("ws://") || requestPath.startsWith("wss://") || requestPath.startsWith("http://") || requestPath.startsWith("https://")) {
            Uri uri = Uri.parse(requestPath);
            requestPath = uri.getEncodedPath();
            if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                requestPath = requestPath + "?" + uri.getEncodedQuery();
            }
        }
        if (TextUtils.isEmpty(requestPath) || "/".equals(requestPath)) {
            String base = originUri.getEncodedPath();
            if (TextUtils.isEmpty(base)) {
                base = "/";
            }
            if (!TextUtils.isEmpty(originUri.getEncodedQuery())) {
                base += "?" + originUri.getEncodedQuery();
            }
            requestPath = base;
        }
        if (!requestPath.startsWith("/")) {
            requestPath = "/" + requestPath;
        }
        return requestPath;
    }

    private String buildOriginHostHeader() {
        // Uri.getPort returns -1 when no port is given, so an explicit port is kept and a default
        // one is omitted.
        if (originUri.getPort() > 0) {
            return originUri.getHost() + ":" + originUri.getPort();
        }
        return originUri.getHost();
    }

    /**
     * Builds only scheme, host and an explicit port, with no path, so request paths can be
     * appended directly.
     */
    private String buildOriginBaseUrl(Uri originUri) {
        StringBuilder builder = new StringBuilder();
        builder.append(originUri.getScheme());
        builder.append("://");
        builder.append(originUri.getHost());
        if (originUri.getPort() > 0) {
            builder.append(":").append(originUri.getPort());
        }
        return builder.toString();
    }

    /**
     * Keeps the origin's path, query and fragment so the page and its relative links resolve under
     * the proxy; a missing path becomes "/".
     */
    private String buildLocalUrl(Uri originUri, int port) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://").append(LOCAL_HOST).append(":").append(port);
        String path = originUri.getEncodedPath();
        builder.append(TextUtils.isEmpty(path) ? "/" : path);
        if (!TextUtils.isEmpty(originUri.getEncodedQuery())) {
            builder.append("?").append(originUri.getEncodedQuery());
        }
        if (!TextUtils.isEmpty(originUri.getEncodedFragment())) {
            builder.append("#").append(originUri.getEncodedFragment());
        }
        return builder.toString();
    }

    private boolean hasRequestBody(String method) {
        // A null method counts as having no body.
        String m = method == null ? "" : method.toUpperCase(Locale.US);
        return "POST".equals(m) || "PUT".equals(m) || "PATCH".equals(m) || "DELETE".equals(m);
    }

    /**
     * Host and Accept-Encoding are set explicitly in forwardRequest; Connection and Content-Length
     * are left for OkHttp to manage.
     */
    private boolean skipRequestHeader(String name) {
        return "Host".equalsIgnoreCase(name)
                || "Connection".equalsIgnoreCase(name)
                || "Content-Length".equalsIgnoreCase(name)
                || "Accept-Encoding".equalsIgnoreCase(name);
    }

    /**
     * These headers describe the upstream transfer; the body is re-sent whole with its own
     * Content-Length.
     */
    private boolean skipResponseHeader(String name) {
        return "Connection".equalsIgnoreCase(name)
                || "Transfer-Encoding".equalsIgnoreCase(name)
                || "Content-Length".equalsIgnoreCase(name)
                || "Content-Encoding".equalsIgnoreCase(name);
    }

    private void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Checks running both before and after adding the socket. If stop cleared the set between the
     * first check and the add, the second check still closes the socket, so none is left open
     * after stop.
     */
    private boolean trackSocket(Socket socket) {
        if (!running) {
            closeQuietly(socket);
            return false;
        }
        activeSockets.add(socket);
        if (!running) {
            closeTrackedSocket(socket);
            return false;
        }
        return true;
    }

    /**
     * Calling this twice, as tunnelWebSocket does, has no further effect because closing an
     * already closed socket does nothing.
     */
    private void closeTrackedSocket(Socket socket) {
        activeSockets.remove(socket);
        closeQuietly(socket);
    }

    /**
     * One parsed client request, with headers held as name/value pairs in arrival order.
     */
    private static class HttpRequestData {
        String method;
        String path;
        int contentLength;
        byte[] body;
        List<String[]> headers = new ArrayList<>();

        /**
         * True only when Upgrade is "websocket" and Connection contains "upgrade", so a value such
         * as "keep-alive, Upgrade" also matches.
         */
        boolean isWebSocketUpgrade() {
            String upgrade = getHeader("Upgrade");
            String connection = getHeader("Connection");
            return "websocket".equalsIgnoreCase(upgrade)
                    && connection != null
                    && connection.toLowerCase(Locale.US).contains("upgrade");
        }

        /**
         * Returns the first case-insensitive match, or null when the header is absent.
         */
        String getHeader(String name) {
            for (String[] header : headers) {
                if (header.length == 2 && name.equalsIgnoreCase(header[0])) {
                    return header[1];
                }
            }
            return null;
        }
    }
}
