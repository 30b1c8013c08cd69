/*
 * Shows a full-width, content-height popup holding a vertical RecyclerView backed by a
 * FontListAdapter, and passes nested string lists to that adapter. On Lollipop and later the list
 * is clipped to a rounded outline, and touches outside the popup close it.
 */
package com.solreren.uicommon.view;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.uicommon.R;
import com.solreren.uicommon.adapter.FontListAdapter;

import java.util.ArrayList;

public class FontListPopup extends PopupWindow {

    private FontListAdapter mAdapter;

    public FontListPopup(Context context) {
        View view = View.inflate(context, R.layout.pop_font_list, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new FontListAdapter();
        rv.setAdapter(mAdapter);
        setContentView(view);
        setOutsideTouchable(true);

        // 圆角裁剪列表
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline is rebuilt from the list's current width and height each time it is
            // queried, so the corners follow size changes. The radius is the dp_16 dimension in
            // pixels.
            rv.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), rv.getContext().getResources().getDimensionPixelSize(R.dimen.dp_16));
                }
            });
            // Without clipping turned on, the outline would only shape shadows, and the rows would
            // still draw with square corners.
            rv.setClipToOutline(true);
        }
    }

    public FontListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Each inner list is handed to the adapter unchanged; how it becomes rows is up to
     * FontListAdapter.setData.
     */
    public void setListData(ArrayList<ArrayList<String>> list){
        if (mAdapter!=null){
            mAdapter.setData(list);
        }
    }

}
