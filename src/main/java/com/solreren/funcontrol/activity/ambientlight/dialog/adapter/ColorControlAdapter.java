/*
 * Shows ColorItemData items as rows with a title, a check icon and an optional divider, and keeps
 * one item selected. The selection is stored both in each item's select flag and in
 * selectedPosition. A row click moves it and then notifies the listener, while updateSelection
 * sets it from outside without notifying. The list reference is the caller's own, so flag changes
 * are visible to its owner.
 */
package com.solreren.funcontrol.activity.ambientlight.dialog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ambientlight.dialog.bean.ColorItemData;

import java.util.List;

public class ColorControlAdapter extends RecyclerView.Adapter<ColorControlAdapter.ViewHolder> {
    private List<ColorItemData> dataList;
    /**
     * -1 means nothing is selected; the constructor takes the first flagged item and ignores any
     * later ones.
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public ColorControlAdapter(List<ColorItemData> dataList) {
        this.dataList = dataList;
        for (int i = 0; i < dataList.size(); i++) {
            ColorItemData data = dataList.get(i);
            if (data.isSelect()) {
                selectedPosition = i;
                break;
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_control_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ColorItemData data = dataList.get(position);
        holder.name.setText(data.getTitle());
        holder.selectIcon.setVisibility(data.isSelect() ? View.VISIBLE : View.GONE);
        holder.bottomLine.setVisibility(data.isHideLine() ? View.GONE : View.VISIBLE);
        // The handler keeps this bind's position and item. Clicking the selected row does nothing;
        // otherwise the old row is unflagged and rebound, the new one flagged and rebound, and the
        // listener called. E.g. with row 2 selected, clicking row 4 clears item 2, refreshes rows
        // 2 and 4 and reports 4.
        holder.itemView.setOnClickListener(v -> {
            if (selectedPosition != position) {
                // Clearing is skipped when nothing was selected (-1) or the stored index lies
                // beyond the current list.
                if (selectedPosition >= 0 && selectedPosition < dataList.size()) {
                    dataList.get(selectedPosition).setSelect(false);
                    notifyItemChanged(selectedPosition);
                }
                data.setSelect(true);
                notifyItemChanged(position);
                selectedPosition = position;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Flags only the item at newSelectedPosition and clears every other; a value out of range,
     * such as -1, clears all. Rebinds every row and never calls the listener.
     */
    public void updateSelection(int newSelectedPosition) {
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setSelect(i == newSelectedPosition);
        }
        selectedPosition = newSelectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView selectIcon;
        View bottomLine;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.dev_name);
            selectIcon = itemView.findViewById(R.id.select_img);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
