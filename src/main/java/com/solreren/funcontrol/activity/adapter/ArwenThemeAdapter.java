/*
 * Lists themes in two kinds of row. A row with a title shows a local drawable, the title and a
 * selection mark. A row without a title shows the theme-activity image, loaded by Glide from the
 * bean given to setThemeActivityBean. That bean must be set before such a row binds.
 */
package com.solreren.funcontrol.activity.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.bean.ArwenTitleBean;
import com.solreren.bean.ThemeActivityBean;
import com.solreren.funcontrol.R;

import java.util.List;

public class ArwenThemeAdapter extends BaseQuickAdapter<ArwenTitleBean, BaseViewHolder> {
    private ThemeActivityBean themeActivityBean;

    public ArwenThemeAdapter(@Nullable List<ArwenTitleBean> data) {
        super(R.layout.arwen_theme_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ArwenTitleBean item) {
        if (item.getTitle() != null) {
            if (item.isSel()) {
                helper.setVisible(R.id.sel_img, true);
            } else {
                helper.setVisible(R.id.sel_img, false);
            }
            // Cancels any Glide load started when this recycled view last showed the untitled row,
            // so that load cannot later replace the local image set next.
            Glide.with(mContext).clear(helper.<ImageView>getView(R.id.title_img));
            helper.setImageResource(R.id.title_img, item.getImageBig());
            helper.setText(R.id.title_tv, item.getTitle());
        } else {
            helper.setVisible(R.id.sel_img, false);
            ImageView mThemeImage = helper.getView(R.id.title_img);
            // Loads the remote image as a bitmap. DiskCacheStrategy.ALL keeps both the source and
            // the transformed result on disk.
            Glide.with(mContext).asBitmap().load(themeActivityBean.getImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mThemeImage);
            helper.setText(R.id.title_tv, "");
        }
    }

    public void setThemeActivityBean(ThemeActivityBean bean) {
        themeActivityBean = bean;
    }
}
