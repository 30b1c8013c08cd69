/*
 * Hosts a three-step guide, swapping one fragment at a time into fl_content. The three fragments
 * are created once in onCreate and reused, so each replace shows the same instance and the scan
 * flag given to it persists. step records the visible step: the back control goes back one step,
 * from 3 to 2 or from 2 to 1, and finishes from 1. The activity is registered with EventBus from
 * onCreate to onDestroy and finishes when an event named MSG_FINISH arrives.
 */
package com.solreren.funcontrol.activity.takephone;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class NewTakePhotoGuideActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_BackArrow;
    private FrameLayout fl_content;

    /**
     * Changed only by changeFragment; a value outside 1 to 3 makes the back control do nothing.
     */
    private int step = 1; // 目前 1，2，3 步

    private FirstStepFragment firstStepFragment;

    private SecondStepFragment secondStepFragment;

    private ThirdStepFragment thirdStepFragment;


    private boolean isScanResult = false;// 是否是扫码接口开启的此页面
    public static final int REQ_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_take_photo_guide);

        // The isRegistered check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        firstStepFragment = new FirstStepFragment();

        secondStepFragment = new SecondStepFragment();

        thirdStepFragment = new ThirdStepFragment();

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
        // Without the extra, the flag keeps its default of false.
        if (bundle != null && bundle.containsKey(JGStringConfig.SCAN_RESULT)) {
            isScanResult = bundle.getBoolean(JGStringConfig.SCAN_RESULT);
        }

        ImmersionBar.with(this).statusBarDarkFont(true, (float) 0.2).init();

        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        findViewById(R.id.back_layout).setOnClickListener(this);

        // The cast needs a LinearLayout parent; any exception is only logged and the toolbar keeps
        // its layout margin.
        try {
            //调整toolbar顶部外边距
            ViewGroup mToolbar = (ViewGroup) findViewById(R.id.tb_Toolbar_new);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mToolbar.getLayoutParams();

            // The top margin is the status bar height plus dp_15. For example, a 60 px status bar
            // and a 45 px dp_15 give 105 px, which places the toolbar below the status bar.
            params.setMargins(0, JGManager.getInstance().getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.dp_15), 0, 0);
            mToolbar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit() only schedules the transaction, so the flags set next reach the fragments
        // before the user can tap them.
        changeFragment(1);

        firstStepFragment.setScanResult(isScanResult);
        thirdStepFragment.setScanResult(isScanResult);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_layout) {
            switch (step) {
                case 1:
                    finish();
                    break;
                case 2:
                    changeFragment(1);
                    break;
                case 3:
                    changeFragment(2);
                    break;
            }
        }
    }

    /**
     * this.step is stored even for an unknown value, in which case an empty transaction is
     * committed.
     */
    public void changeFragment(int step) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        this.step = step;

        switch (step) {
            case 1:
                fragmentTransaction.replace(R.id.fl_content, firstStepFragment);
                break;
            case 2:
                fragmentTransaction.replace(R.id.fl_content, secondStepFragment);
                break;
            case 3:
                fragmentTransaction.replace(R.id.fl_content, thirdStepFragment);
                break;
        }

        fragmentTransaction.commit();
    }

    /**
     * A priority of 100 lets this subscriber receive the event before lower-priority main-thread
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onJGKongEventGet(JGKongData event){
        String eventName = event.getEventName();

        if(eventName.equals(JGStringConfig.MSG_FINISH)){
            finish();
        }
    }
}
