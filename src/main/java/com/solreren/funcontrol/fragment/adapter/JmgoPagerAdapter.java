package com.solreren.funcontrol.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over pre-built views, copied at construction. A null entry falls back to the view at index
 * 0.
 */
public class JmgoPagerAdapter extends PagerAdapter {

    private Context mContext = null;
    private List<View> mData = new ArrayList<View>();
    private boolean bHave = false;

    public JmgoPagerAdapter(Context c, List<View> data) {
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
        View view = mData.get(position) ;
        // A null slot shows the view at index 0 in its place and returns that view as the key.
        // This add is skipped when that view already has a parent, and it is outside the try below.
        if(view==null){
            if (mData.get(0).getParent() == null) {
                container.addView(mData.get(0));
            }
            return mData.get(0);
        }else {
            try {
                view =mData.get(position) ;
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt on notifyDataSetChanged.
        return POSITION_NONE;     //刷新条目
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
