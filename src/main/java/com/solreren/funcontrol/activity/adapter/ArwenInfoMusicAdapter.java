/*
 * Shows a grid of effect thumbnails, marks the item whose special effect id equals selmusic, and
 * shows a VIP badge on effects that JGArwenManager reports as VIP. The caller supplies the list
 * with setDatas and the selection with setSelmusic. Tapping a different item stores its id, calls
 * ItemClickCallback.click with its position, and rebinds every row so the marker moves. Tapping
 * the item that is already selected, or tapping when no callback is set, does nothing.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solreren.bean.EffectBean;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class ArwenInfoMusicAdapter extends RecyclerView.Adapter<ArwenInfoMusicAdapter.DigitalArtGalleryViewHodle> {
    /**
     * Empty until setDatas replaces it with the caller's list.
     */
    private List<EffectBean> videoList = new ArrayList<>();
    private Context mContext;

    private ItemClickCallback itemClickCallback;

    /**
     * Effect id of the selected item. It defaults to 0, so an item with effect id 0 shows as
     * selected until setSelmusic is called.
     */
    private int selmusic;

    public ArwenInfoMusicAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public DigitalArtGalleryViewHodle onCreateViewHolder(ViewGroup viewGroup, int i) {
        View videoItem = LayoutInflater.from(mContext).inflate(R.layout.arwen_info_music_item, viewGroup, false);
        DigitalArtGalleryViewHodle mVideoViewHolder = new DigitalArtGalleryViewHodle(videoItem);
        return mVideoViewHolder;
    }

    @Override
    public void onBindViewHolder(DigitalArtGalleryViewHodle holder, final int position) {
        // Cells are square with side (screenWidth - dp_70)/3. For example, a width of 1080 with
        // dp_70 = 210 px gives 290 px. The cast requires mContext to be an Activity.
        int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        int diffW = mContext.getResources().getDimensionPixelSize(R.dimen.dp_70);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((screenWidth - diffW) / 3, (screenWidth - diffW) / 3);
        holder.parent_ll.setLayoutParams(layoutParams);
        if(videoList.get(position).getSpecialEffectId() == selmusic)
        {
            holder.sel_img.setVisibility(View.VISIBLE);
        } else {
            holder.sel_img.setVisibility(View.INVISIBLE);
        }
        // The badge uses GONE rather than INVISIBLE, so it takes no space when hidden.
        if (JGArwenManager.getInstance().isVipEffect(videoList.get(position).getSpecialEffectId()))
            holder.iv_vip.setVisibility(View.VISIBLE);
        else
            holder.iv_vip.setVisibility(View.GONE);

        // DiskCacheStrategy.ALL keeps both the source image and the decoded result on disk.
        Glide.with(mContext).asBitmap().load(videoList.get(position).getSmallBgUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.jianguokongImage);

        holder.jianguokongImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    // Checking the id first makes a repeat tap on the selected item a no-op, with
                    // no callback and no redraw.
                    if(selmusic != videoList.get(position).getSpecialEffectId()) {
                        selmusic = videoList.get(position).getSpecialEffectId();
                        itemClickCallback.click(position);
                        // Rebinds all rows so the previously selected item hides its marker.
                        notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }


    public class DigitalArtGalleryViewHodle extends RecyclerView.ViewHolder {
        public ImageView jianguokongImage;
        public LinearLayout parent_ll;
        public ImageView sel_img;
        public ImageView iv_vip;

        public DigitalArtGalleryViewHodle(View itemView) {
            super(itemView);
            sel_img = itemView.findViewById(R.id.sel_img);
            iv_vip = itemView.findViewById(R.id.iv_vip);
            jianguokongImage = itemView.findViewById(R.id.jianguokongImage);
            parent_ll = itemView.findViewById(R.id.parent_ll);
        }
    }


    public List<EffectBean> getDatas() {
        return videoList;
    }

    /**
     * Does not refresh the view. Call notifyDataSetChanged afterwards.
     */
    public void setDatas(List<EffectBean> datas) {
        this.videoList = datas;
    }


    public interface ItemClickCallback {
        void click(int i);
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public int getSelmusic() {
        return selmusic;
    }

    /**
     * Also does not redraw, so markers change only on the next bind.
     */
    public void setSelmusic(int selmusic) {
        this.selmusic = selmusic;
    }
}
