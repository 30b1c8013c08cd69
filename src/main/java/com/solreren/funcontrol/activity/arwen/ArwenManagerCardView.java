/*
 * Card view that shows one wall page: setData picks a preview image, a localized label and a
 * default-page badge from a WallPageInfo, and keeps the bean for getDefWallsBean. For
 * MSG_TYPE_MANA pages the preview is a remote image URL held by JGArwenManager when one exists.
 * Otherwise getLocationImg maps the page type and the manager's current theme to a bundled mipmap.
 * The image, label and badge are read from the manager's state when setData runs, so the card must
 * be rebound to follow a later theme or default-page change.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.arwenbean.WallPageInfo;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.uicommon.utils.ImageUtil;

public class ArwenManagerCardView extends LinearLayout {
    ImageView arwen_img_show;
    LinearLayout def_wall_layout;
    TextView tv_wall_name;
    LinearLayout layout_hide;
    /**
     * Bean last passed to setData; it stays null until the first setData call, and it is what
     * getDefWallsBean returns.
     */
    private WallPageInfo WallPageInfo;

    public ArwenManagerCardView(Context context) {
        this(context, null, -1);
    }

    public ArwenManagerCardView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Every constructor ends here; the one- and two-argument forms pass -1 as defStyle.
     */
    public ArwenManagerCardView(Context bean, AttributeSet attrs, int defStyle) {
        super(bean, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void initView() {

    }

    /**
     * Needs a non-null bean with a non-null type, since getType() is dereferenced directly on the
     * first check.
     */
    public void setData(WallPageInfo bean) {
        if (bean.getType().equals(JGStringConfig.MSG_TYPE_MANA)) {
            String url = JGArwenManager.getInstance().getManaImg(bean.getManaId());
            // An empty URL from the manager means there is no remote image for this mana id, so
            // the card falls back to the bundled mana icon through getLocationImg.
            if (!"".equals(url)) {
                ImageUtil.load(arwen_img_show, url);
            } else {
                int res = getLocationImg(bean.getType());
                ImageUtil.loadSrc(arwen_img_show, res);
            }
        } else {
            int res = getLocationImg(bean.getType());
            ImageUtil.loadSrc(arwen_img_show, res);
        }
        WallPageInfo = bean;
        // A type outside the six listed below keeps whatever text the view already showed, because
        // no branch clears it.
        if (JGStringConfig.MSG_TYPE_INFO.equals(bean.getType())) {
            tv_wall_name.setText(getResources().getString(R.string.message_board));
        } else if (JGStringConfig.MSG_TYPE_MUSIC.equals(bean.getType())) {
            tv_wall_name.setText(getResources().getString(R.string.music_rhythm));
        } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(bean.getType())) {
            tv_wall_name.setText(getResources().getString(R.string.dynamic_weather));
        } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(bean.getType())) {
            tv_wall_name.setText(getResources().getString(R.string.floating_clock));
        }  else if (JGStringConfig.MSG_TYPE_MANA.equals(bean.getType())) {
            tv_wall_name.setText(getResources().getString(R.string.art_scene));
        } else if (JGStringConfig.MSG_TYPE_DIY.equals(bean.getType())) {
            tv_wall_name.setText(getResources().getString(R.string.personalized_wall));
        }
        // The badge shows only when this page's id equals the manager's default page id, e.g.
        // pageId 3 with default page 3 makes it VISIBLE. GONE also frees the badge's layout space.
        if (bean.getPageId() == JGArwenManager.getInstance().getDefaultPage()) {
            def_wall_layout.setVisibility(View.VISIBLE);
        } else {
            def_wall_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 for any type not matched below. Info, clock and weather images follow the current
     * theme: neon, future and garden each have their own asset, and every other theme falls back
     * to the plain one, e.g. MSG_TYPE_CLOCK under THEME_GARDEN yields garden_clock_bg. Music and
     * mana images ignore the theme.
     */
    public int getLocationImg(String msgType) {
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
        } else if (msgType.equals(JGStringConfig.MSG_TYPE_DIY)) {
            // DIY shows a no-data placeholder when the manager holds no child pages, and treats a
            // null list and an empty list alike.
            if (JGArwenManager.getInstance().getDiyChildPages() == null || JGArwenManager.getInstance().getDiyChildPages().size() == 0) {
                res = R.mipmap.manage_diy_bg_no_data;
            } else {
                res = R.mipmap.arwen_wall_diy_bg_small;
            }
        }
        return res;
    }

    public WallPageInfo getDefWallsBean() {
        return WallPageInfo;
    }
}
