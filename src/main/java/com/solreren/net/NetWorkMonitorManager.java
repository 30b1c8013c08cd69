/*
 * init registers a connectivity broadcast receiver on the Application. Each broadcast turns the
 * active network into a NetWorkState and calls onNetWorkStateChange(NetWorkState) by reflection on
 * each registered object that has it. Nothing is reported before init runs.
 */
package com.solreren.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// 网络变化监听：注册的对象在网络变化时收到 onNetWorkStateChange(NetWorkState) 调用（主线程）
public class NetWorkMonitorManager {
    private static final String METHOD_NAME = "onNetWorkStateChange";
    private static final NetWorkMonitorManager INSTANCE = new NetWorkMonitorManager();
    /**
     * Copy-on-write, so register or unregister during a notification does not disturb the loop.
     */
    private final List<Object> observers = new CopyOnWriteArrayList<>();

    public static NetWorkMonitorManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyState(getNetWorkState(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void register(Object object) {
        // Null and duplicates are ignored, so each object gets one call per change.
        if (object != null && !observers.contains(object)) {
            observers.add(object);
        }
    }

    public void unregister(Object object) {
        observers.remove(object);
    }

    private void notifyState(NetWorkState state) {
        for (Object observer : observers) {
            try {
                // getMethod finds only public methods, inherited ones included, whose parameter is
                // exactly NetWorkState.
                Method method = observer.getClass().getMethod(METHOD_NAME, NetWorkState.class);
                method.invoke(observer, state);
            } catch (NoSuchMethodException e) {
                // 没有回调方法的对象不处理
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static NetWorkState getNetWorkState(Context context) {
        int type = getAPNType(context);
        // Code 0 gives NONE, 1 gives WIFI, anything else GPRS.
        if (type == 0) {
            return NetWorkState.NONE;
        }
        return type == 1 ? NetWorkState.WIFI : NetWorkState.GPRS;
    }

    // 0：无网络，1：WIFI，2：移动网络
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected yet counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every type other than TYPE_WIFI, Ethernet included, reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
