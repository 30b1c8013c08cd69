/*
 * Grid of frame choices in which position 0 is a fixed local cell and each later position maps to
 * datas[position-1], so the item count is always one more than the list size. The selection is
 * held in selUrl. When it is null or empty the local cell shows its frame marker; otherwise only
 * the server item whose view-image URL equals it does. A click reports its adapter position
 * through ItemClickCallback, updates selUrl and rebinds every cell, so only one marker stays
 * visible. Cells are squares a third of the display width after subtracting dp_64.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solreren.bean.AssemblyComponentBean;
import com.solreren.funcontrol.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PopuFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * View type for position 0; every other position gets SERVER_PIC.
     */
    private static int LOCAL_PIC = 1;
    private static int SERVER_PIC = 2;
    private Context mContext;
    private int screed_width;

    private List<AssemblyComponentBean> datas = new ArrayList<>();
    private ItemClickCallback itemClickCallback;
    /**
     * Current selection, matched against getViewImgUrl; null or empty means the local cell is
     * selected.
     */
    private String selUrl;

    public PopuFrameAdapter(Context mContext){
        this.mContext = mContext;
        this.screed_width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types come only from getItemViewType, so any type other than LOCAL_PIC gets the server
        // layout.
        if(viewType == LOCAL_PIC){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_popu_remove_frame,parent,false);
            return new PopuGalleryLocalPicViewHodle(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_popu_server_pic,parent,false);
            return new PopuGalleryServerPicViewHodle(view);
        }
    }

    @Override
    public int getItemViewType(int position) {

        return (position==0)?LOCAL_PIC:SERVER_PIC;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        //屏幕宽度
        int displayWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();

        // Three square cells per row after subtracting dp_64. For example, a 1080 px display with
        // dp_64 at 192 px gives (1080-192)/3 = 296 px per side.
        int width =  (displayWidth - mContext.getResources().getDimensionPixelSize(R.dimen.dp_64))/3;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,width);

        if(holder instanceof PopuGalleryLocalPicViewHodle){
            PopuGalleryLocalPicViewHodle hodle = (PopuGalleryLocalPicViewHodle) holder;
            // The local cell's marker hides whenever any server URL is selected.
            if (selUrl!=null && !selUrl.equals("")){
                hodle.frame .setVisibility(View.GONE);
            }else {
                hodle.frame .setVisibility(View.VISIBLE);
            }
            hodle.parent .setLayoutParams(layoutParams);
            hodle.parent .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selUrl changes only inside this check, so without a callback a click leaves
                    // the selection as it is.
                    if(itemClickCallback!=null){
                        itemClickCallback.click(holder.getAdapterPosition());
                         // Clearing the selection moves the marker back to the local cell.
                         selUrl="";

                        // The range 0 to datas.size()+1 equals getItemCount(), so every cell
                        // rebinds and stale markers disappear.
                        notifyItemRangeChanged(0,datas.size()+1);

                    }
                }
            });
        } else if(holder instanceof PopuGalleryServerPicViewHodle){
            PopuGalleryServerPicViewHodle hodle = (PopuGalleryServerPicViewHodle) holder;
            // Subtract one because position 0 is the local cell. equals is called on the item URL,
            // so a null selUrl simply matches nothing.
            if (datas.get(position-1).getViewImgUrl().equals(selUrl)){
                hodle.frame.setVisibility(View.VISIBLE);

            }else {
                hodle.frame.setVisibility(View.GONE);
            }

            hodle.parent .setLayoutParams(layoutParams);
            hodle.parent .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickCallback!=null){
                        itemClickCallback.click(holder.getAdapterPosition());
                        // The URL is taken from the position captured at bind time, while the
                        // callback gets getAdapterPosition().
                        selUrl=datas.get(position-1).getViewImgUrl();

                        notifyItemRangeChanged(0,datas.size()+1);;
                    }
                }
            });

            // Shows the icon URL, not the view-image URL used for selection, loaded as a bitmap
            // with Glide caching both source and transformed data on disk.
            Glide.with(mContext)
                    .asBitmap()
                    .load(datas.get(position-1).getIconUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(hodle.iv_pic);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the local cell at position 0.
        return datas.size()+1;
    }

    /**
     * Returns the live list; edits made through it appear only after the caller notifies the
     * adapter.
     */
    public List<AssemblyComponentBean> getDatas() {
        return datas;
    }


    /**
     * clear() empties whatever list was held before, including one a caller passed in earlier,
     * unless that same list is passed again. A
     * null argument leaves that emptied list in place. The caller's list is then kept by
     * reference, and nothing notifies the adapter, so callers must refresh the view themselves.
     */
    public void setDatas(List<AssemblyComponentBean> datas) {
        if(datas!=this.datas){
            this.datas.clear();
        }
        if(datas!=null){
            this.datas = datas;
        }
    }

    public class PopuGalleryLocalPicViewHodle extends RecyclerView.ViewHolder {
        public RelativeLayout parent;
        public ImageView  frame;

        public PopuGalleryLocalPicViewHodle(View view){
            super(view);
            parent =  view.findViewById(R.id.rl_parent);
            frame =  view.findViewById(R.id.frame);
        }
    }

    public class PopuGalleryServerPicViewHodle extends RecyclerView.ViewHolder {
        public RelativeLayout parent;
        public RoundedImageView  iv_pic;
        public ImageView  frame;

        public PopuGalleryServerPicViewHodle(View view){
            super(view);
            parent =  view.findViewById(R.id.rl_parent);
            iv_pic =  view.findViewById(R.id.iv_pic);
            frame  =  view.findViewById(R.id.frame);

        }
    }


    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * Does not notify, so the new selection shows on the next bind.
     */
    public void setSelUrl(String selUrl) {
        this.selUrl = selUrl;
    }

    /**
     * Receives the clicked adapter position, where 0 is the local cell.
     */
    public interface ItemClickCallback {
        /**
         * 点击item
         * @param position
         */
        void click(int position);
    }
}
