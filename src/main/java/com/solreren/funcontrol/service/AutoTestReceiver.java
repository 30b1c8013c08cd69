/*
 * Handles a permission-guarded test broadcast that carries an event name and a content string in
 * its extras. A key-code event parses content as a key code and sends it to the device twice,
 * first with 1 and then 100 ms later with 0. A connect event ends the current connection and
 * connects using content. A get-device event appends the current IP and device info to a log file.
 * register and unregister must be paired on the same context.
 */
package com.solreren.funcontrol.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.huawei.secure.android.common.util.LogsUtil;
import com.solreren.config.ThreadUtils;
import com.solreren.devicecontrol.devicemanager.CallbackContext;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.PluginBridging;
import com.solreren.manager.JGManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoTestReceiver extends BroadcastReceiver {

    private static final String ACTION_AUTO_TEST = "android.intent.action.JMGO_AUTO_TEST";
    /** Signature permission: only a test tool signed like the app may send the test broadcast. */
    private static final String PERMISSION_AUTO_TEST = "com.solreren.funcontrol.permission.AUTO_TEST";
    private static final String EVENT_KEYCODE = "EVENT_KEYCODE";
    private static final String EVENT_CONNECT = "EVENT_CONNECT";
    private static final String EVENT_GET_DEVICE = "EVENT_GET_DEVICE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String event = intent.getStringExtra("event");
        String content = intent.getStringExtra("content");
        LogsUtil.d("AutoTestReceiver", "action=" + action + ",state=" + event + ",content=" + content);
        // Any other action is only logged.
        if (ACTION_AUTO_TEST.equals(intent.getAction())) {
            if (EVENT_KEYCODE.equals(event)) {
                // Missing or non-numeric content throws NumberFormatException here, so nothing is
                // sent; once this first parse succeeds, the delayed parse of the same string
                // cannot fail.
                try {
                    PluginBridging.getInstance().sendCommandToDevice(callbackContext, Integer.parseInt(content), 1);
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PluginBridging.getInstance().sendCommandToDevice(callbackContext, Integer.parseInt(content), 0);
                        }
                    }, 100);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (EVENT_CONNECT.equals(event)) {
                // The current connection is ended before connecting with content, so one broadcast
                // can switch devices.
                DeviceManager.getInstance().userDisconnect("autotest");
                DeviceManager.getInstance().userClickDeviceConnect(content, "", "");
            } else if (EVENT_GET_DEVICE.equals(event)) {
                String msg = "IP=" + DeviceManager.getInstance().getCurConnectIp() + ",deviceInfo=" + JGManager.getInstance().getDeviceInfo();
                writeLog(context, msg);
            }
        }

    }

    /**
     * One callback context shared by every key-code send made by this receiver instance.
     */
    private final CallbackContext callbackContext = new CallbackContext("sendKey");

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AUTO_TEST);
        // From API 33 the export flag is passed explicitly; RECEIVER_EXPORTED lets broadcasts from
        // other apps arrive, still only from senders holding the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, PERMISSION_AUTO_TEST, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter, PERMISSION_AUTO_TEST, null);
        }
    }

    public void unregister(Context context) {
        // Throws if this instance is not registered on the given context.
        context.unregisterReceiver(this);
    }

    /**
     * 写入日志到文件中
     */
    public void writeLog(Context context, String content) {
        File outerFile = context.getExternalFilesDir(null);
        // Returns without writing when no external files directory is available.
        if (outerFile == null) {
            return;
        }
        String logStorePath = outerFile.getAbsolutePath() + "/app.log";
        LogsUtil.d("AutoTestReceiver", "logFilePath=" + logStorePath);
        File logFile = new File(logStorePath);
        try {
            // Each call appends one line such as 12:00:00.000 IP=...; append mode keeps earlier
            // lines.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
            String timstamp = sdf.format(new Date());
            String logLine = timstamp + " " + content;
            FileWriter fw = new FileWriter(logFile, true);
            BufferedWriter writer = new BufferedWriter(fw);
            writer.write(logLine);
            writer.newLine();
            writer.flush();
            writer.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
