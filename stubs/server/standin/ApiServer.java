// Stands in for the app's HTTP API server. It serves every path of com.solreren.config.JGNetAddress
// (the part after the base address) and answers in the {code, msg, data} shape the app reads:
// accounts and sign-in (SMS codes it issues, password, WeChat code exchange, binding a phone or a
// WeChat account), access/refresh tokens (code 2004 for an expired or unknown access token where the
// caller handles it), profiles, sign-in codes scanned from another screen, community token, links
// and red dots, agreements, update check, device pictures, analytics events, log upload, upload
// credentials for an OSS-style object store (signed path-style PUT, then GET under the download
// path), and the wall/DIY/art catalogue of ApiCatalogue.
// It also serves the web pages and media its answers point to. All state is in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solreren.config.JGNetAddress;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long REFRESH_LIFETIME = 30L * 24 * 3600 * 1000;
    // A refresh token already used still gives the new pair this long (two refreshes at once).
    private static final long REFRESH_GRACE = 60_000;
    private static final long SMS_LIFETIME = 5 * 60_000;
    private static final long OSS_LIFETIME = 3600_000;
    private static final long VIDEO_URL_LIFETIME = 3600_000;
    private static final String BUCKET = "standin-media";
    private static final String DOWNLOAD = path(JGNetAddress.HOST_OSS_DOWNLOAD);
    private static final String[] BBS_PAGES = {"profile", "feedback", "avatar", "home", "notice", "message", "collection",
            "followers", "logoff", "following", "comment", "communication", "favorite", "notify"};

    private interface Route {
        Object handle(Req r);
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // An answer sent as it is (pages, media, object store) instead of {code, msg, data}.
    private static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final String etag;

        Raw(int status, String type, byte[] body) {
            this(status, type, body, null);
        }

        Raw(int status, String type, byte[] body, String etag) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.etag = etag;
        }
    }

    private static final class Req {
        final String method;
        final String path;
        final String base;
        final Headers headers;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        String rest = "";

        Req(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
            headers = ex.getRequestHeaders();
            this.body = body;
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        boolean post() {
            return "POST".equals(method);
        }

        JsonElement jsonBody() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Fail(1000, "The request body is not JSON");
            }
        }

        JsonObject json() {
            JsonElement e = jsonBody();
            if (!e.isJsonObject()) {
                throw new Fail(1000, "The request body is not a JSON object");
            }
            return e.getAsJsonObject();
        }

        // The access token: the header whose name ends in "-AccessToken", else a body field so named.
        String token() {
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                if (h.getKey().toLowerCase().endsWith("-accesstoken") && !h.getValue().get(0).isEmpty()) {
                    return h.getValue().get(0);
                }
            }
            try {
                for (Map.Entry<String, JsonElement> f : json().entrySet()) {
                    if (f.getKey().toLowerCase().endsWith("-accesstoken") && f.getValue().isJsonPrimitive()) {
                        return f.getValue().getAsString();
                    }
                }
            } catch (Fail notJson) {
                // no token in the body either
            }
            return "";
        }
    }

    private static final class User {
        final int id;
        final int bbsId;
        String mobile;
        String account;
        String password;
        String openId;
        String unionId;
        String wxName;
        String wxHead;
        final JsonObject profile = new JsonObject();
        final Set<Integer> liked = new HashSet<>();
        final Set<String> tips = new HashSet<>();

        User(int id, int bbsId) {
            this.id = id;
            this.bbsId = bbsId;
        }
    }

    private static final class Session {
        final User user;
        final String access;
        final String refresh;
        long accessUntil;
        final long refreshUntil;
        Session next;
        long replacedAt;

        Session(User user, long accessUntil) {
            this.user = user;
            this.access = newToken();
            this.refresh = newToken();
            this.accessUntil = accessUntil;
            this.refreshUntil = System.currentTimeMillis() + REFRESH_LIFETIME;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final long accessLifetime;
    private final byte[] signKey = new byte[32];
    private final Map<String, Route> exact = new HashMap<>();
    private final Map<String, Route> prefixed = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
    private final List<User> users = new ArrayList<>();
    private int nextUserId = 102700101;
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, User> bbsTokens = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String[]> ossKeys = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, User> qrLogins = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private int logCount;
    private boolean refuseUploads;
    private int updateVersion;
    private JsonObject update;
    private HttpServer http;
    private ExecutorService pool;

    public ApiServer() {
        this(2 * 3600 * 1000L);
    }

    // accessTokenMillis: how long an access token stays valid.
    public ApiServer(long accessTokenMillis) {
        accessLifetime = accessTokenMillis;
        RANDOM.nextBytes(signKey);
        on(JGNetAddress.HOST_APP_GETSMS, r -> sendSms(r.rest, false));
        on(JGNetAddress.HOST_APP_SENDBINDSMS, r -> sendSms(r.rest, true));
        on(JGNetAddress.HOST_APP_LOGINSMS, this::loginSms);
        on(JGNetAddress.HOST_APP_LOGINPWD, this::loginPassword);
        on(JGNetAddress.HOST_APP_POST_CODE, this::loginWeChat);
        on(JGNetAddress.HOST_APP_BINDMOBILE, this::bindMobile);
        on(JGNetAddress.HOST_APP_BINDWX, this::bindWeChat);
        on(JGNetAddress.HOST_APP_UNBINDWX, this::unbindWeChat);
        on(JGNetAddress.HOST_APP_USERINFO, this::userInfo);
        on(JGNetAddress.HOST_APP_UPDATEUSER, r -> r.post() ? updateProfile(r) : profile(r, user(r, true)));
        on(JGNetAddress.HOST_APP_LOGOUT, this::logout);
        on(JGNetAddress.HOST_APP_FLUSH_TOKEN, this::refresh);
        on(JGNetAddress.HOST_APP_AVATAR, this::avatar);
        on(JGNetAddress.HOST_RED_DOT_INFO, this::redDots);
        on("user/qrlogin", this::qrLogin);
        on(JGNetAddress.HOST_APP_TOKEN, this::bbsToken);
        on(JGNetAddress.HOST_APP_BBS_URLS, this::bbsUrls);
        on(JGNetAddress.HOST_APP_AGREEMENT, this::agreement);
        on(JGNetAddress.HOST_APP_UPDATE, this::checkUpdate);
        on(JGNetAddress.HOST_FEED_BACK_URL, r -> obj("feedback", r.base + "h5/feedback"));
        on(JGNetAddress.HOST_LOG_UPLOAD, this::logUpload);
        on(JGNetAddress.HOST_DEVICE_IMAGE, this::deviceImages);
        on(JGNetAddress.HOST_USER_EVENT, this::addEvents);
        on(JGNetAddress.HOST_GET_OSSTOKEN, this::ossToken);
        on(JGNetAddress.HOST_GET_ARWEN_OSS, r -> {
            if (!r.rest.equals("picture") && !r.rest.equals("video")) {
                throw new Fail(1000, "Unknown upload type " + r.rest);
            }
            return ossToken(r);
        });
        on(JGNetAddress.HOST_OSS_DOWNLOAD, r -> objects.containsKey(r.rest)
                ? new Raw(200, contentType(objects.get(r.rest)), objects.get(r.rest)) : notFound());
        on(JGNetAddress.HOST_ADDRESS_CITY, r -> ApiCatalogue.cities());
        on(JGNetAddress.HOST_EFFECT, r -> ApiCatalogue.effects(r.base));
        on(JGNetAddress.HOST_THEME_ACTIVITY, r -> ApiCatalogue.themeActivity(r.base));
        on(JGNetAddress.HOST_COMPONENT_LIST, r -> ApiCatalogue.components(r.base));
        on(JGNetAddress.HOST_GET_DIY_WALL_VIDEO, r -> ApiCatalogue.wallVideos(r.base));
        on(JGNetAddress.HOST_TEMPLATE_ALL, r -> template(r, number(r.rest)));
        on(JGNetAddress.HOST_DIY_LIKE, this::like);
        on(JGNetAddress.HOST_OPEN_TEMPLATE, this::templatePage);
        on(JGNetAddress.HOST_MANA_CHANNEL, r -> ApiCatalogue.channels());
        on(JGNetAddress.HOST_MANA_CHANNEL_RECOM, r -> found(ApiCatalogue.sections(r.base, number(r.rest)), 1008, "No such channel"));
        on(JGNetAddress.HOST_MANA_INFO, r -> found(ApiCatalogue.art(r.base, number(r.rest)), 1009, "No such art work"));
        on(JGNetAddress.HOST_MANA_INFO_LIST, this::artList);
        on(JGNetAddress.HOST_MANA_VIDEO, this::artVideo);
        on("h5/", this::page);
        on("media/", this::media);
        on(BUCKET + "/", this::putObject);
    }

    // ---- operator side: start, stop and the hooks a test uses ----

    // Listens on 127.0.0.1:port (0 = any free port).
    public synchronized ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "api-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // The last SMS code issued to this number and not yet used, or null.
    public synchronized String lastSmsCode(String mobile) {
        String[] sms = smsCodes.get(mobile);
        return sms == null ? null : sms[0];
    }

    // Every access token issued so far expires now (refresh tokens stay valid).
    // A signed-in session for the phone user (created if new): {userId, accessToken, refreshToken}.
    public synchronized JsonObject session(String mobile) {
        User u = byMobile(mobile);
        return signIn(u != null ? u : newPhoneUser(mobile));
    }

    public synchronized void expireTokens() {
        for (Session s : byAccess.values()) {
            s.accessUntil = System.currentTimeMillis() - 1;
        }
    }

    // Gives the account of this number (created if new) a password for the password sign-in.
    public synchronized void setPassword(String mobile, String password) {
        User u = byMobile(mobile);
        (u != null ? u : newPhoneUser(mobile)).password = password;
    }

    // Offers this app version to every app whose version code is lower; apk null withdraws it.
    public synchronized void setUpdate(int versionCode, String appVersion, String content, boolean force, byte[] apk) {
        update = null;
        if (apk != null) {
            String key = "app/" + appVersion + ".apk";
            objects.put(key, apk);
            updateVersion = versionCode;
            update = obj("lastVersion", key, "appVersion", appVersion, "updateMode", force ? 1 : 0, "content", content,
                    "md5", ApiCatalogue.md5Hex(apk));
        }
    }

    // While set, the object store refuses every upload (403 AccessDenied), as a full or locked bucket does.
    public synchronized void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    // A sign-in code as another screen (a projector, the web) shows it; the app confirms it for its user.
    public synchronized String qrLoginCode() {
        String session = newToken().substring(0, 16);
        qrLogins.put(session, null);
        return "http://127.0.0.1:" + port() + "/user/qrlogin?session=" + session + "&jkparam="
                + java.net.URLEncoder.encode("{\"type\":\"login\"}", StandardCharsets.UTF_8);
    }

    // The mobile number of the user who confirmed this sign-in code, or null.
    public synchronized String qrLoginUser(String code) {
        User u = qrLogins.get(code.replaceFirst(".*session=([0-9a-f]+).*", "$1"));
        return u == null ? null : u.mobile;
    }

    // Something happened in the community for this user (fanTip, reviewTip, likeTip, dialogTip,
    // notifyTip): its red dot shows.
    public synchronized void communityNotice(String mobile, String tip) {
        byMobile(mobile).tips.add(tip);
    }

    // The analytics events received so far.
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    // ---- dispatch ----

    private void on(String constant, Route route) {
        String p = path(constant);
        (p.endsWith("/") ? prefixed : exact).put(p, route);
    }

    // The path a JGNetAddress constant (or one of this server's own paths) is served under, without its query.
    private static String path(String address) {
        return (address.contains("://") ? URI.create(address).getPath() : "/" + address).substring(1);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r;
            try (InputStream in = ex.getRequestBody()) {
                r = new Req(ex, in.readAllBytes());
            }
            Route route = exact.get(r.path);
            for (Map.Entry<String, Route> e : prefixed.entrySet()) {
                if (route == null && r.path.startsWith(e.getKey())) {
                    route = e.getValue();
                    r.rest = r.path.substring(e.getKey().length());
                }
            }
            Object out;
            try {
                synchronized (this) {
                    out = route == null ? notFound() : route.handle(r);
                }
                if (!(out instanceof Raw)) {
                    out = answer(0, "ok", out);
                }
            } catch (Fail f) {
                out = answer(f.code, f.getMessage(), null);
            }
            Raw raw = (Raw) out;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            if (raw.etag != null) {
                ex.getResponseHeaders().set("ETag", raw.etag);
            }
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            ex.getResponseBody().write(raw.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Raw answer(int code, String msg, Object data) {
        JsonObject o = obj("code", code, "msg", msg, "data", data);
        return new Raw(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Raw notFound() {
        return new Raw(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1000, "Not a number: " + s);
        }
    }

    private static <T> T found(T value, int code, String msg) {
        if (value == null) {
            throw new Fail(code, msg);
        }
        return value;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String newToken() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- accounts, sign-in and tokens ----

    // The signed-in user. strict: an expired or unknown token is 2004; else only an unknown one fails (2001).
    private User user(Req r, boolean strict) {
        Session s = byAccess.get(r.token());
        if (s == null || (strict && s.accessUntil < System.currentTimeMillis())) {
            throw strict ? new Fail(2004, "Your sign-in has expired") : new Fail(2001, "Please sign in first");
        }
        return s.user;
    }

    private User byMobile(String mobile) {
        for (User u : users) {
            if (mobile.equals(u.mobile) || mobile.equals(u.account)) {
                return u;
            }
        }
        return null;
    }

    private User byOpenId(String openId) {
        for (User u : users) {
            if (openId.equals(u.openId)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String nickname) {
        User u = new User(nextUserId, 5000 + nextUserId - 102700100);
        nextUserId++;
        u.profile.addProperty("nickname", nickname);
        u.profile.addProperty("avatar", "");
        u.profile.addProperty("gender", 0);
        u.profile.addProperty("birthday", "");
        u.profile.addProperty("address", "");
        u.profile.addProperty("headIndex", 0);
        users.add(u);
        return u;
    }

    private User newPhoneUser(String mobile) {
        User u = newUser("User " + mobile.substring(mobile.length() - 4));
        u.mobile = mobile;
        u.account = "u" + u.id;
        return u;
    }

    private static void checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(1001, "Invalid mobile number");
        }
    }

    private Object sendSms(String mobile, boolean forBinding) {
        checkMobile(mobile);
        User owner = byMobile(mobile);
        if (forBinding && owner != null && owner.openId != null) {
            throw new Fail(2006, "This mobile number is already bound to another WeChat account");
        }
        smsCodes.put(mobile, new String[]{String.format("%06d", RANDOM.nextInt(1_000_000)), String.valueOf(System.currentTimeMillis())});
        return null;
    }

    private void useSms(String mobile, String code) {
        String[] sms = smsCodes.get(mobile);
        if (sms == null || !sms[0].equals(code)) {
            throw new Fail(1002, "Wrong verification code");
        }
        if (System.currentTimeMillis() - Long.parseLong(sms[1]) > SMS_LIFETIME) {
            throw new Fail(1002, "The verification code has expired, please request a new one");
        }
        smsCodes.remove(mobile);
    }

    private JsonObject signIn(User u) {
        Session s = newSession(u);
        return obj("userId", u.id, "accessToken", s.access, "refreshToken", s.refresh);
    }

    private Session newSession(User u) {
        Session s = new Session(u, System.currentTimeMillis() + accessLifetime);
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    private void endSessions(User u) {
        byAccess.values().removeIf(s -> s.user == u);
        byRefresh.values().removeIf(s -> s.user == u);
        bbsTokens.values().removeIf(x -> x == u);
    }

    private Object loginSms(Req r) {
        JsonObject b = r.json();
        String mobile = str(b, "mobile");
        checkMobile(mobile);
        useSms(mobile, str(b, "smsCode"));
        User u = byMobile(mobile);
        return signIn(u != null ? u : newPhoneUser(mobile));
    }

    private Object loginPassword(Req r) {
        JsonObject b = r.json();
        User u = byMobile(str(b, "account"));
        if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
            throw new Fail(1003, "Wrong account or password");
        }
        return signIn(u);
    }

    // The WeChat identity behind an auth code: the stand-in maps code c to openId "wx-c".
    private static String openIdOf(String code) {
        if (code.isEmpty()) {
            throw new Fail(2005, "WeChat sign-in failed, please try again");
        }
        // WeChat itself accepts an authorization code only once and only for a few minutes. Here
        // the same code can be sent again at any time, always gives the same openId, and so always
        // signs into the same account.
        return "wx-" + code;
    }

    private static void setWeChat(User u, String openId) {
        String code = openId.substring(3);
        u.openId = openId;
        u.unionId = "union-" + code;
        u.wxName = "WeChat " + (code.length() > 8 ? code.substring(0, 8) : code);
        u.wxHead = "media/img/132x132/" + openId.replaceAll("[^A-Za-z0-9-]", "-") + ".png";
    }

    private static JsonObject weChat(Req r, User u) {
        return u.openId == null ? null : obj("hadBind", u.mobile != null ? 1 : 0, "jmgoUid", u.id, "thirdOpenId", u.openId,
                "thirdUnionId", u.unionId, "nickName", u.wxName, "nickname", u.wxName, "headimgurl", r.base + u.wxHead, "city", "");
    }

    private Object loginWeChat(Req r) {
        String openId = openIdOf(str(r.json(), "authCode"));
        User u = byOpenId(openId);
        if (u == null) {
            u = newUser("");
            setWeChat(u, openId);
            u.profile.addProperty("nickname", u.wxName);
        }
        JsonObject d = signIn(u);
        d.add("thirdUserInfo", weChat(r, u));
        return d;
    }

    private Object bindMobile(Req r) {
        JsonObject b = r.json();
        String mobile = str(b, "mobile");
        checkMobile(mobile);
        User wx = found(byOpenId(str(b, "openId")), 2005, "Unknown WeChat account, please sign in with WeChat again");
        User owner = byMobile(mobile);
        if ((wx.mobile != null && !wx.mobile.equals(mobile)) || (owner != null && owner != wx && owner.openId != null)) {
            throw new Fail(2006, "This WeChat account or mobile number is already bound");
        }
        useSms(mobile, str(b, "smsCode"));
        if (owner == null) {
            wx.mobile = mobile;
            wx.account = "u" + wx.id;
            owner = wx;
        } else if (owner != wx) {
            setWeChat(owner, wx.openId);
            users.remove(wx);
            endSessions(wx);
        }
        return signIn(owner);
    }

    private Object bindWeChat(Req r) {
        User u = user(r, true);
        String openId = openIdOf(str(r.json(), "authCode"));
        User other = byOpenId(openId);
        if (u.openId != null || (other != null && other.mobile != null)) {
            throw new Fail(2006, "This WeChat account is already bound");
        }
        if (other != null) {
            users.remove(other);
            endSessions(other);
        }
        setWeChat(u, openId);
        return weChat(r, u);
    }

    private Object unbindWeChat(Req r) {
        User u = user(r, true);
        if (u.openId == null) {
            throw new Fail(2007, "No WeChat account is bound");
        }
        u.openId = null;
        u.unionId = null;
        u.wxName = null;
        u.wxHead = null;
        return null;
    }

    private JsonObject profile(Req r, User u) {
        JsonObject p = u.profile.deepCopy();
        p.add("userId", GSON.toJsonTree(u.id));
        p.add("mobile", GSON.toJsonTree(u.mobile));
        p.add("account", GSON.toJsonTree(u.account));
        p.add("thirdUserInfo", weChat(r, u));
        return p;
    }

    private Object userInfo(Req r) {
        User u = user(r, true);
        if (u.id != number(r.rest)) {
            throw new Fail(2003, "No access to this user");
        }
        return profile(r, u);
    }

    // Keeps every field posted except the ones the server owns (userId, mobile, account).
    private Object updateProfile(Req r) {
        User u = user(r, true);
        for (Map.Entry<String, JsonElement> f : r.json().entrySet()) {
            if (!Arrays.asList("userId", "mobile", "account", "thirdUserInfo").contains(f.getKey())) {
                u.profile.add(f.getKey(), f.getValue());
            }
        }
        return null;
    }

    // Ends every session of the user (the app clears its own tokens before asking).
    private Object logout(Req r) {
        for (User u : users) {
            if (String.valueOf(u.id).equals(r.rest)) {
                endSessions(u);
            }
        }
        return null;
    }

    // A new pair for the refresh token; the old access token keeps its own lifetime (the app resends
    // a request while its refresh is still under way).
    private Object refresh(Req r) {
        JsonObject b = r.json();
        Session s = byRefresh.get(str(b, "refreshToken"));
        if (s == null || !s.access.equals(str(b, "accessToken"))) {
            throw new Fail(2004, "Your sign-in has expired");
        }
        long now = System.currentTimeMillis();
        boolean used = s.next != null;
        while (s != null && s.next != null) {
            s = now - s.replacedAt <= REFRESH_GRACE ? s.next : null;
        }
        if (s == null || s.refreshUntil < now) {
            throw new Fail(2004, "Your sign-in has expired");
        }
        if (!used) {
            Session n = newSession(s.user);
            s.next = n;
            s.replacedAt = now;
            s = n;
        }
        return obj("accessToken", s.access, "refreshToken", s.refresh);
    }

    private Object avatar(Req r) {
        User u = user(r, false);
        String key = r.query.getOrDefault("avatarUrl", "").replaceFirst("^/", "");
        if (!objects.containsKey(key)) {
            throw new Fail(1006, "No such uploaded file");
        }
        String url = r.base + DOWNLOAD + key;
        u.profile.addProperty("avatar", url);
        return obj("avatar", url);
    }

    // A scanned sign-in code confirmed by the signed-in user of the app.
    private Object qrLogin(Req r) {
        User u = user(r, true);
        String session = r.query.getOrDefault("session", "");
        if (!qrLogins.containsKey(session) || qrLogins.get(session) != null) {
            throw new Fail(2008, "This sign-in code has expired, please refresh it");
        }
        qrLogins.put(session, u);
        return null;
    }

    // ---- community ----

    private Object bbsToken(Req r) {
        User u = user(r, true);
        bbsTokens.values().removeIf(x -> x == u);
        String token = newToken();
        bbsTokens.put(token, u);
        return obj("accessToken", token, "bbsId", u.bbsId);
    }

    private Object bbsUrls(Req r) {
        JsonObject o = new JsonObject();
        for (String page : BBS_PAGES) {
            String url = page.equals("feedback") ? "h5/feedback" : "h5/bbs/" + page;
            o.addProperty(page, r.base + url + (page.equals("profile") ? "?userId={userId}" : ""));
        }
        return o;
    }

    private Object redDots(Req r) {
        String auth = r.headers.getFirst("Authorization");
        User u = found(bbsTokens.get(auth == null ? "" : auth.replaceFirst("^Bearer ", "")), 2001, "Please sign in to the community");
        return obj("threadCount", 0, "favoriteCount", u.liked.size(), "followCount", 0, "fansCount", 0,
                "fanTip", u.tips.contains("fanTip"), "reviewTip", u.tips.contains("reviewTip"), "likeTip", u.tips.contains("likeTip"),
                "dialogTip", u.tips.contains("dialogTip"), "notifyTip", u.tips.contains("notifyTip"));
    }

    // ---- app: agreements, update, device pictures, analytics, logs ----

    private Object agreement(Req r) {
        if (!r.rest.equals("userAgreement") && !r.rest.equals("privacyAgreement")) {
            throw new Fail(1005, "No such agreement");
        }
        if (!r.token().isEmpty()) {
            user(r, true); // public page, but a sent token that has expired is refused (2004)
        }
        return obj("agreement", r.base + "h5/agreement/" + r.rest);
    }

    private Object checkUpdate(Req r) {
        if (update == null || number(r.rest) >= updateVersion) {
            return null;
        }
        JsonObject d = update.deepCopy();
        d.addProperty("lastVersion", r.base + DOWNLOAD + str(update, "lastVersion"));
        return d;
    }

    private Object deviceImages(Req r) {
        int index = Math.max(1, number(r.query.getOrDefault("pageIndex", "1")));
        int size = Math.max(1, number(r.query.getOrDefault("pageSize", "20")));
        JsonArray all = ApiCatalogue.devices(r.base);
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            page.add(all.get(i));
        }
        return obj("data", page, "pageIndex", index, "pageSize", size, "total", all.size(),
                "totalPage", Math.max(1, (all.size() + size - 1) / size));
    }

    private Object addEvents(Req r) {
        JsonElement body = r.jsonBody();
        JsonArray list = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (!body.isJsonArray()) {
            list.add(body);
        }
        for (JsonElement e : list) {
            if (!e.isJsonObject()) {
                throw new Fail(1000, "An event is not a JSON object");
            }
            events.add(e.getAsJsonObject());
        }
        return null;
    }

    // A multipart form with a "file" part (and "sn"); the file is kept under logs/ and served back.
    private Object logUpload(Req r) {
        String type = r.headers.getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            throw new Fail(1000, "Expected a multipart form");
        }
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(r.body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(r.body, delimiter, start);
            int headEnd = next < 0 ? -1 : indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(r.body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            names.put(name, head.contains("filename=\"") ? head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : "");
            parts.put(name, Arrays.copyOfRange(r.body, headEnd + 4, next - 2));
            at = next;
        }
        if (!parts.containsKey("file")) {
            throw new Fail(1000, "No file in the upload");
        }
        String id = "log-" + (++logCount);
        String file = names.get("file").isEmpty() ? "log.txt" : names.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
        objects.put("logs/" + id + "/" + file, parts.get("file"));
        String sn = parts.containsKey("sn") ? new String(parts.get("sn"), StandardCharsets.UTF_8) : "";
        return obj("id", id, "sn", sn, "url", r.base + DOWNLOAD + "logs/" + id + "/" + file);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    // ---- uploads: short-lived credentials and an OSS-style object store ----

    private Object ossToken(Req r) {
        String keyId = "STS." + newToken().substring(0, 16);
        String secret = newToken();
        String securityToken = newToken() + newToken();
        ossKeys.put(keyId, new String[]{secret, securityToken, String.valueOf(System.currentTimeMillis() + OSS_LIFETIME)});
        return obj("bucket", BUCKET, "endpoint", r.base.substring(0, r.base.length() - 1), "credentials",
                obj("accessKeyId", keyId, "accessKeySecret", secret, "securityToken", securityToken,
                        "expiration", System.currentTimeMillis() + OSS_LIFETIME));
    }

    // PUT /<bucket>/<key> (path style, as the SDK addresses an IP endpoint), signed
    // "OSS keyId:Base64(HMAC-SHA1(secret, string to sign))".
    private Object putObject(Req r) {
        // Only a path-style PUT of an object is handled here. OSS itself also answers GET, HEAD
        // and DELETE on the same /bucket/key. This store hands objects back only through the
        // DOWNLOAD route and gives 400 InvalidRequest to any other method.
        if (!"PUT".equals(r.method) || r.rest.isEmpty()) {
            return ossError(400, "InvalidRequest");
        }
        String auth = r.headers.getFirst("Authorization");
        String[] key = auth == null || !auth.startsWith("OSS ") ? null : ossKeys.get(auth.substring(4).replaceFirst(":.*", ""));
        if (key == null || !key[1].equals(r.headers.getFirst("x-oss-security-token"))) {
            return ossError(403, "InvalidAccessKeyId");
        }
        if (Long.parseLong(key[2]) < System.currentTimeMillis()) {
            return ossError(403, "SecurityTokenExpired");
        }
        if (refuseUploads) {
            return ossError(403, "AccessDenied");
        }
        Map<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : r.headers.entrySet()) {
            if (h.getKey().toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        // The Date header only enters the string to sign. OSS also refuses a request whose Date is
        // more than 15 minutes from its own clock (RequestTimeTooSkewed), while this store accepts
        // any date.
        StringBuilder toSign = new StringBuilder("PUT\n");
        for (String h : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            toSign.append(r.headers.getFirst(h) == null ? "" : r.headers.getFirst(h)).append('\n');
        }
        ossHeaders.forEach((k, v) -> toSign.append(k).append(':').append(v).append('\n'));
        // The canonical resource is the bare path, and the query is ignored. OSS appends
        // sub-resources from the query (acl, or the uploadId and partNumber of a multipart upload)
        // to the resource, so a client that signs them in gets SignatureDoesNotMatch here.
        toSign.append('/').append(r.path);
        if (!auth.endsWith(":" + Base64.getEncoder().encodeToString(hmac("HmacSHA1", key[0].getBytes(StandardCharsets.UTF_8), toSign.toString())))) {
            return ossError(403, "SignatureDoesNotMatch");
        }
        String md5 = r.headers.getFirst("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(ApiCatalogue.md5(r.body)))) {
            return ossError(400, "InvalidDigest");
        }
        // Only the body is kept. OSS also stores the Content-Type and x-oss-meta- headers sent
        // with the PUT and returns them on GET, whereas the download route here guesses the type
        // from the first bytes of the object.
        objects.put(r.rest, r.body);
        return new Raw(200, "application/octet-stream", new byte[0], "\"" + ApiCatalogue.md5Hex(r.body).toUpperCase() + "\"");
    }

    private static Raw ossError(int status, String code) {
        // OSS error bodies also carry RequestId and HostId and a readable Message. Here Message
        // only repeats the code.
        return new Raw(status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmac(String algorithm, byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            return "image/png";
        }
        if (data.length > 8 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    // ---- wall, DIY and art catalogue ----

    private int likes(int templateId, int count) {
        for (User u : users) {
            count += u.liked.contains(templateId) ? 1 : 0;
        }
        return count;
    }

    private JsonObject template(Req r, int id) {
        JsonObject t = found(ApiCatalogue.template(r.base, id), 1007, "No such template");
        Session s = byAccess.get(r.token());
        t.addProperty("isLiked", s != null && s.user.liked.contains(id));
        t.addProperty("likeCount", likes(id, t.get("likeCount").getAsInt()));
        return t;
    }

    private Object like(Req r) {
        User u = user(r, false);
        int id = number(r.query.getOrDefault("id", ""));
        found(ApiCatalogue.template(r.base, id), 1007, "No such template");
        boolean liked = Boolean.parseBoolean(r.query.get("isLiked"));
        if (liked) {
            u.liked.add(id);
        } else {
            u.liked.remove(id);
        }
        return obj("id", id, "isLiked", liked, "likeCount", template(r, id).get("likeCount"));
    }

    private Object artList(Req r) {
        JsonArray out = new JsonArray();
        for (String id : r.rest.split(",")) {
            JsonObject art = id.matches("\\d+") ? ApiCatalogue.art(r.base, Integer.parseInt(id)) : null;
            if (art != null) {
                out.add(art);
            }
        }
        return out;
    }

    // The video of an art work, as a URL signed by this server and valid for an hour.
    private Object artVideo(Req r) {
        int id = number(r.rest);
        found(ApiCatalogue.art(r.base, id), 1009, "No such art work");
        if (str(r.json(), "sign").isEmpty()) {
            throw new Fail(1011, "The request is not signed");
        }
        long expires = System.currentTimeMillis() + VIDEO_URL_LIFETIME;
        return obj("stampUrl", r.base + "media/art/" + id + ".mp4?expires=" + expires + "&signature=" + videoSignature(id, expires));
    }

    private String videoSignature(int id, long expires) {
        return ApiCatalogue.md5Hex(hmac("HmacSHA256", signKey, id + ":" + expires));
    }

    // ---- pages and media the answers point to ----

    private Object media(Req r) {
        String[] p = r.rest.split("/");
        if (p.length == 3 && p[0].equals("img") && p[1].matches("\\d{1,4}x\\d{1,4}") && p[2].endsWith(".png")) {
            String[] size = p[1].split("x");
            int w = Math.min(1280, Math.max(1, number(size[0])));
            int h = Math.min(1280, Math.max(1, number(size[1])));
            return new Raw(200, "image/png", ApiCatalogue.png(p[2], w, h));
        }
        if (p.length == 2 && p[0].equals("video") && p[1].endsWith(".mp4")) {
            return new Raw(200, "video/mp4", ApiCatalogue.mp4(p[1].substring(0, p[1].length() - 4)));
        }
        if (p.length == 2 && p[0].equals("art") && p[1].matches("\\d+\\.mp4")) {
            int id = number(p[1].replace(".mp4", ""));
            String expires = r.query.getOrDefault("expires", "0");
            if (!expires.matches("\\d+") || Long.parseLong(expires) < System.currentTimeMillis()
                    || !videoSignature(id, Long.parseLong(expires)).equals(r.query.get("signature"))) {
                return new Raw(403, "text/plain", "the link has expired or is not signed".getBytes(StandardCharsets.UTF_8));
            }
            return new Raw(200, "video/mp4", ApiCatalogue.mp4("art-" + id));
        }
        return notFound();
    }

    private Object page(Req r) {
        String[] p = r.rest.split("/");
        if (r.rest.matches("agreement/(userAgreement|privacyAgreement)")) {
            boolean user = p[1].equals("userAgreement");
            return html(user ? "User agreement" : "Privacy policy", user
                    ? "<p>By using the app you agree to use it to control projectors you own or may use.</p><p>Your account holds your profile and the wall pages you share.</p>"
                    : "<p>The app stores your mobile number, profile and the pictures you upload to your account.</p><p>Usage events help us improve the app; they hold no content.</p>");
        }
        if (p.length == 1 && p[0].equals("feedback")) {
            return html("Feedback", "<p>Tell us what went wrong or what you would like to see.</p><textarea rows=\"6\" style=\"width:100%\"></textarea>");
        }
        if (p.length == 2 && p[0].equals("bbs") && Arrays.asList(BBS_PAGES).contains(p[1])) {
            StringBuilder sb = new StringBuilder("<ul>");
            new TreeMap<>(r.query).forEach((k, v) -> sb.append("<li>").append(escape(k)).append(": ").append(escape(v)).append("</li>"));
            return html("Community: " + p[1], sb.append("</ul>").toString());
        }
        return notFound();
    }

    private Object templatePage(Req r) {
        String id = r.query.getOrDefault("templateId", "");
        JsonObject t = id.matches("\\d+") ? ApiCatalogue.template(r.base, Integer.parseInt(id)) : null;
        if (t == null) {
            return html("Template", "<p>This template is no longer available.</p>");
        }
        JsonObject page = parse(str(t, "content")).getAsJsonObject();
        return html(str(t, "title"), "<img src=\"" + escape(str(page, "preUrl")) + "\" style=\"width:100%\"><p>" + escape(str(t, "summary"))
                + "</p><p>by " + escape(str(t, "nickname")) + " &middot; " + likes(Integer.parseInt(id), t.get("likeCount").getAsInt()) + " likes</p>");
    }

    private static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
        return new Raw(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
