/*
 * Logs the action of each broadcast it receives and compares that action with the boot-completed
 * action string.
 */
package com.solreren.funcontrol.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoStartBroadReceiver extends BroadcastReceiver {

    private static final String TAG = "AutoStartBroadReceiver";

    // 设定开机启动的action
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every delivered action is logged, whether or not it is the boot broadcast.
        Log.d(TAG, "jmgoexitapp onReceive getAction=" +intent.getAction());
        if(ACTION_BOOT_COMPLETED.equals(intent.getAction())){
        }
    }

}
