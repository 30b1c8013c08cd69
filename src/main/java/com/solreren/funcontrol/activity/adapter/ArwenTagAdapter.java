/*
 * Binds each string of the list as the text of one tag row, with no other state.
 */
package com.solreren.funcontrol.activity.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.funcontrol.R;

import java.util.List;

public class ArwenTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ArwenTagAdapter(@Nullable List<String> data) {
        super(R.layout.arwen_mana_tag_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        helper.setText(R.id.desc_one, item);
    }
}
