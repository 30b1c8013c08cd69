/*
 * Binds recommended scenes into cards with a title, a poster and a collected badge. Whether the
 * item is collected is checked against JGArwenManager using the video id of the item's ManaInfo.
 * Unlike ArwenOptiAdapter, it does not use the item's own id. Posters load through ImageUtil.
 */
package com.solreren.funcontrol.activity.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.bean.ManaRecommendItemList;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.uicommon.utils.ImageUtil;

import java.util.List;

public class ArwenScenAdapter extends BaseQuickAdapter<ManaRecommendItemList, BaseViewHolder> {
    public ArwenScenAdapter(@Nullable List<ManaRecommendItemList> data) {
        super(R.layout.arwen_mana_recom_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ManaRecommendItemList item) {
        // item.getManaInfo() is dereferenced without a check, so each item must carry a ManaInfo.
        if (JGArwenManager.getInstance().hasMana(item.getManaInfo().getVideoId())) {
            helper.setVisible(R.id.iv_collection, true);
        } else {
            helper.setVisible(R.id.iv_collection, false);
        }
        helper.setText(R.id.title_tv, item.getTitle() + "");
        // The poster loads only when a URL is present. Otherwise the image is cleared.
        if (!TextUtils.isEmpty(item.getPosterImageUrl())) {
            ImageView img = helper.getView(R.id.image);
            ImageUtil.load(img, item.getPosterImageUrl() + "");
        } else {
            helper.<ImageView>getView(R.id.image).setImageDrawable(null);
        }
    }
}
