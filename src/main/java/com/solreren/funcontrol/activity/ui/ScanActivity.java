/*
 * Drives QR-code scanning and acts on the decoded result. start() shows a camera-permission
 * explanation when needed, requests the camera permission and opens QRActivity once it is granted.
 * It then starts QrManager with a callback that parses each scan into a ScanCodeBean and branches
 * on its return type: finish, connect to a device IP, warn about local Wi-Fi, jump to a device
 * page or open a web page. connectScanIp shows a loading dialog capped at ten seconds and connects
 * only when the IP differs from the current connection.
 */
package com.solreren.funcontrol.activity.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bertsir.zbar.QRActivity;
import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;
import cn.bertsir.zbar.utils.PermissionUtils;

import com.solreren.bean.ScanCodeBean;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;

import java.util.List;

public class ScanActivity extends BaseActivity {

    public String jump = "";

    public void start() {
        // One QrConfig instance feeds both the QRActivity intent and the QrManager setup, so both
        // use the same scan settings.
        QrConfig qrConfig = JGInforTips.getInstance().getCommonCfg();
        // The explanation dialog appears only while the camera is not yet granted, and both
        // permission callbacks dismiss it.
        if (!PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
            JGInforTips.getInstance().popPermissionDesc(ScanActivity.this, getResources().getString(R.string.permission_desc_title), getResources().getString(R.string.permission_desc_camera));
        }
        PermissionUtils.permission(Manifest.permission.CAMERA)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        // again(true) has the permission requested once more after a rationale,
                        // rather than being abandoned.
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        JGInforTips.getInstance().disMissPermissionDescDialog();
                        Intent openCameraIntent = new Intent(getBaseContext(), QRActivity.class);
                        // QRActivity receives the scan configuration under the "extra_this_config"
                        // key.
                        openCameraIntent.putExtra("extra_this_config", qrConfig);
                        startActivity(openCameraIntent);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        JGInforTips.getInstance().disMissPermissionDescDialog();
                    }
                })
                .request();
        // The callback set here receives scan results, the wait and Wi-Fi messages, and the click
        // that opens the help page.
        QrManager.getInstance().init(qrConfig).startScan(this, new QrManager.OnScanResultCallback() {
            @Override
            public ScanCodeBean onScanSuccess(ScanResult result, View view) {
                String scanResult = result.getContent();
                // parseScanCode turns the raw scanned text into a bean whose return type selects
                // exactly one branch below.
                ScanCodeBean scanCodeBean = JGInforTips.getInstance().parseScanCode(scanResult);
                String ip = scanCodeBean.getIp();
                String deviceType = scanCodeBean.getSn();
                scanCodeBean.getType();
                String jump = scanCodeBean.getJump();
                int ret = scanCodeBean.getRetType();
                // The "no network" and "set up manually" results take no action here; the bean is
                // still returned at the end.
                if (ret == JGStringConfig.TYPE_RET_NET_NONE) {
                    // 网络不可用
                } else if (ret == JGStringConfig.TYPE_RET_TOASET) {
                    // 需手动设置
                } else if (ret == JGStringConfig.TYPE_RET_LOGIN) {
                    finish();
                } else if (ret == JGStringConfig.TYPE_RET_IP_CONNECT) {
                    // The connection starts before the device-type check, so it is attempted even
                    // when no page jump follows.
                    connectScanIp(ip);
                    // Only a true result opens the device home page and switches it to the
                    // "device" page.
                    boolean isDevice = JGInforTips.getInstance().ipConnectJumpDevices(deviceType);
                    if (isDevice) {
                        IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                        JGInforTips.getInstance().jumpPage("device");
                    }
                } else if (ret == JGStringConfig.TYPE_RET_WARPING_WIFI) {
                    // 需连接本地wifi
                    JGInforTips.getInstance().showLocalWifiNeed(view.getContext());
                } else if (ret == JGStringConfig.TYPE_JUMP) {
                    // 跳转
                    if ("arwen".equals(jump) || "panoramic".equals(jump)) {
                        IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                        JGInforTips.getInstance().jumpPage(jump);
                    }
                } else if (ret == JGStringConfig.TYPE_OPEN_WEBVIEW) {
                    Bundle bundle = new Bundle();
                    // The web page gets the full URL under "h5_type" and the proxy flag under
                    // "local_proxy".
                    bundle.putString("h5_type", scanCodeBean.getFullUrl());
                    bundle.putBoolean("local_proxy", scanCodeBean.isEnableProxy());
                    IntentUtils.getInstence().intent(WebJumpActivity.class, bundle);
                }

                // Every branch, including those that do nothing, hands the parsed bean back to the
                // scanner.
                return scanCodeBean;
            }

            @Override
            public void onViewMsg(View view, int type) {
                // For the Wi-Fi warning, any loading dialog is closed first so the warning is not
                // left under a spinner; the wait message instead shows a loading dialog with the
                // flag true, where connectScanIp passes false.
                if (JGStringConfig.TYPE_WARING_WIFI == type) {
                    JGInforTips.getInstance().dismissLoading();
                    JGInforTips.getInstance().showLocalWifiNeed(view.getContext());
                } else if (JGStringConfig.TYPE_WARING_WAIT == type) {
                    JGInforTips.getInstance().showLoading(view.getContext(), getString(R.string.connectting), true);
                }
            }

            @Override
            public void onClick() {
                IntentUtils.getInstence().intent(HelperActivity.class);
            }
        });
    }

    // 扫码连接
    public void connectScanIp(String ip) {
        // Connection failures will raise a toast for this connection.
        JGManager.getInstance().setConnectFailToast(true);
        // The loading dialog is shown only while a base context exists; the delayed task closes it
        // after 10 * 1000 = 10000 ms, whether or not the connection has finished.
        if (getBaseContext() != null) {
            showLoading();
            // 10秒后取消提示强制取消
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            }, 10 * 1000);
        }

        // Connecting again to the IP already in use is skipped; the caller tag passed along is the
        // class plus " start()".
        if (!DeviceManager.getInstance().getCurConnectIp().equals(ip)) {
            DeviceManager.getInstance().userClickDeviceConnect(ip, this.getClass() + " start()", "");
        }
        // 扫码连接
        JGManager.getInstance().setScanConnect(true);
    }

    private void showLoading() {
        JGInforTips.getInstance().showLoading(ScanActivity.this, getString(R.string.connectting), false);
    }

    private void dismissLoading() {
        // Closes whichever loading dialog JGInforTips is showing, including one opened by the scan
        // callbacks.
        JGInforTips.getInstance().dismissLoading();
    }
}
