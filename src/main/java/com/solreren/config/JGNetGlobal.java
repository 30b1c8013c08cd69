/*
 * Keeps the application context and the device fields that go into every request, and builds the
 * request headers from them. init must run first, because getPackageInfo and SPUtils both read the
 * stored context. The setters and setGetMac fill static fields. getHttpMap reads those fields on
 * each call, together with the access token and user id kept in SharedPreferences. getHttpHeaders
 * turns that map into OkHttp headers, and getPOSTHttpHeaders overrides two of them per request.
 * Until a setter runs, its header carries an empty string.
 */
package com.solreren.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.solreren.bean.JGPostHeaderData;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

// 全局上下文、应用信息、当前投影仪信息和网络请求头
public class JGNetGlobal {
    private static Context mContext;
    private static String machineSN = "";
    private static String machineDevice = "";
    private static String machineUI = "";
    private static String machineSys = "";
    private static String mMac = "";

    public static void init(Context context) {
        // Holding the application context statically keeps no single screen alive; the passed
        // context is used only when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public static int getVerCode() {
        PackageInfo info = getPackageInfo();
        // Without package info the code is 0, which getHttpMap then sends as "0".
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, Object> getAppInforMap() {
        PackageInfo info = getPackageInfo();
        Map<String, Object> map = new HashMap<>();
        // versionName falls back to an empty string and verCode to 0 through getVerCode; the Build
        // fields describe the running system, not the package.
        map.put("appVersion", info == null ? "" : info.versionName);
        map.put("verCode", getVerCode());
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("sdkInt", Build.VERSION.SDK_INT);
        return map;
    }

    public static String getMachineSN() {
        return machineSN;
    }

    public static void setMachineSN(String sn) {
        // Null becomes an empty string so the header map never holds null; the other device
        // setters do the same.
        machineSN = sn == null ? "" : sn;
    }

    public static void setMachineDevice(String device) {
        machineDevice = device == null ? "" : device;
    }

    public static void setMachineUI(String ui) {
        machineUI = ui == null ? "" : ui;
    }

    public static void setMachineSys(String sys) {
        machineSys = sys == null ? "" : sys;
    }

    public static void setUserId(int userId) {
        // Stored as an Integer, which matches the Integer default that getHttpMap passes to
        // SPUtils.get, so the int branch reads it back.
        SPUtils.put(JGStringConfig.MSG_USERID, userId);
    }

    // 读取本机 WLAN 网卡的 MAC 地址
    public static void setGetMac() {
        try {
            // Only the interface named wlan0, in any letter case, is used; if none exists, mMac
            // keeps its last value.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null) {
                    // An interface without a hardware address leaves mMac unchanged.
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints a byte unsigned with two uppercase digits, so byte -86 becomes
                    // AA and byte 5 becomes 05, joined by colons.
                    sb.append(String.format("%02X", b));
                }
                mMac = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMac() {
        return mMac;
    }

    public static boolean isJson(String content) {
        return GsonUtils.isJson(content);
    }

    public static Map<String, String> getHttpMap() {
        Map<String, String> map = new HashMap<>();
        // The token and user id are read from preferences on every call, so a new login shows up
        // in the next request without any refresh; the user id is "0" until setUserId has run.
        map.put("Jmgo-AccessToken", (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, ""));
        map.put("Jmgo-UserId", String.valueOf(SPUtils.get(JGStringConfig.MSG_USERID, 0)));
        map.put("Jmgo-VerCode", String.valueOf(getVerCode()));
        map.put("Jmgo-Platform", "android");
        map.put("Jmgo-Mac", mMac);
        map.put("Jmgo-DeviceSn", machineSN);
        map.put("Jmgo-DeviceModel", machineDevice);
        map.put("Jmgo-DeviceUi", machineUI);
        map.put("Jmgo-DeviceSys", machineSys);
        return map;
    }

    public static Headers getHttpHeaders() {
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : getHttpMap().entrySet()) {
            // addUnsafeNonAscii lets values with non-ASCII characters through, where OkHttp's
            // plain add would throw on them.
            builder.addUnsafeNonAscii(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    public static Headers getPOSTHttpHeaders(JGPostHeaderData headerData) {
        // Starts from a fresh copy of the common headers; set replaces a header of the same name
        // instead of adding a second one.
        Headers.Builder builder = getHttpHeaders().newBuilder();
        // Null or empty fields leave the common value in place, so Content-Type is added and the
        // token replaced only when the caller supplies them.
        if (!TextUtils.isEmpty(headerData.getContent())) {
            builder.set("Content-Type", headerData.getContent());
        }
        if (!TextUtils.isEmpty(headerData.getAccessToken())) {
            builder.set("Jmgo-AccessToken", headerData.getAccessToken());
        }
        return builder.build();
    }
}
