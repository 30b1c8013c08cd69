/*
 * Opens the QR scanner from any screen and acts on what it reads. start disables the trigger view
 * and requests the camera permission. Once granted, it launches the scan activity with the shared
 * scan config. On grant or denial, the trigger is enabled again and the permission explanation is
 * dismissed. The same config also goes to QrManager with a result callback, the caller's own or a
 * default one. The default parses each code and, by its type, connects to a device or a cast
 * target, opens a web page, or jumps to a device page.
 */
package com.solreren.funcontrol.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.bertsir.zbar.QRActivity;
import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;
import cn.bertsir.zbar.utils.PermissionUtils;

import com.solreren.bean.ScanCodeBean;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.HelperActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommonScanHelper {

    public static void start(Activity activity, View trigger, QrManager.OnScanResultCallback callback) {
        // Uses the stock QRActivity as the scan screen.
        start(activity, trigger, callback, QRActivity.class);
    }

    public static void start(Activity activity, View trigger, QrManager.OnScanResultCallback callback, Class<? extends QRActivity> scanActivity) {
        // A null activity does nothing at all, and the trigger stays enabled.
        if (activity == null) {
            return;
        }
        QrConfig qrConfig = JGInforTips.getInstance().getCommonCfg();
        // The explanation dialog is shown only when the camera is not yet granted. Both permission
        // callbacks dismiss it.
        if (!PermissionUtils.isGranted(activity, Manifest.permission.CAMERA)) {
            JGInforTips.getInstance().popPermissionDesc(activity,
                    activity.getString(R.string.permission_desc_title),
                    activity.getString(R.string.permission_desc_camera));
        }
        if (trigger != null) {
            // Stays disabled until the permission result arrives, so further taps cannot start
            // more requests.
            trigger.setEnabled(false);
        }
        // The rationale step always continues with again(true), so the request goes on after a
        // rationale instead of stopping.
        PermissionUtils.permission(Manifest.permission.CAMERA)
                .rationale(shouldRequest -> shouldRequest.again(true))
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        JGInforTips.getInstance().disMissPermissionDescDialog();
                        if (trigger != null) {
                            trigger.setEnabled(true);
                        }
                        Intent intent = new Intent(activity, scanActivity);
                        // The scan config travels to the scan screen under the key
                        // extra_this_config.
                        intent.putExtra("extra_this_config", qrConfig);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        JGInforTips.getInstance().disMissPermissionDescDialog();
                        if (trigger != null) {
                            trigger.setEnabled(true);
                        }
                    }
                })
                .request();
        // Runs right after request() returns, not inside onGranted, so the result callback is
        // registered whatever the permission outcome.
        QrManager.getInstance().init(qrConfig).startScan(activity, callback != null ? callback : new QrManager.OnScanResultCallback() {
            @Override
            public ScanCodeBean onScanSuccess(ScanResult result, View view) {
                ScanCodeBean scanCodeBean = JGInforTips.getInstance().parseScanCode(result.getContent());
                // The return type picks the action. A code that matches no branch does nothing
                // here but is still returned to QrManager.
                int retType = scanCodeBean.getRetType();
                String jump = scanCodeBean.getJump();
                if (retType == JGStringConfig.TYPE_RET_IP_CONNECT) {
                    // An ip code whose jump is cast posts a jump-to-device event and connects
                    // through the cast helper. Any other ip code connects the device itself.
                    if (TextUtils.equals("cast", jump)) {
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_JUMP_DEVICE));
                        ScanCastConnectHelper.getInstance().connect(scanCodeBean.getIp(), scanCodeBean.getSn());
                    } else {
                        JGManager.getInstance().setConnectFailToast(true);
                        // A scan of the ip already connected skips a new connect, but the
                        // scan-connect flag below is still set.
                        if (!DeviceManager.getInstance().getCurConnectIp().equals(scanCodeBean.getIp())) {
                            DeviceManager.getInstance().userClickDeviceConnect(scanCodeBean.getIp(), CommonScanHelper.class + " start()", "");
                        }
                        JGManager.getInstance().setScanConnect(true);
                    }
                } else if (retType == JGStringConfig.TYPE_RET_WARPING_WIFI) {
                    JGInforTips.getInstance().showLocalWifiNeed(view.getContext());
                } else if (retType == JGStringConfig.TYPE_OPEN_WEBVIEW) {
                    Bundle bundle = new Bundle();
                    bundle.putString("h5_type", scanCodeBean.getFullUrl());
                    bundle.putBoolean("local_proxy", scanCodeBean.isEnableProxy());
                    IntentUtils.getInstence().intent(WebJumpActivity.class, bundle);
                } else if (retType == JGStringConfig.TYPE_JUMP && ("arwen".equals(jump) || "panoramic".equals(jump))) {
                    IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                    JGInforTips.getInstance().jumpPage(jump);
                }
                // The parsed bean is returned to the scanner in every branch.
                return scanCodeBean;
            }

            @Override
            public void onViewMsg(View view, int type) {
                // A wifi warning drops any loading dialog before asking for local wifi. A wait
                // message shows a cancelable loading dialog with the connecting text.
                if (JGStringConfig.TYPE_WARING_WIFI == type) {
                    JGInforTips.getInstance().dismissLoading();
                    JGInforTips.getInstance().showLocalWifiNeed(view.getContext());
                } else if (JGStringConfig.TYPE_WARING_WAIT == type) {
                    JGInforTips.getInstance().showLoading(view.getContext(), view.getContext().getString(R.string.connectting), true);
                }
            }

            @Override
            public void onClick() {
                // A click reported by the scanner opens the help screen.
                IntentUtils.getInstence().intent(HelperActivity.class);
            }
        });
    }
}
