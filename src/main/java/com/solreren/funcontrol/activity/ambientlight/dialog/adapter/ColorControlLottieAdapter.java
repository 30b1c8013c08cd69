/*
 * Works like the plain color list adapter, but each row also plays a Lottie animation chosen by
 * its position. The selection is stored both in the items' select flags and in selectedPosition.
 * Row clicks move it and notify the listener, while updateSelection moves it without notifying.
 * Because animations are looked up by row index, the order of dataList decides which animation
 * each row shows.
 */
package com.solreren.funcontrol.activity.ambientlight.dialog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ambientlight.dialog.bean.ColorItemData;

import java.util.List;

public class ColorControlLottieAdapter extends RecyclerView.Adapter<ColorControlLottieAdapter.ViewHolder> {
    /**
     * -1 means nothing is selected; the constructor takes the first flagged item and ignores any
     * later ones.
     */
    private int selectedPosition = -1;
    private List<ColorItemData> dataList;
    private OnItemClickListener onItemClickListener;

    public ColorControlLottieAdapter(List<ColorItemData> dataList) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_control_item_lottie, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ColorItemData data = dataList.get(position);
        holder.name.setText(data.getTitle());
        holder.selectIcon.setVisibility(data.isSelect() ? View.VISIBLE : View.GONE);
        holder.bottomLine.setVisibility(data.isHideLine() ? View.GONE : View.VISIBLE);
        // Assets are addressed by row index, e.g. row 3 loads colorlottie/3/data.json with its
        // images under colorlottie/3/images. The animation restarts on every bind, including the
        // rebinds that selection changes trigger.
        String path = "colorlottie/"+position+"/data.json";
        holder.lottieView.setImageAssetsFolder("colorlottie/"+position+"/images");
        holder.lottieView.setAnimation(path);
        holder.lottieView.playAnimation();
        // Clicking the selected row does nothing. Otherwise the previous item is unflagged and its
        // row refreshed, this item is flagged and refreshed, the index stored and the listener
        // told; e.g. row 0 selected, tap row 1: rows 0 and 1 rebind and replay their animations,
        // and 1 is reported.
        holder.itemView.setOnClickListener(v -> {
            if (selectedPosition != position) {
                // Clearing is skipped when nothing was selected or the stored index is beyond the
                // current list.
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

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Flags only the item at newSelectedPosition and clears every other; an out-of-range value
     * clears all. The full rebind restarts every row's animation, and the listener is not called.
     */
    public void updateSelection(int newSelectedPosition) {
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setSelect(i == newSelectedPosition);
        }
        selectedPosition = newSelectedPosition;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView selectIcon;
        View bottomLine;
        LottieAnimationView lottieView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.dev_name);
            selectIcon = itemView.findViewById(R.id.select_img);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            lottieView = itemView.findViewById(R.id.lottie_img);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
