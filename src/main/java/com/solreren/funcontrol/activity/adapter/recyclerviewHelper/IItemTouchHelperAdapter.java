package com.solreren.funcontrol.activity.adapter.recyclerviewHelper;

/**
 * Adapter side of a drag list: told when a row moves or is swiped away.
 */
public interface IItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
