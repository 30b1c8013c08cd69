/*
 * Shows the third fitting step, whose start button opens the photo-taking screen and closes the
 * host activity, but only once camera permission is held and the dewarping check returns true.
 * Without permission it shows an explanation popup and requests camera access. The permission
 * result callback repeats the same check and launch. The scan-result flag set beforehand is passed
 * into that check on both paths.
 */
package com.solreren.funcontrol.activity.fitting;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solreren.base.JGTextBoldView;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.uicommon.manager.JGPermissionManager;
import com.solreren.uicommon.utils.IntentUtils;

public class FittingThirdStepFragment extends Fragment implements View.OnClickListener {

    private View view;
    private JGTextBoldView tv_start;
    /**
     * Set by the host through setScanResult before a click; it stays false if never set.
     */
    private boolean isScanResult = false;

    public void setScanResult(boolean scanResult) {
        isScanResult = scanResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fitting_fragment_third_step, container, false);
        tv_start = view.findViewById(R.id.tv_start);
        tv_start.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_start) {
            if (JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.CAMERA)) {
                // The check runs only after permission is confirmed; a false result leaves the
                // user on this step with nothing launched.
                if (!JGInforTips.getInstance().dewarpingRun(isScanResult,this.view.getContext())) return;
                openTakePhotoAct("first");
                getActivity().finish();
            } else {
                JGInforTips.getInstance().popPermissionDesc(getActivity(),
                        getResources().getString(R.string.permission_desc_title),
                        getResources().getString(R.string.permission_desc_camera));
                // Request code 1 is the value onRequestPermissionsResult tests for before
                // launching.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    private void openTakePhotoAct(String startUpAction) {
        Bundle bundle = new Bundle();
        // The launched activity receives "first" under the startUpAction key.
        bundle.putString("startUpAction", startUpAction);
        IntentUtils.getInstence().intent(FittingTakePhotoNewActivity.class, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The popup is dismissed whatever the outcome, so a denial just closes it and the user
        // stays on this step.
        JGInforTips.getInstance().disMissPermissionDescDialog();
        // Exactly one grant entry is expected because only the camera permission was requested.
        if (requestCode == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && JGInforTips.getInstance().dewarpingRun(isScanResult, this.view.getContext())) {
            openTakePhotoAct("first");
            getActivity().finish();
        }
    }
}
