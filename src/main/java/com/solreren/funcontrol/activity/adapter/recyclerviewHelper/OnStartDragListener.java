package com.solreren.funcontrol.activity.adapter.recyclerviewHelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked by a row to start dragging it, usually from a long press.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
