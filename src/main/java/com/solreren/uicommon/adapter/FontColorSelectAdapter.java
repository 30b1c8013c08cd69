/*
 * Shows a list of colour swatches built from hex strings and tracks which one is selected. setData
 * copies the strings and resets a parallel list of selection flags to all false. Each bind parses
 * its colour, shows the tick from that flag and labels the last swatch as the default. A tap
 * reports the position to the callback, then sets only that flag to true and refreshes the list,
 * so every swatch redraws its tick.
 */
package com.solreren.uicommon.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.uicommon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class FontColorSelectAdapter extends RecyclerView.Adapter<FontColorSelectAdapter.ItemViewHolder> {

    private ArrayList<String> mFontColorSelectList = new ArrayList<>();
    /**
     * Parallel to mFontColorSelectList, with one flag per colour. It is null until the first
     * non-null setData and is rebuilt there, so a selection never carries over to new data.
     */
    private ArrayList<Boolean> mSelectedList;

    public void setData(ArrayList<String> data) {
        if (data == null) {
            return;
        }
        mFontColorSelectList.clear();
        mFontColorSelectList.addAll(data);

        mSelectedList = new ArrayList<>();
        for (int index = 0; index < data.size(); ++index) {
            mSelectedList.add(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_color_select_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Entries are stored without a leading '#' in RGBA order, so the '#' is added and the
        // alpha pair moved to the front, because parseColor reads #AARRGGBB.
        int color = Color.parseColor(rgbaStr2ArgbStr("#" + this.mFontColorSelectList.get(position)));
        holder.circle_iv.setImageDrawable(new ColorDrawable(color));
        holder.select_iv.setVisibility(mSelectedList.get(position) ? View.VISIBLE : View.GONE);
        // Only the final entry shows the default label.
        holder.default_tv.setVisibility(position == mFontColorSelectList.size() - 1 ? View.VISIBLE : View.GONE);
        holder.circle_iv.setOnClickListener(view -> {
            ItemClickCallback itemClickCallback = this.mItemClickCallback;
            if (itemClickCallback != null) {
                itemClickCallback.onClick(position);
            }
            // After the loop exactly one flag, the tapped one, is true; notifyDataSetChanged then
            // rebinds every holder so the ticks follow mSelectedList.
            for (int index = 0; index < mSelectedList.size(); ++index) {
                holder.select_iv.setVisibility(index == position ? View.VISIBLE : View.GONE);
                mSelectedList.set(index, index == position ? true: false);
            }
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return mFontColorSelectList.size();
    }


    /**
     * Moves the last two hex digits to the front, so "#11223344" becomes "#44112233"; anything
     * other than a 9-character string starting with '#' gives null.
     */
    private String rgbaStr2ArgbStr(String rgbaStr) {
        if (rgbaStr == null || rgbaStr.length() != 9 || !rgbaStr.startsWith("#")) {
            return null;
        }
        return rgbaStr.substring(0, 1) + rgbaStr.substring(7, 9) + rgbaStr.substring(1, 7);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView circle_iv;
        private View select_iv;
        private TextView default_tv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            circle_iv = itemView.findViewById(R.id.circle_iv);
            select_iv = itemView.findViewById(R.id.select_iv);
            default_tv = itemView.findViewById(R.id.default_tv);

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
