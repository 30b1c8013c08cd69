/*
 * Lists fonts as text rows, each drawn in its own typeface loaded from the app assets. Every entry
 * is a string pair: index 0 is the asset file name without ".ttf", and index 1 is the text shown.
 * The text shown is also the key compared against the selected string set by setSelectedStr. Taps
 * are reported by position through the single callback.
 */
package com.solreren.uicommon.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.uicommon.R;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ItemViewHolder> {

    private ArrayList<ArrayList<String>> mFontStrList = new ArrayList<>();

    private String mSelectedStr;

    public void setData(ArrayList<ArrayList<String>> data) {
        if (data == null) {
            return;
        }
        mFontStrList.clear();
        mFontStrList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Each inner list needs at least two entries, since both index 0 and index 1 are read.
        holder.tv.setText(this.mFontStrList.get(position).get(1));
        holder.tv.setTypeface(
                Typeface.createFromAsset(holder.itemView.getContext().getAssets(), mFontStrList.get(position).get(0) + ".ttf"));
        // The row whose display text equals mSelectedStr gets a black background, and every other
        // row gets the dark grey one.
        if (mSelectedStr != null && mSelectedStr.equals(mFontStrList.get(position).get(1))) {
            holder.tv.setBackgroundColor(0xff000000);

        } else {
            holder.tv.setBackgroundColor(0xff3c3c3c);
        }

        holder.tv.setOnClickListener(
                (view) -> {
                    ItemClickCallback itemClickCallback = this.mItemClickCallback;
                    if (itemClickCallback != null) {
                        itemClickCallback.onClick(position);
                    }
                }
        );

    }

    @Override
    public int getItemCount() {
        return mFontStrList.size();
    }

    /**
     * Stores the key only and does not notify, so the highlight moves on the next rebind, such as
     * after notifyDataSetChanged.
     */
    public void setSelectedStr(String selectedStr) {
        this.mSelectedStr = selectedStr;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The row layout's root view must itself be a TextView, since it is cast directly.
            tv = (TextView) itemView;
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
