/*
 * Hosts the cast device picker. onCreate registers with EventBus, obtains a ScreenCastViewModel,
 * shows a ProjectionScreenDialog bound to it, observes the view model's device list, and then
 * applies any scan-cast extras from the launching intent. Each list update is de-duplicated and
 * passed to the dialog, and the dialog makes at most one automatic connection per armed
 * connectToTarget flag, to the entry whose IP equals DeviceManager's current connect IP. Cast
 * events from EventBus are forwarded to the dialog or close the activity, and activity and
 * permission results go to the view model.
 */
package com.solreren.funcontrol.screencast;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.funcontrol.screencast.bean.ScreenDevice;
import com.solreren.funcontrol.screencast.helper.ScreenCastHelper;
import com.solreren.funcontrol.screencast.viewmodel.ScreenCastViewModel;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenCastActivity extends BaseActivity {

    /**
     * Intent extra keys read by handleScanCastIntent. IP and register info must both be non-empty
     * for a scan cast to be handled, and the SN only feeds the display-name fallback.
     */
    public static final String EXTRA_SCAN_CAST_IP = "scan_cast_ip";
    public static final String EXTRA_SCAN_CAST_SN = "scan_cast_sn";
    public static final String EXTRA_SCAN_CAST_REGISTER_INFO = "scan_cast_register_info";

    private static final String TAG = "MainActivity";

    private ScreenCastViewModel screenCastViewModel;

    private ProjectionScreenDialog mProjectionScreenDialog;

    /**
     * Gate for the automatic connect in the list observer. The first matching update clears it,
     * and it is set again by a scan intent, by a failed connection and in onDestroy.
     */
    private boolean connectToTarget = true;

    /** 扫码投屏时主动发起连接 */
    private boolean forceConnectToTarget = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast);
        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        screenCastViewModel = new ViewModelProvider(this).get(ScreenCastViewModel.class);

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0f)
                .init();

        // Request notification permission (API 33+)
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request is made only when notifications are off and the SDK level is at least
            // 33. Its result returns through onRequestPermissionsResult, which forwards it to the
            // view model like any other request.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    0x1234);
        }

        // The dialog must exist before the observer is installed, because onChanged calls into
        // mProjectionScreenDialog without a null check.
        showCastDialog();

        initObserver();

        // 处理扫码投屏参数
        handleScanCastIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent, which is the one whose extras
        // are processed here.
        setIntent(intent);
        handleScanCastIntent(intent);
    }

    /**
     * 处理扫码投屏Intent参数。
     * 仅在 ip 和 register_info 都非空时才处理，把目标设备加入列表。
     */
    private void handleScanCastIntent(Intent intent) {
        // The view model is assigned in onCreate before the first call, so this guard only stops
        // work on a null intent or a very early call.
        if (intent == null || screenCastViewModel == null) return;

        String ip = intent.getStringExtra(EXTRA_SCAN_CAST_IP);
        String registerInfo = intent.getStringExtra(EXTRA_SCAN_CAST_REGISTER_INFO);

        // Example: IP and register info are present, the custom name and device name are empty,
        // and the SN is empty, so the display name falls back to the IP.
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(registerInfo)) {
            // 启用目标连接
            this.connectToTarget = true;
            // Arms a forced connect, which the list observer reads and clears on its next match.
            this.forceConnectToTarget = true;

            String sn = intent.getStringExtra(EXTRA_SCAN_CAST_SN);
            // 优先自定义名称，其次设备名称，都没有才退回 SN 或 IP
            String displayName = JGManager.getInstance().getCustomName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = JGManager.getInstance().getDeviceName();
            }
            if (TextUtils.isEmpty(displayName)) {
                displayName = TextUtils.isEmpty(sn) ? ip : sn;
            }
            // The device carries sdk type 1, while LeBoCastController builds its scan entries with
            // 0.
            screenCastViewModel.addQrDevice(
                    new ScreenDevice(displayName, ip, 1, registerInfo));

            // 清除extra，防止重复处理
            intent.removeExtra(EXTRA_SCAN_CAST_REGISTER_INFO);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading indicator is dismissed and EventBus is unregistered first, so no further
        // events reach the dialog while it is being torn down.
        JGInforTips.getInstance().dismissLoading();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        connectToTarget = true;

        if (mProjectionScreenDialog != null) {
            mProjectionScreenDialog.removeHandle();
            mProjectionScreenDialog.hideLoadingDialog();
            mProjectionScreenDialog.dismiss();
        }
    }


    /**
     * Priority 100 puts this subscriber ahead of lower-priority JGKongData subscribers in the same
     * thread mode. MAIN delivery lets the handler touch the dialog directly.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jgKongData) {
        String msgID = jgKongData.getEventName();
        if (JGStringConfig.MSG_EXIT_CAST_VIEW.equals(msgID)) {
            finish();
        } else if (JGStringConfig.MSG_CAST_STATE_CHANGE.equals(msgID)) {
            Object obj = jgKongData.getData();
            if (obj == null) {
                return;
            }

            // LeBoCastController posts this event with a ScreenDevice built from the connected
            // service info, with sdk type 0.
            ScreenDevice device = (ScreenDevice) obj;

            mProjectionScreenDialog.connectStateChange(device);
        } else if (JGStringConfig.MSG_CAST_DISCONNECT.equals(msgID)) {
            Object obj = jgKongData.getData();
            if (obj == null) {
                return;
            }
            // The payload is unboxed to an int. LeBoCastController posts 0 here when a live cast
            // reports that the screen disconnected.
            int disconnectWhat = (int) obj;
            mProjectionScreenDialog.otherDisconnectCast(disconnectWhat);
        } else if ("active_disconnect".equals(msgID)) {
            Log.e("majun", "MSG_ACTIVE_DISCONNECT");
            if (mProjectionScreenDialog != null) {
                // Ends the projection session before the activity closes.
                mProjectionScreenDialog.exitProjection();
            }
            // 主动退出投屏，直接关闭 Activity
            finish();
        } else if ("hide_connecting_dialog".equals(msgID)) {
            Log.e("majun", "HIDE_CONNECTING_DIALOG");
            if (mProjectionScreenDialog != null) {
                // 连接失败时退出投屏会话，连接成功不退出
                if (jgKongData.getData() instanceof Boolean && !(boolean) jgKongData.getData()) {
                    mProjectionScreenDialog.exitProjection();
                    this.connectToTarget = true;
                }
                mProjectionScreenDialog.hideLoadingDialog();
            }
            // 连接失败/成功后都关闭 Activity
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "[CastTrace] ScreenCastActivity onActivityResult, requestCode="
                + requestCode + ", resultCode=" + resultCode
                + ", hasData=" + (data != null));
        // Forwarded so the view model can route projection or permission results to its
        // controller.
        screenCastViewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "[CastTrace] ScreenCastActivity permission result"
                + ", requestCode=" + requestCode
                + ", permissions=" + Arrays.toString(permissions)
                + ", grantResults=" + Arrays.toString(grantResults));
        screenCastViewModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[CastTrace] ScreenCastActivity onResume, isCastConnected="
                + ScreenCastHelper.getInstance().isCastConnected());
        // When a cast is already up on return to the foreground, any leftover connecting spinner
        // is hidden.
        if (ScreenCastHelper.getInstance().isCastConnected()) {
            if (mProjectionScreenDialog != null) {
                mProjectionScreenDialog.hideLoadingDialog();
            }
        }
    }

    private void showCastDialog() {
        mProjectionScreenDialog = new ProjectionScreenDialog(this);
        mProjectionScreenDialog.setCastingStateChangeCallback((state) -> {
        });
        // The view model is attached before show(), so the dialog has it from its first display.
        mProjectionScreenDialog.setViewModel(screenCastViewModel);
        mProjectionScreenDialog.show();
    }

    private void initObserver() {
        screenCastViewModel.getDeviceList().observe(this, new Observer<List<ScreenDevice>>() {
            @Override
            public void onChanged(List<ScreenDevice> screenDevices) {
                // De-duplication relies on ScreenDevice equality, which compares name and IP only.
                List<ScreenDevice> deviceList = removeDuplicates(screenDevices);
                //扫描结果包含当前连接的设备时，连接该设备
                ScreenDevice curConnectScreenDevice = null;
                for(ScreenDevice itemScreenDevice:deviceList){
                    // Each entry needs a non-null IP here, since it is the receiver of equals. The
                    // first matching entry wins.
                    if(itemScreenDevice.getIp().equals(DeviceManager.getInstance().getCurConnectIp())){
                        curConnectScreenDevice = itemScreenDevice;
                        break;
                    }
                }
                // The dialog receives every update, whether or not a connect follows.
                mProjectionScreenDialog.handleListDataUpdate(deviceList);

                if (curConnectScreenDevice != null && connectToTarget) {
                    // The picker is dismissed only when no cast is connected yet. With a live cast
                    // it stays while the connect call runs.
                    if (!ScreenCastHelper.getInstance().isCastConnected()) {
                        mProjectionScreenDialog.dismiss();
                    }
                    connectToTarget = false;
                    // The force flag is read and cleared together, so only the first connect after
                    // a scan intent is forced.
                    boolean forceActiveConnect = forceConnectToTarget;
                    forceConnectToTarget = false;
                    mProjectionScreenDialog.connectToTargetDevice(curConnectScreenDevice, forceActiveConnect);
                }
            }
        });
    }

    /**
     * Keeps the first occurrence in original order. Example: [A(n1,ip1), B(n1,ip1), C(n2,ip1)]
     * becomes [A, C].
     */
    private List<ScreenDevice> removeDuplicates(List<ScreenDevice> list) {
        LinkedHashSet<ScreenDevice> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);
    }
}
