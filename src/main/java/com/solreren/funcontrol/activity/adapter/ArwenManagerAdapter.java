/*
 * Shows the device's wall pages as a list the user can reorder by dragging and can tap to pick a
 * page. setData fills the adapter with copies of the given pages and then signals through the
 * layout-fresh callback instead of an adapter notification. Binding turns each page's type into a
 * label, shows a child-page count for the art-scene and personalized types, and marks the page
 * whose id equals JGArwenManager's default page. A long press hands the holder to the drag
 * listener, the touch helper then calls onItemMove for each step, and when the row is released its
 * holder tells the list-change delegate.
 */
package com.solreren.funcontrol.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.arwenbean.WallPageInfo;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.IItemTouchHelperAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.IItemTouchHelperViewHolder;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArwenManagerAdapter extends RecyclerView.Adapter<ArwenManagerAdapter.ItemViewHolder> implements IItemTouchHelperAdapter {

    private ArrayList<WallPageInfo> mList = new ArrayList<>();
    private final OnStartDragListener mDragListener;
    /**
     * Set by setLayouFresh; setData calls it once the list has been refilled, and it may be null.
     */
    private layoutFreshCallBack freshDataCallBack = null;
    /**
     * Set by setListChangeCallback and invoked from ItemViewHolder.onItemClear, so a listener
     * hears about a drag when the row is released, not on each swap.
     */
    private OnListChangeDelegate onListChangeCallBack = null;
    private ItemClickCallback itemClickCallback;

    public ArwenManagerAdapter(OnStartDragListener dragListener) {
        this.mDragListener = dragListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.arwen_manager_item_continer, viewGroup, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    /**
     * A null list is ignored and the current rows stay. Each entry becomes a new WallPageInfo
     * filled by copyData, so mList holds its own objects rather than the caller's.
     */
    public void setData(List<WallPageInfo> infoList) {
        if (null == infoList) {
            return;
        }
        // Copied first: infoList may be this adapter's own list, which the clear below empties.
        infoList = new ArrayList<>(infoList);
        mList.clear();
        for (int i = 0; i < infoList.size(); i++) {
            WallPageInfo info = new WallPageInfo();
            info.copyData(infoList.get(i), info);
            mList.add(info);
        }
        if (null != freshDataCallBack) {
            freshDataCallBack.onLayoutFresh();
        }
    }

    /**
     * Returns the live list. After drags it holds the user's new order, and changes made through
     * it reach the adapter directly.
     */
    public ArrayList<WallPageInfo> getmList() {
        return mList;
    }

    public void setLayouFresh(layoutFreshCallBack layoutFreshCallBack) {
        freshDataCallBack = layoutFreshCallBack;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder viewHolder, int i) {
        // The bound position is kept in the tag; the click handler reads the holder's current
        // adapter position when the click happens.
        viewHolder.itemView.setTag(i);
        setHoderData(viewHolder, mList.get(i));

        viewHolder.itemView.setOnClickListener(view -> {
            int pos = viewHolder.getAdapterPosition();
            if (itemClickCallback != null && pos != RecyclerView.NO_POSITION) {
                itemClickCallback.click(mList.get(pos));
            }
        });
        // Every long press starts a drag. Returning false reports the long click as not consumed.
        viewHolder.itemView.setOnLongClickListener(v -> {
            mDragListener.onStartDrag(viewHolder);
            return false;
        });
    }

    /**
     * Returns without changes when either text view or the page is null. A type that matches none
     * of the branches leaves the name text and count visibility as the recycled view last had
     * them.
     */
    private void setHoderData(ItemViewHolder viewHolder, WallPageInfo info) {
        TextView name = viewHolder.tv_wall_name;
        TextView data_num = viewHolder.tv_data_num;
        if (null == name || null == data_num || null == info) {
            return;
        }
        String type = info.getType();
        if (JGStringConfig.MSG_TYPE_INFO.equals(type)) {
            name.setText(name.getResources().getString(R.string.message_board));
            data_num.setVisibility(View.GONE);
        } else if (JGStringConfig.MSG_TYPE_MUSIC.equals(type)) {
            name.setText(name.getResources().getString(R.string.music_rhythm));
            data_num.setVisibility(View.GONE);
        } else if (JGStringConfig.MSG_TYPE_WEATHER.equals(type)) {
            name.setText(name.getResources().getString(R.string.dynamic_weather));
            data_num.setVisibility(View.GONE);
        } else if (JGStringConfig.MSG_TYPE_CLOCK.equals(type)) {
            name.setText(name.getResources().getString(R.string.floating_clock));
            data_num.setVisibility(View.GONE);
        } else if (JGStringConfig.MSG_TYPE_MANA.equals(type)) {
            name.setText(name.getResources().getString(R.string.art_scene));
            data_num.setVisibility(View.VISIBLE);
            // The count is the number of child pages, formatted into the mana_collected_num
            // string, so a page with 4 children shows that string with 4.
            data_num.setText(String.format(data_num.getResources().getString(R.string.mana_collected_num), info.getChildPages().size()));
        } else if (JGStringConfig.MSG_TYPE_DIY.equals(type)) {
            name.setText(name.getResources().getString(R.string.personalized_wall));
            data_num.setVisibility(View.VISIBLE);
            data_num.setText(String.format(data_num.getResources().getString(R.string.diy_created_num), info.getChildPages().size()));
        } else if (JGStringConfig.MSG_TYPE_FLOW.equals(type)) {
            name.setText(name.getResources().getString(R.string.light_mana));
            data_num.setVisibility(View.GONE);
        }
        // The default-wall marker is shown only on the row whose page id equals the manager's
        // current default page id.
        int CurId = info.getPageId();
        int gloabId = JGArwenManager.getInstance().getDefaultPage();
        if (CurId == gloabId) {
            viewHolder.default_wall.setVisibility(View.VISIBLE);
        } else {
            viewHolder.default_wall.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Collections.swap exchanges two entries, but notifyItemMoved describes a shift of
        // everything between them, so a second move is needed for jumps longer than one. From 0 to
        // 3 on [A,B,C,D], the list becomes [D,B,C,A]. The first move shows [B,C,D,A], and moving
        // index 2 to 0 gives [D,B,C,A].
        if (Math.abs(fromPosition - toPosition) > 1)
            notifyItemMoved(toPosition + (fromPosition < toPosition ? -1 : 1), fromPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The page is removed from mList and the row is animated out. The list-change delegate is
        // not called from here.
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements IItemTouchHelperViewHolder {
        private TextView tv_wall_name;
        private TextView tv_data_num;
        private View default_wall;
        /**
         * The elevation from the inflated layout, saved so that onItemClear can undo the raise
         * applied in onItemSelected.
         */
        private final float mRestElevation;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mRestElevation = itemView.getElevation();
            default_wall = itemView.findViewById(R.id.default_wall);
            tv_wall_name = itemView.findViewById(R.id.tv_wall_name);
            tv_data_num = itemView.findViewById(R.id.tv_data_num);
        }

        @Override
        public void onItemSelected() {
            // Raises the dragged row to elevation 30 and gives it a rounded dark background while
            // it is held.
            itemView.setElevation(30);
            itemView.setBackgroundResource(R.drawable.black_bg_r8);
        }

        @Override
        public void onItemClear() {
            itemView.setElevation(mRestElevation);
            itemView.setBackgroundResource(0);
            if (onListChangeCallBack != null) {
                onListChangeCallBack.onListChange();
            }
        }
    }

    public interface layoutFreshCallBack {
        void onLayoutFresh();
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public interface ItemClickCallback {
        void click(WallPageInfo itemPos);
    }

    public void setListChangeCallback(OnListChangeDelegate onListChangeCallBack) {
        this.onListChangeCallBack = onListChangeCallBack;
    }

    public interface OnListChangeDelegate {
        void onListChange();
    }
}
