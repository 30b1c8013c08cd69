/*
 * Shows a vertical list of template groups, each row a title plus a horizontal RecyclerView backed
 * by its own DiyTemplateAdapter. setData takes one inner bean list per group. Every bind builds a
 * fresh child adapter for its row and wraps the child's click, so the single callback set here
 * receives both the group position and the position inside the group.
 */
package com.solreren.uicommon.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.uicommon.R;
import com.solreren.uicommon.bean.DiyTemplateBean;

import java.util.ArrayList;

public class DiyTemplateLibAdapter extends RecyclerView.Adapter<DiyTemplateLibAdapter.ItemViewHolder> {

    /**
     * One inner list per row; the outer index is the row position later passed as parentPosition.
     */
    private ArrayList<ArrayList<DiyTemplateBean>> mRecyclerList = new ArrayList<>();

    public void setData(ArrayList<ArrayList<DiyTemplateBean>> data) {
        if (data == null) {
            return;
        }
        mRecyclerList.clear();
        mRecyclerList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_template_lib_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Row 0 always gets the fixed free-template title from resources, whatever its beans hold.
        if (position == 0) {
            holder.group_title_tv.setText(R.string.free_template);
        } else {
            // Each inner list after the first needs at least one bean, because the title is read from its first entry.
            holder.group_title_tv.setText((mRecyclerList.get(position)).get(0).getGroupName());
        }
        // A new layout manager and child adapter are created on every bind, so a recycled row
        // drops the previous group's adapter and listener.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.out_rv.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.out_rv.setLayoutManager(linearLayoutManager);
        DiyTemplateAdapter diyTemplateAdapter = new DiyTemplateAdapter();
        holder.out_rv.setAdapter(diyTemplateAdapter);
        diyTemplateAdapter.setData(mRecyclerList.get(position));
        // The child reports only its own item index, and this wrapper adds the row position
        // captured at bind time: tapping the third card of row 2 calls onClick(2, 2).
        diyTemplateAdapter.setItemClickCallback(postion -> {
            ItemClickCallback itemClickCallback = DiyTemplateLibAdapter.this.mItemClickCallback;
            if (itemClickCallback != null) {
                itemClickCallback.onClick(position, postion);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mRecyclerList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView out_rv;
        private TextView group_title_tv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            out_rv = itemView.findViewById(R.id.out_rv);
            group_title_tv = itemView.findViewById(R.id.group_title_tv);
        }
    }

    private ItemClickCallback mItemClickCallback;

    public interface ItemClickCallback {
        /**
         * parentPosition indexes the outer list, and childPosition indexes the bean inside that
         * group.
         */
        void onClick(int parentPosition, int childPosition);
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.mItemClickCallback = itemClickCallback;
    }

}
