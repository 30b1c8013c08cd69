/*
 * Shows the result screen opened by the diagnosis repair action, with the toolbar placed below the
 * status bar. Back and exit both just finish. Retry opens a fresh CastProblemDiagnosisActivity and
 * then finishes itself.
 */
package com.solreren.funcontrol.diagnosis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class CastProblemDiagnosisResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_problem_diagnosis_result);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        View toolbar = findViewById(R.id.cast_problem_diagnosis_result_toolbar);
        ViewGroup.MarginLayoutParams toolbarLp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        toolbarLp.topMargin = JGManager.getInstance().getStatusBarHeight();
        toolbar.setLayoutParams(toolbarLp);

        findViewById(R.id.cast_problem_diagnosis_result_back).setOnClickListener(v -> finish());
        // The new activity runs startDiagnosis from step one in its onCreate. Finishing here means
        // back from it leaves the flow instead of returning to this result.
        findViewById(R.id.cast_problem_diagnosis_result_retry).setOnClickListener(v -> {
            startActivity(new Intent(this, CastProblemDiagnosisActivity.class));
            finish();
        });
        findViewById(R.id.cast_problem_diagnosis_result_exit).setOnClickListener(v -> finish());
    }
}
