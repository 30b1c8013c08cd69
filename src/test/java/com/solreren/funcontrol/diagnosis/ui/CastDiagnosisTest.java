/*
 * Drives the cast-diagnosis flow one screen at a time. The guide's scan button must start the scan
 * screen, and the checks screen must end on a failing third step with a repair action. Repair must
 * open the result screen, and retry there must restart the checks and finish the result screen.
 * Each screen is built from the intent the previous one started, so the test follows the hand-off
 * between screens without a real back stack.
 */
package com.solreren.funcontrol.diagnosis.ui;

import android.Manifest;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.funcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastDiagnosisTest {

    /**
     * Compares by class name because a recorded intent carries only a component; an intent with no
     * component throws here instead of failing the assertion.
     */
    private static void assertStarts(Class<?> activity, Intent started) {
        assertEquals(activity.getName(), started.getComponent().getClassName());
    }

    @Test
    public void guideScansThenTheChecksStopAtTheFailedStepAndRepairOpensTheResult() {
        // Granted before the guide is built, so the scan button runs with camera permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CastDiagnosisGuideActivity guide = Robolectric.buildActivity(CastDiagnosisGuideActivity.class).setup().get();
        guide.findViewById(R.id.scan_button).performClick();
        Intent scan = shadowOf(guide).getNextStartedActivity();
        assertStarts(CastDiagnosisScanActivity.class, scan);
        CastDiagnosisScanActivity scanner = Robolectric.buildActivity(CastDiagnosisScanActivity.class, scan).setup().get();
        // The scan screen is expected to show the guide's title string, not a title of its own.
        assertEquals(scanner.getString(R.string.cast_diagnosis_guide_title), ((TextView) scanner.findViewById(R.id.tv_title)).getText().toString());

        // Built without an intent; the checks run on their own once the screen is set up.
        CastProblemDiagnosisActivity checks = Robolectric.buildActivity(CastProblemDiagnosisActivity.class).setup().get();
        TextView action = checks.findViewById(R.id.cast_problem_diagnosis_action);
        // The action label becoming the repair text marks the end of the checks, and polling for
        // it keeps the test from depending on how long each step takes.
        waitUntil("the failed step", 5000, () -> checks.getString(R.string.cast_diagnosis_repair).equals(action.getText().toString()));
        LinearLayout steps = checks.findViewById(R.id.cast_problem_diagnosis_steps);
        // Three rows means the run stopped at the failing step at index 2 and added no rows for
        // later checks.
        assertEquals(3, steps.getChildCount());
        assertEquals(checks.getString(R.string.cast_diagnosis_abnormal),
                ((TextView) steps.getChildAt(2).findViewById(R.id.diagnosis_step_status)).getText().toString());
        action.performClick();
        // The result intent is read only after 650 ms of idling, because it is not started at the
        // moment of the click.
        idle(650);
        Intent result = shadowOf(checks).getNextStartedActivity();
        assertStarts(CastProblemDiagnosisResultActivity.class, result);
        CastProblemDiagnosisResultActivity done = Robolectric.buildActivity(CastProblemDiagnosisResultActivity.class, result).setup().get();
        // Retry must both restart the checks and finish the result screen, so the two screens do
        // not pile up.
        done.findViewById(R.id.cast_problem_diagnosis_result_retry).performClick();
        assertStarts(CastProblemDiagnosisActivity.class, shadowOf(done).getNextStartedActivity());
        assertTrue(done.isFinishing());
    }
}
