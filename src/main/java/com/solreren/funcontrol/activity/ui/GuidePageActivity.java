/*
 * Works as a timed splash screen. On creation it starts the startup event upload, sets a light
 * status bar font and requests BBS data. After 2000 ms it routes to the next screen based on the
 * "isFirst" preference. This screen only reads that flag and never writes it.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.funcontrol.R;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGInforManager;
import com.solreren.manager.JGMeManager;
import com.solreren.manager.JGUserEventManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class GuidePageActivity extends AppCompatActivity {

    public static final int DELAY_MILLIS = 2000;
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        JGDebugManager.getInstance().debugLog("setSendUserEvent1022~~GuidePageActivity");
        JGUserEventManager.getInstance().attemptUploadWhenStartup();
        ImmersionBar.with(this).statusBarDarkFont(false, 0.0f).init();
        JGMeManager.getInstance().requestBBS();
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                jumpNextPage();
            }
        }, DELAY_MILLIS);
    }

    private void jumpNextPage() {
        // A missing "isFirst" key reads as false, so a fresh install goes to PrivacyActivity. Once
        // the flag is true, the start event is recorded, HomeDeviceActivity opens and
        // JGInforManager is flushed. Both branches finish this screen so back does not return to
        // it.
        SharedPreferences sharedPreferences = getSharedPreferences("isJmgoFirst", MODE_PRIVATE);
        isFirst = sharedPreferences.getBoolean("isFirst", false);
        if (!isFirst) {
            IntentUtils.getInstence().intent(PrivacyActivity.class);
            finish();
        } else {
            JGEventManager.getInstance().setSendUserEvent1022("start app");
            IntentUtils.getInstence().intent(HomeDeviceActivity.class);
            JGInforManager.getInstance().flush();
            finish();
        }
    }

}
