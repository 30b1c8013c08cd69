/*
 * Drives the in-app web screens in two ways. In the first, Dart's sendWebPage call is delivered on
 * the common channel of the FlutterBoost engine, and the screen it starts is launched to see which
 * page its WebView loaded. In the second, local_proxy is set and WebJumpActivity loads a local
 * address instead. The tests call that address with OkHttp to check what reaches the projector
 * from StandIns and what comes back, for plain requests, a POST, a WebSocket and a device that
 * cannot be reached. Once the screen is destroyed, the local address stops answering.
 */
package com.solreren.funcontrol.activity.webJump;

import android.content.Intent;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.arwen.ArwenThemeH5Activity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.web.JmGoWebBaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.Projector;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The in-app browser: any address it is given, directly or through the local proxy to a projector's page.
@RunWith(RobolectricTestRunner.class)
public class WebJumpActivityTest {
    /**
     * One client is shared by every call the tests make to the proxy.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    @BeforeClass
    public static void standIns() {
        startStandIns();
    }

    // Dart's sendWebPage: a community page opens in the browser, another one in the titled theme page.
    @Test
    public void flutterWebPageRequestOpensTheAddress() throws Exception {
        // The home shell is set up before Dart's call is delivered.
        Robolectric.buildActivity(HomeDeviceActivity.class).setup();
        String page = "http://127.0.0.1:" + StandIns.API_PORT + "/h5/bbs/home";
        // With isGuoyouquan set to true, the address opens in WebJumpActivity.
        sendWebPage(page, true);
        WebJumpActivity web = launch(nextStarted());
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());

        // With false, the same page opens in the theme page, titled with the user config string.
        sendWebPage(page + "?t=2", false);
        ArwenThemeH5Activity theme = launch(nextStarted());
        // theme is cast to reach the WebView field of its base class.
        assertEquals(page + "?t=2", shadowOf(((JmGoWebBaseActivity) theme).webView).getLastLoadedUrl());
        assertEquals(theme.getString(R.string.jmgo_user_diy_config), ((TextView) theme.findViewById(R.id.tv_Title)).getText().toString());
        ((JmGoWebBaseActivity) theme).webView.deliver("app_page_back", null, null);
        assertTrue(theme.isFinishing());
    }

    private static void sendWebPage(String url, boolean community) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("urlStr", url);
        args.put("isGuoyouquan", community);
        // error and notImplemented fail the test, while success carries nothing to check.
        FlutterBoost.instance().getEngine().getDartExecutor().invokeMethod("com.solreren.channel:common",
                new MethodCall("sendWebPage", args), new MethodChannel.Result() {
                    public void success(Object result) {
                    }

                    public void error(String code, String message, Object details) {
                        fail(message);
                    }

                    public void notImplemented() {
                        fail("sendWebPage");
                    }
                });
    }

    private static ActivityController<WebJumpActivity> openThroughProxy(String url) {
        // With local_proxy set, the screen loads the page through its local proxy and not
        // directly.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebJumpActivity.class)
                .putExtra("h5_type", url).putExtra("local_proxy", true);
        return Robolectric.buildActivity(WebJumpActivity.class, i).setup();
    }

    @Test
    public void proxyForwardsToTheProjectorPageWithItsHeadersAndWebSocket() throws Exception {
        Projector projector = StandIns.projector();
        String name = projector.name();
        ActivityController<WebJumpActivity> c = openThroughProxy("http://127.0.0.1/index.html?lang=en#top");
        try {
            String local = shadowOf(c.get().webView).getLastLoadedUrl();
            assertEquals("http://127.0.0.1:8765/index.html?lang=en#top", local);
            // gzip is asked for here so the checks below can see the proxy replace it.
            try (Response r = HTTP.newCall(new Request.Builder().url(local).header("Accept-Encoding", "gzip").build()).execute()) {
                assertEquals(200, r.code());
                // CORS is allowed for the proxy's own origin, and each response closes its
                // connection.
                assertEquals("http://127.0.0.1:8765", r.header("Access-Control-Allow-Origin"));
                assertEquals("close", r.header("Connection"));
                assertTrue(r.body().string().contains("<h2>" + name + "</h2>"));
            }
            // On the projector's side the fragment is gone, as HTTP never sends it. The Host is
            // the projector's address, and the encoding is identity, not gzip.
            String seen = "web GET /index.html?lang=en host=127.0.0.1 encoding=identity";
            assertTrue(projector.received().contains(seen));
            // The root path serves the page the screen was opened on, so the same request reaches
            // the projector a second time.
            HTTP.newCall(new Request.Builder().url("http://127.0.0.1:8765/").build()).execute().close();
            assertEquals("/ is the page it was opened on", 2, projector.received().stream().filter(seen::equals).count());

            RequestBody body = RequestBody.create("Hall", MediaType.parse("text/plain"));
            // A POST to /name is forwarded with its body, and the page that comes back already
            // shows the new name.
            try (Response r = HTTP.newCall(new Request.Builder().url("http://127.0.0.1:8765/name").post(body).build()).execute()) {
                assertTrue(r.body().string().contains("<h2>Hall</h2>"));
            }
            assertEquals("Hall", projector.name());
            // The old name is posted back so that later tests see the projector as it was.
            HTTP.newCall(new Request.Builder().url("http://127.0.0.1:8765/name").post(RequestBody.create(name, null)).build()).execute().close();

            BlockingQueue<String> echoes = new LinkedBlockingQueue<>();
            // WebSockets on the proxy pass through to the projector: the text comes back as an
            // echo and is also logged there.
            WebSocket socket = HTTP.newWebSocket(new Request.Builder().url("ws://127.0.0.1:8765/live").build(), new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    echoes.add(text);
                }
            });
            socket.send("volume?");
            assertEquals("volume?", echoes.poll(5, TimeUnit.SECONDS));
            socket.close(1000, null);
            assertTrue(projector.received().contains("web socket volume?"));
        } finally {
            c.destroy();
        }
    }

    @Test
    public void proxyShowsItsCannotConnectPageWhenTheDeviceIsAway() throws Exception {
        ActivityController<WebJumpActivity> c = openThroughProxy("http://127.0.0.1/");
        // With the device gone, the proxy answers 502 with its own error page in place of the
        // projector's.
        StandIns.projector().setVanished(true);
        try (Response r = HTTP.newCall(new Request.Builder().url("http://127.0.0.1:8765/").build()).execute()) {
            assertEquals(502, r.code());
            assertTrue(r.body().string().contains("<h1>无法连接设备</h1>"));
        } finally {
            // Restored in finally so that later tests find the projector again.
            StandIns.projector().setVanished(false);
            c.destroy();
        }
        try {
            // After destroy the proxy no longer listens, so this call must fail with an
            // IOException.
            HTTP.newCall(new Request.Builder().url("http://127.0.0.1:8765/").build()).execute().close();
            fail("the proxy stops with its page");
        } catch (java.io.IOException expected) {
        }
    }
}
