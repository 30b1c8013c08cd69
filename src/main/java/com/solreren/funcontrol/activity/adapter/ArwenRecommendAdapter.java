/*
 * Renders recommendation tabs as text with an underline image, styled by each bean's selected
 * flag.
 */
package com.solreren.funcontrol.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.bean.ArwenReComBean;
import com.solreren.funcontrol.R;

import java.util.List;

public class ArwenRecommendAdapter extends BaseQuickAdapter<ArwenReComBean, BaseViewHolder> {
    public ArwenRecommendAdapter(@Nullable List<ArwenReComBean> data) {
        super(R.layout.arwen_mana_recommend_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ArwenReComBean item) {
        TextView tv = helper.getView(R.id.desc_one);
        ImageView img = helper.getView(R.id.sel_line);
        tv.setText(item.getName());

        // A selected tab shows the underline and fake-bold black text, and an unselected one uses
        // black_60 text. The underline becomes INVISIBLE rather than GONE, so it keeps its space
        // and the text does not shift when selection changes.
        if (item.isSel()) {
            img.setVisibility(View.VISIBLE);
            tv.getPaint().setFakeBoldText(true);
            tv.setTextColor(tv.getContext().getResources().getColor(R.color.black));
        } else {
            img.setVisibility(View.INVISIBLE);
            tv.getPaint().setFakeBoldText(false);
            tv.setTextColor(tv.getContext().getResources().getColor(R.color.black_60));
        }
    }
}
