/*
 * Shows preset text effects, where each Integer in the data is a drawable resource id set as the
 * background of the item's font icon.
 */
package com.solreren.funcontrol.activity.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.funcontrol.R;

import java.util.List;

public class DiyTxtFontAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public DiyTxtFontAdapter(@Nullable List<Integer> data) {
        super(R.layout.diy_txt_preset_effect_item, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, Integer item) {
        // The value goes straight to setBackgroundRes, so it must be a valid drawable id.
        helper.setBackgroundRes(R.id.font_icon_iv, item);
    }
}
