/*
 * Adapts the Lelink source SDK to CastScreenController. prepareCast installs the disconnect
 * delegate and the browse and connect listeners. startScan and stopScan toggle browsing, guarded
 * by scanRequested. Browse results are throttled, stored in mListdata and converted into
 * ScreenDevice lists for the scan callback. connectDevice finds the matching service info in
 * mListdata and starts mirroring, and connection events become EventBus JGKongData messages.
 * stopCast disconnects connected infos, clears both listeners and stops scanning.
 */
package com.solreren.funcontrol.screencast.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.huawei.secure.android.common.util.LogsUtil;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.happysdk.JGHpplayManager;
import com.solreren.funcontrol.screencast.bean.ScreenDevice;
import com.solreren.funcontrol.screencast.inter.CastScanResultCallback;
import com.solreren.funcontrol.screencast.inter.CastScreenController;
import com.solreren.manager.JGEventManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LeBoCastController implements CastScreenController {

    /**
     * Replaced wholesale by the SDK's latest accepted list. It serves as the lookup table for the
     * has, connect and disconnect calls.
     */
    private List<LelinkServiceInfo> mListdata = new ArrayList<>();
    private CastScanResultCallback castScanResultCallback = null;

    private String TAG = "LeBoCastController";
    /**
     * Time in ms of the last accepted browse result, used for the 500 ms throttle. Starting at 0
     * lets the first result through.
     */
    private long mListLastUpateTime = 0;

    /** 标记乐播投屏是否处于活动状态，空闲时的断开回调会被忽略。 */
    private volatile boolean leboCastActive = false;

    /** 扫描是否已发起，用于避免重复开始或停止扫描。 */
    private volatile boolean scanRequested = false;

    @Override
    public void prepareCast(Context context) {
        startLelinkSourceSDK();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void stopCast() {
        stopLelinkSourceSDK();
    }

    @Override
    public void startScan() {
        // A repeated startScan is a no-op until stopScan runs or the start fails.
        if (scanRequested) {
            return;
        }
        scanRequested = true;
        LogsUtil.d(TAG, "startScan");
        try {
            LelinkSourceSDK.getInstance().startBrowse();
        } catch (RuntimeException e) {
            // The flag is reset on failure so a later startScan can retry.
            scanRequested = false;
            Log.e(TAG, "startScan failed", e);
        }
    }

    @Override
    public void stopScan() {
        if (!scanRequested) {
            return;
        }
        // The flag is cleared before stopBrowse. Even if stopBrowse throws, the browse listener
        // drops further results.
        scanRequested = false;
        LogsUtil.d(TAG, "stopScan");
        try {
            LelinkSourceSDK.getInstance().stopBrowse();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopScan failed", e);
        }
    }

    @Override
    public List<ScreenDevice> scanDevices() {
        // Returns a fresh empty list on every call. Discovered devices reach callers only through
        // the scan result callback.
        return new ArrayList<>();
    }

    @Override
    public boolean isCasting() {
        return LelinkSourceSDK.getInstance().isMirroring();
    }

    @Override
    public boolean isHaveDevice(ScreenDevice device) {
        // A match needs both IP and name equal. Entries that are null or lack an IP are skipped.
        for (LelinkServiceInfo ldevice : mListdata) {
            if (ldevice != null && ldevice.getIp() != null) {
                if (ldevice.getIp().equals(device.getIp()) && ldevice.getName().equals(device.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void connectDevice(ScreenDevice device) {
        // Only the first match is connected. With no match, nothing happens.
        for (LelinkServiceInfo ldevice : mListdata) {
            if (ldevice != null && ldevice.getIp() != null) {
                if (ldevice.getIp().equals(device.getIp()) && ldevice.getName().equals(device.getName())) {
                    connectDev(ldevice);
                    break;
                }
            }
        }
    }

    @Override
    public void disconnectDevice(ScreenDevice device) {
        // The argument is not consulted: every listed service info with a non-null IP is
        // disconnected.
        for (LelinkServiceInfo ldevice : mListdata) {
            if (ldevice != null && ldevice.getIp() != null) {
                LelinkSourceSDK.getInstance().disconnect(ldevice);
            }
        }
    }

    private void startLelinkSourceSDK() {
        JGHpplayManager.getInstance().setDelegate(new JGHpplayManager.HappyDelegate() {
            @Override
            public void onShowConnect() {
                leboCastActive = true;
                LogsUtil.d(TAG, "startLelinkSourceSDK onShowConnect()");
            }

            @Override
            public void onShowDisConnect() {
                LogsUtil.d(TAG, "startLelinkSourceSDK onShowDisConnect(), active=" + leboCastActive);
                // Example: a show-disconnect callback arriving without an earlier show-connect or
                // onConnect is only logged, with no toast or event.
                if (!leboCastActive) {
                    LogsUtil.d(TAG, "ignore idle LeBo disconnect callback");
                    return;
                }
                leboCastActive = false;
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.screen_has_disconnect));
                // Clears the flag before posting, so a repeated callback is ignored.
                // ScreenCastActivity hands the 0 payload to the dialog's otherDisconnectCast.
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CAST_DISCONNECT, Integer.valueOf(0)));
            }
        });
        JGHpplayManager.getInstance().initPlayerListener();

        LelinkSourceSDK.getInstance().setBrowseResultListener((bindCode, devList) -> {
            // Results arriving while no scan is requested, including late ones after stopScan, are
            // dropped.
            if (!scanRequested) {
                return;
            }
            switch (bindCode) {
                // 搜索到设备
                case 1:
                    long curTime = System.currentTimeMillis();
                    // Example: with the last accepted result at 1000, a result at 1300 is dropped
                    // (300 is not over 500) and one at 1600 is accepted. A dropped list is not
                    // replayed.
                    if (curTime - mListLastUpateTime > 500) {
                        mListLastUpateTime = curTime;
                        mListdata = devList;
                        changeList();
                    }
                    break;
                case -1:
                    ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.search_error_sign));
                    break;
                //网络异常，需要提示用户打开wifi
                case 3:
                    ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.search_error_net));
                    break;
            }
        });
        LelinkSourceSDK.getInstance().setConnectListener(new IConnectListener() {

            @Override
            public void onConnect(LelinkServiceInfo lelinkServiceInfo, int type) {
                // Marks the cast live so later disconnect callbacks are reported, and posts a
                // state change carrying sdk type 0.
                leboCastActive = true;
                ScreenDevice device = new ScreenDevice(lelinkServiceInfo.getName(), lelinkServiceInfo.getIp(), 0);
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CAST_STATE_CHANGE, device));
                JGEventManager.getInstance().setSendUserEventCast(2);
            }

            @Override
            public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int what, int extra) {
                // The flag is snapshotted for logging and for the default branch. This listener
                // never clears it; only onShowDisConnect does.
                boolean activeAtDisconnect = leboCastActive;
                LogsUtil.d(TAG, "startLelinkSourceSDK onDisconnect() what=" + what + ",extra=" + extra + ",active=" + activeAtDisconnect);
                // Specific what/extra codes show their own toasts and 212012 is silent. Any other
                // code toasts only if a cast was live.
                switch (what) {
                    case 212012:
                        break;
                    case 212000:
                        switch (extra) {
                            case 212013:
                                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.screen_refuse));
                                break;
                            case 212014:
                                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.screen_up_time));
                                break;
                            case 212015:
                                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.screen_black_list));
                                break;
                            default:
                                break;
                        }
                        break;
                    case 212010:
                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.screen_send_error));
                        break;
                    default:
                        if (activeAtDisconnect) {
                            ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.screen_has_disconnect));
                        } else {
                            LogsUtil.d(TAG, "ignore idle LeBo onDisconnect callback");
                        }
                        break;
                }
            }
        });
    }

    private void stopLelinkSourceSDK() {
        List<LelinkServiceInfo> mConnectList = LelinkSourceSDK.getInstance().getConnectInfos();
        // A null or empty connect list skips the disconnect loop.
        if (mConnectList != null && mConnectList.size() > 0) {
            for (int i = 0; i < mConnectList.size(); i++) {
                LelinkSourceSDK.getInstance().disconnect(mConnectList.get(i));
            }
        }

        // Clearing the listeners first keeps callbacks from the disconnects and the browse stop
        // from reaching this controller. stopScan calls stopBrowse only if a scan was requested.
        LelinkSourceSDK.getInstance().setBrowseResultListener(null);
        LelinkSourceSDK.getInstance().setConnectListener(null);
        stopScan();
    }

    private void connectDev(LelinkServiceInfo mSelectBean) {
        // The connect call and the mirror request are issued back to back. Player info pins auto
        // bitrate and fixed levels, and external audio is disabled before startMirror.
        LelinkSourceSDK.getInstance().connect(mSelectBean);

        LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
        lelinkPlayerInfo.setAutoBitrate(true);
        lelinkPlayerInfo.setLelinkServiceInfo(mSelectBean);
        lelinkPlayerInfo.setBitRateLevel(5);
        lelinkPlayerInfo.setResolutionLevel(2);
        lelinkPlayerInfo.setMirrorAudioType(2);
        lelinkPlayerInfo.setFullScreen(0);
        LelinkSourceSDK.getInstance().disableExternalAudio();
        LelinkSourceSDK.getInstance().startMirror(lelinkPlayerInfo);
    }

    private void changeList() {
        // Without a callback the conversion is skipped, but mListdata is already updated, so
        // connectDevice still finds new entries.
        if (castScanResultCallback == null)
            return;
        List<ScreenDevice> devices = new ArrayList<>();
        for (LelinkServiceInfo info : mListdata) {
            // Null infos or infos without an IP are left out. Each device gets sdk type 0 and no
            // register info.
            if (info != null && info.getIp() != null) {
                devices.add(new ScreenDevice(info.getName(), info.getIp(), 0));
            }
        }
        castScanResultCallback.onResultList(devices);
    }

    public void setScanResultCallback(CastScanResultCallback scanResultCallback) {
        this.castScanResultCallback = scanResultCallback;
    }
}
