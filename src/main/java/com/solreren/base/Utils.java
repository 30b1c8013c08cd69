/*
 * Gathers app, device and network helpers: version lookup, input checks by regular expression,
 * Wi-Fi and hotspot addresses, keyboard hiding, and PNG conversion of bitmaps. Both version
 * getters use getPackageInfo and fall back to "0" or an empty string when it fails. Both hotspot
 * getters call getHotspotAddress, which scans the network interfaces again on each call.
 */
package com.solreren.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solreren.config.JGNetGlobal;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Eleven digits, starting with 1 and then a digit from 3 to 9: 13800138000 passes, 12345678901
     * does not.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    // 热点网卡名
    private static final String[] HOTSPOT_INTERFACES = {"ap0", "swlan0", "wlan1", "softap0"};

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Reads the int versionCode field; a failed lookup gives "0".
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    public static boolean isCorrectIp(String ip) {
        return ip != null && IP_PATTERN.matcher(ip).matches();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // 本机 WLAN 地址，未连接时为 0.0.0.0
    public static String getIP() {
        WifiManager wifiManager = (WifiManager) JGNetGlobal.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        // The int holds the first octet in its low byte, so 0x0101A8C0 gives 192.168.1.1. Masking
        // each shift with 0xFF keeps the result right even when a high top byte makes the int
        // negative.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    // 系统粘性广播给出当前共享（热点）的网卡，其次按常见热点网卡名
    private static InterfaceAddress getHotspotAddress() {
        try {
            List<String> names = new ArrayList<>(Arrays.asList(HOTSPOT_INTERFACES));
            // With a null receiver, this only returns the last sticky broadcast and registers
            // nothing, so there is nothing to unregister.
            Intent tether = JGNetGlobal.getApplicationContext().registerReceiver(null, new IntentFilter("android.net.conn.TETHER_STATE_CHANGED"));
            if (tether != null && tether.getStringArrayListExtra("tetherArray") != null) {
                names.addAll(tether.getStringArrayListExtra("tetherArray"));
            }
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The system's interface order decides which match wins, not the order of the
                // names list; duplicate names do no harm.
                boolean hotspot = names.contains(ni.getName());
                if (!hotspot || !ni.isUp()) {
                    continue;
                }
                for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                    // Returns the first IPv4 address of the first matching interface that is up;
                    // any exception during the scan ends in null.
                    if (address.getAddress() instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 本机作为热点时的地址，没有时为 0.0.0.0
    public static String getHotspotIpAddress() {
        InterfaceAddress address = getHotspotAddress();
        return address == null ? "0.0.0.0" : address.getAddress().getHostAddress();
    }

    public static String getHotspotBroadAddress() {
        InterfaceAddress address = getHotspotAddress();
        InetAddress broadcast = address == null ? null : address.getBroadcast();
        // Falls back to the limited broadcast address when no hotspot is found or its address has
        // no broadcast.
        return broadcast == null ? "255.255.255.255" : broadcast.getHostAddress();
    }

    public static void hideSoftInput(Dialog dialog) {
        View view = dialog.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the token comes from the decor view, which belongs to the same
            // window.
            view = dialog.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, once the bytes are already in the output stream; the
        // caller must not use the bitmap afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static byte[] bitMap2Byte(Bitmap bitmap) {
        return bmpToByteArray(bitmap, false);
    }

    // 微信分享的 transaction
    public static String buildTransaction(String type) {
        // Appends the current millisecond count to type. A null type gives the count alone, and
        // two calls in the same millisecond return equal strings.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
