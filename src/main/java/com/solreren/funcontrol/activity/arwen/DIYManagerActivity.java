/*
 * Shows the DIY gallery pages of the wall device in a two-column grid and edits three settings of
 * the DIY wall page: the auto-switch interval, sound on or off, and whether it is the default
 * page. onCreate registers for EventBus events, builds the views, and loads the stored page
 * settings in initData. It then observes the view model's list and asks for service data. Each
 * toggle or interval pick changes local fields, then saveSettingCur checks canRunArwen and calls
 * saveSetting, which writes to JGArwenManager under a loading overlay. That overlay closes on the
 * part-page refresh event in onJGKongEventGet or after a 3000 ms handler timeout.
 */
package com.solreren.funcontrol.activity.arwen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.arwenbean.WallPageInfo;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.DiyManagerAdapter;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.base.BaseFlutterBoostActivity;
import com.solreren.funcontrol.activity.ui.HomeDeviceActivity;
import com.solreren.funcontrol.activity.viewmodel.DiyManagerViewModel;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.BannerTimePopup;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc DIY画廊管理页
 */
public class DIYManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when the Flutter "myPublishPage" route is
     * opened.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Working values of the two switches; the UI flips them immediately, and saveSetting copies
     * them into wallPageInfo.
     */
    private boolean isDefautWall = false;
    private boolean bgmIsOpen = false;

    private TextView def_get_wall;
    private LinearLayout back_layout;
    private RecyclerView art_gallerys;
    private JGTextBoldView saveBtn;
    private TextView tv_Title;
    private ImageView iv_BackArrow, iv_def_wall_setting, iv_bgm_setting;
    private LinearLayout banner_setting_layout, bgm_setting_layout, def_wall_setting_layout;
    private BannerTimePopup popup;
    private WallPageInfo wallPageInfo;
    /**
     * Current auto-switch value; after a pick in the dialog it holds one of the five
     * JGStringConfig.CHANGE_TIME_ARR entries.
     */
    private int change_time;//轮播时间
    private DiyManagerAdapter diyManagerAdapter;
    /**
     * Mirror of the last list delivered by the view model, kept so a grid click at position p can
     * read datas.get(p - 1).
     */
    private List<DiyChlidPage> datas = new ArrayList<>();
    private String[] bannerTime;
    private DiyManagerViewModel viewModel;
    private TextView banner_setting;
    /**
     * Any message posted here only closes the loading overlay; saveSetting uses it as a delayed
     * fallback in case no refresh event arrives.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            dismissLoading();
        }
    };
    /**
     * Set by saveSetting; when true, the next part-page refresh event sends the user to
     * HomeDeviceActivity and closes this screen instead of reloading. All shown calls pass false.
     */
    private boolean isClilk;
    /**
     * Sound flag and interval as read in initData, captured before the user edits them.
     */
    private boolean old_bgmIsOpen;
    private int old_change_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_manager);
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy mirrors this with a guarded unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must run first because the LiveData observer writes into diyManagerAdapter,
        // which initView creates; the fetch comes last so its result reaches an active observer.
        initView();
        initViewModel();
        viewModel.getServiceData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViewModel() {
        // NewInstanceFactory builds DiyManagerViewModel through its no-argument constructor, and
        // the instance is scoped to this activity.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(DiyManagerViewModel.class);
        viewModel.getmResultLiveData().observe(this, new Observer<List<DiyChlidPage>>() {
            @Override
            public void onChanged(List<DiyChlidPage> diyChlidPages) {
                // Both the local mirror and the adapter get the new list, so click indexes and
                // displayed cells stay in step.
                datas.clear();
                datas.addAll(diyChlidPages);
                diyManagerAdapter.setDatas(diyChlidPages);
                diyManagerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        // Dark status-bar icons, since the bar content is drawn under the status bar.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        bannerTime = getResources().getStringArray(R.array.banner_times);
        tv_Title = (TextView) findViewById(R.id.tv_Title);
        iv_BackArrow = (ImageView) findViewById(R.id.iv_BackArrow);
        tv_Title.setTextColor(getResources().getColor(R.color.black));
        tv_Title.setText(getResources().getString(R.string.personalized_wall));
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        //设置ToolBar的上边距
        try {
            // Pushes the toolbar down by dp_15 plus the status-bar height so it clears the
            // immersive status bar. If the toolbar's layout params are not LinearLayout params,
            // the cast throws, the exception is logged, and the margin is left unchanged.
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tb_Toolbar_new);
            ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
            LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) params;
            tabParams.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            viewGroup.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_def_wall_setting = (ImageView) findViewById(R.id.iv_def_wall_setting);
        iv_bgm_setting = (ImageView) findViewById(R.id.iv_bgm_setting);
        art_gallerys = findViewById(R.id.art_gallerys);
        saveBtn = (JGTextBoldView) findViewById(R.id.save_setting);
        banner_setting_layout = (LinearLayout) findViewById(R.id.banner_setting_layout);
        bgm_setting_layout = (LinearLayout) findViewById(R.id.bgm_setting_layout);
        def_wall_setting_layout = (LinearLayout) findViewById(R.id.def_wall_setting_layout);
        banner_setting = (TextView) findViewById(R.id.banner_setting);
        banner_setting_layout.setOnClickListener(this);
        iv_bgm_setting.setOnClickListener(this);
        iv_def_wall_setting.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        diyManagerAdapter = new DiyManagerAdapter(this);
        // Two columns, with vertical scrolling switched off so the grid cannot be scrolled on its
        // own.
        MyGridLayoutManager mLayoutManager = new MyGridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;   //禁止RecyclerView上下滑动
            }
        };
        // 适配字体
        TextView tvLocalPublish = findViewById(R.id.right_text);
        tvLocalPublish.setText(R.string.mypublic);
        tvLocalPublish.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.sp_13));
        tvLocalPublish.setBackgroundResource(R.drawable.collection_white);
        tvLocalPublish.setAlpha(0.9f);
        // 设置描边
        tvLocalPublish.getPaint().setStrokeWidth(0);
        tvLocalPublish.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        // 设置图片状态
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_publish);
        // setCompoundDrawables draws nothing without bounds, so the icon is given its minimum size
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLocalPublish.setCompoundDrawables(drawable, null, null, null);
        tvLocalPublish.setOnClickListener(this);
        tvLocalPublish.setTextColor(getResources().getColor(R.color.black));

        art_gallerys.setLayoutManager(mLayoutManager);
        art_gallerys.setAdapter(diyManagerAdapter);

        diyManagerAdapter.setItemClickCallback(new DiyManagerAdapter.ItemClickCallback() {
            @Override
            public void click(int position) {
                // Position 0 is the "add gallery" tile, so real pages are offset by one; for
                // example, position 3 opens the drawing board for datas.get(2). Adding is refused
                // with a toast once diyChildPagesMaxLimit reports the limit.
                if (position == 0) {
                    //新增画廊
                    if (JGArwenManager.getInstance().diyChildPagesMaxLimit()) {
                        ToastUtils.showShort(getString(R.string.wall_size_uper_limit_tips));
                    } else {
                        JGInforTips.getInstance().launchSquare("diy管理页");
                    }
                } else {
                    Intent intent = new Intent(DIYManagerActivity.this, JGDrawingBoardActivity.class);
                    intent.putExtra("childPageId", datas.get(position - 1).getChildPageId());
                    startActivity(intent);
                }
            }
        });

        // initData runs last because it writes into def_get_wall, banner_setting and the switch
        // icons found above.
        def_get_wall = (TextView) findViewById(R.id.def_show_wall);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        try {
            // Looks up the wall page for the DIY message type. On null the method returns early,
            // leaving both switches off and change_time at 0 with their layout defaults.
            wallPageInfo = JGArwenManager.getInstance().getWallPageInfo(JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY));
            if (wallPageInfo == null) {
                return;
            }
            old_bgmIsOpen = wallPageInfo.isSoundEnabled();
            old_change_time = wallPageInfo.getAutoSwitch();
            if (wallPageInfo != null) {
                banner_setting.setText(getTimeDesc(wallPageInfo.getAutoSwitch()));
                change_time = wallPageInfo.getAutoSwitch();
            }

            // The default switch is on only when this page's id equals the manager's current
            // default page id, and only then is the def_show_wall label shown.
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
            // Any exception here leaves whatever fields and icons were already set before it.
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        // The sound and default toggles flip their icon and flag, then save at once; the save
        // button goes through the same saveSettingCur path.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;

            case R.id.banner_setting_layout:
                showImgDataTime();
                break;

            case R.id.iv_bgm_setting:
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
            case R.id.right_text:
                openPublicMyFlutter();
                break;
            case R.id.save_setting:
                saveSettingCur();
                break;
        }
    }

    private void openPublicMyFlutter() {
        HashMap<String, Object> map = new HashMap();
        map.put("source", "arwenPage");

        // FlutterBoost container with an opaque background that keeps the cached engine alive
        // after this activity ends, opening the "myPublishPage" route with source "arwenPage".
        Intent intent = new FlutterBoostActivity.CachedEngineIntentBuilder(BaseFlutterBoostActivity.class)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                .destroyEngineWithActivity(false)
                .url("myPublishPage")
                .urlParams(map)
                .build(DIYManagerActivity.this);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void saveSettingCur() {
        // Nothing is written when canRunArwen returns false; the local flags and icons keep their
        // new values until initData reloads them.
        if (!JGInforTips.getInstance().canRunArwen(def_get_wall.getContext(), "", 0)) {
            return;
        }
        saveSetting(false);
    }

    private void showImgDataTime() {
        // Interval picker dialog, centered and stretched to full width.
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_change_time, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RadioGroup changeGroup = view.findViewById(R.id.group_change_time);
        //never
        final RadioButton rbNever = view.findViewById(R.id.rbtn_never);
        RadioButton rbtn_one = view.findViewById(R.id.rbtn_one);
        RadioButton rbtn_three = view.findViewById(R.id.rbtn_three);
        RadioButton rbtn_five = view.findViewById(R.id.rbtn_five);
        RadioButton rbtn_ten = view.findViewById(R.id.rbtn_ten);

        // Pre-checks the button matching change_time; if the value matches none of the five
        // entries, no button is checked.
        if (change_time == JGStringConfig.CHANGE_TIME_ARR[0]) {
            rbNever.setChecked(true);
        } else if (change_time == JGStringConfig.CHANGE_TIME_ARR[1]) {
            rbtn_one.setChecked(true);
        } else if (change_time == JGStringConfig.CHANGE_TIME_ARR[2]) {
            rbtn_three.setChecked(true);
        } else if (change_time == JGStringConfig.CHANGE_TIME_ARR[3]) {
            rbtn_five.setChecked(true);
        } else if (change_time == JGStringConfig.CHANGE_TIME_ARR[4]) {
            rbtn_ten.setChecked(true);
        }
        dialog.setCanceledOnTouchOutside(true);
        // The listener is attached after the pre-check, so setting the initial button does not
        // trigger a save. Tapping the already checked button fires no change, and the dialog then
        // stays open until dismissed by an outside touch.
        changeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == rbNever.getId()) {
                    selTime(0);
                } else if (id == rbtn_one.getId()) {
                    selTime(1);
                } else if (id == rbtn_three.getId()) {
                    selTime(2);
                } else if (id == rbtn_five.getId()) {
                    selTime(3);
                } else if (id == rbtn_ten.getId()) {
                    selTime(4);
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * pos indexes JGStringConfig.CHANGE_TIME_ARR from 0 to 4, in the order of the radio buttons.
     * For example, pos 2 stores CHANGE_TIME_ARR[2] and shows the three-minute label. Any other pos
     * leaves change_time unchanged but still saves.
     */
    private void selTime(int pos) {
        if (pos == 0) {
            //关闭
            change_time = JGStringConfig.CHANGE_TIME_ARR[0];
            banner_setting.setText(getResources().getString(R.string.never));

        } else if (pos == 1) {
            //1分钟
            change_time = JGStringConfig.CHANGE_TIME_ARR[1];
            banner_setting.setText(getResources().getString(R.string.one_minutes));

        } else if (pos == 2) {
            //3分钟
            change_time = JGStringConfig.CHANGE_TIME_ARR[2];
            banner_setting.setText(getResources().getString(R.string.three_minutes));

        } else if (pos == 3) {
            //5分钟
            banner_setting.setText(getResources().getString(R.string.five_minutes));
            change_time = JGStringConfig.CHANGE_TIME_ARR[3];
        } else if (pos == 4) {
            //10分钟
            banner_setting.setText(getResources().getString(R.string.ten_minutes));
            change_time = JGStringConfig.CHANGE_TIME_ARR[4];
        }
        saveSettingCur();
    }

    /**
     * Pushes the local settings to the device manager. The default page changes only when the
     * switch disagrees with the stored state: on makes this page default, and off resets the
     * default to getNoneDefaultpageId. Interval and sound are always copied into wallPageInfo
     * before updatePartpage.
     */
    private void saveSetting(boolean isclick) {
        if (wallPageInfo == null) {
            return;
        }
        showLoading();
        // The timeout message is not cancelled when the refresh event closes the overlay first, so
        // dismissLoading can run twice.
        handler.sendMessageDelayed(handler.obtainMessage(), 3000);
        isClilk = isclick;

        if (isDefautWall) {
            if (wallPageInfo.getPageId() != JGArwenManager.getInstance().getDefaultPage()) {
                JGArwenManager.getInstance().updateDefaultPage(wallPageInfo.getPageId());
            }
        } else {
            if (wallPageInfo.getPageId() == JGArwenManager.getInstance().getDefaultPage()) {
                JGArwenManager.getInstance().updateDefaultPage(JGArwenManager.getNoneDefaultpageId());
            }
        }
        wallPageInfo.setAutoSwitch(change_time);
        wallPageInfo.setSoundEnabled(bgmIsOpen);
        JGArwenManager.getInstance().updatePartpage(wallPageInfo, true);
        // Hides the soft keyboard and stores the "save succeeded" text with the manager through
        // setSendTip.
        JGManager.getInstance().shutKeyBoard(this);
        JGArwenManager.getInstance().setSendTip(getString(R.string.save_setting_success));
    }

    /**
     * @param timeInterval 自动轮播的时间
     */
    private String getTimeDesc(int timeInterval) {
        // Maps a stored interval to its label by comparing it with the five CHANGE_TIME_ARR
        // entries. A value equal to CHANGE_TIME_ARR[3] yields the five-minute text, and a value
        // matching none keeps the "never" text set here.
        String time = getResources().getString(R.string.never);

        for (int i = 0; i < JGStringConfig.CHANGE_TIME_ARR.length; i++) {

            if (timeInterval == JGStringConfig.CHANGE_TIME_ARR[0]) {
                //关闭
                time = getResources().getString(R.string.never);

            } else if (timeInterval == JGStringConfig.CHANGE_TIME_ARR[1]) {
                //1分钟
                time = getResources().getString(R.string.one_minutes);

            } else if (timeInterval == JGStringConfig.CHANGE_TIME_ARR[2]) {
                //3分钟
                time = getResources().getString(R.string.three_minutes);

            } else if (timeInterval == JGStringConfig.CHANGE_TIME_ARR[3]) {
                //5分钟
                time = getResources().getString(R.string.five_minutes);

            } else if (timeInterval == JGStringConfig.CHANGE_TIME_ARR[4]) {
                //10分钟
                time = getResources().getString(R.string.ten_minutes);

            }

        }
        return time;

    }

    /**
     * Runs on the main thread with priority 100 because it touches views; it reacts to three event
     * names and ignores all others.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jgKongData) {
        if (jgKongData.getEventName().equals(JGStringConfig.MSG_FRESH_SUPERCHILD_PAGEDATA)) {
            // Child-page data changed: reload this page's info and the grid list, then broadcast
            // "refrash_arwen_pages" so other Arwen screens refresh too.
            wallPageInfo = JGArwenManager.getInstance().getWallPageInfo(JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY));
            viewModel.getServiceData();
            //刷新Arwen页面数据
            EventBus.getDefault().post(new JGKongData("refrash_arwen_pages"));

        } else if (JGStringConfig.MSG_FRESH_DEF_PAGE.equals(jgKongData.getEventName())) {//默认页面更新状态回调

            // Default-page update: recompute the switch and label from the manager's current
            // default id, using the same rule as initData.
            if (wallPageInfo.getPageId() == JGArwenManager.getInstance().getDefaultPage()) {
                iv_def_wall_setting.setImageResource(R.mipmap.ic_switch);
                isDefautWall = true;
                def_get_wall.setVisibility(View.VISIBLE);
            } else {
                iv_def_wall_setting.setImageResource(R.mipmap.switch_off);
                isDefautWall = false;
                def_get_wall.setVisibility(View.GONE);
            }

        } else if (jgKongData.getEventName().equals(JGStringConfig.MSG_FRESH_PART_PAGE)) {
            // A part-page refresh marks the end of a save, so the overlay closes here. Without
            // isClilk set, initData re-reads the stored values, overwriting the local flags with
            // what the manager now holds.
            dismissLoading();
            if (isClilk) {
                isClilk = false;
                dismissLoading();
                IntentUtils.getInstence().intent(HomeDeviceActivity.class);
                finish();
            } else {
                initData();//数据更新
            }
        }
    }

    private void showLoading() {
        // Shows the shared loading overlay with the "syncing" text; dismissLoading closes the same
        // shared instance.
        JGInforTips.getInstance().showLoading(this, getString(R.string.syncing), false);
    }

    private void dismissLoading() {
        JGInforTips.getInstance().dismissLoading();
    }
}
