/*
 * Routes an external launch of the app to its first page. On creation it logs and records a
 * start-up user event, tries to upload pending user events, sets light status-bar text and
 * requests forum data. It then reads a stored flag: without it the privacy page opens, otherwise
 * the device home page opens. Either way this activity finishes itself so it does not stay behind
 * the next page.
 */
package com.solreren.funcontrol.activity.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solreren.config.debug.JGDebugManager;
import com.solreren.funcontrol.R;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGInforManager;
import com.solreren.manager.JGMeManager;
import com.solreren.manager.JGUserEventManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

/**
 * 代理Activity，外部进入时首次跳转隐私页，否则跳转设备首页
 */

public class ProxyActivity extends AppCompatActivity {

    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        JGDebugManager.getInstance().debugLog("setSendUserEvent1022~~ProxyActivity");
        JGEventManager.getInstance().setSendUserEvent1022("wx start app");
        JGUserEventManager.getInstance().attemptUploadWhenStartup();
        ImmersionBar.with(this).statusBarDarkFont(false, 0f).init();
        JGMeManager.getInstance().requestBBS();
        // Routing runs last, so the event logging and the forum request are issued before this
        // activity finishes.
        jumpNextPage();
    }

    private void jumpNextPage() {
        SharedPreferences sp = getSharedPreferences("isJmgoFirst", Activity.MODE_PRIVATE);
        // The default false means a missing key counts as a first launch; this class only reads
        // the flag and never writes it.
        isFirst = sp.getBoolean("isFirst", false);
        if (!isFirst) {
            // First
            IntentUtils.getInstence().intent(PrivacyActivity.class);
            // finish plus return ends the first-launch path here, so the device home page is not
            // opened as well.
            finish();
            return;
        }

        IntentUtils.getInstence().intent(HomeDeviceActivity.class);
        // The info flush happens only on the returning-user path, after the home page intent is
        // sent.
        JGInforManager.getInstance().flush();
        finish();
    }

}
