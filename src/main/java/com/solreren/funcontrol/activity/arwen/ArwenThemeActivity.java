/*
 * Theme gallery screen: it shows the available themes in a two-column grid, opens a detail screen
 * when a theme is tapped, and offers a shortcut into the message-board wall editor.
 * getImagetitleRes builds the theme list and stores it in JGArwenManager, and the activity copies
 * that shared list into titleImages, which backs the adapter. The list is rebuilt, with selection
 * flags recomputed from the manager's current theme, on every onResume and whenever a
 * MSG_THEME_CHANGE event arrives over EventBus. The registration in onCreate is paired with the
 * unregister in onDestroy.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.bean.ArwenTitleBean;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.ArwenTitleAdapter;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.HVSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArwenThemeActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView theme_rv;
    private ArwenTitleAdapter arwenTitleAdapter;
    private TextView tv_Title;
    /**
     * Local copy that backs the adapter; each refresh clears it and refills it from the manager's
     * list, and the click handler indexes into it by adapter position.
     */
    private List<ArwenTitleBean> titleImages = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arwen_theme);
        // The guard avoids registering twice, which EventBus rejects with an exception;
        // registering before initView means theme-change events can arrive before the adapter
        // exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering lets EventBus drop its reference to this destroyed activity, so no further
        // events reach it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Builds the full ten-entry theme catalogue in display order, four entries in the official
     * group followed by six fan contributions, and replaces the manager's shared list with it. An
     * entry's sel flag is true only when the manager's current theme equals that entry's constant,
     * so at most one entry is marked, and none is if the theme matches no constant here.
     */
    private void getImagetitleRes() {
        List<ArwenTitleBean> datas = new ArrayList<>();
        String theme = JGArwenManager.getInstance().getTheme();

        ArwenTitleBean decor_note_paper_default = new ArwenTitleBean();
        decor_note_paper_default.setImage(R.mipmap.default_title_home_bg_small);
        decor_note_paper_default.setImageBig(R.mipmap.default_title_home_bg);
        decor_note_paper_default.setTitle(getResources().getString(R.string.theme_defualt_name));
        decor_note_paper_default.setSel(JGArwenManager.THEME_DEFAULT.equals(theme));
        decor_note_paper_default.setGroupName(getString(R.string.official_theme));

        datas.add(decor_note_paper_default);

        ArwenTitleBean decor_note_paper_neon = new ArwenTitleBean();
        decor_note_paper_neon.setSel(JGArwenManager.THEME_NEON.equals(theme));
        decor_note_paper_neon.setImage(R.mipmap.neon_title_home_bg_small);
        decor_note_paper_neon.setImageBig(R.mipmap.neon_title_home_bg);
        decor_note_paper_neon.setTitle(getResources().getString(R.string.theme_neon_name));
        decor_note_paper_neon.setGroupName(getString(R.string.official_theme));

        datas.add(decor_note_paper_neon);

        ArwenTitleBean decor_note_paper_future = new ArwenTitleBean();
        decor_note_paper_future.setSel(JGArwenManager.THEME_FUTURE.equals(theme));
        decor_note_paper_future.setImage(R.mipmap.stream_title_home_bg_small);
        decor_note_paper_future.setImageBig(R.mipmap.stream_title_home_bg);
        decor_note_paper_future.setTitle(getResources().getString(R.string.theme_future_name));
        decor_note_paper_future.setGroupName(getString(R.string.official_theme));

        datas.add(decor_note_paper_future);

        ArwenTitleBean decor_note_paper_garden = new ArwenTitleBean();
        decor_note_paper_garden.setSel(JGArwenManager.THEME_GARDEN.equals(theme));
        decor_note_paper_garden.setImage(R.mipmap.garden_title_home_bg_small);
        decor_note_paper_garden.setImageBig(R.mipmap.theme_garden_bg);
        decor_note_paper_garden.setTitle(getResources().getString(R.string.theme_time_garden));
        decor_note_paper_garden.setGroupName(getString(R.string.official_theme));
        datas.add(decor_note_paper_garden);

        ArwenTitleBean decor_graffiti = new ArwenTitleBean();
        decor_graffiti.setSel(JGArwenManager.THEME_DOODLE.equals(theme));
        // Fan-contributed themes reuse one asset for both the thumbnail and the large image.
        decor_graffiti.setImage(R.mipmap.theme5);
        decor_graffiti.setImageBig(R.mipmap.theme5);
        decor_graffiti.setTitle(getString(R.string.theme_graffiti));
        decor_graffiti.setGroupName(getString(R.string.fans_Contribution));
        datas.add(decor_graffiti);

        ArwenTitleBean decor_fantasy = new ArwenTitleBean();
        decor_fantasy.setSel(JGArwenManager.THEME_ADVENTURE.equals(theme));
        decor_fantasy.setImage(R.mipmap.theme6);
        decor_fantasy.setImageBig(R.mipmap.theme6);
        decor_fantasy.setTitle(getString(R.string.theme_fantasy_exploration));
        decor_fantasy.setGroupName(getString(R.string.fans_Contribution));
        datas.add(decor_fantasy);

        ArwenTitleBean decor_landscape = new ArwenTitleBean();
        decor_landscape.setSel(JGArwenManager.THEME_LANDSCAPE.equals(theme));
        decor_landscape.setImage(R.mipmap.theme7);
        decor_landscape.setImageBig(R.mipmap.theme7);
        decor_landscape.setTitle(getString(R.string.theme_landscape_paint));
        decor_landscape.setGroupName(getString(R.string.fans_Contribution));
        datas.add(decor_landscape);

        ArwenTitleBean decor_micro = new ArwenTitleBean();
        decor_micro.setSel(JGArwenManager.THEME_MICRO3D.equals(theme));
        decor_micro.setImage(R.mipmap.theme8);
        decor_micro.setImageBig(R.mipmap.theme8);
        decor_micro.setTitle(getString(R.string.theme_micro_world));
        decor_micro.setGroupName(getString(R.string.fans_Contribution));
        datas.add(decor_micro);

        ArwenTitleBean decor_flowerdream = new ArwenTitleBean();
        decor_flowerdream.setSel(JGArwenManager.THEME_FLOWER_MOON_DREAM.equals(theme));
        decor_flowerdream.setImage(R.mipmap.theme9);
        decor_flowerdream.setImageBig(R.mipmap.theme9);
        decor_flowerdream.setTitle(getString(R.string.flower_moon_dream));
        decor_flowerdream.setGroupName(getString(R.string.fans_Contribution));
        datas.add(decor_flowerdream);

        ArwenTitleBean cat_meteor_shower = new ArwenTitleBean();
        cat_meteor_shower.setSel(JGArwenManager.THEME_CAT_METEOR_SHOWER.equals(theme));
        cat_meteor_shower.setImage(R.mipmap.theme10);
        cat_meteor_shower.setImageBig(R.mipmap.theme10);
        cat_meteor_shower.setTitle(getString(R.string.cat_meteor_shower));
        cat_meteor_shower.setGroupName(getString(R.string.fans_Contribution));
        datas.add(cat_meteor_shower);

        // Publishing the list to the manager lets initView's cache check and any later
        // getTitleImages caller reuse it without rebuilding.
        JGArwenManager.getInstance().setTitleImages(datas);
    }

    private void initView() {
        ImmersionBar.with(this).
                statusBarDarkFont(true, 0.2f).
                init();
        tv_Title = findViewById(R.id.tv_Title);
        tv_Title.setTextColor(getResources().getColor(R.color.black));
        tv_Title.setText(getResources().getString(R.string.theme_square));
        findViewById(R.id.back_layout).setOnClickListener(this);
        // Pushes the toolbar below the status bar: top margin = dp_15 in pixels plus the status
        // bar height, e.g. 45 + 72 = 117 px. The cast assumes the toolbar sits in a LinearLayout;
        // a failed cast or lookup is caught and only logged, leaving the default layout.
        try {
            ViewGroup vg = findViewById(R.id.tb_Toolbar_theme);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vg.getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            vg.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleImages.clear();
        // The catalogue is built only when the manager holds none yet. Otherwise the cached list,
        // whose selection flags may predate a theme change, is shown until onResume rebuilds it.
        if (JGArwenManager.getInstance().getTitleImages().size() == 0) {
            getImagetitleRes();
        }

        titleImages.addAll(JGArwenManager.getInstance().getTitleImages());

        arwenTitleAdapter = new ArwenTitleAdapter();
        arwenTitleAdapter.setDisplayGroupName(true);
        arwenTitleAdapter.setNewData(titleImages);
        // The position indexes titleImages, so that list must stay in step with what the adapter
        // shows.
        arwenTitleAdapter.setOnClick((position) -> {
            strarArwenTitleInfoActivity(titleImages.get(position));
        });
        theme_rv = findViewById(R.id.theme_rv);
        theme_rv.setAdapter(arwenTitleAdapter);
        // Two columns, with spacing between cells taken from the dp_6 and dp_20 dimensions.
        theme_rv.setLayoutManager(new MyGridLayoutManager(this, 2));
        theme_rv.addItemDecoration(new HVSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_6),
            getResources().getDimensionPixelSize(R.dimen.dp_20)));
        findViewById(R.id.diy_template_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_layout) {
            finish();
        } else if (id == R.id.diy_template_setting) {
            // Stops here without opening the editor when canRunArwen refuses for this context.
            if (!JGInforTips.getInstance().canRunArwen(v.getContext(), "", 1)) {
                return;
            }
            Intent intent = new Intent(ArwenThemeActivity.this, ArwenWallInfoActivity.class);
            // The editor receives the page id of the message-board page and the bundled preview
            // resource for that type under the current theme.
            intent.putExtra("pageId", JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_INFO));
            intent.putExtra("img", getLocationImg(JGStringConfig.MSG_TYPE_INFO));
            startActivity(intent);
        }
    }
    /**
     * 进入主题详情页
     * @param arwenTitleBean
     */
    private void strarArwenTitleInfoActivity(ArwenTitleBean arwenTitleBean) {
        // Passes the title and the small thumbnail resource id, not the large image.
        Intent intent = new Intent(this, ArwenTitleInfoActivity.class);
        intent.putExtra("title", arwenTitleBean.getTitle());
        intent.putExtra("img", arwenTitleBean.getImage());
        startActivity(intent);
    }

    /**
     * Priority 100 delivers this event here ahead of lower-priority subscribers in the same thread
     * mode; MAIN mode runs it on the UI thread, so the adapter can be updated directly.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData data) {
        if (JGStringConfig.MSG_THEME_CHANGE.equals(data.getEventName())) {
            // Until initView creates the adapter there is nothing to refresh, so an early event is
            // ignored.
            if (arwenTitleAdapter != null) {
                titleImages.clear();
                // Rebuilding instead of reusing the cached list recomputes every sel flag against
                // the new theme.
                getImagetitleRes();
                titleImages.addAll(JGArwenManager.getInstance().getTitleImages());
                arwenTitleAdapter.setNewData(titleImages);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first display rebuilds the list even when
        // initView just read it from the cache. It also picks up a theme that was changed on
        // another screen.
        if (arwenTitleAdapter != null) {
            titleImages.clear();
            getImagetitleRes();
            titleImages.addAll(JGArwenManager.getInstance().getTitleImages());
            arwenTitleAdapter.setNewData(titleImages);
        }
    }
    /**
     * Same type-to-image mapping as the card view's getLocationImg but with no DIY branch, so
     * MSG_TYPE_DIY and unknown types return 0. onClick calls it only with MSG_TYPE_INFO, e.g.
     * THEME_NEON yields neon_info_bg.
     */
    private int getLocationImg(String msgType) {
        int res = 0;
        if (msgType.equals(JGStringConfig.MSG_TYPE_INFO)) {
            if (JGArwenManager.THEME_NEON.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.neon_info_bg;
            } else if (JGArwenManager.THEME_FUTURE.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.stream_info_bg;
            } else if (JGArwenManager.THEME_GARDEN.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.garden_info_bg;
            } else {
                res = R.mipmap.arwen_info_icon;
            }
        } else if (msgType.equals(JGStringConfig.MSG_TYPE_MUSIC)) {
            res = R.mipmap.arwen_video_bg;
        } else if (msgType.equals(JGStringConfig.MSG_TYPE_CLOCK)) {
            if (JGArwenManager.THEME_NEON.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.neon_click_bg;
            } else if (JGArwenManager.THEME_FUTURE.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.stream_click_bg;
            } else if (JGArwenManager.THEME_GARDEN.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.garden_clock_bg;
            } else {
                res = R.mipmap.arwen_time_bg;
            }
        } else if (msgType.equals(JGStringConfig.MSG_TYPE_WEATHER)) {
            if (JGArwenManager.THEME_NEON.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.neon_air_bg;
            } else if (JGArwenManager.THEME_FUTURE.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.stream_air_bg;
            } else if (JGArwenManager.THEME_GARDEN.equals(JGArwenManager.getInstance().getTheme())) {
                res = R.mipmap.garden_air_bg;
            } else {
                res = R.mipmap.arwen_air_bg;
            }
        } else if (msgType.equals(JGStringConfig.MSG_TYPE_MANA)) {
            res = R.mipmap.arwen_man_icon;
        }
        return res;
    }
}
