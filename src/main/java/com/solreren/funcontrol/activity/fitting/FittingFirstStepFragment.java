/*
 * First step of the fitting photo guide. It shows a looping GIF with start, instructions and next
 * controls. The "FittingTakePhotoGuideFirst" preference, which defaults to true, decides on view
 * creation whether the start buttons are hidden in favour of a next button. That button asks the
 * host FittingNewTakePhotoGuideActivity to show step 2. Starting needs camera permission, either
 * already held or granted through request code 1. It then needs JGInforTips.dewarpingRun to pass
 * before the camera activity opens with action "first"; in first-run mode the host guide is
 * finished afterwards.
 */
package com.solreren.funcontrol.activity.fitting;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.base.JGTextBoldView;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.uicommon.manager.JGPermissionManager;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;

public class FittingFirstStepFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ImageView bg;
    private TextView tv_instructions;
    private LinearLayout ll_btn;
    private JGTextBoldView tv_next;
    private JGTextBoldView tv_start;
    /**
     * Snapshot of the preference taken in onCreateView. It is not updated when a start click
     * writes false.
     */
    boolean isFirst;
    /**
     * Supplied by the host via setScanResult and passed to dewarpingRun on every start attempt.
     */
    private boolean isScanResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fitting_fragment_first_step, container, false);
        tv_instructions = view.findViewById(R.id.tv_instructions);
        tv_start = view.findViewById(R.id.tv_start);
        tv_next = view.findViewById(R.id.tv_next);
        ll_btn = view.findViewById(R.id.ll_btn);
        bg = view.findViewById(R.id.bg);
        ImageUtil.loadAsGifsrcLoop(bg, R.raw.fitting);
        tv_start.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_instructions.setOnClickListener(this);
        // The default of true means a device that has never stored the key is treated as a first
        // run.
        isFirst = (boolean) SPUtils.get("FittingTakePhotoGuideFirst", true);
        // First run hides ll_btn and shows only tv_next, so the user walks through the later guide
        // steps before starting.
        if (isFirst) {
            ll_btn.setVisibility(View.GONE);
            tv_next.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Called by the host activity with the flag it read from its own intent extras.
     */
    public void setScanResult(boolean scanResult) {
        this.isScanResult = scanResult;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // Written before the permission check, so even a denied request ends first-run
                // mode for the next time the view is created.
                SPUtils.put("FittingTakePhotoGuideFirst", false);
                if (JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.CAMERA)) {
                    // A false result aborts the flow, and no camera screen opens.
                    if (!JGInforTips.getInstance().dewarpingRun(isScanResult, view.getContext()))
                        return;
                    openTakePhotoAct("first");
                    // Uses the snapshot from view creation, not the value just written, so the
                    // guide closes only if this view began in first-run mode.
                    if (isFirst) {
                        getActivity().finish();
                    }
                } else {
                    JGInforTips.getInstance().popPermissionDesc(getActivity(), getResources().getString(R.string.permission_desc_title),
                            getResources().getString(R.string.permission_desc_camera));
                    // Request code 1 must match the check in onRequestPermissionsResult. The
                    // explanation dialog shown above is dismissed there.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                }
                break;
            case R.id.tv_instructions:
                IntentUtils.getInstence().intent(FittingTakePhotoHelpActivity.class);
                break;
            case R.id.tv_next:
                ((FittingNewTakePhotoGuideActivity) getActivity()).changeFragment(2);
                break;
        }
    }

    /**
     * The action travels as the "startUpAction" extra, which the camera activity reads to pick the
     * label it reports with each result.
     */
    private void openTakePhotoAct(String mStartUpAction) {
        Bundle bundle = new Bundle();
        bundle.putString("startUpAction", mStartUpAction);
        IntentUtils.getInstence().intent(FittingTakePhotoNewActivity.class, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The explanation dialog is dismissed for any request code, before the result is examined.
        JGInforTips.getInstance().disMissPermissionDescDialog();
        if (requestCode == 1) {
            // The camera opens only for a single granted result. An empty result from a cancelled
            // request, or a denial, does nothing. This path applies the same dewarpingRun gate and
            // first-run close as the direct path.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!JGInforTips.getInstance().dewarpingRun(isScanResult, view.getContext()))
                    return;
                openTakePhotoAct("first");
                if (isFirst) {
                    getActivity().finish();
                }
            }
        }
    }
}
