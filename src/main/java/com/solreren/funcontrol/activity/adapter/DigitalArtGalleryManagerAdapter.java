/*
 * Lists the child pages of a digital art gallery behind a fixed first tile for adding a new
 * project. Position 0 always shows the add icon and text. Any later position p shows datas[p-1],
 * with its image and name fetched from JGArwenManager by mana id. getItemCount is one more than
 * the data size, so an empty gallery still shows the add tile. The click callback gets the raw
 * adapter position, so 0 means the add tile and data entries start at 1.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.arwenbean.ManaChildPage;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.uicommon.utils.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DigitalArtGalleryManagerAdapter extends RecyclerView.Adapter<DigitalArtGalleryManagerAdapter.DigitalArtGalleryViewHodle> {

    private Context mContext;
    private List<ManaChildPage> datas = new ArrayList<>();
    private ItemClickCallback itemClickCallback;
    private int screed_width;

    public DigitalArtGalleryManagerAdapter(Context context) {
        mContext = context;
        // The screen width is read once here, so the context given must be an Activity. Later size
        // changes are not picked up.
        screed_width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
    }

    @NonNull
    @Override
    public DigitalArtGalleryViewHodle onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_digital_art_gallery, viewGroup, false);
        return new DigitalArtGalleryViewHodle(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DigitalArtGalleryViewHodle holder, int position) {
        ViewGroup.LayoutParams layoutParams = holder.bg.getLayoutParams();
        // The same card height as the other grids: half of (screen width less dp_60), then /5*3
        // with integer division. A 1080 px screen with dp_60 at 180 px gives 270 px.
        layoutParams.height = (screed_width - mContext.getResources().getDimensionPixelSize(R.dimen.dp_60)) / 2 / 5 * 3;
        holder.bg.setLayoutParams(layoutParams);
        if (position == 0) {
            holder.bg.setImageResource(R.mipmap.icon_art_add);
            holder.tvName.setText(mContext.getResources().getText(R.string.collection_new_project));
        } else {
            // The offset skips the add tile. Position 1 shows datas[0], and position 3 shows
            // datas[2].
            ImageUtil.load(holder.bg, JGArwenManager.getInstance().getManaSmallImg(datas.get(position - 1).getManaId()));
            holder.tvName.setText(JGArwenManager.getInstance().getManaName(datas.get(position - 1).getManaId()));
        }

        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickCallback != null) {
                    // Passes the bound position, including the add tile, so position 0 means the
                    // add tile.
                    itemClickCallback.click(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size() + 1;
    }

    /**
     * Returns the list the adapter reads from, so changes made through it alter the rows after the
     * next refresh.
     */
    public List<ManaChildPage> getDatas() {
        return datas;
    }

    public void setDatas(List<ManaChildPage> datas) {
        // Keeps the caller's list rather than a copy and does not notify, so the caller must
        // refresh the adapter afterwards.
        this.datas = datas;
    }

    public class DigitalArtGalleryViewHodle extends RecyclerView.ViewHolder {
        private LinearLayout parent;
        public RoundedImageView bg;
        public TextView tvName;

        public DigitalArtGalleryViewHodle(@NonNull View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.iv_bg);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }


    public interface ItemClickCallback {
        void click(int position);
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }
}
