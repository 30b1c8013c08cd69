/*
 * Pushes native state to the Flutter side over one event channel. init creates a single shared
 * instance, and its stream handler keeps the Dart listener's sink. Each event is a map of the form
 * {key, arguments}, built inside ThreadUtils.runOnUiThread and handed to sendEvent, which drops it
 * when no listener is attached. Device payloads combine the JSON string from
 * JGManager.getDevicesInfor, with a default for most fields, and live values from DeviceManager,
 * JGInforTips and JGArwenManager. Account data is read from SPUtils.
 */
package com.solreren.funcontrol.flutter;

import android.text.TextUtils;

import com.solreren.bean.DeviceImgUrlBean;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGInforManager;
import com.solreren.manager.JGManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FlutterEventChannelManager
 */
public class EventChannelManager {
    /**
     * The Dart side must open an EventChannel with this same name for the events to reach it.
     */
    private static String CHANNEL_NAME = "jmgo-event-channel";
    private EventChannel channel;
    /**
     * Set by onListen and cleared by onCancel; null means no Dart listener is attached.
     */
    private EventChannel.EventSink eventSink;
    private static EventChannelManager sharedInstance;
    /**
     * Newest value passed to sendDeskTopInfor, written on the caller's thread before the send is
     * posted.
     */
    private static String lastDesktopJson = "";
    /**
     * Builds the shared instance only on the first call. Later calls are ignored even with another
     * messenger, so the first messenger passed stays bound.
     */
    public static void init(BinaryMessenger messenger) {
        if (sharedInstance == null) {
            sharedInstance = new EventChannelManager();
            sharedInstance.initChannels(messenger);
        }
    }

    private void initChannels(BinaryMessenger messenger) {
        channel = new EventChannel(messenger, CHANNEL_NAME);
        // The Flutter engine calls onListen when the Dart stream gains a listener and onCancel
        // when it is dropped. The arguments sent by Dart are not used.
        channel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
    }

    /**
     * Reads the instance set by init, so init must run before any event is sent. success forwards
     * the map to the Dart stream; when no listener is attached, the event is discarded without
     * error.
     */
    public static void sendEvent(Map<Object, Object> arguments) {
        EventChannelManager manager = EventChannelManager.sharedInstance;
        EventChannel.EventSink sink = manager.eventSink;
        if (sink != null) {
            sink.success(arguments);
        }
    }

    /**
     * Returns an empty map when no access token is stored, so a logged-out user reaches Dart as
     * {}. Otherwise it copies the stored profile fields, using 0 or "" for any field that is
     * missing.
     */
    public static HashMap<Object, Object> getAccountMap() {
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        if (TextUtils.isEmpty((String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, ""))) {
            return hashMap;
        }
        hashMap.put("userId", SPUtils.get(JGStringConfig.MSG_USERID, 0));
        hashMap.put("mobile", SPUtils.get(JGStringConfig.MSG_MOBILE, ""));
        hashMap.put("nickname", SPUtils.get(JGStringConfig.MSG_NIKENAME, ""));
        hashMap.put("avatar", SPUtils.get(JGStringConfig.MSG_AVATAR, ""));
        hashMap.put("gender", SPUtils.get(JGStringConfig.MSG_GENDER, 0));
        hashMap.put("birthday", SPUtils.get(JGStringConfig.MSG_BIRTHDAY, ""));
        hashMap.put("address", SPUtils.get(JGStringConfig.MSG_ADDRESS, ""));
        hashMap.put("headIndex", SPUtils.get(JGStringConfig.MSG_HEADINDEX, 0));
        hashMap.put("account", SPUtils.get(JGStringConfig.MSG_ACCOUNT, ""));
        return hashMap;
    }


    /**
     * Puts the account map and the current HTTP headers in the same user-changed event, so Dart
     * gets the new user and the headers together.
     */
    public static void onLoginStateChange() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
                hashMap.put("key", "user-changed");

                HashMap arguments = new HashMap();
                arguments.put("user", getAccountMap());
                arguments.put("requestHeaders", JGNetGlobal.getHttpMap());
                hashMap.put("arguments", arguments);

                sendEvent(hashMap);
            }
        });
    }

    /**
     * Builds the device-info-changed payload. An empty device string gives an empty map, and then
     * syscfgChange sends nothing. A JSONException stops filling at the failing field and returns
     * what was added so far, so the map can be partial.
     */
    private static HashMap<String, Object> getDevicesContent() {
        HashMap<String, Object> params = new HashMap<>();
        String str = JGManager.getInstance().getDevicesInfor();
        if ("".equals(str)) {
            return params;
        }
        try {
            // isNull is true both for a missing key and for a JSON null, so each field below takes
            // its default in either case.
            JSONObject infor = new JSONObject(str);

            // sn
            if (!infor.isNull("sn")) {
                params.put("sn", infor.getString("sn"));
            } else {
                params.put("sn", "");
            }

            params.put("wifiConnected", JGManager.getInstance().isWifiConnected());

            // 添加device 信息
            params.put("iotStatus", -1);


            if (!infor.isNull("name")) {
                params.put("name", infor.getString("name"));
            } else {
                params.put("name", "JMGO");
            }

            // customName and nickname are added only when present; unlike most fields, they get no
            // default.
            if (!infor.isNull("customName")) {
                params.put("customName", infor.getString("customName"));
            }

            if (!infor.isNull("nickname")) {
                params.put("nickname", infor.getString("nickname"));
            }

            String devName;
            // Stays null unless the deviceName lookup branch runs, and that also decides whether
            // bigImg and img get real values further down.
            DeviceImgUrlBean deviceImgUrlBean = null;
            // Picks the sales name in order: the JSON salesName, then a lookup by deviceName
            // through getDevSalesName, then "".
            if (!infor.isNull("salesName")) {
                devName = infor.getString("salesName");
                params.put("salesName", devName);
            } else if (!infor.isNull("deviceName")) {
                deviceImgUrlBean = JGInforManager.getInstance().getDeviceImgUrlBean(infor.getString("deviceName"));
                devName = getDevSalesName(deviceImgUrlBean);
                params.put("salesName", devName);
            } else {
                devName = "";
            }
            // An empty name from any branch is replaced by the fixed default. For example, a JSON
            // salesName of "" is stored first and then overwritten here.
            if (TextUtils.isEmpty(devName)) {
                params.put("salesName", "JMGO");
            }

            if (!infor.isNull("deviceName")) {
                params.put("deviceName", infor.getString("deviceName"));
            }

            // The IP from DeviceManager is used first; JGInforTips is asked only when that IP is
            // empty.
            String address = DeviceManager.getInstance().getCurConnectIp();
            if (address.isEmpty()) {
                address = JGInforTips.getInstance().getCurConnectIp();
            }
            params.put("address", address);

            if (!infor.isNull("mac")) {
                params.put("mac", infor.getString("mac"));
            } else {
                params.put("mac", "");
            }

            if (!infor.isNull("product_model")) {
                params.put("productName", infor.getString("product_model"));
            } else {
                params.put("productName", "JMGO");
            }

            if (!infor.isNull("joystick")) {
                params.put("joystick", infor.getBoolean("joystick"));
            } else {
                params.put("joystick", false);
            }

            if (!infor.isNull("memory")) {
                params.put("memory", infor.getString("memory"));
            } else {
                params.put("memory", "");
            }

            if (!infor.isNull("storage")) {
                params.put("storage", infor.getString("storage"));
            } else {
                params.put("storage", "");
            }

            if (!infor.isNull("system_version")) {
                params.put("systemVersion", infor.getString("system_version"));
            } else {
                params.put("systemVersion", "");
            }

            if (!infor.isNull("ui_version")) {
                params.put("uiVersion", infor.getString("ui_version"));
            } else {
                params.put("uiVersion", "");
            }

            // Images come only from the deviceName lookup. When salesName was taken straight from
            // the JSON, both image fields are "" even if a deviceName exists.
            if (deviceImgUrlBean != null) {
                params.put("bigImg", deviceImgUrlBean.getBigImg());
                params.put("img", deviceImgUrlBean.getImg());
            } else {
                params.put("bigImg", "");
                params.put("img", "");
            }

            if (!infor.isNull("arwen")) {
                params.put("arwen", infor.getBoolean("arwen"));
            } else {
                params.put("arwen", false);
            }

            if (!infor.isNull("supportLight")) {
                params.put("supportLight", infor.getBoolean("supportLight"));
            } else {
                params.put("supportLight", false);
            }

            // These two capability flags come from JGManager, not from the device JSON.
            params.put("supportDream", JGManager.getInstance().isAmbientSupport());
            params.put("supportScreenshot", JGManager.getInstance().isSupportScreenshot());

            // 添加 ext 插件 版本信息
            if (!infor.isNull("arwenVersion")) {
                // A version found in the JSON wins; otherwise the value from JGArwenManager is
                // sent.
                params.put("arwenVersion", infor.getInt("arwenVersion"));
            } else {
                params.put("arwenVersion", JGArwenManager.getInstance().getExtVersionCode());
            }

            //add dewarpingVersion
            if (!infor.isNull("dewarpingVersion")) {
                params.put("dewarpingVersion", infor.getInt("dewarpingVersion"));
            } else {
                params.put("dewarpingVersion", JGArwenManager.getInstance().getDewarpingType());
            }

            if (!infor.isNull("bluetooth_address")) {
                // get keeps the JSON value's own type, unlike the typed getters used elsewhere.
                // bluetoothAddress, supportMotorPtz and btRemoteType are added only when present.
                params.put("bluetoothAddress", infor.get("bluetooth_address"));
            }
            params.put("btControlState", JGInforTips.getInstance().isBleDevicesConnect());

            if (!infor.isNull("support_motor_ptz")) {
                params.put("supportMotorPtz", infor.get("support_motor_ptz"));
            }
            if (!infor.isNull("bt_remote_type")) {
                params.put("btRemoteType", infor.get("bt_remote_type"));
            }

            // add for fitting
            if (!infor.isNull("support_fitting")) {
                params.put("supportFitting", infor.getBoolean("support_fitting"));
            } else {
                params.put("supportFitting", false);
            }

            if (!infor.isNull("remote_version")) {
                params.put("remoteVersion", infor.getInt("remote_version"));
            } else {
                params.put("remoteVersion", false);
            }

            // userId
            params.put("userId", SPUtils.get(JGStringConfig.MSG_USERID, 0));
            // Fixed at 0 here, while the connect-state payload takes from from
            // DeviceManager.getFromClick.
            params.put("from", 0);

            // add volume
            params.put("volume", JGManager.getInstance().getVolumeValue());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * Uses the device_default_name resource when the bean is null or has an empty sales name;
     * otherwise it returns the bean's sales name.
     */
    private static String getDevSalesName(DeviceImgUrlBean beans) {
        String salesName = JGNetGlobal.getApplicationContext().getString(R.string.device_default_name);
        if (beans != null) {
            if (TextUtils.isEmpty(beans.getSalesName())) {
                salesName = JGNetGlobal.getApplicationContext().getString(R.string.device_default_name);
            } else {
                salesName = beans.getSalesName();
            }
        }
        return salesName;
    }

    /**
     * Requests the connect-state event first and the device-info event second, each through its
     * own runOnUiThread call.
     */
    public static void onGetJmgoSysInfor() {
        onJmgoStateInforChange();
        syscfgChange();
    }

    /**
     * Parses data as JSON. When it has a volume, the value is stored in JGManager before
     * syscfgChange, so the device info sent next carries it. Input without volume, or JSON that
     * fails to parse (the exception is printed), sends nothing.
     */
    public static void volumeChange(String data) {
        try {
            JSONObject jsonInfor = new JSONObject(data);
            if (!jsonInfor.isNull("volume")) {
                int volume = jsonInfor.getInt("volume");
                JGManager.getInstance().setVolumeValue(volume);
                syscfgChange();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device map together with DeviceManager's connection state string. It skips the
     * send when the device map is empty, meaning there was no device string or it could not be
     * parsed.
     */
    public static void syscfgChange() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> connectInfor = getDevicesContent();
                if (connectInfor.isEmpty()) {
                    return;
                }
                JGDebugManager.getInstance().debugFlutterMsg("syscfgChange getInfor=" + connectInfor.toString());
                HashMap<Object, Object> outInfo = new HashMap<Object, Object>();
                outInfo.put("key", "device-info-changed");
                HashMap arguments = new HashMap();

                JGDebugManager.getInstance().debugFlutterMsg("device-info-changed=" + connectInfor.toString());

                arguments.put("device", connectInfor);
                arguments.put("state", DeviceManager.getInstance().getStrConnectState());
                outInfo.put("arguments", arguments);
                sendEvent(outInfo);
            }
        });
    }

    /**
     * Lighter payload for connect-state-changed. sn falls back to DeviceManager's current sn.
     * address, from and state are added after the try block, so they are present even when parsing
     * fails. Only an empty device string returns an empty map.
     */
    private static HashMap<String, Object> getDevicesStateInfor() {
        HashMap<String, Object> params = new HashMap<>();
        String str = JGManager.getInstance().getDevicesInfor();
        if ("".equals(str)) {
            return params;
        }
        try {
            JSONObject infor = new JSONObject(str);
            if (!infor.isNull("sn")) {
                params.put("sn", infor.getString("sn"));
            } else {
                params.put("sn", DeviceManager.getInstance().getCurSn());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("address", DeviceManager.getInstance().getCurConnectIp());
        params.put("from", DeviceManager.getInstance().getFromClick());

        String state = DeviceManager.getInstance().getStrConnectState();
        params.put("state", state);
        return params;
    }


    public static void onJmgoStateInforChange() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> outInfo = new HashMap<Object, Object>();
                outInfo.put("key", "connect-state-changed");
                // Logged before the empty check, so a skipped send is still recorded in the debug
                // output.
                HashMap arguments = getDevicesStateInfor();
                JGDebugManager.getInstance().debugFlutterMsg("onJmgoStateChange infor =" + arguments.toString());
                if (arguments.isEmpty()) {
                    return;
                }

                outInfo.put("arguments", arguments);
                sendEvent(outInfo);
            }
        });
    }

    /**
     * The parameters are final so the posted Runnable can capture them. The event carries the HTTP
     * headers, the status bar height and the pixel density.
     */
    public static void nativeReady(final int statusBarHeight, final float density) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> arguments = new HashMap<Object, Object>();
                arguments.put("key", "native-ready");
                HashMap requestHeaders = new HashMap();
                requestHeaders.put("requestHeaders", JGNetGlobal.getHttpMap());
                requestHeaders.put("stateBarHeight", statusBarHeight);
                requestHeaders.put("devicePixelRatio", density);
                arguments.put("arguments", requestHeaders);
                sendEvent(arguments);
            }
        });
    }

    // 当前网络状态
    public static void reachabilityStateChanged(int valueState) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JGInforTips.getNetType turns the numeric state into the name sent to Dart.
                String netType = JGInforTips.getInstance().getNetType(valueState);
                HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
                hashMap.put("key", "reachability-state-changed");
                HashMap arguments = new HashMap();
                arguments.put("status", netType);
                hashMap.put("arguments", arguments);
                JGDebugManager.getInstance().debugFlutterMsg("netStatetype reachabilityStateChanged=" + netType);
                sendEvent(hashMap);
            }
        });
    }

    /**
     * data is forwarded as content without being parsed, along with its message id.
     */
    public static void sendPushMsgToFlutter(String data, String msgId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> arguments = new HashMap<Object, Object>();
                arguments.put("key", "iot-message");
                HashMap node = new HashMap();
                node.put("content", data);
                node.put("messageId", msgId);
                arguments.put("arguments", node);
                sendEvent(arguments);
            }
        });
    }


    /**
     * Resends only the current HTTP headers, so Dart can refresh them without a user-changed
     * event.
     */
    public static void sendFlutterHeadChangeMsg() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> arguments = new HashMap<Object, Object>();
                arguments.put("key", "request-headers-changed");
                HashMap node = new HashMap();
                node.put("requestHeaders", JGNetGlobal.getHttpMap());
                arguments.put("arguments", node);
                sendEvent(arguments);
            }
        });
    }

    /**
     * Forwards the found device's sn and address as given, and writes them to the debug log.
     */
    public static void sendFlutterFindNewDevices(final String sn, final String address) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> arguments = new HashMap<Object, Object>();
                arguments.put("key", "new-device-found");
                HashMap node = new HashMap();
                node.put("sn", sn);
                node.put("address", address);
                arguments.put("arguments", node);
                JGDebugManager.getInstance().debugFlutterMsg("new-device-found sn=" + sn + ",address=" + address);
                sendEvent(arguments);
            }
        });
    }

    /**
     * The stored value is updated at call time, before the posted send runs.
     */
    public static void sendDeskTopInfor(final String desktopJson) {
        lastDesktopJson = desktopJson;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HashMap<Object, Object> arguments = new HashMap<Object, Object>();
                arguments.put("key", "arwen-desktop-updated");
                HashMap node = new HashMap();
                // The desktop JSON is passed on as a string, without being parsed.
                node.put("desktop", desktopJson);
                arguments.put("arguments", node);
                sendEvent(arguments);
            }
        });
    }
}
