/*
 * Shows the cast diagnosis guide screen. The toolbar is pushed down by the status bar height from
 * JGManager so it clears the immersive status bar. The back layout finishes the activity, and the
 * scan button hands off to CommonScanHelper with CastDiagnosisScanActivity as the scanner to open.
 */
package com.solreren.funcontrol.diagnosis.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.utils.CommonScanHelper;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class CastDiagnosisGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_diagnosis_guide);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        View toolbar = findViewById(R.id.cast_diagnosis_toolbar);
        // The cast assumes the toolbar's parent supplies margin-capable layout params.
        ViewGroup.MarginLayoutParams toolbarLp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        toolbarLp.topMargin = JGManager.getInstance().getStatusBarHeight();
        toolbar.setLayoutParams(toolbarLp);
        findViewById(R.id.back_layout).setOnClickListener(v -> finish());
        View scanButton = findViewById(R.id.scan_button);
        scanButton.setOnClickListener(v -> CommonScanHelper.start(this, scanButton, null, CastDiagnosisScanActivity.class));
    }
}
