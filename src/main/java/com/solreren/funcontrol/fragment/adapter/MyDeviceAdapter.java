/*
 * Binds MyDeviceInfo items to MyDeviceCardView rows in a RecyclerView. setNewData replaces the
 * list and reports it through layoutFreshCallBack, and a tap on a card reports the bound position
 * through onClickCallBack. Both callbacks are optional and are read from their fields at the
 * moment they are invoked.
 */
package com.solreren.funcontrol.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.bean.MyDeviceInfo;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.fragment.carview.MyDeviceCardView;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceAdapter extends RecyclerView.Adapter<MyDeviceAdapter.ViewHolder> {

    private List<MyDeviceInfo> listBean = new ArrayList<MyDeviceInfo>();
    private layoutFreshCallBack freshDataCallBack = null;
    private onClickCallBack clickCallBack = null;

    public MyDeviceAdapter() {


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootView = null;
        // attachToRoot is false because the RecyclerView adds the row to itself.
        rootView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.device_list_item_continer, viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // If the inflated layout has no itemview child, the row is left unbound and has no click
        // handler.
        if (viewHolder.getView() != null) {
            final MyDeviceCardView view = viewHolder.getView();
            view.setData(listBean.get(i));
            // The position is captured at bind time, so a click reports the index this row had
            // when it was last bound.
            final int position = i;
            viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a callback set after binding is still
                    // used.
                    if (clickCallBack != null) {
                        clickCallBack.onClick(position);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return listBean.size();
    }


    /**
     * A null list is ignored and the current items stay; an empty list clears them. The adapter
     * sends no change notification of its own here, so the fresh callback is the only signal that
     * the list was replaced.
     */
    public void setNewData(List<MyDeviceInfo> info) {
        if (info == null) {
            return;
        }
        listBean.clear();
        listBean.addAll(info);
        if (freshDataCallBack != null) {
            freshDataCallBack.onLayoutFresh();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private MyDeviceCardView itemview;

        public ViewHolder(View view) {
            super(view);
            // The cast requires the itemview child to be a MyDeviceCardView.
            itemview = (MyDeviceCardView) view.findViewById(R.id.itemview);
        }

        public MyDeviceCardView getView() {
            return itemview;
        }
    }


    public interface layoutFreshCallBack {
        void onLayoutFresh();

    }

    public void setLayouFresh(layoutFreshCallBack cb) {
        this.freshDataCallBack = cb;
    }


    public interface onClickCallBack {
        void onClick(int position);
    }

    public void setOnClick(onClickCallBack cb) {
        this.clickCallBack = cb;
    }

}
