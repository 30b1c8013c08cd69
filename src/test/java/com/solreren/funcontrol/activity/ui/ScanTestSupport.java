package com.solreren.funcontrol.activity.ui;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cn.bertsir.zbar.QRActivity;

import static com.solreren.funcontrol.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// QR scanning in tests: the camera is granted, and a code is handed to the scanner screen the app
// opened the way the scanner stand-in takes it (extra "extra_scan_text").
public final class ScanTestSupport {
    public static final String LANDING = "https://landing.example/wx/jumpToApp.html?jkparam=";

    private ScanTestSupport() {
    }

    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    // The phone is on Wi-Fi (the projector link is made only there).
    public static void onWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // The scanner screen the app has just started.
    public static Intent scanner() {
        Intent intent = nextStarted();
        assertEquals(QRActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static QRActivity scan(Intent scanner, String code) {
        return Robolectric.buildActivity(QRActivity.class, new Intent(scanner).putExtra("extra_scan_text", code)).setup().get();
    }

    // The landing page's form: jkparam is base64 JSON.
    public static String landing(String json) {
        return LANDING + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
