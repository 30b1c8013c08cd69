/*
 * Sets up process-wide singletons when the app starts, counts visible activities to post
 * foreground and background events on the default EventBus, and lazily builds one shared video
 * caching proxy. onCreate stores the static instance before the other init calls, so code that
 * calls getInstance() during startup gets a non-null application. mcount goes up in
 * onActivityStarted and down in onActivityStopped. Only the 0→1 change posts "app_open" and only
 * the 1→0 change posts "app_background". getProxy creates the proxy on the first request and
 * returns the same one after that.
 */
package com.solreren.funcontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.bertsir.zbar.utils.PermissionUtils;

import com.github.lzyzsd.jsbridge.BridgeUtil;
import com.solreren.base.ToastUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.funcontrol.flutter.FlutterMediator;
import com.solreren.funcontrol.happysdk.JGHpplayManager;
import com.solreren.net.NetWorkMonitorManager;
import com.solreren.uicommon.utils.MyFileNameGenerator;
import com.solreren.uicommon.utils.MyHelper;
import com.yc.videocache.HttpProxyCacheServer;

import iknow.android.utils.BaseUtils;

import io.flutter.app.FlutterApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends FlutterApplication {

    private static MyApplication instance;

    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        PermissionUtils.setApp(getApplicationContext());

        //TBS
        BridgeUtil.initX5(getApplicationContext());
        MyHelper.getInstance().init(this);

        JGKongGlobal.init(getApplicationContext());
        NetWorkMonitorManager.getInstance().init(getInstance());

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
				// Counts activities that are started but not yet stopped. Android starts the next
				// activity before it stops the previous one, so moving from A to B goes 1→2→1 and
				// posts no event.
				mcount++;
				if(mcount == 1)
				{
					// first visible activity: app came to foreground
					EventBus.getDefault().post(new JGKongData("app_open"));
				}
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
				// Zero means none of this app's activities is visible. Any toast is hidden before
				// the background event is posted.
				mcount--;
				if(mcount == 0)
				{
                    ToastUtils.hideToast();
					EventBus.getDefault().post(new JGKongData("app_background"));
				}
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        videoTrimmerInit();
        initFlutter();
        Log.d("jmgoexitapp", "jmgoexitapp isMainProcess begin");
    }

    /**
     * Only the lifecycle callbacks above change this, and they run on the main thread.
     */
    public int mcount = 0;

    private void initFlutter() {
        FlutterMediator.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The cast needs the manifest to declare this class as the application. The first call builds
     * the proxy and stores it in the field, and later calls return the stored instance.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // The cache limit is 1024*1024*1024 = 1,073,741,824 bytes. MyFileNameGenerator names the
        // cached files.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .fileNameGenerator(new MyFileNameGenerator())
                .build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The framework calls onTerminate only in emulated process environments, not on production
        // devices, so this release does not run when a real process is killed.
        JGHpplayManager.getInstance().releaseHappy();
    }

    private static String getProcessNameByAM(Context context) {
        return null;
    }

    /**
     * Reads /proc/<pid>/cmdline one byte at a time. ISO-8859-1 maps each byte to one char. The
     * loop stops at the first NUL (read returns 0) or at end of file (-1), so
     * "com.solreren.funcontrol\0" gives "com.solreren.funcontrol". Any exception returns null, and
     * finally closes the reader on both paths.
     */
    private static String getProcessFromFile() {
        BufferedReader reader = null;
        try {
            String filePath = "/proc/" + android.os.Process.myPid() + "/cmdline";
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void videoTrimmerInit() {
        BaseUtils.init(this);

    }
}
