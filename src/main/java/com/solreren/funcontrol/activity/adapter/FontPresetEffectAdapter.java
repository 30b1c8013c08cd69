/*
 * Shows preset text font effects as icons, with a selection mark drawn from each
 * FontPreEffectBean's selected flag. The adapter only reports taps by position; nothing here
 * toggles the flag, so changing the selection and calling setData again falls to the caller.
 */
package com.solreren.funcontrol.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.bean.FontPreEffectBean;

import java.util.ArrayList;

public class FontPresetEffectAdapter extends RecyclerView.Adapter<FontPresetEffectAdapter.ItemViewHolder> {

    private ItemClickCallback mItemClickCallback;
    private ArrayList<FontPreEffectBean> mFontPreEffectList = new ArrayList<>();

    public FontPresetEffectAdapter() {

    }

    /**
     * A null list is ignored and keeps the current items; otherwise the items are copied into the
     * adapter's own list, so later changes to the caller's list do not show until setData runs
     * again.
     */
    public void setData(ArrayList<FontPreEffectBean> effectBeans) {
        if (effectBeans == null) {
            return;
        }
        mFontPreEffectList.clear();
        mFontPreEffectList.addAll(effectBeans);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_txt_preset_effect_item, parent, false);
        return new ItemViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        FontPreEffectBean effectBean = mFontPreEffectList.get(position);
        holder.font_icon_iv.setImageResource(effectBean.getImageId());
        if (effectBean.getIsSelected()) {
            holder.font_select_iv.setVisibility(View.VISIBLE);
        } else {
            holder.font_select_iv.setVisibility(View.GONE);
        }
        // The position is captured at bind time and holds only while the list changes solely
        // through full refreshes such as setData.
        holder.preset_effect_item.setOnClickListener(v -> {
            if (mItemClickCallback != null) {
                mItemClickCallback.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFontPreEffectList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout preset_effect_item;
        private ImageView font_icon_iv;
        private ImageView font_select_iv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            preset_effect_item = (FrameLayout) itemView.findViewById(R.id.preset_effect_item);
            font_icon_iv = (ImageView) itemView.findViewById(R.id.font_icon_iv);
            font_select_iv = (ImageView) itemView.findViewById(R.id.font_select_iv);
        }
    }

    public void setItemClickCallback(ItemClickCallback mItemClickCallback) {
        this.mItemClickCallback = mItemClickCallback;
    }

    public interface ItemClickCallback {
        void onClick(int position);
    }
}
