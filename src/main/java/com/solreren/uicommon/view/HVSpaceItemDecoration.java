/*
 * Adds gaps between RecyclerView items: a bottom gap under every row but the last and, for grids,
 * a left gap before each item outside the first column. Offsets are worked out per item from its
 * adapter position, the adapter's item count and the live layout manager's span count, so an
 * adapter must be attached when layout runs.
 */
package com.solreren.uicommon.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HVSpaceItemDecoration extends RecyclerView.ItemDecoration {

    ////间隔设置
    private int columnSpacing;//竖直方向
    private int rowSpacing;//水平方向

    ////列表的列数
    private int columnCount;
    public HVSpaceItemDecoration(int columnSpacing,int rowSpacing){
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter().getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        ////------------------------row start-------------------------------
        //控制水平每个view的bottom margin
        if (layoutManager instanceof GridLayoutManager){
            // Read again from the live layout manager on every call, so a changed span count takes
            // effect at the next layout.
            columnCount = ((GridLayoutManager)layoutManager).getSpanCount();
            //不是最后一行时候才设置bottom margin
            if (pos < getLastRowBeginIndex(parent.getAdapter().getItemCount(),columnCount) ) {
                outRect.bottom = rowSpacing;
            }
        }else {
            columnCount = 1;
            //超过两项时，除最后一项外都设置bottom margin
            if (count > 2 && pos < count - 1){
                outRect.bottom = rowSpacing;
            }
        }
        ////---------------------row end-------------------------------------
        ////----------------------column start---------------------------------
        if (columnCount != 1){
            //控制除了第一列以外其他列的left margin
            if (pos % columnCount != 0 ){
                outRect.left = columnSpacing;
            }
        }
        ////----------------------column end---------------------------------------
    }

    //获取列表最后一行开始的位置索引
    private int getLastRowBeginIndex(int itemAdapterCount, int spanCount){
        // With 9 items and 3 columns the remainder is 0, so the last full row starts at 3 * (3 -
        // 1) = 6. With 10 items it starts at 10 - 1 = 9.
        int remainder = itemAdapterCount % spanCount;
        if (remainder == 0)
        {
            return spanCount *(itemAdapterCount / spanCount - 1);
        }else {
            return itemAdapterCount - remainder;
        }
    }
}
