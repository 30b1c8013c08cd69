/*
 * Binds mana items into a grid of cards, each with a name, a collected badge and a thumbnail. The
 * name is set only when it is non-empty. The badge shows when JGArwenManager has the item's id.
 * The thumbnail height comes from the screen width, which is read again on every bind from
 * mContext. That context must be an Activity.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.bean.ManaInfo;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.uicommon.utils.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ArwenOptiAdapter extends BaseQuickAdapter<ManaInfo, BaseViewHolder> {
    private int screed_width;

    public ArwenOptiAdapter(@Nullable List<ManaInfo> data) {
        super(R.layout.arwen_mana_opti_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ManaInfo item) {
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.title_name, item.getName());
        }
        if (JGArwenManager.getInstance().hasMana(item.getId())) {
            helper.setVisible(R.id.iv_collection, true);
        } else {
            helper.setVisible(R.id.iv_collection, false);
        }
        screed_width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();

        RoundedImageView bg = helper.getView(R.id.image_title);
        ViewGroup.LayoutParams layoutParams = bg.getLayoutParams();
        // Half the screen width less dp_60, scaled to 3/5, with integer division done before the
        // multiply. A 1080 px screen with dp_60 at 180 px gives (1080-180)/2 = 450, then 450/5*3 =
        // 270.
        layoutParams.height = (screed_width - mContext.getResources().getDimensionPixelSize(R.dimen.dp_60)) / 2 / 5 * 3;
        bg.setLayoutParams(layoutParams);
        ImageUtil.load(bg, item.getVideoSmallImage());
    }
}
