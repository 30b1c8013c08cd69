/*
 * Start-step fragment whose button leads to TakePhotoNewActivity with startUpAction "first". With
 * camera permission granted, it asks JGInforTips.dewarpingRun whether to go ahead, passing the
 * isScanResult flag set by the host, and then opens the capture screen and finishes the host
 * activity. Without the permission, it shows a description dialog and requests the permission with
 * request code 1. onRequestPermissionsResult then repeats the same check once the user answers.
 */
package com.solreren.funcontrol.activity.takephone;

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

public class ThirdStepFragment extends Fragment implements View.OnClickListener {
    private View view;
    private JGTextBoldView tv_start;

    /**
     * Defaults to false; it must be set before the start button is tapped to affect dewarpingRun.
     */
    private boolean isScanResult = false;

    public void setScanResult(boolean isScanResult) {
        this.isScanResult = isScanResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_third_step, container, false);
        tv_start = (JGTextBoldView) view.findViewById(R.id.tv_start);
        tv_start.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start) {

            if (JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.CAMERA)) {
                // A false result stops here and leaves the host activity open.
                if (!JGInforTips.getInstance().dewarpingRun(isScanResult, view.getContext())) {
                    //不可用直接return
                    return;
                }
                openTakePhotoAct("first");
                getActivity().finish();
            } else {
                JGInforTips.getInstance().popPermissionDesc(getActivity(),
                        getResources().getString(R.string.permission_desc_title),
                        getResources().getString(R.string.permission_desc_camera));
                // Request code 1 matches the only case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    /**
     * 跳转拍照页面
     */
    private void openTakePhotoAct(String startUpAction) {
        Bundle bundle = new Bundle();
        bundle.putString("startUpAction", startUpAction);
        IntentUtils.getInstence().intent(TakePhotoNewActivity.class, bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The description dialog is dismissed whatever the outcome.
        JGInforTips.getInstance().disMissPermissionDescDialog();
        switch (requestCode) {
            case 1:
                // Proceeds only if exactly one result came back and it was granted; a denial or a
                // cancelled request with an empty array leaves the fragment as it is.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && JGInforTips.getInstance().dewarpingRun(isScanResult, view.getContext())) {
                    openTakePhotoAct("first");
                    getActivity().finish();
                }
                break;
            default:
                break;
        }

    }
}
