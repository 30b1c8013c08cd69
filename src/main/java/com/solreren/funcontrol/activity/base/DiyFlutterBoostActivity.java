/*
 * Hosts Flutter pages in a FlutterBoost container and gives them an immersive status bar.
 */
package com.solreren.funcontrol.activity.base;

import android.os.Bundle;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

// DIY 编辑、蓝牙遥控等深色 Flutter 页面的容器：沉浸式状态栏，浅色状态栏文字
public class DiyFlutterBoostActivity extends FlutterBoostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the Flutter container is set up before ImmersionBar
        // applies light status-bar text with a 0.2 alpha.
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
    }
}
