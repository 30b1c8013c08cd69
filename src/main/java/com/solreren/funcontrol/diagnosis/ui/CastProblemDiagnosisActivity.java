/*
 * Runs a step-by-step cast problem diagnosis and shows each step as a card. startDiagnosis builds
 * the step list, and runStep walks it in order: each checker runs on a background pool and its
 * result is posted back to the main thread after a fixed delay. A NORMAL result advances to the
 * next step, while anything else stops the walk and turns the action button into Repair. When
 * simulateHuaweiDevice() is true, the steps at index 3 and 4 run in parallel instead. Step state
 * and views are touched only on the main thread.
 */
package com.solreren.funcontrol.diagnosis.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CastProblemDiagnosisActivity extends BaseActivity {
    /**
     * This value is both the delay before a result is applied and the length of the progress
     * animation, so the bar finishes filling to 65 about as the result appears.
     */
    private static final long STEP_LOADING_DURATION_MS = 650L;

    /**
     * PENDING steps are not drawn, and RUNNING shows the spinner. NORMAL lets the sequence
     * continue. WEAK and ERROR both stop it and share the warning styling, differing only in their
     * status text.
     */
    private enum StepState {
        PENDING,
        RUNNING,
        NORMAL,
        WEAK,
        ERROR
    }

    /**
     * Holds the immutable outcome of one checker. detail is null for NORMAL; otherwise it becomes
     * the text under a warning card.
     */
    private static class DiagnosisResult {
        final StepState state;
        final String detail;

        private DiagnosisResult(StepState state, String detail) {
            this.state = state;
            this.detail = detail;
        }

        static DiagnosisResult normal() {
            return new DiagnosisResult(StepState.NORMAL, null);
        }

        static DiagnosisResult weak(String detail) {
            return new DiagnosisResult(StepState.WEAK, detail);
        }

        static DiagnosisResult error(String detail) {
            return new DiagnosisResult(StepState.ERROR, detail);
        }
    }

    private interface StepChecker {
        DiagnosisResult run();
    }

    /**
     * Represents one row of the diagnosis. titleRes also keys getFailureDetail, while state and
     * detail are rewritten on the main thread as the step runs.
     */
    private static class DiagnosisStep {
        final int titleRes;
        final StepChecker checker;
        StepState state = StepState.PENDING;
        String detail;

        DiagnosisStep(int titleRes, StepChecker checker) {
            this.titleRes = titleRes;
            this.checker = checker;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two threads let the two parallel protocol checks run at the same time.
     */
    private final ExecutorService diagnosisExecutor = Executors.newFixedThreadPool(2);
    private final List<DiagnosisStep> steps = new ArrayList<>();
    private LinearLayout stepsContainer;
    private TextView actionButton;
    /**
     * Becomes true once any step ends non-NORMAL, and decides whether the action button repairs or
     * restarts.
     */
    private boolean diagnosisFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_problem_diagnosis);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        View toolbar = findViewById(R.id.cast_problem_diagnosis_toolbar);
        ViewGroup.MarginLayoutParams toolbarLp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        toolbarLp.topMargin = JGManager.getInstance().getStatusBarHeight();
        toolbar.setLayoutParams(toolbarLp);
        stepsContainer = findViewById(R.id.cast_problem_diagnosis_steps);
        actionButton = findViewById(R.id.cast_problem_diagnosis_action);
        findViewById(R.id.cast_problem_diagnosis_back).setOnClickListener(v -> finish());
        actionButton.setOnClickListener(v -> {
            if (diagnosisFailed) {
                repairProblem();
            } else {
                startDiagnosis();
            }
        });
        startDiagnosis();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts running checks and drops queued ones, and clearing the handler
        // discards pending result posts. A check that is still finishing can post after this,
        // which is why every posted runnable re-checks isFinishing/isDestroyed.
        diagnosisExecutor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Rebuilding the list resets every step to PENDING, so a retry starts from an empty card list.
     */
    private void startDiagnosis() {
        diagnosisFailed = false;
        steps.clear();
        steps.add(new DiagnosisStep(R.string.cast_diagnosis_step_device, this::checkDeviceConnection));
        steps.add(new DiagnosisStep(R.string.cast_diagnosis_step_wifi, this::checkWifiConnection));
        steps.add(new DiagnosisStep(R.string.cast_diagnosis_step_network, this::checkNetworkEnvironment));
        // Both branches add the same step at index 3. The true branch also adds a fifth step at
        // index 4, giving five steps instead of four.
        if (simulateHuaweiDevice()) {
            steps.add(new DiagnosisStep(R.string.cast_diagnosis_step_miracast, this::checkMiracast));
            steps.add(new DiagnosisStep(R.string.cast_diagnosis_step_huawei_cast, this::checkHuaweiCast));
        } else {
            steps.add(new DiagnosisStep(R.string.cast_diagnosis_step_miracast, this::checkMiracast));
        }
        // The button starts as a disabled Retry while the checks run.
        setActionButton(false);
        actionButton.setEnabled(false);
        runStep(0);
    }

    private void runStep(int index) {
        if (isFinishing() || isDestroyed()) return;
        // This check comes before the bounds check, so with five steps the sequential walk hands
        // off to the parallel pair at index 3 and never returns here with a higher index.
        if (simulateHuaweiDevice() && index == 3) {
            runHuaweiProtocolSteps(index);
            return;
        }
        // This is reached in the four-step case once every step is NORMAL, and the button becomes
        // an enabled Retry.
        if (index >= steps.size()) {
            setActionButton(false);
            return;
        }

        DiagnosisStep step = steps.get(index);
        step.state = StepState.RUNNING;
        renderSteps();
        diagnosisExecutor.execute(() -> {
            DiagnosisResult result = step.checker.run();
            // Step numbers are 1-based, so index 2, the network step, is step 3. With
            // simulateFailedSteps() returning {3}, device and wifi pass, the network result is
            // replaced by an ERROR with its failure text, and the sequence stops there.
            if (isSimulatedFailure(index + 1)) {
                result = DiagnosisResult.error(getFailureDetail(step));
            }
            DiagnosisResult finalResult = result;
            // The result is applied on the main thread after the loading delay, and only a NORMAL
            // result chains into the next step.
            mainHandler.postDelayed(() -> {
                if (isFinishing() || isDestroyed()) return;
                step.state = finalResult.state;
                step.detail = finalResult.detail;
                renderSteps();
                if (finalResult.state == StepState.NORMAL) {
                    runStep(index + 1);
                } else {
                    diagnosisFailed = true;
                    setActionButton(true);
                }
            }, STEP_LOADING_DURATION_MS);
        });
    }

    private void runHuaweiProtocolSteps(int index) {
        int nextIndex = index + 1;
        // Both indices must exist; with only four steps nothing runs.
        if (nextIndex >= steps.size()) return;

        DiagnosisStep first = steps.get(index);
        DiagnosisStep second = steps.get(nextIndex);
        first.state = StepState.RUNNING;
        second.state = StepState.RUNNING;
        renderSteps();

        // Both steps are marked RUNNING and rendered before either check is queued, so
        // hasRunningSteps sees the pair until both results land.
        runParallelProtocolStep(first, index);
        runParallelProtocolStep(second, nextIndex);
    }

    private void runParallelProtocolStep(DiagnosisStep step, int index) {
        diagnosisExecutor.execute(() -> {
            DiagnosisResult result = step.checker.run();
            if (isSimulatedFailure(index + 1)) {
                result = DiagnosisResult.error(getFailureDetail(step));
            }
            DiagnosisResult finalResult = result;
            mainHandler.postDelayed(() -> {
                if (isFinishing() || isDestroyed()) return;
                step.state = finalResult.state;
                step.detail = finalResult.detail;
                renderSteps();
                // The first failure switches the button to Repair at once. A later success must
                // not undo that, so when the last running step finishes, the button is set from
                // diagnosisFailed rather than to Retry. For example, step 4 ERROR followed by step
                // 5 NORMAL keeps Repair.
                if (finalResult.state != StepState.NORMAL) {
                    diagnosisFailed = true;
                    setActionButton(true);
                } else if (!hasRunningSteps()) {
                    setActionButton(diagnosisFailed);
                }
            }, STEP_LOADING_DURATION_MS);
        });
    }

    private boolean hasRunningSteps() {
        for (DiagnosisStep step : steps) {
            if (step.state == StepState.RUNNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Discards and re-inflates every card on each change, stopping at the first PENDING step.
     * Pending steps only ever sit at the end, so the drawn cards are exactly the started ones.
     * Re-inflating a RUNNING card restarts its animations.
     */
    private void renderSteps() {
        stepsContainer.removeAllViews();
        for (int i = 0; i < steps.size(); i++) {
            DiagnosisStep step = steps.get(i);
            if (step.state == StepState.PENDING) break;
            View item = LayoutInflater.from(this).inflate(R.layout.item_cast_problem_diagnosis_step, stepsContainer, false);
            bindStep(item, step, i + 1);
            stepsContainer.addView(item);
        }
    }

    private void bindStep(View item, DiagnosisStep step, int number) {
        FrameLayout header = item.findViewById(R.id.diagnosis_step_header);
        ProgressBar progressBar = item.findViewById(R.id.diagnosis_step_progress);
        TextView numberText = item.findViewById(R.id.diagnosis_step_number);
        TextView title = item.findViewById(R.id.diagnosis_step_title);
        TextView status = item.findViewById(R.id.diagnosis_step_status);
        ImageView icon = item.findViewById(R.id.diagnosis_step_icon);
        ImageView loading = item.findViewById(R.id.diagnosis_step_loading);
        TextView detail = item.findViewById(R.id.diagnosis_step_detail);

        numberText.setText(String.valueOf(number));
        numberText.setBackground(roundDrawable(Color.WHITE, 10, 10, 10, 10));
        title.setText(step.titleRes);
        boolean hasDetail = step.detail != null;
        boolean isRunning = step.state == StepState.RUNNING;
        progressBar.setVisibility(isRunning ? View.VISIBLE : View.GONE);
        progressBar.setProgress(0);
        loading.setVisibility(isRunning ? View.VISIBLE : View.GONE);
        if (isRunning) {
            // The bar fills from 0 to 65 over the loading duration, not to 100.
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 65);
            progressAnimator.setDuration(STEP_LOADING_DURATION_MS);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
            startLoadingAnimation(loading);
        }
        icon.setVisibility(isRunning ? View.GONE : View.VISIBLE);
        status.setVisibility(step.state == StepState.RUNNING ? View.GONE : View.VISIBLE);
        if (step.state == StepState.NORMAL) {
            header.setBackground(roundDrawable(color(R.color.cast_diagnosis_success), 14, 14, 14, 14));
            status.setText(R.string.cast_diagnosis_normal);
            status.setTextColor(color(R.color.cast_diagnosis_success_text));
            icon.setImageResource(R.drawable.ic_cast_diagnosis_success);
        } else if (isRunning) {
            header.setBackground(roundDrawable(color(R.color.cast_diagnosis_running), 14, 14, 14, 14));
        } else {
            // A failed header rounds only its top corners and the detail below rounds only its
            // bottom ones, so the two read as one card. NORMAL and RUNNING headers are rounded on
            // all corners.
            header.setBackground(roundDrawable(color(R.color.cast_diagnosis_warning_header), 14, 14, 0, 0));
            status.setText(step.state == StepState.WEAK ? R.string.cast_diagnosis_weak : R.string.cast_diagnosis_abnormal);
            status.setTextColor(color(R.color.cast_diagnosis_warning_text));
            icon.setImageResource(R.drawable.ic_cast_diagnosis_warning);
        }

        detail.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
        if (hasDetail) {
            detail.setText(step.detail);
            detail.setBackground(roundDrawable(color(R.color.cast_diagnosis_warning), 0, 0, 14, 14));
        }
    }

    /**
     * Shows a disabled Repairing label. After the loading delay it opens the result screen and
     * finishes this one, so back does not return here.
     */
    private void repairProblem() {
        actionButton.setEnabled(false);
        actionButton.setText(R.string.cast_diagnosis_repairing);
        mainHandler.postDelayed(() -> {
            if (isFinishing() || isDestroyed()) return;
            startActivity(new Intent(CastProblemDiagnosisActivity.this, CastProblemDiagnosisResultActivity.class));
            finish();
        }, STEP_LOADING_DURATION_MS);
    }

    /**
     * Spins the loading icon once every 900 ms without end; the card holding it is replaced on the
     * next render.
     */
    private void startLoadingAnimation(ImageView loading) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(loading, "rotation", 0f, 360f);
        animator.setDuration(900);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    /**
     * Always re-enables the button, which is why startDiagnosis disables it again right after.
     * repair=true gives white text on a rounded action-colored background with the tint cleared.
     * false restores the btn_r24 drawable tinted white, with black text.
     */
    private void setActionButton(boolean repair) {
        actionButton.setEnabled(true);
        actionButton.setText(repair ? R.string.cast_diagnosis_repair : R.string.cast_diagnosis_retry);
        actionButton.setTextColor(repair ? Color.WHITE : Color.BLACK);
        if (repair) {
            actionButton.setBackgroundTintList(null);
            actionButton.setBackground(roundDrawable(color(R.color.cast_diagnosis_action), 24, 24, 24, 24));
        } else {
            actionButton.setBackgroundResource(R.drawable.btn_r24);
            actionButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
    }

    private DiagnosisResult checkDeviceConnection() {
        return simulateSuccess();
    }

    private DiagnosisResult checkWifiConnection() {
        return simulateSuccess();
    }

    private DiagnosisResult checkNetworkEnvironment() {
        return simulateSuccess();
    }

    private DiagnosisResult checkHuaweiCast() {
        return simulateSuccess();
    }

    private DiagnosisResult checkMiracast() {
        return simulateSuccess();
    }

    protected boolean simulateHuaweiDevice() {
        return true;
    }

    /**
     * Lists 1-based step numbers that isSimulatedFailure forces to ERROR. Like
     * simulateHuaweiDevice, it is protected, so a subclass can change the scenario.
     */
    protected int[] simulateFailedSteps() {
        return new int[]{3};
    }

    private DiagnosisResult simulateSuccess() {
        return DiagnosisResult.normal();
    }

    private boolean isSimulatedFailure(int stepNumber) {
        for (int failedStep : simulateFailedSteps()) {
            if (failedStep == stepNumber) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a step's title to its failure text. Any title not matched, including the step at index
     * 3, falls through to the last message.
     */
    private String getFailureDetail(DiagnosisStep step) {
        if (step.titleRes == R.string.cast_diagnosis_step_device) {
            return getString(R.string.cast_diagnosis_device_failed);
        }
        if (step.titleRes == R.string.cast_diagnosis_step_wifi) {
            return getString(R.string.cast_diagnosis_wifi_failed);
        }
        if (step.titleRes == R.string.cast_diagnosis_step_network) {
            return getString(R.string.cast_diagnosis_network_failed, "xxx", "xx");
        }
        if (step.titleRes == R.string.cast_diagnosis_step_huawei_cast) {
            return getString(R.string.cast_diagnosis_huawei_failed);
        }
        return getString(R.string.cast_diagnosis_miracast_failed);
    }

    private int color(int res) {
        return ContextCompat.getColor(this, res);
    }

    /**
     * The arguments are dp radii, clockwise from top-left. Each is multiplied by density and
     * written twice, as the x and y radius GradientDrawable expects; for example, 14 dp at density
     * 3 becomes 42 px.
     */
    private GradientDrawable roundDrawable(int color, float leftTop, float rightTop, float rightBottom, float leftBottom) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float density = getResources().getDisplayMetrics().density;
        drawable.setCornerRadii(new float[]{
                leftTop * density, leftTop * density,
                rightTop * density, rightTop * density,
                rightBottom * density, rightBottom * density,
                leftBottom * density, leftBottom * density
        });
        return drawable;
    }
}
