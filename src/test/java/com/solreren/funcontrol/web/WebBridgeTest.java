package com.solreren.funcontrol.web;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.WindowManager;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseFlutterBoostActivity;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.me.PersonHomeActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.manager.JGHttpManager;
import com.solreren.manager.JGMeManager;
import com.tencent.smtt.sdk.WebChromeClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The pages' bridge calls (JmGoWebBase), delivered as a page makes them, and the app's calls into the page.
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String PAGE = "http://127.0.0.1:" + StandIns.API_PORT + "/h5/feedback";

    @BeforeClass
    public static void standIns() {
        startStandIns();
    }

    static WebJumpActivity open(String url) {
        // WebJumpActivity reads the URL to load from the h5_type extra; setup() runs the full
        // create-to-resume lifecycle so the bridge handlers are registered.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebJumpActivity.class).putExtra("h5_type", url);
        return Robolectric.buildActivity(WebJumpActivity.class, i).setup().get();
    }

    // Delivers a page's call and returns the app's answer (null when it gives none).
    static String call(BridgeWebView web, String handler, String data) {
        // One-element array so the callback lambda can store the answer; deliver returns false
        // when no handler of that name is registered, which fails the assertion.
        String[] answer = {null};
        assertTrue(handler + " registered", web.deliver(handler, data, d -> answer[0] = d));
        return answer[0];
    }

    /**
     * app_play_video and wechat_share take their URLs Base64-encoded over UTF-8 bytes, so tests
     * encode them the same way.
     */
    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static BridgeWebView.Message lastSent(BridgeWebView web, String handler) {
        List<BridgeWebView.Message> sent = web.getSentMessages();
        // Scans from the end so the newest message for the handler is returned; null when none was
        // sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).handlerName.equals(handler)) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void openPageVideoAndTemplateCallsOpenTheirScreens() throws Exception {
        WebJumpActivity page = open(PAGE);
        assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());

        // webCallPageJump opens another WebJumpActivity with the given url as its h5_type.
        call(page.webView, "webCallPageJump", "{\"url\":\"http://127.0.0.1/other\"}");
        Intent next = nextStarted();
        assertEquals(WebJumpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/other", next.getStringExtra("h5_type"));

        String video = "http://127.0.0.1:" + StandIns.API_PORT + "/media/clip.mp4";
        // The player must decode the Base64 url back to the plain video address.
        call(page.webView, "app_play_video", "{\"url\":\"" + base64(video) + "\"}");
        JmgoWebVideoPlayer player = launch(nextStarted());
        Object view = player.findViewById(R.id.video_player);
        // The player view exposes neither its url nor its play state, so both are read through
        // reflection.
        assertEquals(video, field(view, "url"));
        assertEquals(3, field(view, "playState"));
        player.findViewById(R.id.back).performClick();
        assertTrue("back closes the player", player.isFinishing());

        // open_template opens the Flutter container on the templateDetailsPage route.
        call(page.webView, "open_template", "{\"id\":12}");
        next = nextStarted();
        assertEquals(BaseFlutterBoostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("templateDetailsPage", next.getStringExtra("url"));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass would throw NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void versionLayoutAndTrackCallsAnswerAndTakeEffect() {
        WebJumpActivity page = open(PAGE);
        BridgeWebView.Message sent = lastSent(page.webView, "app_ver");
        assertNotNull("app_ver goes out on load", sent);
        // The version the page asks for must equal the app_ver message pushed on load, shaped
        // {"ver":digits}.
        assertEquals(call(page.webView, "webCallGetJmgoVer", null), sent.data);
        assertTrue(sent.data.matches("\\{\"ver\":\\d+}"));
        int sentBefore = page.webView.getSentMessages().size();
        ((WebChromeClient) shadowOf(page.webView).getWebChromeClient()).onProgressChanged(page.webView, 100);
        List<BridgeWebView.Message> after = page.webView.getSentMessages();
        assertEquals("app_ver goes out again when loaded", sentBefore + 1, after.size());
        assertEquals("app_ver", after.get(sentBefore).handlerName);

        // A circle version of 1001 turns collect support on in the shared JGMeManager; the next
        // line sets it back to 1 so other tests do not inherit it.
        call(page.webView, "getCircleVersion", "{\"ver\":1001}");
        assertTrue(JGMeManager.getInstance().IsCircleSupportCollect());
        JGMeManager.getInstance().setCircleVersion(1);

        call(page.webView, "show_input_type", "{\"type\":1}");
        // The soft input mode is applied in posted work, so the looper runs first; the mask
        // compares only the adjust bits.
        idle(10);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                page.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

        // The tracked event is queued in the user_event_queue preference rather than sent at once.
        call(page.webView, "buried_track", "{\"code\":1060,\"name\":\"h5_share\",\"vStrs\":[\"a\"],\"iInts\":[2]}");
        assertTrue(((String) SPUtils.get("user_event_queue", "")).contains("h5_share"));
    }

    @Test
    public void shareSendsTheDecodedLinkToWeChat() {
        WebJumpActivity page = open(PAGE);
        // act carries the share link Base64-encoded; type, title and des travel as given.
        String share = "{\"act\":\"" + base64("http://127.0.0.1/share/9") + "\",\"type\":1,\"title\":\"Wall\",\"des\":\"Look\"}";
        call(page.webView, "wechat_share", share);
        assertNull("nothing is sent while WeChat is missing", nextStarted());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package with this signing certificate stands in for WeChat; once it is installed, the
        // same share call starts an activity in com.tencent.mm whose extras carry the decoded link
        // and title.
        weChat.signatures = new Signature[]{new Signature("308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499")};
        shadowOf(page.getPackageManager()).installPackage(weChat);
        call(page.webView, "wechat_share", share);
        Intent sent = nextStarted();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("http://127.0.0.1/share/9", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Wall", sent.getStringExtra("_wxobject_title"));
    }

    @Test
    public void pageBackClosesItsScreenAndAnswersItsAddress() {
        WebJumpActivity first = open(PAGE);
        WebJumpActivity top = open("http://127.0.0.1/top");
        // Page back answers with the current page's url as JSON and finishes only that screen; the
        // one below stays open.
        assertEquals("{\"url\":\"http://127.0.0.1/top\"}", call(top.webView, "webCallPageBack", null));
        assertTrue(top.isFinishing());
        assertFalse(first.isFinishing());
        // app_page_back also finishes its screen.
        call(first.webView, "app_page_back", null);
        assertTrue(first.isFinishing());
    }

    @Test
    public void loginStateGoesToThePageAndReloginUsesIt() throws Exception {
        int userId = signIn("13800000061").get("userId").getAsInt();
        // Loads the community account after sign-in; the wait needs both a non-zero community id
        // and a loaded profile.
        JGMeManager.getInstance().requestBBS();
        JGHttpManager.getInstance().getBBSInfo();
        waitUntil("the community login", 5000, () -> (int) SPUtils.get(JGStringConfig.MSG_BBS_BBSID, 0) != 0
                && JGMeManager.getInstance().getProfile() != null);
        int bbsId = (int) SPUtils.get(JGStringConfig.MSG_BBS_BBSID, 0);
        String bbsToken = (String) SPUtils.get(JGStringConfig.MSG_BBS_ACCESSTOKEN, "");
        PersonHomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), PersonHomeActivity.class));
        // The profile page URL is built from the community id, not the app user id.
        assertEquals("http://127.0.0.1:" + StandIns.API_PORT + "/h5/bbs/profile?userId=" + bbsId,
                shadowOf(home.webView).getLastLoadedUrl());
        // app_login carries the community id, the app user id and the community token.
        String login = "{\"userId\":" + bbsId + ",\"jmgoId\":" + userId + ",\"accessToken\":\"" + bbsToken + "\"}";
        BridgeWebView.Message sent = lastSent(home.webView, "app_login");
        assertEquals(login, sent.data);
        // A 200 answer leaves getCountH5 at 0.
        assertTrue(home.webView.respond(sent.callbackId, "{\"status\":200}"));
        assertEquals(0, JGHttpManager.getInstance().getCountH5());

        // The page asks to be signed in again: it gets the community login once more.
        int before = home.webView.getSentMessages().size();
        // A relogin request pushes exactly one new app_login with the same data and keeps the
        // stored token.
        call(home.webView, "h5_redirect_login", null);
        sent = lastSent(home.webView, "app_login");
        assertEquals(before + 1, home.webView.getSentMessages().size());
        assertEquals(login, sent.data);
        assertEquals("the app keeps its login", bbsToken, SPUtils.get(JGStringConfig.MSG_BBS_ACCESSTOKEN, ""));
        // A refused community login fetches a new community token, which goes to the page.
        home.webView.respond(sent.callbackId, "{\"status\":401}");
        waitUntil("a new community token", 5000, () -> !bbsToken.equals(SPUtils.get(JGStringConfig.MSG_BBS_ACCESSTOKEN, "")));
        waitUntil("the new login", 5000, () -> lastSent(home.webView, "app_login").data.contains((String) SPUtils.get(JGStringConfig.MSG_BBS_ACCESSTOKEN, "")));

        // A logout event posted on EventBus makes the page receive app_logout.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_LOGOUT));
        assertNotNull(lastSent(home.webView, "app_logout"));

        // Without a community login the page's request opens the login screen.
        SPUtils.put(JGStringConfig.MSG_BBS_ACCESSTOKEN, "");
        // Makes Robolectric check started activities against the manifest; resolveActivity then
        // finds the target whether the intent is explicit or implicit.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        call(home.webView, "h5_redirect_login", null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void fileChooserResultsReachThePage() {
        // Storage permission is granted first so the chooser can go ahead instead of asking for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebJumpActivity page = open(PAGE);
        WebChromeClient chrome = (WebChromeClient) shadowOf(page.webView).getWebChromeClient();
        // Arrays let the callback lambdas record the chosen URIs and whether an answer came.
        Uri[][] got = {null};
        boolean[] answered = {false};
        Uri picked = Uri.parse("content://media/external/images/media/7");

        // For images a dialog appears, and its second item picks a local photo through
        // ACTION_PICK; the picked URI reaches the page as a one-element array.
        chrome.onShowFileChooser(page.webView, uris -> { got[0] = uris; answered[0] = true; }, accept("image/*"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(page.getString(R.string.loaclphoto), dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        // For video no dialog is shown; the pick intent is started directly.
        chrome.onShowFileChooser(page.webView, uris -> got[0] = uris, accept("video/*"));
        pick = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/clip.mp4")));
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/clip.mp4")}, got[0]);

        // Cancelling the dialog must still answer the page, with null, so the page is not left
        // waiting.
        answered[0] = false;
        chrome.onShowFileChooser(page.webView, uris -> { got[0] = uris; answered[0] = true; }, accept("image/*"));
        ShadowAlertDialog.getLatestDialog().cancel();
        idle(10);
        assertTrue("a cancelled choice answers the page", answered[0]);
        assertNull(got[0]);
    }

    private static WebChromeClient.FileChooserParams accept(String type) {
        // Only getAcceptTypes is overridden; its single type decides which chooser branch the app
        // takes.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }
        };
    }
}
