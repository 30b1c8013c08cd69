/*
 * RecyclerView adapter that shows ArwenTitleInfoBean entries in ArwenTitleInfoCardView cells
 * inflated from arwen_title_info_item. setNewData copies the title, image and selected state of
 * each entry into new beans the adapter owns, so later changes to the caller's objects do not
 * reach the list. It does not notify the adapter, so callers must refresh the view after calling
 * it. Binding hands each copied bean to the card's setData.
 */
package com.solreren.funcontrol.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.bean.ArwenTitleInfoBean;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.cardView.ArwenTitleInfoCardView;

import java.util.ArrayList;
import java.util.List;

public class TitleInfoAdapter  extends RecyclerView.Adapter<TitleInfoAdapter.ViewHolder> {
    /**
     * Adapter-owned copies; only setNewData replaces them.
     */
    private List<ArwenTitleInfoBean> titleImages = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ArwenTitleInfoCardView itemview;

        public ViewHolder(View view){
            super(view);
            itemview = (ArwenTitleInfoCardView)view.findViewById(R.id.itemview);
        }

        public ArwenTitleInfoCardView getView(){
            return itemview;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.arwen_title_info_item,viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setNewData(List<ArwenTitleInfoBean> list){
        // A null list is ignored and leaves the old contents in place; an empty list clears them.
        if (list == null) return;
        titleImages.clear();
        for (int i = 0; i < list.size(); i++){
            ArwenTitleInfoBean arwenTitleBean = new ArwenTitleInfoBean();
            arwenTitleBean.setTitle(list.get(i).getTitle());
            arwenTitleBean.setImage(list.get(i).getImage());
            arwenTitleBean.setSel(list.get(i).isSel());
            titleImages.add(arwenTitleBean);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // If the inflated layout has no itemview child, the cell is left unbound instead of
        // failing.
        if(viewHolder.getView() != null){
            viewHolder.getView().setData(titleImages.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return titleImages.size();
    }
}
