/*
 * Binds each ScreenDevice into a projection_screen_dev_item row, filling the name and IP text
 * views. BaseQuickAdapter owns the list and the view holders and calls convert once per bound row.
 */
package com.solreren.funcontrol.screencast.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.screencast.bean.ScreenDevice;

import java.util.List;

public class ProjectionScreenAdapter extends BaseQuickAdapter<ScreenDevice, BaseViewHolder> {
    public ProjectionScreenAdapter(List<ScreenDevice> data) {
        super(R.layout.projection_screen_dev_item, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ScreenDevice device) {
        viewHolder.setText(R.id.dev_name, device.getName());
        viewHolder.setText(R.id.dev_ip, device.getIp());
    }
}
