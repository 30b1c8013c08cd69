package com.solreren.funcontrol.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import standin.ApiServer;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.freshEventBus;
import static com.solreren.funcontrol.AppTestSupport.idle;
import static com.solreren.funcontrol.AppTestSupport.launch;
import static com.solreren.funcontrol.AppTestSupport.nextStarted;
import static com.solreren.funcontrol.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Steps the account and Me tab tests share: the API stand-in, typing as the user does, the events
// the app posts and the screens it starts.
public final class AccountTestSupport {
    private AccountTestSupport() {
    }

    public static ApiServer api() {
        return StandIns.api();
    }

    // Screens of earlier tests in this JVM stay subscribed to EventBus, and a main-thread event a test
    // left queued keeps EventBus's main-thread poster from posting again: start each test clean.
    public static void forgetEarlierScreens() throws Exception {
        EventBus bus = EventBus.getDefault();
        for (Object s : new ArrayList<>(((Map<?, ?>) ReflectionHelpers.getField(bus, "typesBySubscriber")).keySet())) {
            if (s instanceof Events) {
                bus.unregister(s);
            }
        }
        freshEventBus();
    }

    public static String sp(String key) {
        return (String) SPUtils.get(key, "");
    }

    // GET on the API stand-in with a token, as another client of the account would ask.
    public static JsonObject get(String url, String token) throws Exception {
        Request req = new Request.Builder().url(url).header("Jmgo-AccessToken", token).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    // The profile the server keeps for the signed-in user.
    public static JsonObject serverProfile() throws Exception {
        return get(JGNetAddress.HOST_APP_USERINFO + SPUtils.get(JGStringConfig.MSG_USERID, 0), sp(JGStringConfig.MSG_ACCESSTOKEN)).getAsJsonObject("data");
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void agree(Activity a) {
        ((CheckBox) a.findViewById(R.id.agreement_select)).setChecked(true);
    }

    // Types the whole SMS code into the code box, as the keyboard does.
    public static void typeCode(Activity a, String code) {
        ViewGroup box = a.findViewById(R.id.verify_code_view);
        ((EditText) box.getChildAt(1)).setText(code);
    }

    public static String other(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    // Waits until the app starts the given screen (skipping others) and returns its intent.
    public static Intent started(Class<?> screen) {
        return started(screen.getName());
    }

    public static Intent started(String screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen + " started", 10000, () -> {
            for (Intent i = nextStarted(); i != null && found[0] == null; i = nextStarted()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // WeChat installed on the phone: the SDK checks its package and signing certificate.
    public static void installWeChat() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    // The answer WeChat sends back to the app's wxapi.WXEntryActivity once the user agrees.
    static Intent weChatAnswer(String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_app";
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        byte[] checksum = (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, Build.SDK_INT, "com.tencent.mm");
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName()).putExtras(b)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_checksum", checksum);
    }

    // The user taps the screen's WeChat button and confirms; the app asks WeChat, which answers with the code.
    public static void weChatAuthorizes(Activity screen, int button, String code) throws Exception {
        click(screen.getWindow().getDecorView(), button);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
        assertEquals("snsapi_userinfo", started(MMessageActV2.MM_MSG_ENTRY_CLASS_NAME).getStringExtra("_wxapi_sendauth_req_scope"));
        wx.newIntent(weChatAnswer(code));
        assertTrue(wx.get().isFinishing());
    }

    // Signs in through the SMS screens, as the user does.
    public static void smsSignIn(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        agree(login);
        click(login.getWindow().getDecorView(), R.id.send_code);
        PhoneCodeActivity code = launch(started(PhoneCodeActivity.class));
        waitUntil("the SMS code", 5000, () -> api().lastSmsCode(phone) != null);
        typeCode(code, api().lastSmsCode(phone));
        waitUntil("signed in", 8000, code::isFinishing);
        idle(100);
    }

    // Records the names of the app's events.
    public static final class Events {
        public final List<String> names = new ArrayList<>();

        public static Events listen() {
            Events e = new Events();
            EventBus.getDefault().register(e);
            return e;
        }

        @Subscribe
        public void on(JGKongData event) {
            synchronized (names) {
                names.add(event.getEventName());
            }
        }

        public boolean got(String name) {
            synchronized (names) {
                return names.contains(name);
            }
        }
    }
}
