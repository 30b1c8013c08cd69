/*
 * Shows one horizontal row of template cards from a list of DiyTemplateBean. Each card is an image
 * with a name caption or, when the name is empty, a blank placeholder. setData copies the given
 * list and refreshes the row. onBindViewHolder sets edge padding, the caption and a Glide bitmap
 * load for each card, and taps pass the item position to the single callback set through
 * setItemClickCallback. Each holder keeps its pending Glide target so a later bind can cancel the
 * old load.
 */
package com.solreren.uicommon.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solreren.uicommon.R;
import com.solreren.uicommon.bean.DiyTemplateBean;

import java.util.ArrayList;

public class DiyTemplateAdapter extends RecyclerView.Adapter<DiyTemplateAdapter.ItemViewHolder> {

    /**
     * Adapter-owned copy of the beans; setData replaces its contents and does not keep the
     * caller's list.
     */
    private ArrayList<DiyTemplateBean> mDiyTemplateUIList = new ArrayList<>();

    public void setData(ArrayList<DiyTemplateBean> data) {
        // A null list is ignored, and the current items stay shown.
        if (data == null) {
            return;
        }
        mDiyTemplateUIList.clear();
        mDiyTemplateUIList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_template_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Padding is reset first because a recycled holder may still carry the edge padding of the
        // position it showed before.
        holder.itemView.setPadding(0, 0, 0, 0);
        if (position == 0) {
            int leftPadding = holder.itemView.getResources().getDimensionPixelSize(R.dimen.dp_25);
            holder.itemView.setPadding(leftPadding, 0, 0, 0);
        }
        // The size check keeps a lone item, which is both first and last, from losing its left
        // padding; with three items, position 0 gets left padding and position 2 gets right
        // padding.
        if (position == mDiyTemplateUIList.size() - 1 && mDiyTemplateUIList.size() != 1) {
            int rightPadding = holder.itemView.getResources().getDimensionPixelSize(R.dimen.dp_14);
            holder.itemView.setPadding(0, 0, rightPadding, 0);
        }
        // An empty or null name marks a blank template: the caption is hidden, blank_wall is
        // shown, and a fixed background replaces the rounded one.
        if (TextUtils.isEmpty(mDiyTemplateUIList.get(position).getName())) {
            holder.bottom_tv.setVisibility(View.GONE);
            holder.blank_wall.setVisibility(View.VISIBLE);
            holder.template_iv.setBackgroundResource(R.mipmap.free_template);
        } else {
            holder.bottom_tv.setVisibility(View.VISIBLE);
            holder.blank_wall.setVisibility(View.GONE);
            holder.template_iv.setBackgroundResource(R.drawable.white10_bg_r24);
            holder.bottom_tv.setText(mDiyTemplateUIList.get(position).getName());
        }

        // Clearing the holder's previous target stops an earlier image request from landing on
        // this card after it has been recycled for another position.
        Glide.with(holder.template_iv.getContext()).clear(holder.loadTarget);
        holder.loadTarget = Glide.with(holder.template_iv.getContext())
                .asBitmap()
                .load(mDiyTemplateUIList.get(position).getImageUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The loaded bitmap replaces the background set above, so the placeholder
                        // or rounded background shows only until the load finishes.
                        holder.template_iv.setBackground( new BitmapDrawable(resource));
                    }
                });
        // The listener reports the position this holder was bound with.
        holder.template_iv.setOnClickListener(view -> {
            ItemClickCallback itemClickCallback = this.mItemClickCallback;
            if (itemClickCallback != null) {
                itemClickCallback.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDiyTemplateUIList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView template_iv;
        private TextView bottom_tv;
        private View blank_wall;
        /**
         * Glide target of this holder's latest image request, kept so the next bind can clear it.
         */
        private SimpleTarget<Bitmap> loadTarget;

        public ItemViewHolder(View itemView) {
            super(itemView);
            template_iv = itemView.findViewById(R.id.template_iv);
            bottom_tv = itemView.findViewById(R.id.bottom_tv);
            blank_wall = itemView.findViewById(R.id.blank_wall);
        }
    }

    private ItemClickCallback mItemClickCallback;

    public interface ItemClickCallback {
        void onClick(int postion);
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.mItemClickCallback = itemClickCallback;
    }

}
