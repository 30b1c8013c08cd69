/*
 * Hosts the three-step photo guide by swapping one of three long-lived fragment instances into
 * fl_content. The step field records which fragment is shown; back moves from 3 to 2 to 1 and
 * closes the activity at step 1. The boolean SCAN_RESULT extra is forwarded to the first and third
 * fragments. From onCreate to onDestroy the activity listens on EventBus and finishes itself on an
 * MSG_FINISH event.
 */
package com.solreren.funcontrol.activity.fitting;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FittingNewTakePhotoGuideActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_BackArrow;
    private FittingFirstStepFragment firstStepFragment;
    private FittingSecondStepFragment secondStepFragment;
    private FittingThirdStepFragment thirdStepFragment;
    /**
     * Ranges over 1 to 3 and is set only by changeFragment. onClick reads it to decide where back
     * leads.
     */
    private int step = 1;
    /**
     * Stays false when the intent has no SCAN_RESULT extra.
     */
    private boolean isScanResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitting_photo_guide);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Created once and reused, so every replace shows the same instance with its fields, such
        // as the scan flag, intact.
        firstStepFragment = new FittingFirstStepFragment();
        secondStepFragment = new FittingSecondStepFragment();
        thirdStepFragment = new FittingThirdStepFragment();
        initView();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(JGStringConfig.SCAN_RESULT)) {
            isScanResult = bundle.getBoolean(JGStringConfig.SCAN_RESULT);
        }
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        findViewById(R.id.back_layout).setOnClickListener(this);
        // The top margin becomes dp_15 plus the status bar height, e.g. 45 px + 72 px = 117 px. If
        // the toolbar's params are not LinearLayout params, the cast throws and the catch leaves
        // the layout as inflated.
        try {
            ViewGroup viewGroup = findViewById(R.id.tb_Toolbar_new);
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
            layout.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15)
                            + JGManager.getInstance().getStatusBarHeight(),
                    0, 0);
            viewGroup.setLayoutParams(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        changeFragment(1);
        // The second step fragment receives no scan flag.
        firstStepFragment.setScanResult(isScanResult);
        thirdStepFragment.setScanResult(isScanResult);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                if (step == 1) {
                    finish();
                } else if (step == 2) {
                    changeFragment(1);
                } else if (step == 3) {
                    changeFragment(2);
                }
                break;
        }
    }

    /**
     * A step outside 1 to 3 still overwrites this.step but commits a transaction with no replace.
     */
    public void changeFragment(int step) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        this.step = step;
        switch (step) {
            case 1:
                ft.replace(R.id.fl_content, firstStepFragment);
                break;
            case 2:
                ft.replace(R.id.fl_content, secondStepFragment);
                break;
            case 3:
                ft.replace(R.id.fl_content, thirdStepFragment);
                break;
        }
        // commit is asynchronous, so the fragment swap happens on a later main-thread pass.
        ft.commit();
    }

    /**
     * Delivered on the main thread, ahead of lower-priority subscribers. Any event name other than
     * MSG_FINISH is ignored.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(final JGKongData jgKongData) {
        if (jgKongData.getEventName().equals(JGStringConfig.MSG_FINISH)) {
            finish();
        }
    }
}
