/*
 * Lists scanned Bluetooth devices and turns a row tap into a connection. setFreshData rebuilds the
 * rows from the values of a map keyed by string, and convert binds each row's name, MAC address
 * and icon. A tap passes a permission check, notifies the registered listener, closes every
 * connection held by the shared BleManager connect manager, then schedules a connect to the tapped
 * MAC on a main-thread handler. Every row shares that one handler, so a later tap cancels any
 * connect still pending from an earlier one.
 */
package com.solreren.funcontrol.fragment.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.base.ToastUtils;
import com.solreren.bean.ListDataSave;
import com.solreren.bean.RemoteDevice;
import com.solreren.config.JGNetGlobal;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.infor.JGInforTips;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothDeviceAdapter extends BaseQuickAdapter<RemoteDevice, BaseViewHolder> {

    private static final String TAG = "TestBle";
    /**
     * Milliseconds between the closeAll call and the delayed connect call.
     */
    private static final long CONNECT_DELAY_MS = 300;
    private OnDeviceClickListener onDeviceClickListener;
    /**
     * Bound to the main looper, so the delayed connect runs on the UI thread; this class posts
     * nothing else to it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BluetoothDeviceAdapter() {
        super(R.layout.device_list_blue_item);    // 布局文件
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(RemoteDevice device);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.onDeviceClickListener = listener;
    }

    private ListDataSave dataSave;
    private List<RemoteDevice> listBean = new ArrayList<RemoteDevice>();

    /**
     * Row order follows the map's iteration order, not the order devices were added, and an empty
     * map gives an empty list. The same listBean instance is cleared and refilled on each call
     * before it is passed to replaceData.
     */
    public void setFreshData(ConcurrentHashMap<String, RemoteDevice> concurrentMap) { //bean res
        listBean.clear();
        for (Object o : concurrentMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            RemoteDevice bean = (RemoteDevice) entry.getValue();
            listBean.add(bean);
        }
        replaceData(listBean);
    }

    private Context baseContext = null;

    public void passContext(Context c) {
        this.baseContext = c;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final RemoteDevice item) {
        baseViewHolder.setText(R.id.device_name, item.getName());
        baseViewHolder.setText(R.id.device_ip, item.mac);
        RelativeLayout layout = (RelativeLayout) baseViewHolder.getView(R.id.item_bbt);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mac = item == null ? "null" : item.mac;
                String name = item == null ? "null" : item.getName();
                boolean contextReady = baseContext != null;
                Log.d(TAG, "adapter item click, name=" + name + ", mac=" + mac
                        + ", sdk=" + Build.VERSION.SDK_INT + ", hasContext=" + contextReady);
                JGInforTips.getInstance().recordBleClickTrace(name, mac);
                //设备点击
                if (baseContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Log.w(TAG, "adapter click blocked, missing BLUETOOTH_CONNECT, mac=" + mac);
                    ToastUtils.show(baseContext,"需要开启蓝牙权限");
                    return;
                }

                // The listener runs before closeAll and before the connect is scheduled; a missing
                // listener does not stop the connection steps below.
                if (onDeviceClickListener != null) {
                    Log.d(TAG, "adapter dispatch onDeviceClick, mac=" + mac);
                    onDeviceClickListener.onDeviceClick(item);
                }

                Log.d(TAG, "adapter before closeAll, mac=" + mac);
                // Passing null removes every pending callback on this handler, which here means
                // any connect from an earlier tap that has not run yet.
                mainHandler.removeCallbacksAndMessages(null);
                // closeAll runs on every tap, including a tap on a device that is already
                // connected.
                BleManager.getConnectManager(JGNetGlobal.getApplicationContext()).closeAll();
                Log.d(TAG, "adapter schedule delayed connect, mac=" + mac + ", delayMs=" + CONNECT_DELAY_MS);

                // A later tap removes this post before it runs, so only the last tapped device connects.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "adapter delayed connect start, mac=" + mac);
                        BleManager.getConnectManager(JGNetGlobal.getApplicationContext()).connect(item.mac);
                    }
                }, CONNECT_DELAY_MS);
            }
        });
        setDeviceImage(baseViewHolder, item);
    }

    /**
     * Leaves the image untouched when the name is null or empty; otherwise it sets the Bluetooth
     * icon.
     */
    private void setDeviceImage(BaseViewHolder baseViewHolder, RemoteDevice bean) {
        if (TextUtils.isEmpty(bean.name)) {
            return;
        }
        ImageView img = (ImageView) baseViewHolder.getView(R.id.device_img);
        img.setImageResource(R.mipmap.bleicon);
    }

}
