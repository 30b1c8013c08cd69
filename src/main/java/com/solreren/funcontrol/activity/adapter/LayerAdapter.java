/*
 * Shows the editor's image layers as thumbnails that can be tapped to select and long-pressed to
 * drag into a new order. Selection is a single index, selIndex, drawn as the frame's selected
 * state; a tap updates it and redraws only the old and new rows. Reordering arrives from an item
 * touch helper through onItemMove, which swaps two entries and reports the list and new position
 * to the OnListChangeDelegate, just as setData reports with position 0.
 */
package com.solreren.funcontrol.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.bean.ImageGroup;
import com.solreren.config.JGStringConfig;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.IItemTouchHelperAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.IItemTouchHelperViewHolder;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.infor.JGInforTips;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.ItemViewHolder>
        implements IItemTouchHelperAdapter {
    private final OnStartDragListener mDragListener;

    /**
     * The adapter's own list; setData copies into it rather than keeping the caller's list.
     */
    private ArrayList<ImageGroup> mList = new ArrayList<ImageGroup>();
    private ItemClickCallback itemClickCallback;
    /**
     * Index of the highlighted layer, -1 when none is selected.
     */
    private int selIndex = -1;
    /**
     * When true, a long press shows an update dialog instead of starting a drag.
     */
    private boolean arwenIsold;

    public LayerAdapter(OnStartDragListener dragListener, Context context) {
        mDragListener = dragListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layer_item, parent, false);
        return new ItemViewHolder(layoutView);
    }

    /**
     * Replaces the contents, treating null as an empty list, and reports position 0 to the
     * delegate; selIndex is kept as it was.
     */
    public void setData(List<ImageGroup> imageGroupList) {
        mList.clear();
        if (imageGroupList != null) {
            mList.addAll(imageGroupList);
        }
        notifyDataSetChanged();
        if (onListChangeDelegate != null) {
            onListChangeDelegate.onListChange(mList, 0);
        }
    }

    public ArrayList<ImageGroup> getmList() {
        return mList;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.iv_bg.setImageBitmap(mList.get(position).getBitmap());

        if (selIndex == position)
            holder.frame.setSelected(true);
        else
            holder.frame.setSelected(false);
        // Video layers get a play badge over the thumbnail.
        if (JGStringConfig.isVideoType(mList.get(position).getType())) {
            holder.iv_play.setVisibility(View.VISIBLE);
        } else
            holder.iv_play.setVisibility(View.GONE);

        holder.iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time so it stays right after drags; the previous
                // selection is redrawn without highlight, and this row is marked directly instead
                // of waiting for a rebind.
                if (itemClickCallback != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    itemClickCallback.click(mList.get(holder.getAdapterPosition()));
                if (selIndex != -1 && selIndex != holder.getAdapterPosition())
                    notifyItemChanged(selIndex);
                selIndex = holder.getAdapterPosition();
                holder.frame.setSelected(true);
            }
        });
        holder.iv_bg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // old devices cannot reorder layers, ask for an update instead
                if (arwenIsold) {
                    JGInforTips.getInstance().showDialogUpdate(v.getContext());
                } else
                    mDragListener.onStartDrag(holder);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Trace from 1 to 4: after the swap, the first notification moves row 1 to 4 and shifts
        // rows 2 to 4 up by one; the second moves the row now at 3, the old 4, back to 1. The
        // display then matches the swapped list with 2 and 3 in place. Adjacent positions need
        // only the first notification.
        Collections.swap(mList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (Math.abs(fromPosition - toPosition) > 1)
            notifyItemMoved(toPosition + (fromPosition < toPosition ? -1 : 1), fromPosition);
        // The selection follows the layer that moved, or the layer it traded places with.
        if (fromPosition == selIndex)
            selIndex = toPosition;
        else if (toPosition == selIndex)
            selIndex = fromPosition;
        if (onListChangeDelegate != null) {
            onListChangeDelegate.onListChange(mList, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removal does not call the list delegate.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements IItemTouchHelperViewHolder {
        private RoundedImageView iv_bg;
        private View frame;
        private ImageView iv_play;
        /**
         * Elevation at creation, restored when a drag ends; onItemSelected lifts the row to 30
         * while it is held.
         */
        private float restElevation;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            frame = itemView.findViewById(R.id.frame);
            iv_play = itemView.findViewById(R.id.iv_play);
            restElevation = itemView.getElevation();
        }

        @Override
        public void onItemSelected() {
            itemView.setElevation(30);
        }

        @Override
        public void onItemClear() {
            itemView.setElevation(restElevation);
        }
    }

    private ItemViewHolder viewHolder;

    public interface ItemClickCallback {
        void click(ImageGroup imageGroup);
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public interface OnListChangeDelegate {
        void onListChange(ArrayList<ImageGroup> list, int pos);
    }

    private OnListChangeDelegate onListChangeDelegate;

    public void setOnListChangeDelegate(OnListChangeDelegate onListChangeDelegate) {
        this.onListChangeDelegate = onListChangeDelegate;
    }


    public int getSelIndex() {
        return selIndex;
    }

    /**
     * Redraws every row so the highlight moves to the new index.
     */
    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
        notifyDataSetChanged();
    }

    public void setViewHolder(ItemViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setArwenIsold(boolean arwenIsold) {
        this.arwenIsold = arwenIsold;
    }
}
