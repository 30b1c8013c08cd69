/*
 * Pages through a fixed list of prepared views in a ViewPager, copying the list once at
 * construction. Each page's key is the view itself, and isViewFromObject compares views by
 * identity.
 */
package com.solreren.funcontrol.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class JianguokongPagerAdapter extends PagerAdapter {

    private Context mContext = null;
    /**
     * Holds a copy of the constructor's list, so later changes to the caller's list are not seen;
     * a null list gives zero pages.
     */
    private List<View> mData = new ArrayList<View>();

    public JianguokongPagerAdapter(Context c, List<View> data) {
        this.mContext = c;
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mData.get(position);
        try {
            // addView throws if the view already has a parent; the exception is printed and the
            // view is still returned as the page key.
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every page on notifyDataSetChanged.
        return POSITION_NONE;     //刷新条目
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
