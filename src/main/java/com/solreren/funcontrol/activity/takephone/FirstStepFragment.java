/*
 * Shows the first step of the photo-correction guide: a looping animated guide image, a help link,
 * and either the start button row or, on first use, a single next button. The stored flag
 * "TakePhotoGuideFirst" picks the layout, and tapping start clears it. Start opens
 * TakePhotoNewActivity with startUpAction "first" once camera permission is held and dewarpingRun
 * allows it. Without permission it shows an explanation dialog and requests the permission, and
 * onRequestPermissionsResult repeats the same path after a grant. Next asks the host
 * NewTakePhotoGuideActivity to switch to step 2.
 */
package com.solreren.funcontrol.activity.takephone;

import android.Manifest;
import android.app.Fragment;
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
import com.solreren.manager.JGEventManager;
import com.solreren.uicommon.manager.JGPermissionManager;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;

public class FirstStepFragment extends Fragment implements View.OnClickListener{


    private TextView tv_instructions;
    private JGTextBoldView tv_start,tv_next;
    /**
     * Read once in onCreateView; the later SPUtils.put does not change it, so whether the host
     * closes depends on the value seen when the view was built.
     */
    boolean isFirst;
    private LinearLayout ll_btn;

    private ImageView bg;
    private View view;

    /**
     * Set by the host through setScanResult and passed to dewarpingRun on each start attempt.
     */
    private boolean isScanResult = false;// 是否是扫码接口开启的此页面
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_first_step, container, false);

        tv_instructions = view.findViewById(R.id.tv_instructions);
        tv_start = view.findViewById(R.id.tv_start);
        tv_next = view.findViewById(R.id.tv_next);
        ll_btn = view.findViewById(R.id.ll_btn);

        bg = view.findViewById(R.id.bg);

        ImageUtil.loadAsGifsrcLoop(bg, R.raw.takephotes_guide);

        tv_start.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_instructions.setOnClickListener(this);

        // The default of true means a missing key counts as first use.
        isFirst = (boolean) SPUtils.get("TakePhotoGuideFirst",true);

        // With no else branch, a stored false leaves the visibility the layout defines.
        if(isFirst){
            ll_btn.setVisibility(View.GONE);
            tv_next.setVisibility(View.VISIBLE);
        }


        return view;
    }

    public void setScanResult(boolean bScan) {
        isScanResult = bScan;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_instructions:
                JGEventManager.getInstance().setSendUserEvent1045("help","start");
                IntentUtils.getInstence().intent(TakePhotoHelpActivity.class);
                break;

            case R.id.tv_start:
                // Cleared before the permission check, so a denied request still marks the guide
                // as seen.
                SPUtils.put("TakePhotoGuideFirst",false);

                if(JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.CAMERA)){
                    // A false result stops here and no camera screen opens.
                    if(JGInforTips.getInstance().dewarpingRun(isScanResult, view.getContext()) == false) {
                        return;
                    }
                    openTakePhotoAct("first");
                    if(isFirst){
                        // The host guide activity is closed only when this was the first-use
                        // layout.
                        getActivity().finish();
                    }
                }else{

                    JGInforTips.getInstance().popPermissionDesc(getActivity(),getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_camera));


                    // Request code 1 is the value onRequestPermissionsResult checks before
                    // continuing.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                }
                break;

            case R.id.tv_next:
                ((NewTakePhotoGuideActivity)getActivity()).changeFragment(2);
                break;
        }
    }

    private void openTakePhotoAct(String startUpAction) {

        Bundle bundle = new Bundle();
        bundle.putString("startUpAction",startUpAction);
        IntentUtils.getInstence().intent(TakePhotoNewActivity.class, bundle);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The explanation dialog shown before the request is dismissed whatever the result or
        // request code.
        JGInforTips.getInstance().disMissPermissionDescDialog();
        if(requestCode == 1){
            // 0 is PERMISSION_GRANTED, and one result is expected because one permission was asked
            // for. This path applies the same dewarpingRun gate and first-run close as the direct path.
            if(grantResults.length == 1 && grantResults[0] == 0){
                if(JGInforTips.getInstance().dewarpingRun(isScanResult, view.getContext()) == false) {
                    return;
                }
                openTakePhotoAct("first");
                if(isFirst){
                    getActivity().finish();
                }
            }
        }
    }
}
