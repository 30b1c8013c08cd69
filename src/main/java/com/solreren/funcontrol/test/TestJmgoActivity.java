/*
 * Builds the debug switch page. Each checkbox is set from the current JGDebugManager value, and
 * then its listener is attached. Each toggle writes straight back to the manager, so the changes
 * take effect without a save step.
 */
package com.solreren.funcontrol.test;

import android.os.Bundle;
import android.widget.CheckBox;

import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;

// Hidden test page: switches for the debug flags of JGDebugManager.
public class TestJmgoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mode);
        JGDebugManager debug = JGDebugManager.getInstance();
        // The back row just closes the page.
        findViewById(R.id.back_layout).setOnClickListener(v -> finish());

        CheckBox debugLog = findViewById(R.id.debug_log_cb);
        // The state is set before the listener is attached, so this first setChecked does not
        // write back to the manager.
        debugLog.setChecked(debug.isDebug());
        // The log switch stores a string rather than a boolean: JGStringConfig.DEBUG_SPE_MSG when
        // on, an empty string when off.
        debugLog.setOnCheckedChangeListener((b, checked) -> debug.setDebug(checked ? JGStringConfig.DEBUG_SPE_MSG : ""));

        CheckBox fps = findViewById(R.id.fps_cb);
        fps.setChecked(debug.isFpsTest());
        fps.setOnCheckedChangeListener((b, checked) -> debug.setFpsTest(checked));

        CheckBox dewarping = findViewById(R.id.dewarping_cb);
        dewarping.setChecked(debug.isDewarpingDebug());
        dewarping.setOnCheckedChangeListener((b, checked) -> debug.setDewarpingDebug(checked));

        CheckBox theme = findViewById(R.id.theme_cb);
        theme.setChecked(debug.isTestTheme());
        theme.setOnCheckedChangeListener((b, checked) -> debug.setTestTheme(checked));

        CheckBox lowArwen = findViewById(R.id.low_arwen_cb);
        lowArwen.setChecked(debug.isTestLowArwen());
        lowArwen.setOnCheckedChangeListener((b, checked) -> debug.setTestLowArwen(checked));
    }
}
