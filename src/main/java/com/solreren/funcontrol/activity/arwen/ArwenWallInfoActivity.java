/*
 * Shows and edits the settings of one wall page, chosen by the "pageId" intent extra. initData
 * reads that page's WallPageInfo from JGArwenManager into fields and views, and setLayout shows
 * only the sections that fit its type, which is held in title. Each edit (sound switch, music
 * effect, greeting or wish, city, name, default flag) changes a field and then calls saveSetting.
 * saveSetting writes the whole page back and keeps a loading box up until a MSG_FRESH_PART_PAGE
 * event or a 3000 ms timeout clears it. Two background requests fill the city list and the music
 * effect list, and EventBus events for theme, page and default-page changes reload the screen.
 */
package com.solreren.funcontrol.activity.arwen;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solreren.arwenbean.WallPageInfo;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.base.Utils;
import com.solreren.bean.ArwenAddressBean;
import com.solreren.bean.Citys;
import com.solreren.bean.EffectBean;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.ArwenInfoMusicAdapter;
import com.solreren.funcontrol.activity.adapter.BlessWordsAdapter;
import com.solreren.funcontrol.activity.adapter.MyGridLayoutManager;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.DiyAddressArwenPopup;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.LogUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.JGSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable row, so onClick dispatches on view id;
 * it also subscribes to JGKongData events between onCreate and onDestroy.
 */
public class ArwenWallInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up but not otherwise used; back navigation goes through back_layout.
     */
    private ImageView iv_BackArrow;
    private TextView tvTitle;
    private LinearLayout back_layout;

    private ImageView wall_bg;//壁纸

    //添加墙底部信息
    private TextView theme_tv;//当前主题

    private RelativeLayout theme_layout;//切换主题layuout,点击切换主题

    private LinearLayout address_layout;//点击设置地址

    /**
     * Switch icon in the weather section; it shows the same isopen flag as mana_video.
     */
    private ImageView weater_video;//切换开关
    private TextView address_city;//选择城市

    private RelativeLayout time_layout;//问候自定义时间layout
    private TextView greet_show_tv;//显示当前设置的问候或者祝福
    private RelativeLayout mana_music;//壁纸音效

    private LinearLayout weater_layout;//气温隐藏显示布局

    private LinearLayout greetings_layout;//点击问候设置

    private LinearLayout air_layout;//空气质量布局
    private LinearLayout video_layout;//音乐动效布局

    private LinearLayout mana_layout;//自定义视频layout

    private ImageView music_video;//音乐打开与否
    private ImageView mana_video;//视频打开或者关闭
    /**
     * Grid of music effects; initVideoLayout sets it up only for music-type pages.
     */
    private RecyclerView mRecy;

    /**
     * One flag serves both the weather switch and the mana video switch; saveSetting stores it as
     * the page's soundEnabled value.
     */
    private boolean isopen = false;//开关开启
    /**
     * Tracks the music switch: true when selmusic was set to 1, false when the switch set it to 2
     * or the page's stored effect was not 1.
     */
    private boolean isMusicopen = false;//音乐

    /**
     * Page being edited, taken from the intent; 0 when the extra is missing. Every read and write
     * of WallPageInfo goes through this id.
     */
    private int pageID;
    private ImageView def_wall_video;//设定为默认壁纸
    private TextView def_infor_wall;//当前为默认壁纸。
    /**
     * Local copy of whether this page is the manager's default page; saveSetting turns it into an
     * updateDefaultPage call.
     */
    private boolean isDefWall;

    private boolean isLoaded = false;//是否结束加载
    /**
     * Gets a province name for each entry getAddressCity parses that has a non-null "province".
     */
    private List<String> province = new ArrayList<>();//所有的省份
    /**
     * Filled by getAddressCity; setAddress shows no popup while it is empty and starts the request
     * again instead.
     */
    private List<ArwenAddressBean> arwenAddressBeanList = new ArrayList<>();//所有的城市
    /**
     * Stays 0 until a stored page or the address popup gives a matching city.
     */
    private int cityId = 0;//城市ID
    private String cityName = "";//城市名称
    /**
     * Set from the page type in initData. setLayout, changeWallBg, initEffectData and the global
     * layout listener all branch on it, so it must be loaded before they run.
     */
    String title = "";//墙类型，对应 JGStringConfig.MSG_TYPE_*
    /**
     * Drawable resource id from the intent, 0 when absent; it is the fallback background whenever
     * no effect or theme image replaces it.
     */
    private int img = 0;
    private String Greeting = "";//问候语
    private String wish = "";//祝福语
    /**
     * Holds the same page type as title; it is only written back on save or delete.
     */
    private String type = "";
    private String manaborde = "";
    private String wallname = "";
    /**
     * Drives which radio button setRadio checks: true when the stored greeting (or, for the neon
     * theme, the wish) is empty or the random entry.
     */
    private boolean isRamdon = true;// 默认随机
    /**
     * Mana id of the page; onResume replaces it when another screen has picked a new mana through
     * JGManager.
     */
    private long manaCurId = 0;//美术的时候选择美术ID
    /**
     * Effect selection: 1 means the first, default entry. Any value above 1 is matched against
     * EffectBean.getSpecialEffectId; the music switch sets 2 when turned off.
     */
    private int selmusic = 0;//选择的音乐特效ID
    private ArwenInfoMusicAdapter adapter;
    /**
     * Only effects whose id appears in JGArwenManager.getMusicEffectsList are kept; getEffect
     * appends to it and the adapter shows it.
     */
    private List<EffectBean> effectBeans = new ArrayList<>();
    private BlessWordsAdapter mBlessWordsAdapter;
    /**
     * Replaced in onCreate by a list whose first entry is the random_generation string;
     * writeGreeting picks the wish from it by position.
     */
    private ArrayList<String> mBlessWordsList = new ArrayList<>();
    private RelativeLayout wall_layout;
    private ImageView wall_layout_bg;
    private LinearLayout bottom_btn_layout;
    private TextView word_title;

    /**
     * True from a save until the next MSG_FRESH_PART_PAGE or the save timeout.
     */
    private boolean isClilk;//是否正在保存设置

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity, which is
     * the main thread. getEffect posts to it from its network callback so that initEffectData
     * touches views only on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initEffectData();
        }
    };

    // 保存超时后关闭加载框
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            isClilk = false;
            dismissLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arwen_wallinfo);
        // Guarded so that a second registration of the same subscriber is never attempted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //此版本范围使用扩展的问候语列表
        int currVerCode = JGArwenManager.getInstance().getExtVersionCode();

        // Version codes from 180007 through 180999, both ends included, get the longer list of 21
        // entries; every other code gets the 9-entry list. Both lists start with the
        // random_generation string, which saveSetting stores as an empty wish.
        if ((180007 <= currVerCode && currVerCode <= 180999)) {
            mBlessWordsList = new ArrayList<>(Arrays.asList(getResources()
                    .getString(R.string.random_generation), getResources().getString(R.string.happy_prosperous), getResources().getString(R.string.farewell_old_welcome_new),
                    getResources().getString(R.string.happy_new_year), getResources().getString(R.string.areer_successful),
                    getResources().getString(R.string.huhushengwei), getResources().getString(R.string.peace_year),
                    getResources().getString(R.string.money_plentiful), getResources().getString(R.string.longevity_health),
                    getResources().getString(R.string.wishing_prosperity), getResources().getString(R.string.come_money),
                    getResources().getString(R.string.five_blessings_door), getResources().getString(R.string.spring_good),
                    getResources().getString(R.string.wishes_come_true), getResources().getString(R.string.always_smile),
                    getResources().getString(R.string.bright_future), getResources().getString(R.string.grow_up_fast),
                    getResources().getString(R.string.good_health), getResources().getString(R.string.promotion_increase),
                    getResources().getString(R.string.country_prosperous), getResources().getString(R.string.favorable_auspices)));
        } else {
            mBlessWordsList = new ArrayList<>(Arrays.asList(getResources()
                    .getString(R.string.random_generation), getResources().getString(R.string.wishes_come_true),
                    getResources().getString(R.string.always_smile),
                    getResources().getString(R.string.bright_future), getResources().getString(R.string.grow_up_fast),
                    getResources().getString(R.string.good_health), getResources().getString(R.string.promotion_increase),
                    getResources().getString(R.string.country_prosperous), getResources().getString(R.string.favorable_auspices)));
        }

        // initView runs last because it reads the greeting list only indirectly; everything it
        // needs from onCreate is already in place.
        initView();
    }

    /**
     * Finds and wires the views, then loads the page. The order matters: initData must set title
     * before setLayout and changeWallBg read it, and the effect request is only started for music
     * pages.
     */
    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2F).init();
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        tvTitle = findViewById(R.id.tv_Title);
        tvTitle.setText(R.string.sel_wall_type);

        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);

        // Pushes the toolbar below the status bar by its height plus 15 dp. If the view is missing
        // or its params are not RelativeLayout params, the exception is printed and the layout's
        // own margin stays.
        try {
            ViewGroup tbToolbar = findViewById(R.id.tb_Toolbar_white);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tbToolbar.getLayoutParams();
            params.setMargins(0, JGManager.getInstance().getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.dp_15), 0, 0);
            tbToolbar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pageID = getIntent().getIntExtra("pageId", 0);
        img = getIntent().getIntExtra("img", 0);

        // Label above the greeting row; setLayout switches it between "wish" for the neon theme
        // and "greetings" otherwise.
        word_title = findViewById(R.id.word_title);
        //城市列表
        getAddressCity();


        mana_video = findViewById(R.id.mana_video);
        //mana图片布局
        mana_layout = findViewById(R.id.mana_layout);
        //问候显示
        greet_show_tv = findViewById(R.id.greet_show_tv);
        //壁纸名称
        name_tv = findViewById(R.id.name_tv);
        RelativeLayout name_layout = findViewById(R.id.name_layout);
        name_layout.setOnClickListener(this);
        // The name row still gets its click listener, but it starts hidden, so setName can only be
        // reached once something makes it visible.
        name_layout.setVisibility(View.GONE);

        //音乐。音效
        mana_music = findViewById(R.id.mana_music);
        //点击设置问候
        greetings_layout = findViewById(R.id.greetings_layout);
        greetings_layout.setOnClickListener(this);
        //显示城市
        address_city = findViewById(R.id.address_city);
        //定位地址
        address_layout = findViewById(R.id.address_layout);
        weater_video = findViewById(R.id.weater_video);
        music_video = findViewById(R.id.music_video);
        //天气布局
        weater_layout = (LinearLayout) findViewById(R.id.weater_layout);
        weater_layout.setOnClickListener(this);

        //音乐布局
        LinearLayout music_layout = (LinearLayout) findViewById(R.id.music_layout);
        music_layout.setOnClickListener(this);

        //切换布局
        LinearLayout change_layout = findViewById(R.id.change_layout);
        change_layout.setOnClickListener(this);

        //视频布局
        LinearLayout mana_video_layout = (LinearLayout) findViewById(R.id.mana_video_layout);
        mana_video_layout.setOnClickListener(this);

        //地址
        address_layout.setOnClickListener(this);
        wall_bg = (ImageView) findViewById(R.id.wall_bg);

        JGTextBoldView save_setting = (JGTextBoldView) findViewById(R.id.save_setting);
        save_setting.setOnClickListener(this);

        JGTextBoldView del_wall = (JGTextBoldView) findViewById(R.id.del_wall);
        del_wall.setOnClickListener(this);

        mRecy = (RecyclerView) findViewById(R.id.mRecy);
        //时间布局问候
        time_layout = (RelativeLayout) findViewById(R.id.time_layout);
        //空气质量布局
        air_layout = (LinearLayout) findViewById(R.id.air_layout);
        //音乐音效布局
        video_layout = (LinearLayout) findViewById(R.id.video_layout);

        theme_layout = (RelativeLayout) findViewById(R.id.theme_layout);
        theme_tv = (TextView) findViewById(R.id.theme_tv);
        theme_layout.setOnClickListener(this);

        //是否设置为默认墙
        def_wall_video = (ImageView) findViewById(R.id.def_wall_video);
        def_wall_video.setOnClickListener(this);

        def_infor_wall = (TextView) findViewById(R.id.def_show_wall);
        def_infor_wall.setTextColor(getColor(R.color.white60));

        bottom_btn_layout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
        wall_layout_bg = findViewById(R.id.wall_layout_bg);
        wall_layout = (RelativeLayout) findViewById(R.id.wall_layout);
        // Runs on every global layout pass, not just once. It sets the wall box height equal to
        // its width, so a 1080 px wide box becomes 1080 x 1080, and gives the background image the
        // same square size.
        wall_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //重新设置壁纸大小，使其变为一个正方形
                int wight = wall_layout.getWidth();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wight);
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_30), 0, 0);
                wall_layout.setLayoutParams(params);
                weater_layout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp_18));
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(wight, wight);
                wall_layout_bg.setLayoutParams(params2);
                // On music pages the bottom buttons get fixed margins (45 dp top, 32 dp bottom, 25
                // dp at each side), because the effect grid sits above them.
                if (JGStringConfig.MSG_TYPE_MUSIC.equals(title)) {
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_32);
                    params1.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_45);
                    params1.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_25);
                    params1.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_25);
                    bottom_btn_layout.setLayoutParams(params1);
                }
            }
        });

        // The theme label does not depend on the page, so it can be set before initData.
        setThemeName();
        initData();
        setLayout(title);

        // Effects are only fetched for music pages; other types never fill effectBeans.
        if (JGStringConfig.MSG_TYPE_MUSIC.equals(title)) {
            getEffect();
        }

        //设置壁纸
        wall_bg.setImageResource(img);

        changeWallBg();
    }

    /**
     * Maps the current theme to its label. A theme matching none of the ten constants leaves
     * theme_tv with whatever text it already had.
     */
    private void setThemeName() {
        String currTheme = JGArwenManager.getInstance().getTheme();
        if (JGArwenManager.THEME_DEFAULT.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.theme_defualt_name));
        } else if (JGArwenManager.THEME_NEON.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.theme_neon_name));
        } else if (JGArwenManager.THEME_FUTURE.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.theme_future_name));
        } else if (JGArwenManager.THEME_GARDEN.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.theme_time_garden));
        } else if (JGArwenManager.THEME_LANDSCAPE.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.landscape));
        } else if (JGArwenManager.THEME_ADVENTURE.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.adventure));
        } else if (JGArwenManager.THEME_DOODLE.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.doodle));
        } else if (JGArwenManager.THEME_MICRO3D.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.micro3D));
        } else if (JGArwenManager.THEME_FLOWER_MOON_DREAM.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.flower_moon_dream));
        } else if (JGArwenManager.THEME_CAT_METEOR_SHOWER.equals(currTheme)) {
            theme_tv.setText(getResources().getString(R.string.cat_meteor_shower));
        }
    }

    /**
     * Fills fields and views from the stored page. The default switch is set even when the page is
     * missing. Any exception while reading is printed and stops the rest of the fill, but
     * initEffectData still runs afterwards.
     */
    private void initData() {
        try {
            WallPageInfo mWallPageInfo = JGArwenManager.getInstance().getWallPageInfo(pageID);

            // A page counts as default only while its id equals the manager's default page id.
            if (pageID == JGArwenManager.getInstance().getDefaultPage()) {
                def_wall_video.setImageResource(R.mipmap.ic_switch);
                isDefWall = true;

                def_infor_wall.setVisibility(View.VISIBLE);
            } else {
                def_wall_video.setImageResource(R.mipmap.switch_off);
                isDefWall = false;

                def_infor_wall.setVisibility(View.GONE);
            }

            if (mWallPageInfo != null) {
                manaborde = mWallPageInfo.getManaBorder();
                type = mWallPageInfo.getType();
                title = mWallPageInfo.getType();

                cityId = mWallPageInfo.getCityId();
                wallname = mWallPageInfo.getName();

                // A stored name of the literal text "null" is treated like an empty name and shows
                // the custom_name placeholder.
                if (!TextUtils.isEmpty(wallname) && wallname != null && !wallname.equals("null")) {
                    name_tv.setText(wallname);
                } else {
                    name_tv.setText(R.string.custom_name);
                }
                Greeting = mWallPageInfo.getGreetings();
                wish = mWallPageInfo.getWish();

                // The neon theme edits the wish and every other theme edits the greeting, so the
                // same row shows a different stored value depending on the theme.
                if (JGArwenManager.getInstance().getTheme().equals(JGArwenManager.THEME_NEON)) {
                    // An empty wish or the random_generation text both count as random;
                    // saveSetting stores either one as an empty wish.
                    if (TextUtils.isEmpty(wish) || wish.equals(getString(R.string.random_generation))) {
                        //默认为随机
                        greet_show_tv.setText(R.string.random_generation);
                        isRamdon = true;
                    } else {
                        //自定义的祝福语
                        greet_show_tv.setText(wish);
                        isRamdon = false;
                    }
                } else {
                    if (TextUtils.isEmpty(Greeting) || Greeting == null || Greeting.equals("null")) {
                        //默认为随机
                        greet_show_tv.setText(R.string.random_generation);
                        isRamdon = true;
                    } else {
                        greet_show_tv.setText(Greeting);
                        isRamdon = false;
                    }
                }


                // The same "null" text check as for the name, so a stored "null" city shows as
                // blank.
                cityName = mWallPageInfo.getCityName();
                if (!TextUtils.isEmpty(cityName) && cityName != null && !cityName.equals("null")) {
                    address_city.setText(cityName);
                } else {
                    address_city.setText("");
                }

                //开关
                isopen = mWallPageInfo.isSoundEnabled();

                //音乐效果
                int mep = mWallPageInfo.getMusicEffect();
                // Only the value 1 turns the music switch on. Any other stored effect, for example
                // 5, shows it off but keeps 5 in selmusic, so the grid still highlights effect 5.
                if (mep == 1) {
                    isMusicopen = true;
                    music_video.setBackgroundResource(R.mipmap.ic_switch);
                } else {
                    isMusicopen = false;
                    music_video.setBackgroundResource(R.mipmap.switch_off);
                }
                //视频效果
                if (isopen) {
                    mana_video.setBackgroundResource(R.mipmap.ic_switch);
                    weater_video.setBackgroundResource(R.mipmap.ic_switch);
                } else {
                    mana_video.setBackgroundResource(R.mipmap.switch_off);
                    weater_video.setBackgroundResource(R.mipmap.switch_off);
                }
                manaCurId = mWallPageInfo.getManaId();

                // The audio row is hidden when the manager reports 0 for this mana id and shown
                // for any other value.
                if (JGArwenManager.getInstance().getManaHasAudio(manaCurId) == 0) {
                    mana_music.setVisibility(View.GONE);
                } else {
                    mana_music.setVisibility(View.VISIBLE);
                }
                selmusic = mWallPageInfo.getMusicEffect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initEffectData();
    }

    /**
     * Only music pages use this. For selmusic above 1, it loads the big background of each effect
     * whose id matches; with ids [1, 5, 7] and selmusic 5, it loads the background of the entry at
     * index 1. For 0 or 1, it falls back to the intent image. Adapter updates are skipped until
     * initVideoLayout has created the adapter.
     */
    private void initEffectData() {
        if (!JGStringConfig.MSG_TYPE_MUSIC.equals(title)) {
            return;
        }
        // Skips image loading once the activity is destroyed, since the network callback can
        // arrive late.
        if (!ImageUtil.isDestroy(ArwenWallInfoActivity.this)) {
            if (selmusic > 1) {// 1为默认第一个音乐，如果大于1要遍历找到对应音乐
                for (int i = 0; i < effectBeans.size(); i++) {
                    if (selmusic == effectBeans.get(i).getSpecialEffectId()) {
                        ImageUtil.load(wall_bg, effectBeans.get(i).getBigBgUrl());
                    }
                }
            } else {
                ImageUtil.loadSrc(wall_bg, img);
            }
        }

        if (adapter == null) {
            return;
        }
        adapter.setSelmusic(selmusic);
        adapter.setDatas(effectBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * 保存方法集合
     */
    private void saveSettingCur() {
        // The save runs only when JGInforTips.canRunArwen allows it; otherwise the edited fields
        // stay in memory unsaved.
        if (JGInforTips.getInstance().canRunArwen(theme_tv.getContext(), "", 0)) {
            saveSetting();//只有可以操作的时候才保存
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_layout:
                setAddress();
                break;
            case R.id.back_layout:
                JGManager.getInstance().shutKeyBoard(this);//隐藏键盘
                finish();
                break;
            // Marks the next mana pick as a change of an existing page and clears the pending
            // name. onResume later reads the picked mana id from JGManager.
            case R.id.change_layout:
                //美术切换
                JGArwenManager.getInstance().setManaType(JGStringConfig.MSG_TYPE_CHANGE_MANA);
                JGArwenManager.getInstance().setManaName("");

                IntentUtils.getInstence().intent(ArwenChanPagerActivity.class);
                break;

            // Flips the icon and isDefWall together, then saves; saveSetting moves the manager's
            // default page to match the flag.
            case R.id.def_wall_video://默认。
                if (!JGInforTips.getInstance().canRunArwen(theme_tv.getContext(), "", 0)) {
                    break;
                }
                if (!isDefWall) {
                    def_wall_video.setImageResource(R.mipmap.ic_switch);
                } else {
                    def_wall_video.setImageResource(R.mipmap.switch_off);
                }
                isDefWall = !isDefWall;
                saveSetting();
                break;
            case R.id.del_wall:
                //删除壁纸
                if (JGArwenManager.getInstance().getWallPageInforArr().size() == 1) {
                    ToastUtils.showShort(getString(R.string.this_last));
                } else {
                    setDeleteDialog();
                }
                break;
            case R.id.greetings_layout:
                // The neon theme picks from the fixed wish list; other themes offer a random or
                // custom greeting.
                if (JGArwenManager.getInstance().getTheme().equals(JGArwenManager.THEME_NEON)) {
                    writeGreeting();
                } else {
                    setGreeting();
                }
                break;
            // Shares isopen with the weather switch; only this row's icon is redrawn before
            // saving.
            case R.id.mana_video_layout://视频布局
                if (!JGInforTips.getInstance().canRunArwen(theme_tv.getContext(), "", 0)) {
                    break;
                }
                if (isopen) {
                    mana_video.setBackgroundResource(R.mipmap.switch_off);
                    isopen = false;
                } else {
                    mana_video.setBackgroundResource(R.mipmap.ic_switch);
                    isopen = true;
                }
                saveSetting();
                break;
            case R.id.music_layout:

                //判断是默认第一个还是其他第一个
                if (isMusicopen) {
                    music_video.setBackgroundResource(R.mipmap.switch_off);
                    selmusic = 2;
                    isMusicopen = false;
                    initVideoLayout();
                } else {
                    music_video.setBackgroundResource(R.mipmap.ic_switch);
                    selmusic = 1;
                    isMusicopen = true;
                    initVideoLayout();
                }
                break;
            case R.id.name_layout:
                setName();
                break;
            // The explicit save button runs through the same canRunArwen gate as the other edits.
            case R.id.save_setting:
                saveSettingCur();
                break;
            case R.id.theme_layout://切换主题
                IntentUtils.getInstence().intent(ArwenThemeActivity.class);
                break;
            // Mirrors the mana video switch on the same isopen flag, redrawing only weather_video
            // before saving.
            case R.id.weater_layout:
                if (!JGInforTips.getInstance().canRunArwen(theme_tv.getContext(), "", 0)) {
                    break;
                }
                if (isopen) {
                    weater_video.setBackgroundResource(R.mipmap.switch_off);
                    isopen = false;
                } else {
                    weater_video.setBackgroundResource(R.mipmap.ic_switch);
                    isopen = true;
                }

                saveSetting();
                break;

            default:
                break;
        }
    }

    private TextView name_tv;

    /**
     * JGManager carries a mana id over from the picker screen; a value above 0 means a new pick is
     * waiting. After applying the image, the audio row and the name, it resets the id to -1 so the
     * next resume does not apply it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        long manaid = JGManager.getInstance().getManaId();
        if (manaid > 0) {
            manaCurId = manaid;
            //设置对应美术信息
            String manaImgUrl = JGArwenManager.getInstance().getManaImg(manaCurId);
            // An empty URL from the manager means no image, so the current background is kept.
            if (!"".equals(manaImgUrl)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageUtil.isDestroy(ArwenWallInfoActivity.this)) {
                            ImageUtil.load(wall_bg, manaImgUrl);
                        }
                    }
                });
            }
            if (JGArwenManager.getInstance().getManaHasAudio(manaCurId) == 0) {
                mana_music.setVisibility(View.GONE);
            } else {
                mana_music.setVisibility(View.VISIBLE);
            }

            wallname = JGArwenManager.getInstance().getManaName();
            name_tv.setText(wallname);
            JGManager.getInstance().setManaId(-1L);
        }
    }

    /**
     * Sets up the effect grid with 3 columns and scrolling turned off. The spacing decoration and
     * layout manager are attached only when the adapter is first created, so repeated calls from
     * the music switch or setLayout do not stack spacing.
     */
    private void initVideoLayout() {

        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(ArwenWallInfoActivity.this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        if (adapter == null) {
            adapter = new ArwenInfoMusicAdapter(ArwenWallInfoActivity.this);
            mRecy.addItemDecoration(new JGSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_10), getResources().getDimensionPixelSize(R.dimen.dp_10)));
            mRecy.setLayoutManager(gridLayoutManager);
        }
        adapter.setSelmusic(selmusic);

        mRecy.setAdapter(adapter);

        mRecy.setItemAnimator(null);
        adapter.setDatas(effectBeans);
        // The callback passes a list position. Position 0 maps to selmusic 1, and any other
        // position maps to that effect's id; a tap at position 2 on an effect with id 9 sets
        // selmusic 9. Either way, that entry's background loads and the page is saved.
        adapter.setItemClickCallback(new ArwenInfoMusicAdapter.ItemClickCallback() {
            @Override
            public void click(int id) {
                if (id == 0) {
                    selmusic = 1;
                } else {
                    selmusic = effectBeans.get(id).getSpecialEffectId();
                }
                ImageUtil.load(wall_bg, effectBeans.get(id).getBigBgUrl());

                saveSettingCur();
            }
        });
    }


    /**
     * The confirm dialog deletes only on the sure button; cancel and outside taps just close it.
     */
    private void setDeleteDialog() {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View inflate = View.inflate(this, R.layout.dialog_delete, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delWall();
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除壁纸
     */
    private void delWall() {
        WallPageInfo mWallPageInfo = JGArwenManager.getInstance().getWallPageInfo(pageID);
        if (mWallPageInfo == null) {
            mWallPageInfo = new WallPageInfo();

            mWallPageInfo.setCityName(cityName);
            mWallPageInfo.setCityId(cityId);
            mWallPageInfo.setPageId(pageID);
            mWallPageInfo.setGreetings(Greeting);
            mWallPageInfo.setType(type);
            mWallPageInfo.setName(wallname);
        }

        JGArwenManager.getInstance().delWallPage(mWallPageInfo, true);
        // The wall manager below drops the page from its list.
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ARWEN_MANAGER_DEL_WALL, (long) pageID));
        JGArwenManager.getInstance();
        JGArwenManager.setSendTip(getString(R.string.del_success));
        // Resets the manager's current item to 0 before the screen closes, since the deleted page
        // can no longer be the current one.
        JGArwenManager.getInstance().setCurrentIntem(0);

        JGManager.getInstance().shutKeyBoard(this);//隐藏键盘
        finish();
    }

    // 保存设置
    private void saveSetting() {
        showLoading();
        handler.sendMessageDelayed(handler.obtainMessage(), 3000);//超时
        // Set before updatePartpage so the next MSG_FRESH_PART_PAGE is treated as the answer to
        // this save rather than as an outside change. That event or the 3000 ms timeout clears
        // it; the timeout also hides the loading box.
        isClilk = true;
        WallPageInfo mWallPageInfo = JGArwenManager.getInstance().getWallPageInfo(pageID);
        if (mWallPageInfo == null) {
            mWallPageInfo = new WallPageInfo();
        }
        mWallPageInfo.setCityName(cityName);
        mWallPageInfo.setCityId(cityId);
        mWallPageInfo.setGreetings(Greeting);
        mWallPageInfo.setType(type);
        mWallPageInfo.setName(wallname);
        mWallPageInfo.setSoundEnabled(isopen);
        mWallPageInfo.setManaId(manaCurId);
        mWallPageInfo.setMusicEffect(selmusic);
        mWallPageInfo.setPageId(pageID);
        // Maps the random_generation entry to an empty wish, which initData reads back as random.
        if (wish.equals(getString(R.string.random_generation))) {
            mWallPageInfo.setWish("");
        } else {
            mWallPageInfo.setWish(wish);
        }

        //默认设置问题
        if (isDefWall) {
            if (pageID != JGArwenManager.getInstance().getDefaultPage()) {
                JGArwenManager.getInstance().updateDefaultPage(pageID);//替换之前的默认ID
            }
        } else {
            if (pageID == JGArwenManager.getInstance().getDefaultPage()) {//原来的默认设置，需要更正
                JGArwenManager instance = JGArwenManager.getInstance();
                JGArwenManager.getInstance();
                instance.updateDefaultPage(JGArwenManager.getNoneDefaultpageId());
            }
        }

        JGArwenManager.getInstance().updatePartpage(mWallPageInfo, true);


        JGManager.getInstance().shutKeyBoard(this);//隐藏键盘
    }

    /**
     * Name dialog: the commit button becomes fully opaque once the text is non-empty. An empty
     * commit shows a toast and leaves the dialog open. saveSettingCur runs after either branch.
     */
    private void setName() {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View inflate = View.inflate(this, R.layout.dialog_set_name_contain, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        EditText et_name = dialog.findViewById(R.id.et_name);
        // Focuses the field and asks the dialog window to keep the keyboard visible so typing can
        // start at once.
        showSoftInputFromWindow(dialog, et_name);

        TextView commit = dialog.findViewById(R.id.commit);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!"".equals(et_name.getText().toString())) {
                    commit.setAlpha((float) 1.0);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(dialog);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallname = et_name.getText().toString();
                if (TextUtils.isEmpty(wallname)) {
                    ToastUtils.showShort(getString(R.string.no_wall_name));
                } else {
                    name_tv.setText(wallname);
                    Utils.hideSoftInput(dialog);
                    dialog.dismiss();
                }
                saveSettingCur();
            }
        });

        dialog.show();
    }

    /**
     * Checks exactly one of the two radio buttons from isRamdon, so the dialog opens showing the
     * current mode.
     */
    private void setRadio(View inflate) {
        RadioButton ArwenRadio0 = inflate.findViewById(R.id.random);
        RadioButton ArwenRadio1 = inflate.findViewById(R.id.custom);
        if (isRamdon) {
            ArwenRadio0.setChecked(true);
            ArwenRadio1.setChecked(false);
        } else {
            ArwenRadio0.setChecked(false);
            ArwenRadio1.setChecked(true);
        }
    }

    /**
     * Non-neon greeting choice. Random clears Greeting and saves at once. Custom only marks the
     * mode and opens writeDefaultGreeting, whose commit does the save.
     */
    private void setGreeting() {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View inflate = View.inflate(this, R.layout.dialog_greeting_container, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup signJoinPayRg = inflate.findViewById(R.id.groupgreeting);
        RadioButton ArwenRadio0 = inflate.findViewById(R.id.random);
        RadioButton ArwenRadio1 = inflate.findViewById(R.id.custom);

        setRadio(inflate);

        dialog.setCanceledOnTouchOutside(true);

        ArwenRadio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                greet_show_tv.setText(R.string.random_generation);
                Greeting = "";
                isRamdon = true;
                dialog.dismiss();

                saveSettingCur();
            }
        });
        ArwenRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRamdon = false;
                writeDefaultGreeting();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Neon wish picker, sized to the full width and 80% of the display height; a 2400 px display
     * gives 1920 px. The current wish is looked up by text, so an empty or unknown wish gives
     * index -1 and no row is marked. Picking a row stores its text as wish and saves.
     */
    private void writeGreeting() {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View mView = View.inflate(this, R.layout.dialog_write_greeting_container, null);
        dialog.setContentView(mView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 获取屏幕的高宽
        Display display = getWindowManager().getDefaultDisplay();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 显示的窗口的宽度
        layoutParams.height = (int) (display.getHeight() * 0.8); // 显示的窗口的高度
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        RecyclerView mBlessWordsRv = mView.findViewById(R.id.bless_words_rv);

        mBlessWordsRv.setLayoutManager(new LinearLayoutManager(this));
        mBlessWordsAdapter = new BlessWordsAdapter(mBlessWordsList);
        mBlessWordsAdapter.setCurSelectedItemIndex(mBlessWordsList.indexOf(wish));
        mBlessWordsAdapter.setItemOnclickListener(position -> {
            wish = mBlessWordsList.get(position);
            greet_show_tv.setText(mBlessWordsList.get(position));

            dialog.dismiss();

            saveSettingCur();
        });
        mBlessWordsRv.setAdapter(mBlessWordsAdapter);
        dialog.show();
    }

    /**
     * The dialog is shown before the text field is focused. An empty commit shows a toast and
     * returns with the dialog still open and nothing saved.
     */
    private void writeDefaultGreeting() {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View inflate = View.inflate(this, R.layout.dialog_write_default_greeting_container, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        dialog.show();
        EditText et_greet = dialog.findViewById(R.id.et_greet);
        showSoftInputFromWindow(dialog, et_greet);

        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(dialog);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Greeting = et_greet.getText().toString();
                if (TextUtils.isEmpty(Greeting)) {
                    ToastUtils.showShort(getString(R.string.cannot_be_empty));
                    return;
                }
                greet_show_tv.setText(Greeting);
                Utils.hideSoftInput(dialog);
                dialog.dismiss();

                saveSettingCur();
            }
        });
    }

    /**
     * Shows the province and city popup from arwenAddressBeanList. The city id is found by
     * matching the chosen province, then the chosen city, by exact text. If nothing matches,
     * cityName changes but cityId keeps its previous value.
     */
    public void setAddress() {
        // No data yet: starts the request and returns, so the user must tap again after it
        // finishes.
        if (arwenAddressBeanList.size() <= 0) {
            getAddressCity();
            return;
        }

        DiyAddressArwenPopup address_popup = new DiyAddressArwenPopup(this);
        address_popup.getTvLeft().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));
        address_popup.getTvRight().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));

        address_popup.setData(arwenAddressBeanList);
        address_popup.setOnConfirm((pro, ctiy) -> {
            cityName = ctiy;
            address_city.setText(ctiy);
            for (int i = 0; i < arwenAddressBeanList.size(); i++) {
                if (pro.equals(arwenAddressBeanList.get(i).getProvince())) {
                    for (int j = 0; j < arwenAddressBeanList.get(i).getCitys().size(); j++) {
                        if (ctiy.equals(arwenAddressBeanList.get(i).getCitys().get(j).getCity())) {
                            cityId = arwenAddressBeanList.get(i).getCitys().get(j).getCity_id();
                        }
                    }
                }
            }

            saveSettingCur();
        });

        address_popup.showAtLocation(address_city, Gravity.CENTER, 0, 0);
    }

    /**
     * Downloads and parses the city list. The list is rebuilt only when the reply has code 0 and
     * non-null data. A JSON error is printed and leaves any partly rebuilt list as it is. A failed
     * request is ignored.
     */
    private void getAddressCity() {
        JGHttpRequest.getInstance().cancelTag("getAddressCity");

        String url = JGNetAddress.HOST_ADDRESS_CITY;//服务器请求
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 0) {
                        if (jsonObject.isNull("data")) {
                            return;
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Clears the old entries only after the reply is known to hold data, so an
                        // empty or error reply keeps the previous list.
                        arwenAddressBeanList.clear();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            String pro = "";
                            if (!jsonObject1.isNull("province")) {
                                pro = jsonObject1.getString("province");
                                province.add(pro);
                            }
                            // A province with null "citys" is skipped for the address list, though
                            // its name was already added to province.
                            if (jsonObject1.isNull("citys")) {
                                continue;
                            }

                            JSONArray citysJsonArray = jsonObject1.getJSONArray("citys");
                            List<Citys> mCitysArray = new ArrayList<>();
                            for (int t = 0; t < citysJsonArray.length(); t++) {
                                JSONObject citysJsonObject = citysJsonArray.getJSONObject(t);
                                // Missing "city", "province" or "city_id" fields leave the Citys
                                // defaults in place, so a city without an id can still be listed.
                                Citys citys = new Citys();
                                if (!citysJsonObject.isNull("city")) {
                                    String ctiy1 = citysJsonObject.getString("city");
                                    citys.setCity(ctiy1);
                                }
                                if (!citysJsonObject.isNull("province")) {
                                    String pro1 = citysJsonObject.getString("province");
                                    citys.setProvince(pro1);
                                }
                                if (!citysJsonObject.isNull("city_id")) {
                                    int id = citysJsonObject.getInt("city_id");
                                    citys.setCity_id(id);
                                }
                                mCitysArray.add(citys);
                            }
                            ArwenAddressBean mArwenAddressBean = new ArwenAddressBean();
                            mArwenAddressBean.setProvince(pro);
                            mArwenAddressBean.setCitys(mCitysArray);
                            arwenAddressBeanList.add(mArwenAddressBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {
            }

        });
    }


    /**
     * Shows the sections that belong to a page type and sets the title bar text. For a type
     * matching none of the five constants, the title text and section visibility stay as they
     * were; only word_title changes.
     */
    private void setLayout(String title) {
        if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
            tvTitle.setText(getResources().getString(R.string.message_board));
            // Info and clock pages show the greeting row unless the manager asks to hide
            // greetings.
            if (JGArwenManager.getInstance().isNeedHideGreatings()) {
                time_layout.setVisibility(View.GONE);
            } else {
                time_layout.setVisibility(View.VISIBLE);
            }
            theme_layout.setVisibility(View.VISIBLE);

            air_layout.setVisibility(View.GONE);
            video_layout.setVisibility(View.GONE);
            mana_layout.setVisibility(View.GONE);
        } else if (JGStringConfig.MSG_TYPE_MUSIC.equals(title)) {
            tvTitle.setText(getResources().getString(R.string.music_rhythm));
            theme_layout.setVisibility(View.GONE);
            time_layout.setVisibility(View.GONE);
            air_layout.setVisibility(View.GONE);
            // The effect section and grid appear only when the manager has effect ids; with an
            // empty list initVideoLayout is never called.
            if (JGArwenManager.getInstance().getMusicEffectsList().size() > 0) {
                video_layout.setVisibility(View.VISIBLE);
                initVideoLayout();
            } else {
                video_layout.setVisibility(View.GONE);
            }


            mana_layout.setVisibility(View.GONE);
        } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
            tvTitle.setText(getResources().getString(R.string.dynamic_weather));
            theme_layout.setVisibility(View.GONE);

            time_layout.setVisibility(View.GONE);
            air_layout.setVisibility(View.VISIBLE);
            video_layout.setVisibility(View.GONE);
            mana_layout.setVisibility(View.GONE);
        } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
            tvTitle.setText(getResources().getString(R.string.floating_clock));
            theme_layout.setVisibility(View.GONE);

            if (JGArwenManager.getInstance().isNeedHideGreatings()) {
                time_layout.setVisibility(View.GONE);
            } else {
                time_layout.setVisibility(View.VISIBLE);
            }
            air_layout.setVisibility(View.GONE);
            video_layout.setVisibility(View.GONE);
            mana_layout.setVisibility(View.GONE);
        } else if (JGStringConfig.MSG_TYPE_MANA.equals(title)) {
            tvTitle.setText(getResources().getString(R.string.art_scene));
            theme_layout.setVisibility(View.GONE);

            time_layout.setVisibility(View.GONE);
            air_layout.setVisibility(View.GONE);
            video_layout.setVisibility(View.GONE);
            mana_layout.setVisibility(View.VISIBLE);
        }

        // The label follows the theme in the same way the greetings row click does: wish for neon,
        // greetings for any other theme.
        if (JGArwenManager.THEME_NEON.equals(JGArwenManager.getInstance().getTheme())) {
            word_title.setText(getResources().getString(R.string.wish));
        } else {
            word_title.setText(getResources().getString(R.string.greetings));
        }

    }

    @Override
    protected void onDestroy() {
        JGManager.getInstance().shutKeyBoard(this);//隐藏键盘

        // Unregisters so the bus holds no reference to the finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    public static void showSoftInputFromWindow(Dialog dialog, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // ALWAYS_VISIBLE asks the window to show the keyboard when the dialog gains focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 获取所有的特效
     */
    private void getEffect() {
        JGHttpRequest.getInstance().cancelTag("getEffect");
        String url = JGNetAddress.HOST_EFFECT;//服务器请求
        JGHttpRequest.getInstance().requestGet(url, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String url, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    if (jsonObject.getInt("code") == 0) {
                        if (jsonObject.isNull("data")) {
                            return;
                        }
                        List<EffectBean> list = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<EffectBean>>() {
                        }.getType());

                        for (EffectBean effectBean : list) {
                            for (Integer type : JGArwenManager.getInstance().getMusicEffectsList()) {
                                if (type.intValue() == effectBean.getSpecialEffectId()) {
                                    effectBeans.add(effectBean);
                                }
                            }
                        }

                        // Sent even when no effect matched, so initEffectData still loads the
                        // fallback image and refreshes the adapter.
                        mHandler.sendEmptyMessage(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String url, JGHttpRequest.FailMessage failMessage) {

            }


        });
    }

    //切换壁纸
    private void changeWallBg() {

        String theme = JGArwenManager.getInstance().getTheme();
        if (JGArwenManager.THEME_DEFAULT.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.arwen_info_icon);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.arwen_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.arwen_time_bg);
            }

        } else if (JGArwenManager.THEME_NEON.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.neon_info_bg);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.neon_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.neon_click_bg);
            }

        } else if (JGArwenManager.THEME_FUTURE.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.stream_info_bg);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.stream_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.stream_click_bg);
            }
        } else if (JGArwenManager.THEME_GARDEN.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.garden_info_bg);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.garden_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.garden_clock_bg);
            }
        } else if (JGArwenManager.THEME_LANDSCAPE.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.landscape_info_bg);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                // Several themes reuse the default theme's weather background instead of having
                // their own.
                wall_bg.setImageResource(R.mipmap.arwen_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.landscape_clock_bg);
            }
        } else if (JGArwenManager.THEME_ADVENTURE.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.adventure_infor_bg);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.arwen_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.adventure_time_bg);
            }
        } else if (JGArwenManager.THEME_DOODLE.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.dood_infor_bg);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.arwen_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.dood_clock_bg);
            }
        } else if (JGArwenManager.THEME_MICRO3D.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.micro3d_infor_bg);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.arwen_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.micro3d_infor_bg);
            }
        } else if (JGArwenManager.THEME_FLOWER_MOON_DREAM.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.flower_moon_dream_bg2);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.arwen_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.flower_moon_dream_bg1);
            }
        } else if (JGArwenManager.THEME_CAT_METEOR_SHOWER.equals(theme)) {
            if (JGStringConfig.MSG_TYPE_INFO.equals(title)) {
                wall_bg.setImageResource(R.mipmap.cat_meteor_shower_bg2);
            } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(title)) {
                wall_bg.setImageResource(R.mipmap.arwen_air_bg);
            } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(title)) {
                wall_bg.setImageResource(R.mipmap.cat_meteor_shower_bg1);
            }
        }
    }


    // 接收消息
    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        LogUtil.e("event.getEventName(===" + event.getEventName());
        //切换主题
        if (JGStringConfig.MSG_THEME_CHANGE.equals(event.getEventName())) {

            setLayout(title);
            initData();
            setThemeName();
            changeWallBg();

        } else if (event.getEventName().equals(JGStringConfig.MSG_FRESH_PART_PAGE)) {
            // While isClilk is set, the refresh is taken as the reply to this screen's own save,
            // so it only hides the loading box. Any other refresh came from outside, and the
            // screen reloads from the manager.
            if (isClilk) {
                isClilk = false;
                dismissLoading();
            } else {
                setLayout(title);
                initData();
                setThemeName();
                changeWallBg();
            }
        } else if (JGStringConfig.MSG_FRESH_DEF_PAGE.equals(event.getEventName())) {
            // Keeps the switch, flag and label in step when another screen changes the default
            // page.
            if (pageID == JGArwenManager.getInstance().getDefaultPage()) {
                def_wall_video.setImageResource(R.mipmap.ic_switch);
                isDefWall = true;

                def_infor_wall.setVisibility(View.VISIBLE);
            } else {
                def_wall_video.setImageResource(R.mipmap.switch_off);
                isDefWall = false;

                def_infor_wall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the syncing box that saveSetting starts; it is hidden by a MSG_FRESH_PART_PAGE reply
     * or the timeout handler.
     */
    private void showLoading() {
        JGInforTips.getInstance().showLoading(this, getString(R.string.syncing), false);
    }

    private void dismissLoading() {
        JGInforTips.getInstance().dismissLoading();
    }
}
