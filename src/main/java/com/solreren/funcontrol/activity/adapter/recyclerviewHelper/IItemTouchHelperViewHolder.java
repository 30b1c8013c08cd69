package com.solreren.funcontrol.activity.adapter.recyclerviewHelper;

/**
 * Row side of a drag list: told when its drag starts and when it ends.
 */
public interface IItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
