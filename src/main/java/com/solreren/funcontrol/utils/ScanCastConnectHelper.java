/*
 * Runs one QR-scan cast request at a time through a singleton that listens for JGKongData events
 * on the main thread. connect records the target IP and SN, increments a generation counter,
 * schedules a 20-second timeout, and asks DeviceManager to connect. A config event whose connected
 * IP matches the target triggers one get_register_info command. A later cast_result string reply
 * is parsed, and on success ScreenCastActivity is launched with the IP, SN and register info.
 * Success, failure and timeout all end in clearPending, which also makes any outstanding timeout
 * stale.
 */
package com.solreren.funcontrol.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.solreren.base.ToastUtils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.RemoteMessageManager;
import com.solreren.funcontrol.MyApplication;
import com.solreren.funcontrol.screencast.ScreenCastActivity;
import com.solreren.manager.JGManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 统一处理二维码扫描投屏连接流程；只有当前扫描后期望的目标设备真正连接成功后才拉取投屏注册信息。
 */
public final class ScanCastConnectHelper {

    private static final String TAG = "ScanCastConnect";
    private static final long REQUEST_TIMEOUT_MS = 20000L;
    private static final String CMD_GET_REGISTER_INFO = "get_register_info";

    /**
     * Bound to the main looper, so timeout callbacks run on the same thread as the MAIN-mode event
     * handler below.
     */
    private final Handler mainHandler;

    /**
     * A null value means no request is in flight, and onDeviceEvent then drops every event.
     */
    private String pendingIp;
    private String pendingSn;
    /**
     * Set on the first send so repeated config events for the same request do not send
     * get_register_info again.
     */
    private boolean requestSent;
    /**
     * Incremented by both connect and clearPending, and each timeout captures the value current
     * when it was scheduled. For example, connect makes it 3 and success clears it to 4, so the
     * timeout carrying 3 is ignored.
     */
    private int requestGeneration;
    /**
     * Zero means unset, and pendingState then reports the elapsed time as -1.
     */
    private long requestStartElapsedMs;

    private ScanCastConnectHelper() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Registration happens in the constructor, so events reach the singleton from the first
        // getInstance call onward.
        EventBus.getDefault().register(this);
    }

    public static ScanCastConnectHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 用扫码获得的目标 IP 发起一次新的扫描投屏请求；旧请求会被直接覆盖。
     */
    public void connect(String ip, String sn) {
        if (TextUtils.isEmpty(ip)) {
            Log.w(TAG, "connect rejected: empty ip, sn=" + maskSn(sn));
            ToastUtils.showShort("扫码投屏地址无效");
            return;
        }

        // The earlier request is not cancelled; overwriting the fields and bumping the generation
        // below makes its timeout stale.
        if (pendingIp != null) {
            Log.w(TAG, "connect replaces pending request: " + pendingState());
        }

        pendingIp = ip;
        pendingSn = sn;
        requestSent = false;
        requestGeneration++;
        requestStartElapsedMs = SystemClock.elapsedRealtime();
        final int generation = requestGeneration;
        final boolean alreadyConnected = DeviceManager.getInstance().isConnect();
        final String connectedIp = DeviceManager.getInstance().getCurConnectIp();

        Log.i(TAG, "connect start: generation=" + generation
                + ", ip=" + ip
                + ", sn=" + maskSn(sn)
                + ", connected=" + alreadyConnected
                + ", connectedIp=" + connectedIp);
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_SCAN_FINISH));
        // The lambda captures this request's generation so onTimeout can tell whether the request
        // is still current.
        mainHandler.postDelayed(() -> onTimeout(generation), REQUEST_TIMEOUT_MS);

        // When the same IP is already connected, it disconnects first, so the connect call below
        // goes through a fresh connection for this target instead of reusing the existing one.
        if (alreadyConnected && TextUtils.equals(ip, connectedIp)) {
            Log.i(TAG, "same target reported connected, refresh connection before request: "
                    + pendingState());
            DeviceManager.getInstance().disConnect(false);
        } else {
            Log.i(TAG, "connect target device requested: " + pendingState());
        }
        JGManager.getInstance().setConnectFailToast(true);
        DeviceManager.getInstance().userClickDeviceConnect(ip,
                ScanCastConnectHelper.class.getSimpleName() + " connect()", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceEvent(JGKongData event) {
        if (pendingIp == null) {
            return;
        }

        // Config events for any other IP are ignored, so the request waits for the right device or
        // times out.
        if (JGStringConfig.MSG_TYPE_CONFIG.equals(event.getEventName())) {
            String connectedIp = DeviceManager.getInstance().getCurConnectIp();
            boolean targetMatched = TextUtils.equals(pendingIp, connectedIp);
            Log.i(TAG, "device config event: connectedIp=" + connectedIp
                    + ", targetMatched=" + targetMatched
                    + ", " + pendingState());
            if (targetMatched) {
                requestRegisterInfo();
            }
        } else if ("cast_result".equals(event.getEventName())) {
            Object data = event.getData();
            Log.i(TAG, "cast result event: dataType=" + valueType(data)
                    + ", dataLength=" + (data instanceof String ? ((String) data).length() : -1)
                    + ", " + pendingState());
            if (data instanceof String) {
                handleRegisterInfoResult((String) data);
            } else {
                Log.w(TAG, "cast result ignored because data is not String: " + pendingState());
            }
        }
    }

    private void requestRegisterInfo() {
        if (requestSent) {
            Log.w(TAG, "duplicate get_register_info request ignored: " + pendingState());
            return;
        }

        // The flag is set before sending, so a send that throws still counts as sent until
        // finishWithError clears it.
        requestSent = true;
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", CMD_GET_REGISTER_INFO);
            request.put("params", new JSONObject());
            RemoteMessageManager.getInstance().sendInputText(request.toString(), "cast");
            Log.i(TAG, "get_register_info sent: " + pendingState());
        } catch (Exception e) {
            Log.e(TAG, "get_register_info send failed: " + pendingState(), e);
            finishWithError("获取投屏信息失败");
        }
    }

    private void handleRegisterInfoResult(String result) {
        try {
            JSONObject response = new JSONObject(result);
            String command = response.optString("cmd");
            // Replies to other commands leave the request pending, and its timeout still applies.
            if (!TextUtils.equals(CMD_GET_REGISTER_INFO, command)) {
                Log.i(TAG, "cast result ignored for another command: cmd=" + command
                        + ", responseKeys=" + response.names()
                        + ", " + pendingState());
                return;
            }

            // optBoolean returns false when the key is missing, so a reply without a success flag
            // counts as a failure.
            boolean success = response.optBoolean("success");
            String errorMessage = response.optString("errorMessage");
            Log.i(TAG, "get_register_info response: success=" + success
                    + ", errorMessage=" + errorMessage
                    + ", responseKeys=" + response.names()
                    + ", " + pendingState());
            if (!success) {
                finishWithError(TextUtils.isEmpty(errorMessage) ? "获取投屏信息失败" : errorMessage);
                return;
            }

            JSONObject data = response.optJSONObject("data");
            Object registerInfo = data == null ? null : data.opt("registerInfo");
            // A JSONObject value is serialized, and any other value goes through String.valueOf. A
            // JSON null therefore becomes the text "null", which the check below rejects along
            // with missing or empty values.
            String registerInfoText = registerInfo instanceof JSONObject
                    ? registerInfo.toString()
                    : String.valueOf(registerInfo);
            if (registerInfo == null || TextUtils.isEmpty(registerInfoText)
                    || TextUtils.equals("null", registerInfoText)) {
                Log.w(TAG, "register info unavailable: dataKeys="
                        + (data == null ? "null" : data.names())
                        + ", registerInfoType=" + valueType(registerInfo)
                        + ", registerInfoLength=" + registerInfoText.length()
                        + ", " + pendingState());
                finishWithError("投屏注册信息不可用");
                return;
            }

            Intent intent = new Intent(MyApplication.getInstance(), ScreenCastActivity.class);
            intent.putExtra("scan_cast_ip", pendingIp);
            intent.putExtra("scan_cast_sn", pendingSn);
            intent.putExtra("scan_cast_register_info", registerInfoText);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i(TAG, "register info ready, launch ScreenCastActivity: registerInfoType="
                    + valueType(registerInfo)
                    + ", registerInfoLength=" + registerInfoText.length()
                    + ", " + pendingState());
            // The extras have already copied pendingIp and pendingSn, so clearing before the
            // launch is safe. It also means a late timeout or a duplicate reply finds nothing
            // pending.
            clearPending();
            MyApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "invalid get_register_info response: resultLength=" + (result == null ? -1 : result.length())
                    + ", resultHash=" + (result == null ? 0 : result.hashCode())
                    + ", " + pendingState(), e);
            finishWithError("投屏注册信息解析失败");
        }
    }

    private void onTimeout(int generation) {
        // Both conditions are needed: a timeout from a replaced or finished request sees either a
        // null pendingIp or a newer generation.
        if (pendingIp != null && requestGeneration == generation) {
            Log.w(TAG, "get_register_info timeout: " + pendingState());
            finishWithError("获取投屏信息超时");
        } else {
            Log.d(TAG, "stale timeout ignored: timeoutGeneration=" + generation
                    + ", currentGeneration=" + requestGeneration
                    + ", pending=" + (pendingIp != null));
        }
    }

    private void finishWithError(String message) {
        Log.e(TAG, "scan cast failed: message=" + message + ", " + pendingState());
        // State is cleared before the toast, so the request is already closed if showShort fails.
        clearPending();
        ToastUtils.showShort(TextUtils.isEmpty(message) ? "获取投屏信息失败" : message);
    }

    private void clearPending() {
        Log.d(TAG, "clear pending request: " + pendingState());
        pendingIp = null;
        pendingSn = null;
        requestSent = false;
        requestStartElapsedMs = 0L;
        // The generation is bumped here as well, so a finished request's timeout is treated as
        // stale.
        requestGeneration++;
    }

    private String pendingState() {
        long elapsedMs = requestStartElapsedMs == 0L
                ? -1L
                : SystemClock.elapsedRealtime() - requestStartElapsedMs;
        return "generation=" + requestGeneration
                + ", ip=" + pendingIp
                + ", sn=" + maskSn(pendingSn)
                + ", requestSent=" + requestSent
                + ", elapsedMs=" + elapsedMs;
    }

    private static String valueType(Object value) {
        return value == null ? "null" : value.getClass().getSimpleName();
    }

    /**
     * Keeps only the last four characters, so "ABC12345" becomes "***2345". Values of four
     * characters or fewer become "***", and null or empty input is returned unchanged.
     */
    private static String maskSn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return sn;
        }
        if (sn.length() <= 4) {
            return "***";
        }
        return "***" + sn.substring(sn.length() - 4);
    }

    /**
     * The holder idiom creates the instance on first access through class initialization, which
     * the JVM runs only once.
     */
    private static final class Holder {
        private static final ScanCastConnectHelper INSTANCE = new ScanCastConnectHelper();
    }
}
