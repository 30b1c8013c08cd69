/*
 * Grid layout manager whose vertical scrolling can be switched off at runtime, and whose layout
 * pass prints and swallows an IndexOutOfBoundsException instead of passing it on.
 */
package com.solreren.funcontrol.activity.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager {
    private boolean isScrollEnable = true;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold. Clearing the flag blocks vertical scrolling, but setting it
        // cannot allow vertical scrolling in a horizontal grid, because the base class still
        // decides by orientation.
        return isScrollEnable && super.canScrollVertically();
    }

    /**
     * 设置RecyclerView是否可以滑动
     *
     * @param flag
     */
    public void setScrollEnable(boolean flag) {
        this.isScrollEnable = flag;
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the base layout is printed and not rethrown, so the
        // app keeps running.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
