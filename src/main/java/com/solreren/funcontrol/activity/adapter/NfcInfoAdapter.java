/*
 * Lists LelinkServiceInfo entries through BaseQuickAdapter, inflating device_nfc_item for each row
 * and filling in only its name text.
 */
package com.solreren.funcontrol.activity.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.solreren.funcontrol.R;

import java.util.List;

public class NfcInfoAdapter extends BaseQuickAdapter<LelinkServiceInfo, BaseViewHolder> {
    public NfcInfoAdapter(@Nullable List<LelinkServiceInfo> data) {
        super(R.layout.device_nfc_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LelinkServiceInfo item) {
        // Only the name is bound, and getName is called directly on the item, so each entry must
        // be non-null.
        helper.setText(R.id.nfc_name, item.getName());

    }
}
