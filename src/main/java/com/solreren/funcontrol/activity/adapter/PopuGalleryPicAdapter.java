/*
 * Grid of picture or video thumbnails whose shape depends on two modes. type 3 gives square cells,
 * three per row, with a photo label on the leading cell. Any other type gives two cells per row at
 * a 5:3 ratio, shows a play icon on server cells and uses a video label. When ctrlType is 0 or
 * less, position 0 is a local picker cell and data rows are offset by one; when it is positive
 * there is no local cell and positions map straight onto datas. setDatas sets the list and
 * ctrlType together and refreshes the whole grid, and clicks report a position with ctrlType
 * through ItemClickCallback.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class PopuGalleryPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private static int LOCAL_PIC = 1;
    private static int SERVER_PIC = 2;

    private Context mContext;
    private int screed_width;
    /**
     * Set through setType. 3 means square cells, three across; any other value, including the
     * default 0, means two-column 5:3 cells.
     */
    private int type;
    private List<AssemblyComponentBean> datas = new ArrayList<>();
    private ItemClickCallback itemClickCallback;

    /**
     * A positive value removes the local cell; the default -1 keeps it.
     */
    private int ctrlType=-1;

    public PopuGalleryPicAdapter(Context mContext){
        this.mContext = mContext;
        this.screed_width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == LOCAL_PIC){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_popu_local_pic,parent,false);
            return new PopuGalleryLocalPicViewHodle(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_popu_server_pic,parent,false);
            return new PopuGalleryServerPicViewHodle(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a positive ctrlType every cell is a server cell, so LOCAL_PIC is never returned.
        if(ctrlType>0){
            return SERVER_PIC;
        }else {
            return (position==0)?LOCAL_PIC:SERVER_PIC;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int i) {
        //屏幕宽度
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();

        int displayWidth;
        int displayHigh;
        if(type ==3){
            // Square cell. A 1080 px display with dp_64 at 192 px gives (1080-192)/3 = 296 px on
            // both sides.
            displayWidth =  (display.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.dp_64))/3;
            displayHigh =  (display.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.dp_64))/3;
        } else {
            displayWidth =  (display.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.dp_64))/2;
            // Integer math divides by 5 before multiplying by 3. A width of (1080-192)/2 = 444
            // gives 444/5 = 88, then 88*3 = 264.
            displayHigh =  displayWidth/5*3;
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(displayWidth,displayHigh);

        if(holder instanceof PopuGalleryLocalPicViewHodle){
            PopuGalleryLocalPicViewHodle hodle = (PopuGalleryLocalPicViewHodle) holder;
            // Both modes use the same plus icon; only the label text differs.
            if(type == 3){
                ((PopuGalleryLocalPicViewHodle) holder).local_tv.setText(R.string.loaclphoto);
                ((PopuGalleryLocalPicViewHodle) holder).iv_bg.setImageResource(R.mipmap.ic_plus);
            } else {
                ((PopuGalleryLocalPicViewHodle) holder).local_tv.setText(R.string.loaclvideo);
                ((PopuGalleryLocalPicViewHodle) holder).iv_bg.setImageResource(R.mipmap.ic_plus);
            }
            hodle.parent .setLayoutParams(layoutParams);
            hodle.parent .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickCallback!=null){
                        int pos = holder.getAdapterPosition();
                        if(ctrlType>0){
                            pos++;
                        }
                        itemClickCallback.click(pos,ctrlType);
                    }
                }
            });
        } else if(holder instanceof PopuGalleryServerPicViewHodle){

            // Photos hide the play icon; any other type shows it.
            if(type==3){
                ((PopuGalleryServerPicViewHodle) holder).iv_play.setVisibility(View.GONE);
            } else {
                ((PopuGalleryServerPicViewHodle) holder).iv_play.setVisibility(View.VISIBLE);
            }

            PopuGalleryServerPicViewHodle hodle = (PopuGalleryServerPicViewHodle) holder;
            hodle.parent .setLayoutParams(layoutParams);
            hodle.parent .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickCallback!=null){
                        int pos = holder.getAdapterPosition();
                        // Without the local cell the position is shifted up by one, so the first
                        // data item reports 1 in both modes. The receiver can take data index =
                        // position - 1 either way.
                        if(ctrlType>0){
                            pos+=1;
                        }
                        itemClickCallback.click(pos,ctrlType);
                    }
                }
            });
            // The index follows the same offset as getItemCount: direct when ctrlType is positive,
            // minus one for the local cell otherwise.
            if(ctrlType>0){

                Glide.with(mContext)
                        .asBitmap()
                        .load(datas.get(i).getIconUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(hodle.iv_pic);


            }else {
                Glide.with(mContext)
                        .asBitmap()
                        .load(datas.get(i-1).getIconUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(hodle.iv_pic);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Positive ctrlType means no leading local cell, so only the data rows count.
        if(ctrlType>0){
            return datas.size();
        }else {
            return datas.size()+1;
        }
    }

    public List<AssemblyComponentBean> getDatas() {
        return datas;
    }


    /**
     * ctrlType is always applied and the grid always refreshes. A null list keeps the current one,
     * so passing null changes only the mode.
     */
    public void setDatas(List<AssemblyComponentBean> datas,int ctrltype) {
        this.ctrlType=ctrltype;
        if(datas!=null){
            this.datas = datas;
        }

        // A full refresh is needed because ctrlType changes both the item count and the position
        // mapping.
        notifyDataSetChanged();

    }

    public class PopuGalleryLocalPicViewHodle extends RecyclerView.ViewHolder {
        public RelativeLayout parent;
        private ImageView iv_bg;
        private TextView local_tv;
        public PopuGalleryLocalPicViewHodle(View view){
            super(view);
            parent =  view.findViewById(R.id.rl_parent);
            local_tv =  view.findViewById(R.id.local_tv);
            iv_bg =  view.findViewById(R.id.iv_bg);
        }
    }

    public class PopuGalleryServerPicViewHodle extends RecyclerView.ViewHolder {
        public RelativeLayout parent;
        public RoundedImageView  iv_pic;
        public ImageView  iv_play;

        public PopuGalleryServerPicViewHodle(View view){
            super(view);
            parent =  view.findViewById(R.id.rl_parent);
            iv_pic =  view.findViewById(R.id.iv_pic);
            iv_play =  view.findViewById(R.id.iv_play);

        }
    }


    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * position is the adapter position, plus one when ctrlType is positive; ctrlType is the value
     * held at click time.
     */
    public interface ItemClickCallback {
        /**
         * 点击item
         * @param position
         */
        void click(int position,int ctrlType);
    }

    /**
     * Does not notify, so sizes, labels and play icons change only on the next bind; set it before
     * setDatas to apply it at once.
     */
    public void setType(int type) {
        this.type = type;
    }
}
