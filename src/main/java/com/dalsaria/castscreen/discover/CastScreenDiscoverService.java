/*
 * Finds screen-cast receivers on the local network through Android NSD (DNS-SD) and turns each
 * one's TXT-record attributes into a DeviceInfo for an OnDiscoveryListener. Found services are
 * resolved one at a time: resolveListenerBusy and pendingNsdServices form a queue that the single
 * shared resolve listener drains after each success or failure. Results, losses and start/stop
 * events reach the listener on the main thread, either run directly or posted to
 * MainHandlerHolder. createDeviceFromJson builds the same DeviceInfo from a JSON object that uses
 * the same attribute keys. Set the listener before startDiscover, because each callback reads it
 * when its event arrives.
 */
package com.dalsaria.castscreen.discover;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.dalsaria.castscreen.CodecSupport;
import com.dalsaria.castscreen.MainHandlerHolder;
import com.dalsaria.castscreen.config.Resolutions;
import com.dalsaria.castscreen.entity.DeviceInfo;
import com.dalsaria.castscreen.utils.LogUtils;
import com.solreren.config.JGNetGlobal;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 通过 NSD 发现局域网内的投屏接收端
 */
public class CastScreenDiscoverService {
    /**
     * Parsed TXT values are compared with SUPPORT; any other number, a missing key or unparseable
     * text counts as not supported.
     */
    public static final int SUPPORT = 1;//支持
    public static final int NOT_SUPPORT = 0;//不支持
    private static final String TAG = "CastScreenDiscover";
    /**
     * DNS-SD type used for discovery, and also stamped as the service type on devices built from
     * JSON.
     */
    private static final String serviceType = "_db_cast_screen._tcp";
    private Context mContext;
    private final NsdManager mNsdManager;
    /**
     * Replaced on every startDiscover and kept so that the stop calls pass NsdManager the same
     * listener instance that was registered.
     */
    private NsdManager.DiscoveryListener mListener;
    /**
     * One listener instance is reused for every resolve, which is why resolves are serialized
     * rather than issued in parallel.
     */
    private NsdManager.ResolveListener mResolveListener;
    /**
     * True while a resolve is in flight or the queue is still being drained; false once the queue
     * runs empty or discovery stops.
     */
    private AtomicBoolean resolveListenerBusy = new AtomicBoolean(false);
    /**
     * Services found while a resolve is busy, drained first-in first-out by resolvedNextInQueue
     * and pruned by service name in onServiceLost.
     */
    private ConcurrentLinkedQueue<NsdServiceInfo> pendingNsdServices = new ConcurrentLinkedQueue<>();
    private OnDiscoveryListener mOnDiscoveryListener;
    private static volatile CastScreenDiscoverService sInstance;

    /**
     * Double-checked lazy singleton built on the application context from JGNetGlobal, with
     * volatile sInstance so other threads see a fully built instance; the public constructor can
     * still create separate instances, each with its own queue and flag.
     */
    public static CastScreenDiscoverService getInstance() {
        if (sInstance == null) {
            synchronized (CastScreenDiscoverService.class) {
                if (sInstance == null) {
                    sInstance = new CastScreenDiscoverService(JGNetGlobal.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public CastScreenDiscoverService(Context context) {
        this.mContext = context;
        // The application context keeps the system service from being tied to an activity's
        // lifetime.
        mNsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        initResolveListener();
    }

    /**
     * Serves both resolved services and lost ones; a lost service has not gone through a resolve,
     * so the builder must tolerate a null host and missing attributes.
     */
    private DeviceInfo createDeviceInfo(NsdServiceInfo nsdServiceInfo) {
        return createDeviceInfo(nsdServiceInfo.getServiceName(), nsdServiceInfo.getHost(), nsdServiceInfo.getPort(), nsdServiceInfo.getServiceType(), nsdServiceInfo.getAttributes());
    }

    private void initResolveListener() {
        mResolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
                LogUtils.d(TAG, "onResolveFailed: " + nsdServiceInfo);
                // A failure still advances the queue; without this the busy flag would stay true
                // and no later service would be resolved.
                resolvedNextInQueue();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
                LogUtils.d(TAG, "onServiceResolved: " + nsdServiceInfo);
                DeviceInfo deviceInfo = createDeviceInfo(nsdServiceInfo);
                LogUtils.d(TAG, "onServiceResolved: " + deviceInfo);
                // Devices without a "deviceid" attribute are dropped without notice, so the MAC
                // address acts as a required identity.
                if (mOnDiscoveryListener != null && deviceInfo.getMacAddress() != null) {
                    Runnable task = () -> {
                        mOnDiscoveryListener.onServiceFound(deviceInfo);
                    };
                    // 已在主线程则直接执行，否则投递到主线程
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task.run();
                    } else {
                        MainHandlerHolder.mainHandler.post(task);
                    }
                }
                // Runs after dispatch so the next queued service is resolved only once this one is
                // finished.
                resolvedNextInQueue();
            }
        };
    }

    /**
     * Called only from resolve callbacks while busy is true; it passes the busy state straight to
     * the next queued service and clears the flag only when the queue is empty.
     */
    private void resolvedNextInQueue() {
        NsdServiceInfo nextInfo = pendingNsdServices.poll();
        if (nextInfo != null) {
            mNsdManager.resolveService(nextInfo, mResolveListener);
        } else {
            resolveListenerBusy.set(false);
        }
    }

    public DeviceInfo createDeviceFromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            LogUtils.e(TAG, "createDeviceFromJson: json is empty");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String deviceName = jsonObject.optString("deviceName", "").trim();
            String ip = jsonObject.optString("ip", "").trim();
            // optString turns a numeric 8000 into "8000", so numeric and string ports both parse;
            // non-numeric text leaves port at 0, which the check below rejects.
            String strPort = jsonObject.optString("port", "0");
            int port = 0;
            try {
                port = Integer.parseInt(strPort);
            } catch (Exception ignored) {
            }
            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(ip) || port <= 0) {
                LogUtils.e(TAG, "createDeviceFromJson: invalid deviceName, ip or port");
                return null;
            }
            // A host that cannot be parsed throws UnknownHostException, which the outer catch
            // turns into a null result.
            InetAddress host = InetAddress.getByName(ip);
            Map<String, byte[]> attributes = new HashMap<>();
            String[] txtRecordKeys = TxtRecordKeys.keys;
            for (String key : txtRecordKeys) {
                // Only the listed TXT keys are copied, and JSON nulls are skipped so they act as
                // absent; values are encoded with the default charset, the same one the builder
                // uses to decode them.
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    String value = jsonObject.optString(key, "");
                    attributes.put(key, value.getBytes());
                }
            }
            DeviceInfo deviceInfo = createDeviceInfo(deviceName, host, port, serviceType, attributes);
            LogUtils.d(TAG, "createDeviceFromJson: " + deviceInfo);
            return deviceInfo;
        } catch (Exception e) {
            LogUtils.e(TAG, "createDeviceFromJson: parse device failed", e);
            return null;
        }
    }

    public OnDiscoveryListener getOnDiscoveryListener() {
        return mOnDiscoveryListener;
    }

    public void setOnDiscoveryListener(OnDiscoveryListener onDiscoveryListener) {
        mOnDiscoveryListener = onDiscoveryListener;
    }

    /**
     * Restarting first stops any earlier session; exceptions such as a listener that was never
     * registered are printed and ignored.
     */
    public void startDiscover() {
        if (mListener != null) {
            try {
                mNsdManager.stopServiceDiscovery(mListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String s, int i) {
            }

            @Override
            public void onStopDiscoveryFailed(String s, int i) {
            }

            @Override
            public void onDiscoveryStarted(String s) {
                if (mOnDiscoveryListener != null) {
                    Runnable task = () -> {
                        mOnDiscoveryListener.onDiscoveryStarted(s);
                    };
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task.run();
                    } else {
                        MainHandlerHolder.mainHandler.post(task);
                    }
                }
            }

            @Override
            public void onDiscoveryStopped(String s) {
                if (mOnDiscoveryListener != null) {
                    // Resets the busy flag so a later session can start resolving; entries still
                    // in pendingNsdServices are not removed here.
                    resolveListenerBusy.set(false);
                    Runnable task = () -> {
                        mOnDiscoveryListener.onDiscoveryStopped();
                    };
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task.run();
                    } else {
                        MainHandlerHolder.mainHandler.post(task);
                    }
                }
            }

            @Override
            public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
                // compareAndSet lets exactly one caller start a resolve while others queue; if
                // resolveService throws, the service is queued instead of being dropped.
                if (resolveListenerBusy.compareAndSet(false, true)) {
                    try {
                        mNsdManager.resolveService(nsdServiceInfo, mResolveListener);
                    } catch (Exception e) {
                        pendingNsdServices.add(nsdServiceInfo);
                    }
                } else {
                    pendingNsdServices.add(nsdServiceInfo);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
                LogUtils.d(TAG, "onServiceLost: " + nsdServiceInfo);
                // 去掉队列中相同服务名的
                Iterator<NsdServiceInfo> iterator = pendingNsdServices.iterator();
                while (iterator.hasNext()) {
                    NsdServiceInfo result = iterator.next();
                    if (Objects.equals(result.getServiceName(), nsdServiceInfo.getServiceName())) {
                        iterator.remove();
                    }
                }
                // The loss is reported even for services that were never resolved, so the
                // DeviceInfo here can lack a MAC address, unlike in the found path.
                DeviceInfo deviceInfo = createDeviceInfo(nsdServiceInfo);
                if (mOnDiscoveryListener != null) {
                    Runnable task = () -> {
                        mOnDiscoveryListener.onServiceLost(deviceInfo);
                    };
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task.run();
                    } else {
                        MainHandlerHolder.mainHandler.post(task);
                    }
                }
            }
        };
        // Found services flow into onServiceFound above, then through the resolve queue to the
        // resolve listener.
        mNsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, mListener);
    }

    /**
     * Does nothing if discovery never started; mListener is kept, so a second stop retries with it
     * and prints any exception.
     */
    public void stopDiscover() {
        if (mListener != null) {
            try {
                mNsdManager.stopServiceDiscovery(mListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared builder for NSD and JSON input; showName starts as name and may be trimmed at the
     * end, and each attribute falls back to a default when missing or malformed.
     */
    private DeviceInfo createDeviceInfo(String name, InetAddress host, int port, String serviceType, Map<String, byte[]> attributes) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setHost(host);
        deviceInfo.setPort(port);
        deviceInfo.setName(name);
        deviceInfo.setShowName(name);
        deviceInfo.setServiceType(serviceType);
        if (host != null) {
            deviceInfo.setIp(host.getHostAddress());
        }
        // Attribute bytes are decoded with the platform default charset, here and for every key
        // below.
        byte[] deviceId = attributes.get("deviceid");
        deviceInfo.setMacAddress(deviceId == null ? null : new String(deviceId));
        // "maxR" takes priority over "maxResolution"; the format is "W-H", so "1920-1080" gives
        // width 1920 and height 1080, a half that will not parse becomes 0, and text without
        // exactly one dash leaves the maximum unset.
        byte[] maxR = attributes.get("maxR");
        if (maxR != null) {
            String maxResolutionsStr = new String(maxR);
            LogUtils.d(TAG, "createDeviceInfo: new maxResolutionsStr :" + maxResolutionsStr);
            String[] maxResolutionsArray = maxResolutionsStr.split("-");
            if (maxResolutionsArray.length == 2) {
                int width = 0;
                int height = 0;
                try {
                    width = Integer.parseInt(maxResolutionsArray[0]);
                } catch (Exception ignored) {
                }
                try {
                    height = Integer.parseInt(maxResolutionsArray[1]);
                } catch (Exception ignored) {
                }
                deviceInfo.setMaxHeight(height);
                deviceInfo.setMaxWidth(width);
            }
        } else {
            // Read only when "maxR" is absent, and parsed the same way.
            byte[] maxResolution = attributes.get("maxResolution");
            if (maxResolution != null) {
                String str = new String(maxResolution);
                String[] maxResolutionsArray = str.split("-");
                if (maxResolutionsArray.length == 2) {
                    int width = 0;
                    int height = 0;
                    try {
                        width = Integer.parseInt(maxResolutionsArray[0]);
                    } catch (Exception ignored) {
                    }
                    try {
                        height = Integer.parseInt(maxResolutionsArray[1]);
                    } catch (Exception ignored) {
                    }
                    deviceInfo.setMaxHeight(height);
                    deviceInfo.setMaxWidth(width);
                }
            }
        }
        // When "h265" is present, the receiver's maximum is clamped to the phone's limit; for
        // example, a phone limit of [3840,2160] with a receiver at "1920-1080" keeps 1920x1080.
        // H.265 is enabled only if the phone supports it, the flag is 1, and both clamped sides
        // are positive.
        byte[] h265 = attributes.get("h265");
        if (h265 != null) {
            String value = new String(h265);
            LogUtils.d(TAG, "createDeviceInfo: new h265SupportStr:" + value);
            int h265Support = 0;
            try {
                h265Support = Integer.parseInt(value);
            } catch (Exception ignored) {
            }
            boolean phoneSupport = CodecSupport.supportsH265();
            //最大分辨率
            int[] resolutionArray = CodecSupport.getMaxResolution();
            int maxWidth = Math.min(resolutionArray[0], deviceInfo.getMaxWidth());
            int maxHeight = Math.min(resolutionArray[1], deviceInfo.getMaxHeight());
            deviceInfo.setMaxHeight(maxHeight);
            deviceInfo.setMaxWidth(maxWidth);
            deviceInfo.setH265Support(phoneSupport && h265Support == SUPPORT
                    && deviceInfo.getMaxHeight() > 0 && deviceInfo.getMaxWidth() > 0);
        } else {
            // Same clamping and H.265 rule, used only when "h265" is absent; if neither key
            // exists, no clamping happens and H.265 support is not set.
            byte[] h265Support = attributes.get("h265Support");
            if (h265Support != null) {
                String value = new String(h265Support);
                LogUtils.d(TAG, "createDeviceInfo:h265SupportStr:" + value);
                int h265SupportValue = 0;
                try {
                    h265SupportValue = Integer.parseInt(value);
                } catch (Exception ignored) {
                }
                boolean phoneSupport = CodecSupport.supportsH265();
                //最大分辨率
                int[] resolutionArray = CodecSupport.getMaxResolution();
                int maxWidth = Math.min(resolutionArray[0], deviceInfo.getMaxWidth());
                int maxHeight = Math.min(resolutionArray[1], deviceInfo.getMaxHeight());
                deviceInfo.setMaxHeight(maxHeight);
                deviceInfo.setMaxWidth(maxWidth);
                deviceInfo.setH265Support(phoneSupport && h265SupportValue == SUPPORT && deviceInfo.getMaxHeight() > 0 && deviceInfo.getMaxWidth() > 0);
            }
        }
        byte[] au = attributes.get("au");
        int auInt = 0;
        if (au != null) {
            String voiceSupport = new String(au);
            try {
                auInt = Integer.parseInt(voiceSupport);
            } catch (Exception ignored) {
            }
        }
        // Voice support is true only for "au" equal to "1"; a missing or malformed value leaves it
        // false.
        deviceInfo.setVoiceSupport(auInt == SUPPORT);

        byte[] cV = attributes.get("cV");
        int currentVersion = 0;
        if (cV != null) {
            String current = new String(cV);
            try {
                currentVersion = Integer.parseInt(current);
            } catch (Exception ignored) {
            }
        }
        // "cV" and "mV" below both default to 0 when missing or malformed.
        deviceInfo.setCurrentVersion(currentVersion);

        byte[] mV = attributes.get("mV");
        int minSupportVersion = 0;
        if (mV != null) {
            String min = new String(mV);
            try {
                minSupportVersion = Integer.parseInt(min);
            } catch (Exception ignored) {
            }
        }
        deviceInfo.setMinSupportVersion(minSupportVersion);

        byte[] model = attributes.get("model");
        String modelStr = "";
        if (model != null) {
            modelStr = new String(model);
        }
        deviceInfo.setModel(modelStr);

        // "rs" is stored as raw text with no check; without it the 1080P resolution name is used.
        String defaultResolution = Resolutions.RES_1080P.INSTANCE.getName();
        byte[] resolutionBytes = attributes.get("rs");
        String resolution = defaultResolution;
        if (resolutionBytes != null) {
            resolution = new String(resolutionBytes);
        }
        deviceInfo.setResolution(resolution);
        byte[] nc = attributes.get("nc");
        int isNetCast = 0;
        if (nc != null) {
            String isNetCastStr = new String(nc);
            try {
                isNetCast = Integer.parseInt(isNetCastStr);
            } catch (Exception ignored) {
            }
        }
        // When "nc" is 1, one trailing '*' is stripped for display only, so "Room*" shows as
        // "Room" while name keeps the star; the empty check prevents charAt(-1).
        if (isNetCast == 1 && !TextUtils.isEmpty(name) && name.charAt(name.length() - 1) == '*') {
            deviceInfo.setShowName(name.substring(0, name.length() - 1));
        }
        return deviceInfo;
    }

    /**
     * The attribute keys that createDeviceFromJson copies from JSON, matching the keys the builder
     * reads.
     */
    public static final class TxtRecordKeys {
        public static final String[] keys = new String[]{"deviceid", "maxR", "maxResolution", "h265", "h265Support", "au", "cV", "mV", "model", "rs", "nc"};
    }
}
