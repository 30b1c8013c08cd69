/*
 * Shows the wall pages held by JGArwenManager as a single-column list that the user can drag to
 * reorder, tap to open, hide or delete, plus a picker for the automatic theme change interval.
 * Adapter list changes are debounced on the main-thread handler into saveCurContent. That method
 * compares the current order and hide flags with a snapshot taken at load or at the last save, and
 * when they or the interval differ it pushes both back to JGArwenManager behind a loading dialog.
 * EventBus events from other screens delete or toggle pages, reload the data or end the loading
 * dialog. Events are registered in onCreate; pending messages are dropped and events unregistered
 * in onDestroy.
 */
package com.solreren.funcontrol.activity.arwen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.arwenbean.WallPageInfo;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.ArwenManagerAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.MyItemTouchHelperCallback;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.guide.view.ArwenManagerGuideLayout;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the drag starter for the adapter, so rows can hand their ViewHolder to the
 * ItemTouchHelper, and as the click listener for the back, save and interval controls.
 */
public class ArwenManagerActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {
    private LinearLayout right_tv;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Working list given to the adapter. initData fills it with the same WallPageInfo objects
     * JGArwenManager returns, so setHide on its items changes those shared objects.
     */
    private List<WallPageInfo> wallPageInfoList = new ArrayList<>();
    private ItemTouchHelper mItemTouchHelper;
    private ArwenManagerAdapter managerAdapter;
    private final int MSG_FRESH = 1;
    private final int MSG_DISMISS_SYN = 2;
    /**
     * Delay in milliseconds for MSG_FRESH. refreshData restarts it on every call, so a burst of
     * events leads to one notifyDataSetChanged.
     */
    private int MSG_FRESH_TIME = 10;
    private TextView change_tv;
    /**
     * Interval picked in the dialog, taken from JGStringConfig.CHANGE_TIME_ARR. It starts as the
     * stored value and saveCurContent compares it with that value to detect an unsaved choice.
     */
    private int change_time = 0;
    private final int MSG_FRESH_LIST_TYPE = 5;
    /**
     * Quiet period after the last adapter list change before saveCurContent runs; for example,
     * three moves 200 ms apart save once, 500 ms after the third.
     */
    private final int MSG_FRESH_LIST_TYPE_TIME = 500;
    /**
     * Snapshot of the page order at load or last save. originalHides holds the hide flags at the
     * same indexes, copied as values, so later setHide calls on the shared objects still show up
     * as differences.
     */
    private List<WallPageInfo> originalDatas = new ArrayList<>();
    private List<Boolean> originalHides = new ArrayList<>();
    /**
     * Bound to the main looper, so fresh, saveCurContent and dismissLoading touch views on the UI
     * thread whoever posted the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FRESH:
                    fresh();
                    break;
                case MSG_FRESH_LIST_TYPE:
                    saveCurContent();
                    break;
                // Posted 3000 ms after a save starts, so the loading dialog closes even if
                // MSG_FRESH_DESKTOP never arrives.
                case MSG_DISMISS_SYN:
                    dismissLoading();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arwen_manager);

        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // onCreate from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        LinearLayout back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);

        right_tv = findViewById(R.id.right_tv);
        right_tv.setOnClickListener(this);

        try {
            //重新设置toolbar上边距
            ViewGroup tb_Toolbar = findViewById(R.id.tb_Toolbar_manager);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tb_Toolbar.getLayoutParams();
            // Top margin is the status bar height plus dp_15, so the toolbar starts below the
            // status bar. The cast needs LinearLayout params, and any failure is printed and the
            // layout's own margin kept.
            params.setMargins(0, JGManager.getInstance().getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.dp_15), 0, 0);
            tb_Toolbar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        change_tv = findViewById(R.id.change_tv);
        LinearLayout change_layout = findViewById(R.id.change_time);
        change_layout.setOnClickListener(this);

        RecyclerView mArwen_Rv = findViewById(R.id.mArwen_Rv);

        // initData must run before setData below so the adapter starts with the pages. setGuide
        // only installs a layout listener, so calling it before the adapter is attached is fine.
        initData();
        setGuide(mArwen_Rv);

        // One span makes the grid a single-column list.
        mGridLayoutManager = new GridLayoutManager(this, 1);

        mArwen_Rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each row gets dp_25 on both sides and dp_10 below it.
                outRect.left = getResources().getDimensionPixelOffset(R.dimen.dp_25);
                outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_25);
                outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.dp_10);
            }
        });
        mArwen_Rv.setLayoutManager(mGridLayoutManager);
        // Seeds change_time with the stored interval so saveCurContent sees no interval change
        // until the dialog picks a different one.
        change_time = JGArwenManager.getInstance().getThemeChangeTime();
        managerAdapter = new ArwenManagerAdapter(this);
        managerAdapter.setItemClickCallback(new ArwenManagerAdapter.ItemClickCallback() {
            @Override
            public void click(WallPageInfo wallPageInfo) {
                // Routes the tap by page type. Mana sets the more-mana mode and opens the gallery
                // manager. DIY opens its manager only when it has child pages and otherwise
                // launches the square. Flow jumps to a scene. Every other type opens the wall
                // detail screen with its page id and a theme-dependent image.
                if (JGStringConfig.MSG_TYPE_MANA.equals(wallPageInfo.getType())) {
                    JGArwenManager.getInstance().setManaType(JGStringConfig.MSG_TYPE_MORE_MANA);
                    IntentUtils.getInstence().intent(DigitalArtGalleryManagerActivity.class);
                } else if (JGStringConfig.MSG_TYPE_DIY.equals(wallPageInfo.getType())) {
                    if (wallPageInfo.getChildPages().size() > 0) {
                        IntentUtils.getInstence().intent(DIYManagerActivity.class);
                    } else {
                        JGInforTips.getInstance().launchSquare("arwen管理页");
                    }
                } else if (JGStringConfig.MSG_TYPE_FLOW.equals(wallPageInfo.getType())) {
                    JGInforTips.getInstance().jumpScene("墙面管理页", 0);
                } else {
                    Intent intent = new Intent(ArwenManagerActivity.this, ArwenWallInfoActivity.class);
                    intent.putExtra("pageId", wallPageInfo.getPageId());
                    intent.putExtra("img", getLocationImg(wallPageInfo.getType()));
                    startActivity(intent);
                }
            }
        });
        managerAdapter.setListChangeCallback(new ArwenManagerAdapter.OnListChangeDelegate() {
            @Override
            public void onListChange() {
                // Removing the pending message before posting makes this a debounce: only the last
                // change in a burst triggers saveCurContent, MSG_FRESH_LIST_TYPE_TIME after it.
                mHandler.removeMessages(MSG_FRESH_LIST_TYPE);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FRESH_LIST_TYPE), MSG_FRESH_LIST_TYPE_TIME);
            }
        });
        managerAdapter.setData(wallPageInfoList);
        mArwen_Rv.setAdapter(managerAdapter);

        // The callback works on the adapter directly, and rows start drags through onStartDrag
        // below.
        mItemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback(managerAdapter));
        mItemTouchHelper.attachToRecyclerView(mArwen_Rv);
        // When the adapter asks for a redraw, notifyDataSetChanged runs at once rather than
        // through the debounced refreshData.
        managerAdapter.setLayouFresh(new ArwenManagerAdapter.layoutFreshCallBack() {
            @Override
            public void onLayoutFresh() {
                fresh();
            }
        });
        int themeChangeTime = JGArwenManager.getInstance().getThemeChangeTime();

        // Label shows the stored interval. getTimeDesc falls back to the never text for values
        // outside CHANGE_TIME_ARR.
        change_tv.setText(getTimeDesc(themeChangeTime));
    }

    /**
     * Rebuilds the working list and both snapshot lists together from JGArwenManager's current
     * page array, skipping null entries. The snapshot then matches what the adapter will show, so
     * checkDatas starts out false.
     */
    private void initData() {
        if (wallPageInfoList == null) {
            wallPageInfoList = new ArrayList<>();
        }

        wallPageInfoList.clear();
        originalDatas.clear();
        originalHides.clear();
        int size = JGArwenManager.getInstance().getWallPageInforArr().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                WallPageInfo mPageInfo = JGArwenManager.getInstance().getWallPageInforArr().get(i);
                if (mPageInfo != null) {
                    wallPageInfoList.add(mPageInfo);
                    originalDatas.add(mPageInfo);
                    originalHides.add(mPageInfo.isHide());
                }
            }
        }
    }

    /**
     * Redraws every row at once. refreshData reaches this through the handler after a short delay,
     * and the layout callback and the interval button call it directly.
     */
    private void fresh() {
        managerAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread at priority 100, ahead of lower-priority subscribers of the same
     * event. The two if chains are separate, so every event name is tested against both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onJGKongEventGet(JGKongData jgKongData) {
        if (JGStringConfig.MSG_ARWEN_MANAGER_DEL_WALL.equals(jgKongData.getEventName())) {
            Object object = jgKongData.getData();
            if (object != null) {
                // The payload must be a boxed Long page id; the cast unboxes it.
                long pageId = (long) object;
                // Removes only the first row whose page id matches. Music pages stay and a toast
                // says they cannot be deleted. If no id matches, the list is left as it was but
                // still re-set and redrawn.
                for (int i = 0; i < managerAdapter.getmList().size(); i++) {
                    if (pageId == managerAdapter.getmList().get(i).getPageId()) {
                        if (!managerAdapter.getmList().get(i).getType().equals(JGStringConfig.MSG_TYPE_MUSIC)) {
                            managerAdapter.getmList().remove(i);
                            break;
                        } else {
                            ToastUtils.showShort(getString(R.string.music_no_del));
                            break;
                        }
                    }

                }
                managerAdapter.setData(managerAdapter.getmList());
                //刷新列表
                refreshData();
            }
        } else if (JGStringConfig.MSG_ARWEN_MANAGER_HIDE_WALL.equals(jgKongData.getEventName())) {
            Object object = jgKongData.getData();
            if (object != null) {
                long pageId = (long) object;
                // Flips the hide flag on the matching page. Because the item is the shared
                // WallPageInfo while originalHides keeps the old value, the next saveCurContent
                // sees a difference. Music pages keep their state and show a toast instead.
                for (int i = 0; i < wallPageInfoList.size(); i++) {
                    if (pageId == wallPageInfoList.get(i).getPageId()) {
                        if (!wallPageInfoList.get(i).getType().equals(JGStringConfig.MSG_TYPE_MUSIC)) {
                            boolean ishide = wallPageInfoList.get(i).isHide();
                            if (ishide) {
                                wallPageInfoList.get(i).setHide(false);
                                break;
                            } else {
                                wallPageInfoList.get(i).setHide(true);
                                break;
                            }
                        } else {
                            ToastUtils.showShort(getString(R.string.unhide_music));
                            break;
                        }
                    }
                }
                managerAdapter.setData(wallPageInfoList);
                //刷新列表
                refreshData();
            }
        } else if (JGStringConfig.MSG_ARWEN_MANAGER_REFRESH_WALL.equals(jgKongData.getEventName())) {
            refreshData();
        }


        // Theme change, default-page refresh and super-child data events reload everything from
        // JGArwenManager. This also resets the snapshot and replaces the shown order with the
        // stored one. The desktop refresh event closes the loading dialog opened by a save.
        if (JGStringConfig.MSG_THEME_CHANGE.equals(jgKongData.getEventName())) {
            initData();
            managerAdapter.setData(wallPageInfoList);
        } else if (JGStringConfig.MSG_FRESH_DEF_PAGE.equals(jgKongData.getEventName())) {
            initData();
            managerAdapter.setData(wallPageInfoList);
        } else if (JGStringConfig.MSG_FRESH_DESKTOP.equals(jgKongData.getEventName())) {
            dismissLoading();
        } else if (JGStringConfig.MSG_FRESH_SUPERCHILD_PAGEDATA.equals(jgKongData.getEventName())) {
            initData();
            managerAdapter.setData(wallPageInfoList);
            refreshData();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    private void saveCurContent() {
        // When canRunArwen returns false, nothing is compared, sent or snapshotted.
        if (!JGInforTips.getInstance().canRunArwen(change_tv.getContext(), "", 0)) {
            return;
        }

        // Synced when the order, the hidden states or the chosen change_time differs from what is stored.
        if (checkDatas() || change_time != JGArwenManager.getInstance().getThemeChangeTime()) {
            // The snapshot is rebuilt from the adapter list before sending, so the next call
            // compares against what was just saved; for example, after saving [B, A, C], a later
            // call with the same order, flags and interval does nothing.
            originalDatas.clear();
            originalHides.clear();
            int size = managerAdapter.getmList().size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (managerAdapter.getmList().get(i) != null) {
                        WallPageInfo banner = managerAdapter.getmList().get(i);
                        originalDatas.add(banner);
                        originalHides.add(banner.isHide());
                    }
                }
            }
            // The loading dialog closes on MSG_FRESH_DESKTOP or on MSG_DISMISS_SYN 3000 ms later,
            // whichever comes first.
            showLoading();
            //同步界面
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_SYN, 3000);

            // change_time is persisted only here. Choosing a time in the dialog only updates the
            // field and the label; the save button sends it.
            JGArwenManager.getInstance().setThemeChangeTime(change_time);
            // The whole current adapter list is sent, hide flags included, in the order the user
            // left it.
            JGArwenManager.getInstance().updateAllDesktopInfoList(managerAdapter.getmList(), true);

        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            // Any exception from a click handler is printed and swallowed, so a failing save or
            // dialog does not end the activity.
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.right_tv:
                    //保存当前内容并同步到arwen
                    saveCurContent();

                    break;
                case R.id.change_time:
                    // The list is redrawn before the interval dialog opens.
                    fresh();
                    showImgDataTime();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换的时间(dialog)
     */
    private void showImgDataTime() {
        // Builds a centered, full-width dialog that closes when touched outside.
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_change_time, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RadioGroup group_data = view.findViewById(R.id.group_change_time);
        RadioButton rbtn_never = view.findViewById(R.id.rbtn_never);
        RadioButton rbtn_one = view.findViewById(R.id.rbtn_one);
        RadioButton rbtn_three = view.findViewById(R.id.rbtn_three);
        RadioButton rbtn_five = view.findViewById(R.id.rbtn_five);
        RadioButton rbtn_ten = view.findViewById(R.id.rbtn_ten);
        // Preselects the button matching change_time before the listener is set, so this
        // setChecked does not call selTime. If change_time is not one of the five values, no
        // button starts checked.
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
        dialog.setCanceledOnTouchOutside(true);
        group_data.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Buttons map in order to selTime indexes 0 to 4, and any real change closes the
                // dialog. Tapping the already checked button produces no change event, so the
                // dialog stays until touched outside.
                if (checkedId == rbtn_never.getId()) {
                    //设置时间的时候
                    selTime(0);
                } else if (checkedId == rbtn_one.getId()) {
                    selTime(1);
                } else if (checkedId == rbtn_three.getId()) {
                    selTime(2);
                } else if (checkedId == rbtn_five.getId()) {
                    selTime(3);
                } else if (checkedId == rbtn_ten.getId()) {
                    selTime(4);
                }
                dialog.dismiss();
            }

        });
        dialog.show();
    }


    /**
     * Each call cancels a pending MSG_FRESH and posts a new one MSG_FRESH_TIME ms later, merging
     * close requests into one redraw.
     */
    private void refreshData() {
        mHandler.removeMessages(MSG_FRESH);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FRESH), MSG_FRESH_TIME);
    }


    @Override
    public void onDestroy() {
        // Closes any loading dialog and drops pending messages, so no redraw, save or dismissal
        // runs after the activity is gone.
        dismissLoading();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_FRESH);
            mHandler.removeMessages(MSG_FRESH_LIST_TYPE);
            mHandler.removeMessages(MSG_DISMISS_SYN);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Maps dialog index 0 to 4 to the matching CHANGE_TIME_ARR entry and label, changing only the
     * field and the text. Any other index leaves both unchanged.
     */
    private void selTime(int type) {
        if (type == 0) {
            change_time = JGStringConfig.CHANGE_TIME_ARR[0];
            change_tv.setText(getResources().getString(R.string.never));
        } else if (type == 1) {
            change_time = JGStringConfig.CHANGE_TIME_ARR[1];
            change_tv.setText(getResources().getString(R.string.one_minutes));
        } else if (type == 2) {
            change_time = JGStringConfig.CHANGE_TIME_ARR[2];
            change_tv.setText(getResources().getString(R.string.three_minutes));
        } else if (type == 3) {
            change_tv.setText(getResources().getString(R.string.five_minutes));
            change_time = JGStringConfig.CHANGE_TIME_ARR[3];
        } else if (type == 4) {
            change_tv.setText(getResources().getString(R.string.ten_minutes));
            change_time = JGStringConfig.CHANGE_TIME_ARR[4];
        }
    }

    /**
     * Returns the label for a stored interval value; e.g. a value equal to CHANGE_TIME_ARR[2]
     * gives three_minutes, and a value matching none of the first five entries gives the never
     * text.
     */
    private String getTimeDesc(int type) {
        String time_desc = getResources().getString(R.string.never);
        for (int i = 0; i < JGStringConfig.CHANGE_TIME_ARR.length; i++) {
            if (type == JGStringConfig.CHANGE_TIME_ARR[0]) {
                time_desc = getResources().getString(R.string.never);
            } else if (type == JGStringConfig.CHANGE_TIME_ARR[1]) {
                time_desc = getResources().getString(R.string.one_minutes);
            } else if (type == JGStringConfig.CHANGE_TIME_ARR[2]) {
                time_desc = getResources().getString(R.string.three_minutes);
            } else if (type == JGStringConfig.CHANGE_TIME_ARR[3]) {
                time_desc = getResources().getString(R.string.five_minutes);
            } else if (type == JGStringConfig.CHANGE_TIME_ARR[4]) {
                time_desc = getResources().getString(R.string.ten_minutes);
            }
        }
        return time_desc;
    }

    //判断拖拽后的页面与原来是否一致
    private boolean checkDatas() {
        // A size difference counts as a change without comparing items. Otherwise positions are
        // compared pairwise by page id and by the flag captured in originalHides; e.g. snapshot
        // ids [A, B, C] against adapter [B, A, C] mismatch at index 0 and return true.
        boolean isUpdate = originalDatas.size() != managerAdapter.getmList().size();
        for (int i = 0; !isUpdate && i < originalDatas.size(); i++) {
            if (originalDatas.get(i).getPageId() != managerAdapter.getmList().get(i).getPageId()
                    || !originalHides.get(i).equals(managerAdapter.getmList().get(i).isHide())) {
                isUpdate = true;
                break;
            }
        }

        return isUpdate;
    }


    /**
     * Chooses the image id passed to the wall detail screen. Info, clock and weather pages depend
     * on the current theme (neon, future, garden or a default); music and mana have fixed images;
     * any other type gives 0. type must be non-null because equals is called on it.
     */
    public int getLocationImg(String type) {
        int img = 0;
        if (type.equals(JGStringConfig.MSG_TYPE_INFO)) {
            if (JGArwenManager.THEME_NEON.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.neon_info_bg;
            } else if (JGArwenManager.THEME_FUTURE.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.stream_info_bg;
            } else if (JGArwenManager.THEME_GARDEN.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.garden_info_bg;
            } else {
                img = R.mipmap.arwen_info_icon;
            }
        } else if (type.equals(JGStringConfig.MSG_TYPE_MUSIC)) {
            img = R.mipmap.arwen_video_bg;
        } else if (type.equals(JGStringConfig.MSG_TYPE_CLOCK)) {
            if (JGArwenManager.THEME_NEON.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.neon_click_bg;
            } else if (JGArwenManager.THEME_FUTURE.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.stream_click_bg;
            } else if (JGArwenManager.THEME_GARDEN.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.garden_clock_bg;
            } else {
                img = R.mipmap.arwen_time_bg;
            }
        } else if (type.equals(JGStringConfig.MSG_TYPE_WEATHER)) {
            if (JGArwenManager.THEME_NEON.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.neon_air_bg;
            } else if (JGArwenManager.THEME_FUTURE.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.stream_air_bg;
            } else if (JGArwenManager.THEME_GARDEN.equals(JGArwenManager.getInstance().getTheme())) {
                img = R.mipmap.garden_air_bg;
            } else {
                img = R.mipmap.arwen_air_bg;
            }
        } else if (type.equals(JGStringConfig.MSG_TYPE_MANA)) {
            img = R.mipmap.arwen_man_icon;
        }
        return img;
    }

    /**
     * 设置引导
     */
    private void setGuide(final View needHigHighLightView) {
        // The guide is attempted at most once: the first-run flag, true by default, is cleared
        // before the guide appears. If showGuide finds no row to highlight, the guide is never
        // retried.
        Object isFirstArwen = SPUtils.get(JGStringConfig.MSG_FIRST_ARWEN_MANAGER, true);
        if (!((boolean) isFirstArwen)) {
            return;
        }
        SPUtils.put(JGStringConfig.MSG_FIRST_ARWEN_MANAGER, false);
        // Waits for a global layout so RecyclerView rows exist, and the listener removes itself
        // after its first call.
        needHigHighLightView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showGuide();
                needHigHighLightView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * 首次进入时显示墙面管理的引导
     */
    private void showGuide() {
        FrameLayout contentLayout = findViewById(android.R.id.content);
        // Highlights the row at adapter position 1, the second page. If that row is not laid out
        // or has no itemview child, no guide is added.
        if (mGridLayoutManager.findViewByPosition(1) == null) {
            return;
        }
        View view = mGridLayoutManager.findViewByPosition(1).findViewById(R.id.itemview);
        if (view == null) return;
        if (contentLayout != null) {
            // The guide is added as a full-size overlay on top of the activity's content frame.
            ArwenManagerGuideLayout guideLayout = new ArwenManagerGuideLayout(this, view);
            contentLayout.addView(guideLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    private void showLoading() {
        // Shows the syncing text while a save is in flight. dismissLoading below closes it, called
        // from the handler, the desktop refresh event or onDestroy.
        JGInforTips.getInstance().showLoading(this, getString(R.string.syncing), false);
    }

    private void dismissLoading() {
        JGInforTips.getInstance().dismissLoading();
    }

}
