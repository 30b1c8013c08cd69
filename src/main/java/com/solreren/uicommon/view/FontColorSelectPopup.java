/*
 * Full-screen popup showing a six-column grid of font colors from FontColorSelectAdapter over a
 * translucent backdrop. Tapping the backdrop or the put-away control dismisses it, while taps on
 * the content panel are swallowed. Callers fill the grid through setListData and reach the adapter
 * through getAdapter.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.uicommon.R;
import com.solreren.uicommon.adapter.FontColorSelectAdapter;

import java.util.ArrayList;

public class FontColorSelectPopup extends PopupWindow {

    private FontColorSelectAdapter mAdapter;

    public FontColorSelectPopup(Context context) {
        View view = View.inflate(context, R.layout.pop_font_color_select, null);
        // 设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#64000000")));
        view.findViewById(R.id.font_color_select_popup).setOnClickListener(v -> dismiss());
        // The empty listener still consumes the click, so taps inside the panel never reach the
        // backdrop's dismiss listener.
        view.findViewById(R.id.font_color_select_content).setOnClickListener(v -> {
            //这里是防止弹框点击全屏消失的
        });

        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(context, 6));
        // Spacing is dp_6 between columns and dp_20 between rows, applied by SpaceItemDecoration
        // below.
        rv.addItemDecoration(new SpaceItemDecoration(6, context.getResources().getDimensionPixelSize(R.dimen.dp_6),
                context.getResources().getDimensionPixelSize(R.dimen.dp_20)));
        mAdapter = new FontColorSelectAdapter();
        rv.setAdapter(mAdapter);
        view.findViewById(R.id.put_away).setOnClickListener(v -> dismiss());
        setContentView(view);
        setOutsideTouchable(true);
    }

    public FontColorSelectAdapter getAdapter() {
        return mAdapter;
    }

    public void setListData(ArrayList<String> data) {
        if (mAdapter != null) {
            mAdapter.setData(data);
        }
    }

    /**
     * Adds the column spacing as a left offset to each item except the first in its row. Adds the
     * row spacing as a bottom offset to each item outside the last row.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int columnCount;
        private int columnSpacing;
        private int rowSpacing;
        private int space;

        public SpaceItemDecoration(int columnCount, int columnSpacing, int rowSpacing) {
            this.columnCount = columnCount;
            this.columnSpacing = columnSpacing;
            this.rowSpacing = rowSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            //处理横向间距
            int lastRowBeginIndex = getLastRowBeginIndex();
            if (itemPosition % columnCount != 0) {
                outRect.left = columnSpacing;
            }
            //处理纵向间距
            if (itemPosition < lastRowBeginIndex) {
                outRect.bottom = rowSpacing;
            }
        }

        //最后一行第一个item所在位置
        private int getLastRowBeginIndex() {
            // The item count comes from the popup's adapter. With 6 columns, 14 items give 14 - 2
            // = 12 and 12 items give (12 / 6 - 1) × 6 = 6; with no items the result is -6.
            int itemCount = getAdapter().getItemCount();
            int remainder = itemCount % columnCount;//能否整除列数
            int lastRowBeginIndex;
            if (remainder == 0) {
                lastRowBeginIndex = itemCount / columnCount;
                lastRowBeginIndex -= 1;
                lastRowBeginIndex *= columnCount;
            } else {
                lastRowBeginIndex = itemCount - remainder;
            }
            return lastRowBeginIndex;
        }
    }

}
