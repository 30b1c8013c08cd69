/*
 * Shows a bottom-anchored dialog for picking a screen-casting target from scanned devices, showing
 * the connected device, and ending the cast. Scan results come in through handleListDataUpdate and
 * connection outcomes through connectStateChange and otherDisconnectCast. User taps go to the
 * ScreenCastViewModel given by setViewModel, which must be called before any click or connect path
 * because those paths dereference it. The last connected device's name, IP and SDK type are saved
 * with SPUtils and reloaded at construction. While connected, an 8-second state check and a
 * 1.5-second background ping loop watch the link, and exitProjection or removeHandle stops both.
 */
package com.solreren.funcontrol.screencast;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.secure.android.common.util.LogsUtil;
import com.solreren.base.NetworkUtils;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.ThreadUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.ProjectionHelpAct;
import com.solreren.funcontrol.screencast.adapter.ProjectionScreenAdapter;
import com.solreren.funcontrol.screencast.bean.ScreenDevice;
import com.solreren.funcontrol.screencast.helper.ScreenCastHelper;
import com.solreren.funcontrol.screencast.inter.CastConnectCallback;
import com.solreren.funcontrol.screencast.viewmodel.ScreenCastViewModel;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ProjectionScreenDialog extends Dialog implements View.OnClickListener {
    /**
     * Identifiers matched by isCompatDevice, ignoring case and after trimming the input; a match
     * makes the screen_cast_ver view visible.
     */
    private static final String[] COMPAT_DEVICE_ARRAY = {"K950", "K940", "K930", "m7642_JmGO_K920", "m7642_JmGO_K921", "m7642_JmGO_K922", "K910", "K911", "m7642_JmGO_H800", "H801", "m7642_JmGO_H930", "H931", "T912", "T810"};

    /**
     * Milliseconds between pings in the background timer loop; it is also the delay before the
     * first ping.
     */
    private static final long DURATION_TIME = 1500;

    /**
     * Message code for the background ping timer; it is only handled by mTimerHandler.
     */
    private static final int TIMEER_MSG = 0x01;

    private String TAG = "ProjectionScreenDialog";

    private Context mContext;
    private TextView title_tv;
    private TextView mDeviceDes;
    private TextView mMyDevName;
    private TextView mMyDevIp;

    /**
     * Name of the last selected device, loaded from SPUtils in initView, replaced on each
     * successful connect and shown in the my-device row.
     */
    private String mSelectDevName;

    /**
     * IP of the last selected device; the background timer pings this address.
     */
    private String mSelectDevIP;

    /**
     * Handler on a dedicated HandlerThread, created on the first connected updateUI call. It is
     * non-null only while the ping loop is active, and setting it to null stops the loop from
     * rescheduling itself.
     */
    private Handler mTimerHandler = null;

    // 选中设备的 SDK 类型
    private int mselectType;

    private ImageView top_right_iv;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<ScreenDevice> mItemListdata = new ArrayList<>();

    /**
     * Saved or last connected device, used for reconnecting from the my-device row and for
     * matching scan results.
     */
    private ScreenDevice objDevice;

    private View myDeviceLayout;

    //adapter
    private ProjectionScreenAdapter mProjectionScreenAdapter;

    private RecyclerView dev_rel;
    private ScreenCastViewModel screenCastViewModel;

    private LoadingDialog mLoadingDialog = null;


    private CastConnectCallback mCastConnectCallback;
    /**
     * Device confirmed connected by connectStateChange, or null when none. It is passed to
     * connectDevice as the current device.
     */
    private ScreenDevice curConnectDevice = null;

    private final int MSG_TYPE_CHECK_CONNECT = 1;

    /**
     * 8000 ms between connection-state checks.
     */
    private final int MSG_TYPE_CHECK_CONNECT_TIME = (int) (1000 * 8.0f);

    /**
     * Created without an explicit Looper, so messages run on the looper of the thread that
     * constructs the dialog.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_TYPE_CHECK_CONNECT) {
                // A connected flag with a view model that is no longer casting counts as a dropped
                // link and ends the session. Otherwise the check reschedules itself, and removing
                // first keeps only one check pending.
                if (screenCastViewModel != null && !screenCastViewModel.isCastIng() && ScreenCastHelper.getInstance().isCastConnected()) {
                    exitProjection();
                    ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.projection_dev_break));
                    return;
                }
                mHandler.removeMessages(MSG_TYPE_CHECK_CONNECT);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TYPE_CHECK_CONNECT), MSG_TYPE_CHECK_CONNECT_TIME);
            }

        }
    };

    /**
     * setContentView must run before initView and setShowScreenCastVer, because both look up views
     * in this content.
     */
    public ProjectionScreenDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
        View contentView = View.inflate(context, R.layout.dialog_projection_screen_dev, null);
        setContentView(contentView);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();

        setShowScreenCastVer();
    }

    /**
     * Checks the product model first and the device name second; if neither matches, the view
     * keeps its layout-defined visibility.
     */
    private void setShowScreenCastVer() {
        String modle = JGManager.getInstance().getProductModel();
        if (isCompatDevice(modle)) {
            findViewById(R.id.screen_cast_ver).setVisibility(View.VISIBLE);
            return;
        }

        String device = JGManager.getInstance().getProductDevice();
        if (isCompatDevice(device) == true) {
            findViewById(R.id.screen_cast_ver).setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Example: " k950 " is trimmed to "k950", which equals "K950" ignoring case, so the result is
     * true. A null argument returns false.
     */
    public static boolean isCompatDevice(String compatDevice) {
        if (compatDevice == null) {
            return false;
        }
        compatDevice = compatDevice.trim();
        for (int i = 0; i < COMPAT_DEVICE_ARRAY.length; i++) {
            if ((compatDevice.equalsIgnoreCase(COMPAT_DEVICE_ARRAY[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches between two layouts based on the shared connection flag: the connected view (device
     * row, bottom buttons, close icon) and the picker view (scan list, help tips, help icon).
     */
    public void updateUI() {
        mMyDevName.setText(mSelectDevName);
        mMyDevIp.setText(mSelectDevIP);

        if (ScreenCastHelper.getInstance().isCastConnected()) {
            findViewById(R.id.new_dev_ll).setVisibility(View.GONE);
            dev_rel.setVisibility(View.GONE);
            myDeviceLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.projection_help_tips_txt).setVisibility(View.GONE);
            mDeviceDes.setVisibility(View.VISIBLE);

            title_tv.setText(R.string.at_projection_dev);
            top_right_iv.setBackgroundResource(R.mipmap.projection_screen_close);

            try {
                // The timer thread is created only once per connected session, so calling updateUI
                // again while connected does not stack ping loops.
                if (mTimerHandler == null) {
                    //创建线程
                    HandlerThread mHandlerThread = new HandlerThread("HandlerThread");
                    //启动线程
                    mHandlerThread.start();
                    mTimerHandler = new Handler(mHandlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == TIMEER_MSG) {
                                // Pending ticks are cleared before the check so that at most one
                                // tick is ever queued.
                                Handler currentTimer = mTimerHandler;
                                if (currentTimer != null) {
                                    currentTimer.removeMessages(TIMEER_MSG);
                                }
                                // 判断是否断开
                                boolean bIsNetBreak = "bad".equals(NetworkUtils.parseRTT(mSelectDevIP));
                                boolean sdkIng = screenCastViewModel != null && screenCastViewModel.isCastIng();
                                // A failed ping ends the session only when the SDK also reports it
                                // is not casting; the teardown is posted to the UI thread because
                                // it touches views.
                                if (bIsNetBreak && !sdkIng) {//判断是否还在投屏
                                    ThreadUtils.runOnUiThread(() -> {
                                        ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.projection_dev_break));
                                        exitProjection();
                                        ScreenCastHelper.getInstance().setCastConnected(false);
                                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_EXIT_CAST_VIEW));
                                    });
                                } else {
                                    if (bIsNetBreak) {
                                        Log.w(TAG, "[CastTrace] ignore ping failure while SDK is still casting");
                                    }
                                    // Re-reads the field, so if exitProjection or removeHandle
                                    // cleared it in the meantime, the loop stops instead of
                                    // rescheduling.
                                    Handler nextTimer = mTimerHandler;
                                    if (nextTimer != null) {
                                        nextTimer.sendEmptyMessageDelayed(TIMEER_MSG, DURATION_TIME);
                                    }
                                }
                            }
                        }
                    };

                    // The first ping fires DURATION_TIME after the connected state is shown.
                    if (mTimerHandler != null) {
                        mTimerHandler.sendEmptyMessageDelayed(TIMEER_MSG, DURATION_TIME);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // The my-device row is left as it is here; its visibility comes from initView,
            // handleListDataUpdate and the connected branch.
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.projection_help_tips_txt).setVisibility(View.VISIBLE);
            mDeviceDes.setVisibility(View.GONE);

            dev_rel.setVisibility(View.VISIBLE);
            findViewById(R.id.new_dev_ll).setVisibility(View.VISIBLE);

            title_tv.setText(R.string.select_projection_dev);
            top_right_iv.setBackgroundResource(R.mipmap.projection_screen_help);
        }

    }


    /**
     * Wires the click listeners, restores the saved device, sets up the scan list, and ends with
     * updateUI so the first frame matches the connection flag.
     */
    private void initView() {
        findViewById(R.id.replace_dev).setOnClickListener(this);
        findViewById(R.id.exit_projection).setOnClickListener(this);
        title_tv = findViewById(R.id.title_tv);
        top_right_iv = findViewById(R.id.top_right_iv);
        top_right_iv.setOnClickListener(this);

        TextView projection_help_tips_txt = findViewById(R.id.projection_help_tips_txt);
        String helpTipString = JGNetGlobal.getApplicationContext().getString(R.string.projection_help_tips_txt);
        projection_help_tips_txt.setText(Html.fromHtml(helpTipString));

        // Falls back to "" and 0 when nothing has been saved yet.
        mSelectDevName = (String) SPUtils.get(JGStringConfig.MSG_NFC_DEVICENAME, "");
        mSelectDevIP = (String) SPUtils.get(JGStringConfig.MSG_NFC_DEVICEIP, "");
        mselectType = (int) SPUtils.get(JGStringConfig.MSG_NFC_TYPE, 0);

        myDeviceLayout = findViewById(R.id.my_device_layout);
        myDeviceLayout.setOnClickListener(this);
        mDeviceDes = myDeviceLayout.findViewById(R.id.dev_des);
        mMyDevName = myDeviceLayout.findViewById(R.id.dev_name);
        mMyDevIp = myDeviceLayout.findViewById(R.id.dev_ip);
        // The saved device is rebuilt only when both name and IP are present; otherwise the row
        // stays hidden until a connection shows it.
        if (!TextUtils.isEmpty(mSelectDevIP) && !TextUtils.isEmpty(mSelectDevName)) {
            objDevice = new ScreenDevice(mSelectDevName, mSelectDevIP, mselectType);
        } else {
            myDeviceLayout.setVisibility(View.GONE);
        }

        dev_rel = findViewById(R.id.dev_rel);
        dev_rel.setLayoutManager(new LinearLayoutManager(getContext()));
        mProjectionScreenAdapter = new ProjectionScreenAdapter(mItemListdata);
        dev_rel.setAdapter(mProjectionScreenAdapter);
        mProjectionScreenAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Guards against a stale position after the list was refilled.
            if (mItemListdata.size() > position) {
                ScreenDevice objDevice = mItemListdata.get(position);
                // Clears the connection flag and redraws into picker mode before connecting. The
                // last argument is true only when no loading dialog is showing.
                ScreenCastHelper.getInstance().setCastConnected(false);
                updateUI();
                screenCastViewModel.connectDevice(curConnectDevice, objDevice, !isShowLoading());
            }
        });

        // Any cancel of the dialog posts the exit-cast-view event so listeners can close the
        // casting view.
        this.setOnCancelListener(dialog -> {
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_EXIT_CAST_VIEW));
        });
        updateUI();
    }

    private boolean isShowLoading() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * Without isForce, an existing connection makes this a no-op; with isForce, the flag is
     * cleared and the connection starts again with the loading dialog shown.
     */
    public void connectToTargetDevice(ScreenDevice targetDevice, boolean isForce) {
        LogUtil.d("call connectToTargetDevice isConnecting = ");
        if (ScreenCastHelper.getInstance().isCastConnected() && !isForce) {
            return;
        }
        ScreenCastHelper.getInstance().setCastConnected(false);
        updateUI();
        // The loading dialog is created lazily once and reused for later connections.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext(), "投屏连接中，请稍候...");
        }
        mLoadingDialog.show();
        screenCastViewModel.connectDevice(curConnectDevice, targetDevice, !isShowLoading());
    }


    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * When the user lifts a finger outside the window while connected and the list is open, the
     * list collapses and the event is consumed. Every other touch posts the exit event and falls
     * through to the default Dialog handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean outOfBounds = isOutOfBounds(getContext(), event);
        if (outOfBounds && event.getAction() == MotionEvent.ACTION_UP) {
            if (ScreenCastHelper.getInstance().isCastConnected() && dev_rel.getVisibility() == View.VISIBLE) {
                toNoScanDevListUI();
                return true;
            }
        }
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_EXIT_CAST_VIEW));
        return super.onTouchEvent(event);
    }

    private void toNoScanDevListUI() {
        findViewById(R.id.new_dev_ll).setVisibility(View.GONE);
        dev_rel.setVisibility(View.GONE);
        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.projection_help_tips_txt).setVisibility(View.GONE);
        top_right_iv.setBackgroundResource(R.mipmap.projection_screen_close);
    }

    /**
     * Uses the window touch slop as a margin. Example: with slop 16 and a decor width of 1080, x =
     * -20 is outside, while x = 1090 is still inside because 1090 is not above 1096.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_projection:
                exitProjection();
                break;
            case R.id.my_device_layout:
                // Reconnects to the saved device only when the SDK is not casting; otherwise
                // tapping the row just collapses an open scan list.
                if (!screenCastViewModel.isCastIng() && objDevice != null) {
                    screenCastViewModel.connectDevice(curConnectDevice, objDevice, !isShowLoading());
                } else {
                    if (dev_rel.getVisibility() == View.VISIBLE) {
                        toNoScanDevListUI();
                    }
                }
                break;
            case R.id.replace_dev:
                // Restarts scanning and shows the picker without clearing the connection flag, so
                // the current cast continues while the user browses.
                screenCastViewModel.restartScan();
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                findViewById(R.id.projection_help_tips_txt).setVisibility(View.VISIBLE);
                dev_rel.setVisibility(View.VISIBLE);
                findViewById(R.id.new_dev_ll).setVisibility(View.VISIBLE);
                top_right_iv.setBackgroundResource(R.mipmap.projection_screen_help);
                break;
            case R.id.top_right_iv:
                // This mirrors the icon set by updateUI: when connected with the bottom buttons
                // shown, the icon is a close button; otherwise it opens the help screen.
                if (ScreenCastHelper.getInstance().isCastConnected() && findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE) {
                    dismiss();
                    EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_EXIT_CAST_VIEW));
                } else {
                    IntentUtils.getInstence().intent(ProjectionHelpAct.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the visible list and drops the connected device while connected, so it only appears
     * in the my-device row; a match needs IP, SDK type and name to all be equal.
     */
    public void handleListDataUpdate(List<ScreenDevice> list) {
        mItemListdata.clear();
        // Falls back to the saved device, so a restored connection with no confirmed device is
        // still filtered out.
        ScreenDevice targetDevice = curConnectDevice == null ? objDevice : curConnectDevice;
        for (ScreenDevice u : list) {
            if (ScreenCastHelper.getInstance().isCastConnected() && targetDevice != null &&
                    Objects.equals(u.getIp(), targetDevice.getIp()) &&
                    u.getSdkType() == targetDevice.getSdkType() &&
                    Objects.equals(u.getName(), targetDevice.getName())) {
                continue;
            }
            mItemListdata.add(u);
        }
        mProjectionScreenAdapter.notifyDataSetChanged();

        // 在列表中查找已保存的设备（ip + type + name），找到后显示设备布局
        if (objDevice != null) {
            // This only ever makes the row visible; a later scan that lacks the device does not
            // hide it again.
            for (ScreenDevice d : mItemListdata) {
                if (Objects.equals(d.getIp(), objDevice.getIp()) && d.getSdkType() == objDevice.getSdkType() && Objects.equals(d.getName(), objDevice.getName())) {
                    myDeviceLayout.setVisibility(View.VISIBLE);
                    LogsUtil.d(TAG, "found target device in scan list");
                    break;
                }
            }
        }
    }


    public void setCastingStateChangeCallback(CastConnectCallback connectCallback) {
        mCastConnectCallback = connectCallback;
    }


    /**
     * An empty device name signals a disconnect, which is how otherDisconnectCast reports one. The
     * flag is set right away, and the view and field updates are posted to the UI thread.
     */
    public void connectStateChange(ScreenDevice device) {
        LogsUtil.d(TAG, "connectStateChange device=" + device.getName() + ",ip=" + device.getIp() + "sdk=" + device.getSdkType());
        boolean isConnected = !device.getName().isEmpty();
        ScreenCastHelper.getInstance().setCastConnected(isConnected);
        ThreadUtils.runOnUiThread(() -> {
            if (ScreenCastHelper.getInstance().isCastConnected()) {
                // Restarts the 8-second state check for the new connection.
                mHandler.removeMessages(MSG_TYPE_CHECK_CONNECT);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TYPE_CHECK_CONNECT), MSG_TYPE_CHECK_CONNECT_TIME);
                curConnectDevice = device;
                objDevice = device;
                mSelectDevName = device.getName();
                mSelectDevIP = device.getIp();
                mselectType = device.getSdkType();
                // Saves the device so the next dialog instance restores it in initView.
                SPUtils.put(JGStringConfig.MSG_NFC_DEVICENAME, mSelectDevName);
                SPUtils.put(JGStringConfig.MSG_NFC_DEVICEIP, mSelectDevIP);
                SPUtils.put(JGStringConfig.MSG_NFC_TYPE, mselectType);

                findViewById(R.id.connection_loading_iv).setVisibility(View.GONE);
                updateUI();
            } else {
                // Disconnect path: forgets the current device, redraws into picker mode and
                // notifies the callback.
                curConnectDevice = null;
                ThreadUtils.runOnUiThread(() -> {
                    updateUI();
                    if (mCastConnectCallback != null) {
                        mCastConnectCallback.onConnectChange(false);
                    }
                });
            }
        });
    }

    /**
     * Acts only when the SDK type matches the current device, or the saved device if none is
     * current. It reuses the disconnect path by passing an empty-name device with the same IP.
     */
    public void otherDisconnectCast(int type) {
        LogsUtil.d(TAG, "otherDisconnectCast type=" + type);
        ScreenDevice device = curConnectDevice == null ? objDevice : curConnectDevice;
        if (device != null && device.getSdkType() == type) {
            connectStateChange(new ScreenDevice("", device.getIp(), type));
        }
    }


    /**
     * Handlers are stopped first so that no queued check or ping fires again after teardown. Then
     * the flag is cleared, casting stops, the callback is notified, and the exit event is posted.
     */
    public void exitProjection() {
        removeHandle();
        curConnectDevice = null;
        ScreenCastHelper.getInstance().setCastConnected(false);
        if (mTimerHandler != null) {
            mTimerHandler.getLooper().quitSafely();
            mTimerHandler = null;
        }
        screenCastViewModel.stopCast();
        if (mCastConnectCallback != null) {
            mCastConnectCallback.onConnectChange(false);
        }
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_EXIT_CAST_VIEW));
    }

    /**
     * Must be called before any tap or connect call, since those use the view model without a null
     * check; it also prepares casting with the constructing context.
     */
    public void setViewModel(ScreenCastViewModel screenCastViewModel) {
        this.screenCastViewModel = screenCastViewModel;
        screenCastViewModel.readyForCasting(mContext);
    }

    /**
     * Clears every pending message on both handlers and quits the timer thread. quitSafely lets
     * already-due messages finish, and those see a null mTimerHandler, so they do not reschedule.
     */
    public void removeHandle(){
        mHandler.removeMessages(MSG_TYPE_CHECK_CONNECT);
        mHandler.removeCallbacksAndMessages(null);
        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.getLooper().quitSafely();
            mTimerHandler = null;
        }
        screenCastViewModel.removeHandle();
    }

}
