/*
 * Lists assembly components as square tiles, three per row, for a picker. setDatas stores the list
 * together with a caller-chosen type, and a tile click hands back the tile's current adapter
 * position along with that type so one callback can serve several component kinds. Icons load
 * through Glide as bitmaps, and only components of type 5 show their name.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solreren.bean.AssemblyComponentBean;
import com.solreren.funcontrol.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DiyResourcesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<AssemblyComponentBean> datas = new ArrayList<>();
    private ItemClickCallback itemClickCallback;
    private int screed_width;
    /**
     * Caller-supplied kind of the current list, returned with every click; -1 until setDatas is
     * called.
     */
    private int typeDiy = -1;
    private static int LOCAL_PIC = 1;
    private static int SERVER_PIC = 2;

    public DiyResourcesAdapter(Context context) {
        mContext = context;
        screed_width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_popu_server_pic, parent, false);
        PopuGalleryServerPicViewHodle viewHolder = new PopuGalleryServerPicViewHodle(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // three square items per row
        int itemWith = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth()
                - mContext.getResources().getDimensionPixelSize(R.dimen.dp_64);
        // Example: a 1080 px screen minus a 192 px dp_64 leaves 888 px, so each tile is 296 px
        // square. The width is read from the window again on every bind.
        itemWith = itemWith / 3;
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(itemWith, itemWith);
        PopuGalleryServerPicViewHodle hodle = (PopuGalleryServerPicViewHodle) holder;

        // Type 5 items carry a visible label; every other type hides it and clears the text so a
        // recycled holder does not keep a stale name.
        int type = datas.get(position).getType();
        if (type == 5) {
            hodle.tv_name.setText(datas.get(position).getName());
            hodle.tv_name.setVisibility(View.VISIBLE);
        } else {
            hodle.tv_name.setText("");
            hodle.tv_name.setVisibility(View.GONE);
        }
        hodle.parent.setLayoutParams(lps);
        hodle.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it stays
                // correct after inserts or moves; clicks while the row is being removed report
                // NO_POSITION and are ignored.
                if (itemClickCallback != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickCallback.click(holder.getAdapterPosition(), typeDiy);
                }
            }
        });
        Glide.with(mContext).asBitmap()
                .load(datas.get(position).getIconUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(hodle.iv_pic);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class PopuGalleryServerPicViewHodle extends RecyclerView.ViewHolder {
        public RoundedImageView iv_pic;
        public RelativeLayout parent;
        public TextView tv_name;

        public PopuGalleryServerPicViewHodle(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.rl_parent);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    public List<AssemblyComponentBean> getDatas() {
        return datas;
    }

    /**
     * The type is always replaced and the adapter always refreshed, but a null list keeps the
     * current items; a non-null list is adopted by reference, not copied.
     */
    public void setDatas(List<AssemblyComponentBean> datas, int typeDiy) {
        this.typeDiy = typeDiy;
        if (datas != null) {
            this.datas = datas;
        }
        notifyDataSetChanged();
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public interface ItemClickCallback {
        void click(int position, int type);
    }
}
