/*
 * Adapts the zbar QR scanner screen for cast diagnosis. setContentView swaps the library's default
 * layout for the diagnosis layout. onCreate then retitles the screen, drops the scan bar below the
 * status bar, enlarges and raises the scan frame, and finally places the tips container under the
 * frame once layout has happened. The tips step depends on the frame having been resized first.
 */
package com.solreren.funcontrol.diagnosis.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.bertsir.zbar.QRActivity;
import cn.bertsir.zbar.view.ScanView;

import com.solreren.funcontrol.R;
import com.solreren.manager.JGManager;
import com.wlf.mediapick.utils.DensityUtils;

public class CastDiagnosisScanActivity extends QRActivity {
    @Override
    public void setContentView(int layoutResID) {
        // Only the library's activity_qr layout is replaced, and the replacement has to provide
        // every id looked up below, such as tv_title, scan_bar, sv and fl_scan.
        if (layoutResID == R.layout.activity_qr) {
            super.setContentView(R.layout.activity_cast_diagnosis_scan);
            return;
        }
        super.setContentView(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.cast_diagnosis_guide_title);
        View scanBar = findViewById(R.id.scan_bar);
        ViewGroup.MarginLayoutParams statusBarLp = (ViewGroup.MarginLayoutParams) scanBar.getLayoutParams();
        statusBarLp.topMargin = JGManager.getInstance().getStatusBarHeight();
        scanBar.setLayoutParams(statusBarLp);
        adjustScanFrame();
        positionTipsBelowScanFrame();
    }

    private void adjustScanFrame() {
        ScanView scanView = findViewById(R.id.sv);
        FrameLayout scanFrame = findViewById(R.id.fl_scan);
        // If either view is missing, the whole adjustment becomes a no-op instead of a crash.
        if (scanView == null || scanFrame == null) return;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanFrame.getLayoutParams();
        // The frame is a 260 dp square, which at density 3 is 780 px on each side.
        int size = DensityUtils.dp2px(this, 260f);
        lp.width = size;
        lp.height = size;
        scanFrame.setLayoutParams(lp);

        // Give the first child of the scan frame's grandparent more weight so the
        // scan frame sits above center and leaves room for the tips below.
        View firstChild = (View) scanFrame.getParent();
        ViewGroup scanViewInner = (ViewGroup) firstChild.getParent();
        LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) scanViewInner.getChildAt(0).getLayoutParams();
        topLp.weight = 1.5f;
        scanViewInner.getChildAt(0).setLayoutParams(topLp);

        scanView.getViewWidthHeight();
    }

    private void positionTipsBelowScanFrame() {
        FrameLayout scanFrame = findViewById(R.id.fl_scan);
        View tipsLayout = findViewById(R.id.scan_tips_container);
        if (scanFrame == null || tipsLayout == null) return;

        // Posting defers the math until after layout, when the on-screen positions and getHeight()
        // hold real values rather than zero.
        scanFrame.post(() -> {
            int[] frameLocation = new int[2];
            int[] parentLocation = new int[2];
            scanFrame.getLocationOnScreen(frameLocation);
            ((View) tipsLayout.getParent()).getLocationOnScreen(parentLocation);

            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) tipsLayout.getLayoutParams();
            // The margin is the frame's top relative to the tips' parent, plus the frame height,
            // plus a 33 dp gap. For example, a frame at screen y 400 and a parent at y 100, with a
            // 780 px height and a 99 px gap at density 3, give a 1179 px margin.
            int topMargin = frameLocation[1] - parentLocation[1] + scanFrame.getHeight() + DensityUtils.dp2px(this, 33f);
            clp.topMargin = topMargin;
            tipsLayout.setLayoutParams(clp);
        });
    }
}
