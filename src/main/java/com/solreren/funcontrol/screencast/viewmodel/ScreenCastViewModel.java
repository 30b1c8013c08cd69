/*
 * Merges device discovery from dalsariaController and leboController into one LiveData list and
 * drives a delayed, retrying connection to a chosen device. readyForCasting prepares both
 * controllers and installs result callbacks; each callback replaces its own source list and
 * republishes the merged list. It then starts scanning, and a 15 s timeout warns the user if
 * scanning finds nothing. connectDevice stores the target and posts a message to mHandler, which
 * after 3 s checks which controller has seen the device and connects through it, retrying every 3
 * s. Scan state, the target device and the retry count are shared between these paths and the
 * handler.
 */
package com.solreren.funcontrol.screencast.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.huawei.secure.android.common.util.LogsUtil;
import com.solreren.base.ToastUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.screencast.bean.ScreenDevice;
import com.solreren.funcontrol.screencast.controller.DalsaRiaCastController;
import com.solreren.funcontrol.screencast.controller.LeBoCastController;
import com.solreren.funcontrol.screencast.helper.ScreenCastHelper;
import com.solreren.funcontrol.screencast.inter.CastScanResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScreenCastViewModel extends ViewModel {

    private final String TAG = ScreenCastViewModel.class.getSimpleName();
    private final DalsaRiaCastController dalsariaController = new DalsaRiaCastController();
    private final LeBoCastController leboController = new LeBoCastController();

    /**
     * Merged list published to observers: leboDeviceList entries first, then dalsariaDeviceList,
     * rebuilt as a new list on every controller update.
     */
    private final MutableLiveData<List<ScreenDevice>> deviceList = new MutableLiveData<>();
    private final List<ScreenDevice> leboDeviceList = new ArrayList<>();
    private final List<ScreenDevice> dalsariaDeviceList = new ArrayList<>();
    /**
     * Target of the pending connection; set by connectDevice and read by the handler, which
     * dereferences it, so a handled MSG_TYPE_CONNECT relies on connectDevice having run first.
     */
    private ScreenDevice objDevice = null;
    private final int MSG_TYPE_CONNECT = 1;
    private final int MSG_TYPE_CONNECT_TIME = 3000;// 重连间隔3s
    private final int MSG_TYPE_TRY_CONNECT_TIME = 3000;// 首次连接延迟3s

    private static final long SCAN_RESULT_TIMEOUT_MS = 15_000L;

    /**
     * Runs 15 s after startScan and stays quiet if scanning was stopped meanwhile, if any device
     * is listed, or if a cast is already connected; otherwise it logs and shows a hint toast.
     */
    private final Runnable scanTimeout = () -> {
        List<ScreenDevice> cur = deviceList.getValue();
        if (!this.scanRequested || (cur != null && !cur.isEmpty())) {
            return;
        }
        // 已连接则列表可能一直为空，不提示
        if (ScreenCastHelper.getInstance().isCastConnected()) {
            return;
        }
        Log.w(TAG, "No cast devices after 15s; check discovery start/stop and NSD limits");
        ToastUtils.showShort("暂未发现投屏设备，请确认投影仪投屏服务已开启，或退出后重试");
    };

    /**
     * True between startScan and stopScan, so a timeout that fires after scanning stopped shows
     * nothing.
     */
    private boolean scanRequested;

    /**
     * Kept as a single instance so stopScan can cancel a restart that restartScan queued.
     */
    private final Runnable restartScanRunnable = this::startScan;

    /**
     * 获取设备列表数据
     */
    public LiveData<List<ScreenDevice>> getDeviceList() {
        return deviceList;
    }

    /**
     * 开始连接
     *
     * @param objDevice 替换后的设备
     */
    public void connectDevice(com.solreren.funcontrol.screencast.bean.ScreenDevice device, ScreenDevice objDevice, boolean isShowToast) {
        LogsUtil.d(TAG, "connectDevice() connect device=" + objDevice.getName() + ",type=" + objDevice.getSdkType() + ",ip=" + objDevice.getIp());
        Log.e(TAG, "connectDevice() isShowToast = " + isShowToast);
        if (isShowToast) {
            ToastUtils.showShort("尝试投屏到 " + objDevice.getName());
        }
        // Marks the cast as not connected and disconnects objDevice on both controllers, because
        // the target is not yet matched to either controller's list.
        ScreenCastHelper.getInstance().setCastConnected(false);
        leboController.disconnectDevice(objDevice);
        dalsariaController.disconnectDevice(objDevice);
        this.objDevice = objDevice;
        // A new attempt starts with a zero retry count and replaces any queued connect message, so
        // only the newest target is tried; the first check runs after 3 s with isShowToast carried
        // in msg.obj.
        retryCount = 0;
        mHandler.removeMessages(MSG_TYPE_CONNECT);
        Message message = mHandler.obtainMessage(MSG_TYPE_CONNECT);
        message.obj = isShowToast;
        mHandler.sendMessageDelayed(message, MSG_TYPE_TRY_CONNECT_TIME);
    }

    /**
     * 断开连接
     */
    public void disconnectDevice(com.solreren.funcontrol.screencast.bean.ScreenDevice device) {
        // SDK type 0 routes to leboController; any other value goes to dalsariaController.
        if (device.getSdkType() == 0) {
            leboController.disconnectDevice(device);
        } else {
            dalsariaController.disconnectDevice(device);
        }
    }

    /**
     * 准备投屏
     */
    public void readyForCasting(Context context) {
        // Both controllers are prepared and given their callbacks before startScan, so the first
        // scan results already reach updateDeviceList.
        leboController.prepareCast(context);
        dalsariaController.prepareCast(context);
        leboController.setScanResultCallback(new CastScanResultCallback() {
            @Override
            public void onResultData(ScreenDevice data) {

            }

            @Override
            public void onResultList(List<ScreenDevice> datas) {
                // Each callback replaces only its own controller's list, so an update from one
                // controller never drops devices found by the other.
                leboDeviceList.clear();
                leboDeviceList.addAll(datas);
                updateDeviceList();
            }
        });
        dalsariaController.setScanResultCallback(new CastScanResultCallback() {
            @Override
            public void onResultData(ScreenDevice data) {

            }

            @Override
            public void onResultList(List<ScreenDevice> datas) {
                dalsariaDeviceList.clear();
                dalsariaDeviceList.addAll(datas);
                updateDeviceList();
            }
        });
        startScan();
    }

    /**
     * 投屏添加设备
     *
     * @param device 设备模型
     */
    public void addQrDevice(ScreenDevice device) {
        // QR-added devices are passed only to dalsariaController.
        dalsariaController.addQrDevice(device);
    }

    /**
     * 更新设备列表
     */
    private void updateDeviceList() {
        List<ScreenDevice> list = new ArrayList<>();
        list.addAll(leboDeviceList);
        list.addAll(dalsariaDeviceList);
        // A non-empty merged list cancels the pending no-device warning; postValue lets the
        // controllers deliver results from any thread.
        if (!list.isEmpty()) {
            mHandler.removeCallbacks(scanTimeout);
        }
        deviceList.postValue(list);
    }

    /**
     * 结束投屏
     */
    public void stopCast() {
        // Scanning is stopped first, which also cancels the scan timeout and any queued restart.
        stopScan();
        leboController.stopCast();
        dalsariaController.stopCast();
    }

    public void startScan() {
        // Removing before posting restarts the 15 s window on every call instead of stacking
        // several warnings.
        scanRequested = true;
        mHandler.removeCallbacks(scanTimeout);
        mHandler.postDelayed(scanTimeout, SCAN_RESULT_TIMEOUT_MS);
        leboController.startScan();
        dalsariaController.startScan();
    }

    public void stopScan() {
        scanRequested = false;
        mHandler.removeCallbacks(scanTimeout);
        mHandler.removeCallbacks(restartScanRunnable);
        leboController.stopScan();
        dalsariaController.stopScan();
    }

    /**
     * 短延迟后重新搜索
     */
    public void restartScan() {
        // Stopping first cancels any earlier queued restart; startScan then runs 300 ms later and
        // opens a new 15 s window, unless another stopScan comes within those 300 ms.
        stopScan();
        mHandler.postDelayed(restartScanRunnable, 300);
    }

    @Override
    protected void onCleared() {
        // Clears the scan, every queued message and both callbacks, so the controllers no longer
        // call into this cleared view model.
        stopScan();
        removeHandle();
        leboController.setScanResultCallback(null);
        dalsariaController.setScanResultCallback(null);
        super.onCleared();
    }

    /**
     * 处理权限申请回调
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        leboController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dalsariaController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 处理投屏数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        leboController.onActivityResult(requestCode, resultCode, data);
        dalsariaController.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否投屏中
     */
    public boolean isCastIng() {
        // True if either controller reports an active cast.
        boolean cast = leboController.isCasting() || dalsariaController.isCasting();
        LogsUtil.d(TAG, "isCastIng() cast=" + cast);

        return cast;
    }

    /**
     * Counts failed lookups of objDevice for the current attempt; reset by connectDevice and again
     * when the retries run out.
     */
    private int retryCount = 0;
    // 延迟连接：目标设备未被扫描到时每隔3s重试，最多9次
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TYPE_CONNECT) {
                LogsUtil.d(TAG, "connectDevice() handle connect device=" + objDevice.getName() + ",type=" + objDevice.getSdkType() + ",ip=" + objDevice.getIp());
                // dalsariaController is checked before leboController, so a device known to both
                // connects through dalsariaController.
                if (dalsariaController.isHaveDevice(objDevice)) {
                    mHandler.removeMessages(MSG_TYPE_CONNECT);
                    dalsariaController.connectDevice(objDevice);
                } else if (leboController.isHaveDevice(objDevice)) {
                    mHandler.removeMessages(MSG_TYPE_CONNECT);
                    leboController.connectDevice(objDevice);
                } else {
                    if (retryCount < 9) {
                        retryCount++;
                        // Retry messages carry no obj, so this toast can appear only on the first
                        // failed check of an attempt that asked for toasts.
                        if (msg.obj != null && (boolean) msg.obj) {
                            ToastUtils.showShort("尝试投屏到 " + objDevice.getName());
                        }
                        mHandler.removeMessages(MSG_TYPE_CONNECT);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TYPE_CONNECT), MSG_TYPE_CONNECT_TIME);
                    } else {
                        // Trace: the first check is at 3 s, retries bring retryCount to 9 by the
                        // check at 27 s, and the check at 30 s gives up, clears the handler and
                        // posts the active_disconnect event.
                        ToastUtils.showShort("检测到投影仪网络环境已更新，请尝试重新手动连接设备");
                        removeHandle();
                        retryCount = 0;
                        EventBus.getDefault().post(new JGKongData("active_disconnect"));
                        LogsUtil.d(TAG, "exceeded the maximum number of retries");
                    }

                }
            }
        }
    };

    /**
     * 移除Handler中的消息和回调
     */
    public void removeHandle() {
        // removeCallbacksAndMessages(null) drops every queued message and runnable on mHandler,
        // including scanTimeout and restartScanRunnable, not only connect messages.
        mHandler.removeMessages(MSG_TYPE_CONNECT);
        mHandler.removeCallbacksAndMessages(null);
    }

}
