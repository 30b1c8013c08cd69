/*
 * Feeds JGInforTips.parseScanCode one scan code of each form and checks what it gives back: the
 * returned ScanCodeBean, the activity it starts, or the toast it posts. One singleton handles
 * every call in the first test. The active network is removed only for the last case, so the cases
 * before it are not affected by that change.
 */
package com.solreren.funcontrol.infor;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.solreren.bean.ScanCodeBean;
import com.solreren.config.JGStringConfig;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.solreren.funcontrol.AppTestSupport.*;
import static com.solreren.funcontrol.activity.ui.ScanTestSupport.landing;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// JGInforTips.parseScanCode: the branches the scanners' screens rest on.
@RunWith(RobolectricTestRunner.class)
public class ScanCodeParseTest {

    @Test
    public void eachCodeFormGivesItsResult() {
        JGInforTips tips = JGInforTips.getInstance();
        // The bare JSON form with only an ip still yields the connect result, and it carries that
        // address.
        ScanCodeBean b = tips.parseScanCode("{\"ip\":\"192.168.1.30\"}");
        assertEquals("an older code connects", JGStringConfig.TYPE_RET_IP_CONNECT, b.getRetType());
        assertEquals("192.168.1.30", b.getIp());

        // The same connect fields, URL-encoded inside jkparam. The serial is sent as "SN7" but
        // read back as "sn7", so the parser lower-cases it.
        b = tips.parseScanCode("http://127.0.0.1/app?jkparam=%7B%22type%22%3A%22connect%22%2C%22ip%22%3A%22192.168.1.30%22%2C%22sn%22%3A%22SN7%22%2C%22jump%22%3A%22cast%22%7D");
        assertEquals(JGStringConfig.TYPE_RET_IP_CONNECT, b.getRetType());
        assertEquals("cast", b.getJump());
        assertEquals("sn7", b.getSn());

        // A url-type code with append set is not described by the returned bean. It opens
        // WebJumpActivity with the whole scanned text plus "&source=jmgoapp" in the h5_type extra.
        String act = "https://h5.example/act?id=3&jkparam={\"type\":\"url\",\"append\":true}";
        tips.parseScanCode(act);
        Intent web = nextStarted();
        assertEquals(WebJumpActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(act + "&source=jmgoapp", web.getStringExtra("h5_type"));

        // When the JSON goes through landing(), the parser hands back the jump target as the full
        // URL, and proxy "0" turns the proxy off.
        b = tips.parseScanCode(landing("{\"type\":\"url\",\"jump\":\"http://127.0.0.1/set\",\"proxy\":\"0\"}"));
        assertEquals(JGStringConfig.TYPE_OPEN_WEBVIEW, b.getRetType());
        assertEquals("http://127.0.0.1/set", b.getFullUrl());
        assertFalse(b.isEnableProxy());

        b = tips.parseScanCode("hello");
        // The toast is posted to the main looper, so the looper has to run before ShadowToast can
        // see it.
        idle(10);
        assertEquals(JGStringConfig.TYPE_RET_TOASET, b.getRetType());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_qv), ShadowToast.getTextOfLatestToast());

        // A null active network makes the app see no connection, so even a valid jump code gives
        // the no-network result and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        b = tips.parseScanCode("http://127.0.0.1/app?jkparam={\"jump\":\"theme_square\"}");
        idle(10);
        assertEquals("no network: nothing opens", JGStringConfig.TYPE_RET_NET_NONE, b.getRetType());
        assertNull(nextStarted());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landingLinkWithoutItsParameterIsRefusedWithoutACrash() {
        // A landing page URL without jkparam must fall back to the same result as plain text, not
        // throw.
        ScanCodeBean b = JGInforTips.getInstance().parseScanCode("https://landing.example/wx/jumpToApp.html?from=poster");
        assertEquals(JGStringConfig.TYPE_RET_TOASET, b.getRetType());
    }
}
