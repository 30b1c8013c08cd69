/*
 * Supplies pages to a ViewPager from a list of BannerInfo views so the banner seems to loop. The
 * adapter reports 32767 pages and maps each page position onto the list by modulo. setBannerInfos
 * replaces the list and asks for a refresh. Because getItemPosition marks every item as gone, the
 * pager then removes its pages through destroyItem and rebuilds them through instantiateItem. Each
 * page object is the View itself, which is how isViewFromObject matches pages to views.
 */
package com.github.valnetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.github.valnetro.listener.OnBannerItemClickListener;
import com.github.valnetro.listener.OnLoadImageViewListener;
import com.github.valnetro.modle.BannerInfo;

import java.util.ArrayList;

/**
 * 轮播的图片适配器
 *
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {

    /**
     * 通过 path and url 设置图片
     */
    private final OnLoadImageViewListener onLoadImageViewListener;
    /**
     * 绑定View的点击事件
     */
    private final OnBannerItemClickListener onBannerItemClickListener;

    private final Context context;
    private ArrayList<BannerInfo> bannerInfos = new ArrayList<>();

    public LoopPagerAdapterWrapper(Context context, OnBannerItemClickListener onBannerItemClickListener, OnLoadImageViewListener onLoadImageViewListener) {
        this.context = context;
        this.onBannerItemClickListener = onBannerItemClickListener;
        this.onLoadImageViewListener = onLoadImageViewListener;
    }

    /**
     * The list is stored as given and not copied, so later changes to it by the caller show up on
     * the next instantiateItem.
     */
    public void setBannerInfos(ArrayList<BannerInfo> bannerInfos) {
        this.bannerInfos = bannerInfos;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private ViewGroup mContainer = null;


    /**
     * Holds the most recent blank placeholder View that was created.
     */
    private View defaultGet;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        this.mContainer = container;

        // With no banners, every page gets a fresh blank View, so the pager still has an object to
        // show.
        if (bannerInfos.size() == 0) {
            defaultGet = new View(context);
            container.addView(defaultGet);
            return defaultGet;
        } else {
            // Maps the large page index onto the list, for example position 7 with 3 banners gives
            // index 1.
            int x = position % bannerInfos.size();
            if (x >= bannerInfos.size()) {
                defaultGet = new View(context);
                container.addView(defaultGet);
                return defaultGet;
            }

            final BannerInfo bannerInfo = bannerInfos.get(x);
            View inforview = bannerInfos.get(0).getInforview();
            try {
                inforview = bannerInfo.getInforview();
                // With one or two banners two live positions share a banner; its view can sit on
                // only one of them, so the other gets its own View.
                if (inforview == null || inforview.getParent() != null) {
                    inforview = new View(context);
                }
                // If adding the view fails, the exception is printed and the view is still
                // returned as the page object.
                container.addView(inforview);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return inforview;
        }
    }

    @Override
    public int getCount() {
        // Short.MAX_VALUE is 32767 pages, which is enough for the modulo in instantiateItem to
        // make the list appear endless.
        return Short.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the old
        // views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == object;
    }
}
