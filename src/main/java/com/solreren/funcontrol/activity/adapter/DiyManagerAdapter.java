/*
 * Shows the personalized wall gallery with a fixed first tile for creating a new wall followed by
 * one tile per DiyChlidPage. Adapter positions are offset by one from the data list, and tile
 * clicks report the adapter position, so the callback must subtract one to reach a data item.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.funcontrol.R;
import com.solreren.uicommon.utils.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DiyManagerAdapter extends RecyclerView.Adapter<DiyManagerAdapter.DigitalArtGalleryViewHodle> {

    private Context mContext;
    private List<DiyChlidPage> datas = new ArrayList<>();

    private ItemClickCallback itemClickCallback;
    private int screed_width;

    /**
     * The context must be an Activity; the screen width is read once here and reused for every
     * tile.
     */
    public DiyManagerAdapter(Context context) {
        mContext = context;
        screed_width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
    }

    @NonNull
    @Override
    public DigitalArtGalleryViewHodle onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_digital_art_gallery, parent, false);
        DigitalArtGalleryViewHodle viewHolder = new DigitalArtGalleryViewHodle(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull DigitalArtGalleryViewHodle hodle, int position) {
        // Image height is three fifths of half the width left after the dp_60 margin, the same
        // sizing the DIY template grid uses.
        ViewGroup.LayoutParams lps = hodle.bg.getLayoutParams();
        int marginRef = mContext.getResources().getDimensionPixelSize(R.dimen.dp_60);
        int itemWith = (screed_width - marginRef) / 2;
        int itemH = (itemWith / 5) * 3;
        lps.height = itemH;
        hodle.bg.setLayoutParams(lps);

        // position 0 is the "create" entry, data items follow it
        if (position == 0) {
            hodle.bg.setImageResource(R.mipmap.icon_art_add);
            hodle.tvName.setText(mContext.getResources().getText(R.string.create_personalized_wall));
        } else {
            // Data index is position minus one, so position 3 shows datas.get(2).
            ImageUtil.load(hodle.bg, datas.get(position - 1).getPreUrl());
            hodle.tvName.setText(datas.get(position - 1).getTitle());
        }
        // The listener captures the bind-time position, so it reports 0 for the create tile and
        // data index plus one otherwise.
        hodle.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    itemClickCallback.click(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra slot for the create tile, so an empty list still shows a single tile.
        return datas.size() + 1;
    }

    public long getItemId(int position) {//根据位置得到条目id
        return position;
    }

    public class DigitalArtGalleryViewHodle extends RecyclerView.ViewHolder {
        public RoundedImageView bg;
        public TextView tvName;

        public DigitalArtGalleryViewHodle(@NonNull View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.iv_bg);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public List<DiyChlidPage> getDatas() {
        return datas;
    }

    /**
     * Adopts the given list by reference. When it is a different list, the current list object is
     * cleared first, which also empties it for anyone else holding it; null leaves an empty list.
     * Nothing is notified here, so the caller must refresh the adapter.
     */
    public void setDatas(List<DiyChlidPage> datas) {
        if (datas != this.datas) {
            this.datas.clear();
        }
        if (datas != null) {
            this.datas = datas;
        }
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public interface ItemClickCallback {
        void click(int position);
    }
}
