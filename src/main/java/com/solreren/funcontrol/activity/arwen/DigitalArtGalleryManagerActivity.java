/*
 * Manages the settings of one gallery wall page and shows its child pages in a grid. On creation
 * it registers with EventBus, wires the views, reads the page's current settings from
 * JGArwenManager, and asks the view model for the child pages, which LiveData then pushes into the
 * adapter. Each switch toggle and each interval pick changes local fields and saves at once
 * through saveSettingCur. A save shows a loading indicator that a three-second timeout hides.
 * JGKongData events reload the list, resync the default-page switch, or hide the loading indicator
 * after a save and then either re-read the settings or go home, as isClilk decides.
 */
package com.solreren.funcontrol.activity.arwen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.arwenbean.ManaChildPage;
import com.solreren.arwenbean.WallPageInfo;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.DigitalArtGalleryManagerAdapter;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.activity.viewmodel.DigitalArtGalleryManagerViewModel;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.BannerTimePopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DigitalArtGalleryManagerActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_Title;
    private LinearLayout back_layout;
    private ImageView iv_BackArrow;
    private LinearLayout banner_setting_layout, bgm_setting_layout, def_wall_setting_layout;
    private TextView banner_setting, def_get_wall;
    private RecyclerView art_gallerys;
    private JGTextBoldView saveBtn;
    private BannerTimePopup popup;
    private String[] bannerTime;
    private ImageView iv_def_wall_setting, iv_bgm_setting;
    /**
     * isDefautWall and bgmIsOpen follow the switch images; clicks flip them, and saveSetting
     * writes them into wallPageInfo and the manager's default page.
     */
    private boolean isDefautWall = false, bgmIsOpen = false;
    private WallPageInfo wallPageInfo;
    private boolean old_bgmIsOpen;
    private int old_change_time;
    /**
     * Holds the chosen auto-switch interval as a value from JGStringConfig.CHANGE_TIME_ARR;
     * saveSetting copies it into wallPageInfo.
     */
    private int change_time;
    /**
     * Stores the flag given to saveSetting, so the MSG_FRESH_PART_PAGE handler can choose between
     * going home and re-reading the settings; that handler resets it.
     */
    private boolean isClilk;
    private DigitalArtGalleryManagerAdapter artGalleryManagerAdapter;

    /**
     * Local copy of the last non-null list from the view model; the click callback treats adapter
     * position 0 as the add tile and maps position n to index n - 1 here.
     */
    private List<ManaChildPage> arwenChildPages = new ArrayList<>();
    private DigitalArtGalleryManagerViewModel viewModel;

    /**
     * Serves only as a timeout: any message it receives hides the loading indicator, so the
     * spinner lasts at most the delay posted in saveSetting.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_art_gallery);
        // The isRegistered check is needed because EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must run before initViewModel because the LiveData observer writes into
        // artGalleryManagerAdapter, which initView creates.
        initView();
        initViewModel();
        viewModel.getServiceData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout so it cannot touch the loading indicator after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(DigitalArtGalleryManagerViewModel.class);
        viewModel.getmResultLiveData().observe(this, new Observer<List<ManaChildPage>>() {
            @Override
            public void onChanged(List<ManaChildPage> arwenChildPages) {
                // A null result leaves the local copy unchanged.
                if (arwenChildPages != null) {
                    DigitalArtGalleryManagerActivity.this.arwenChildPages.clear();
                    DigitalArtGalleryManagerActivity.this.arwenChildPages.addAll(arwenChildPages);
                }
                artGalleryManagerAdapter.setDatas(arwenChildPages);
                artGalleryManagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @describe 藝術畫廊子頁管理頁
     */
    private void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
        bannerTime = getResources().getStringArray(R.array.banner_times);
        tv_Title = (TextView) findViewById(R.id.tv_Title);
        iv_BackArrow = (ImageView) findViewById(R.id.iv_BackArrow);
        tv_Title.setTextColor(getResources().getColor(R.color.black));
        tv_Title.setText(getResources().getString(R.string.art_scene));
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        // Moves the toolbar down by the status bar height plus dp_15. The cast throws if the
        // parent does not use LinearLayout params, and any such failure is only logged so the
        // screen still opens.
        try{
            ViewGroup toolbar = (ViewGroup) findViewById(R.id.tb_Toolbar_new);
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            LinearLayout.LayoutParams lpparam = (LinearLayout.LayoutParams) lp;
            lpparam.setMargins(0,getResources().getDimensionPixelSize(R.dimen.dp_15)+ JGManager.getInstance().getStatusBarHeight(),0,0);
            toolbar.setLayoutParams(lpparam);
        }catch (Exception e){
            e.printStackTrace();
        }

        iv_def_wall_setting = (ImageView) findViewById(R.id.iv_def_wall_setting);
        iv_bgm_setting = (ImageView) findViewById(R.id.iv_bgm_setting);
        art_gallerys = (RecyclerView) findViewById(R.id.art_gallerys);
        saveBtn = (JGTextBoldView) findViewById(R.id.save_setting);
        banner_setting_layout = (LinearLayout) findViewById(R.id.banner_setting_layout);
        bgm_setting_layout = (LinearLayout) findViewById(R.id.bgm_setting_layout);
        def_wall_setting_layout = (LinearLayout) findViewById(R.id.def_wall_setting_layout);
        banner_setting = findViewById(R.id.banner_setting);

        banner_setting_layout.setOnClickListener(this);
        iv_bgm_setting.setOnClickListener(this);
        iv_def_wall_setting.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        artGalleryManagerAdapter = new DigitalArtGalleryManagerAdapter(this);
        // Two-column grid.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                //禁止列表自身纵向滚动
                return false;
            }
        };
        art_gallerys.setLayoutManager(layoutManager);
        art_gallerys.setAdapter(artGalleryManagerAdapter);
        artGalleryManagerAdapter.setItemClickCallback(new DigitalArtGalleryManagerAdapter.ItemClickCallback() {
            @Override
            public void click(int position) {
                // Position 0 starts the add-page flow. Once the wall page count reaches
                // MAX_PAGE_NUM, a toast is shown instead and nothing opens.
                if (position == 0) {
                    if (JGArwenManager.getInstance().getWallPageInforArr().size() >= JGStringConfig.MAX_PAGE_NUM) {
                        ToastUtils.showShort(getString(R.string.beyond_limit_ten));
                    } else {
                        JGArwenManager.getInstance().setManaType(JGStringConfig.MSG_TYPE_MORE_MANA);
                        IntentUtils.getInstence().intent(ArwenChanPagerActivity.class);
                    }
                } else {
                    // Opening a child page needs a network connection; when the check returns
                    // false, the click is dropped.
                    if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                        return;
                    }
                    JGArwenManager.getInstance().setManaType(JGStringConfig.MSG_TYPE_SELECT_MANA);
                    Intent intent = new Intent(DigitalArtGalleryManagerActivity.this, ArwenManaRecomInfoActivity.class);
                    // The adapter position is shifted by one: position 1 opens arwenChildPages[0].
                    // The same id is passed twice, as a number under "mana_id" and as a string
                    // under "id".
                    intent.putExtra("mana_id", arwenChildPages.get(position - 1).getManaId());
                    intent.putExtra("id", "" + arwenChildPages.get(position - 1).getManaId());
                    startActivity(intent);
                }
            }
        });

        def_get_wall = findViewById(R.id.def_show_wall);

        // Runs last because it fills banner_setting, both switch images and def_get_wall, which
        // are all looked up above.
        initData();
    }

    private void initData() {
        try {
            // The page is found through the page id registered for MSG_TYPE_MANA. Any exception
            // here, including one from a null wallPageInfo, is caught and logged, leaving the
            // fields as they were.
            wallPageInfo = JGArwenManager.getInstance().getWallPageInfo(JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_MANA));
            old_bgmIsOpen = wallPageInfo.isSoundEnabled();
            old_change_time = wallPageInfo.getAutoSwitch();
            if (wallPageInfo != null) {
                banner_setting.setText(getTimeDesc(wallPageInfo.getAutoSwitch()));
                change_time = wallPageInfo.getAutoSwitch();
            }
            // The switch image, isDefautWall and the default label all follow whether this page's
            // id equals the manager's current default page id.
            if (wallPageInfo.getPageId() == JGArwenManager.getInstance().getDefaultPage()) {
                iv_def_wall_setting.setImageResource(R.mipmap.ic_switch);
                isDefautWall = true;
                def_get_wall.setVisibility(View.VISIBLE);
            } else {
                iv_def_wall_setting.setImageResource(R.mipmap.switch_off);
                isDefautWall = false;
                def_get_wall.setVisibility(View.GONE);
            }
            if (wallPageInfo.isSoundEnabled()) {
                iv_bgm_setting.setImageResource(R.mipmap.ic_switch);
                bgmIsOpen = true;
            } else {
                iv_bgm_setting.setImageResource(R.mipmap.switch_off);
                bgmIsOpen = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both switches save right after toggling; the save button runs the same save without
        // changing anything first.
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.banner_setting_layout:
                showImgDataTime();
                break;
            case R.id.iv_bgm_setting:
                // State and image are flipped before saving because saveSetting reads bgmIsOpen.
                if (bgmIsOpen) {
                    iv_bgm_setting.setImageResource(R.mipmap.switch_off);
                    bgmIsOpen = false;
                } else {
                    iv_bgm_setting.setImageResource(R.mipmap.ic_switch);
                    bgmIsOpen = true;
                }
                saveSettingCur();
                break;
            case R.id.iv_def_wall_setting:
                if (isDefautWall) {
                    iv_def_wall_setting.setImageResource(R.mipmap.switch_off);
                    isDefautWall = false;
                } else {
                    iv_def_wall_setting.setImageResource(R.mipmap.ic_switch);
                    isDefautWall = true;
                }
                saveSettingCur();
                break;
            //保存设置
            case R.id.save_setting:
                saveSettingCur();
                break;
        }
    }

    private void saveSettingCur() {
        // When canRunArwen returns false, nothing is saved, but the toggled switch state and image
        // stay as changed.
        if (JGInforTips.getInstance().canRunArwen(back_layout.getContext(), "", 0)) {
            saveSetting(false);
        }
    }

    /**
     * @describe 展示播放时间选择窗口
     */
    private void showImgDataTime() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_change_time, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.group_change_time);
        final RadioButton rbtn_never = (RadioButton) view.findViewById(R.id.rbtn_never);
        final RadioButton rbtn_one = (RadioButton) view.findViewById(R.id.rbtn_one);
        final RadioButton rbtn_three = (RadioButton) view.findViewById(R.id.rbtn_three);
        final RadioButton rbtn_five = (RadioButton) view.findViewById(R.id.rbtn_five);
        final RadioButton rbtn_ten = (RadioButton) view.findViewById(R.id.rbtn_ten);
        // Checks the radio button that matches the current interval; a value not in
        // CHANGE_TIME_ARR leaves none checked.
        if (change_time == JGStringConfig.CHANGE_TIME_ARR[0]) {
            rbtn_never.setChecked(true);
        } else if (change_time == JGStringConfig.CHANGE_TIME_ARR[1]) {
            rbtn_one.setChecked(true);
        } else if (change_time == JGStringConfig.CHANGE_TIME_ARR[2]) {
            rbtn_three.setChecked(true);
        } else if (change_time == JGStringConfig.CHANGE_TIME_ARR[3]) {
            rbtn_five.setChecked(true);
        } else if (change_time == JGStringConfig.CHANGE_TIME_ARR[4]) {
            rbtn_ten.setChecked(true);
        }
        dialog.setCanceledOnTouchOutside(true); //点击外界消失
        // Any pick saves at once and closes the dialog. Tapping the button that is already checked
        // does not change the group, so it neither saves nor closes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {

                if (checkId == rbtn_never.getId()) {
                    selTime(0);
                } else if (checkId == rbtn_one.getId()) {
                    selTime(1);
                } else if (checkId == rbtn_three.getId()) {
                    selTime(2);
                } else if (checkId == rbtn_five.getId()) {
                    selTime(3);
                } else if (checkId == rbtn_ten.getId()) {
                    selTime(4);
                }
                saveSettingCur();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Maps index 0 to 4 onto the matching CHANGE_TIME_ARR entry and label, for example 2 gives
     * CHANGE_TIME_ARR[2] and three_minutes. Any other index changes nothing.
     */
    private void selTime(int i) {
        if (i == 0) {
            change_time = JGStringConfig.CHANGE_TIME_ARR[0];
            banner_setting.setText(getResources().getString(R.string.never));
        } else if (i == 1) {
            change_time = JGStringConfig.CHANGE_TIME_ARR[1];
            banner_setting.setText(getResources().getString(R.string.one_minutes));
        } else if (i == 2) {
            change_time = JGStringConfig.CHANGE_TIME_ARR[2];
            banner_setting.setText(getResources().getString(R.string.three_minutes));
        } else if (i == 3) {
            banner_setting.setText(getResources().getString(R.string.five_minutes));
            change_time = JGStringConfig.CHANGE_TIME_ARR[3];
        } else if (i == 4) {
            banner_setting.setText(getResources().getString(R.string.ten_minutes));
            change_time = JGStringConfig.CHANGE_TIME_ARR[4];
        }
    }


    /**
     * @describe 保存设置
     */
    private void saveSetting(boolean isClik) {
        // Each save clears the earlier timeout and posts a new one of 3000 ms, so repeated saves
        // restart the three-second window. The MSG_FRESH_PART_PAGE event can hide the loading
        // indicator sooner.
        showLoading();
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(handler.obtainMessage(), 3000);
        this.isClilk = isClik;
        // The default page is changed only when the switch and the manager disagree. Switched on
        // while this page is not the default, this page becomes the default. Switched off while it
        // is the default, the default is set to getNoneDefaultpageId. Otherwise no update is sent.
        if (isDefautWall) {
            if (wallPageInfo.getPageId() != JGArwenManager.getInstance().getDefaultPage()) {
                JGArwenManager.getInstance().updateDefaultPage(wallPageInfo.getPageId());
            }
        } else {
            if (wallPageInfo.getPageId() == JGArwenManager.getInstance().getDefaultPage()) {
                JGArwenManager.getInstance().updateDefaultPage(JGArwenManager.getNoneDefaultpageId());
            }
        }
        // The interval and sound flag are written into the shared wallPageInfo before
        // updatePartpage sends it.
        wallPageInfo.setAutoSwitch(change_time);
        wallPageInfo.setSoundEnabled(bgmIsOpen);
        JGArwenManager.getInstance().updatePartpage(wallPageInfo, true);

        JGManager.getInstance().shutKeyBoard(this);

        JGArwenManager.setSendTip(getString(R.string.save_setting_success));
    }

    /**
     * Returns the label for the CHANGE_TIME_ARR entry that autoSwitch matches; for example,
     * CHANGE_TIME_ARR[3] gives five_minutes. An unmatched value keeps the never label.
     */
    private String getTimeDesc(int autoSwitch) {
        String description = getResources().getString(R.string.never);
        for (int i = 0; i < JGStringConfig.CHANGE_TIME_ARR.length; i++) {
            if (autoSwitch == JGStringConfig.CHANGE_TIME_ARR[0]) {
                description = getResources().getString(R.string.never);
            } else if (autoSwitch == JGStringConfig.CHANGE_TIME_ARR[1]) {
                description = getResources().getString(R.string.one_minutes);
            } else if (autoSwitch == JGStringConfig.CHANGE_TIME_ARR[2]) {
                description = getResources().getString(R.string.three_minutes);
            } else if (autoSwitch == JGStringConfig.CHANGE_TIME_ARR[3]) {
                description = getResources().getString(R.string.five_minutes);
            } else if (autoSwitch == JGStringConfig.CHANGE_TIME_ARR[4]) {
                description = getResources().getString(R.string.ten_minutes);
            }
        }
        return description;
    }

    /**
     * @describe JGKongData接收事件处理
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        // When child page data changes, it broadcasts "refrash_arwen_pages" and asks the view
        // model to reload the grid.
        if (JGStringConfig.MSG_FRESH_SUPERCHILD_PAGEDATA.equals(event.getEventName())) {
            EventBus.getDefault().post(new JGKongData("refrash_arwen_pages"));
            viewModel.getServiceData();
        } else if (JGStringConfig.MSG_FRESH_DEF_PAGE.equals(event.getEventName())) {
            if (wallPageInfo.getPageId() == JGArwenManager.getInstance().getDefaultPage()) {
                iv_def_wall_setting.setImageResource(R.mipmap.ic_switch);
                isDefautWall = true;
                def_get_wall.setVisibility(View.VISIBLE);
            } else {
                iv_def_wall_setting.setImageResource(R.mipmap.switch_off);
                isDefautWall = false;
                def_get_wall.setVisibility(View.GONE);
            }
        } else if (event.getEventName().equals(JGStringConfig.MSG_FRESH_PART_PAGE)) {
            dismissLoading();
            if (isClilk) {
                isClilk = false;
                dismissLoading();
                IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                finish();
            } else {
                initData();
            }
        }
    }

    private void showLoading() {
        JGInforTips.getInstance().showLoading(this, getString(R.string.syncing), false);
    }

    private void dismissLoading() {
        JGInforTips.getInstance().dismissLoading();
    }
}
