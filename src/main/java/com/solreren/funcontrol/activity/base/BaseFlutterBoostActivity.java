/*
 * Flutter page container that applies the same status bar settings as
 * BaseActivity.initImmersionBar once the superclass has set up the page.
 */
package com.solreren.funcontrol.activity.base;

import android.os.Bundle;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

// Flutter 页面容器：沉浸式状态栏，浅色页面用深色状态栏文字
public class BaseFlutterBoostActivity extends FlutterBoostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
    }
}
