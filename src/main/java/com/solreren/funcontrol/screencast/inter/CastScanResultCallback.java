package com.solreren.funcontrol.screencast.inter;

import com.solreren.funcontrol.screencast.bean.ScreenDevice;

import java.util.List;

/**
 * 扫描结果回调
 */
public interface CastScanResultCallback {

    void onResultData(ScreenDevice data);

    /**
     * The whole current list of one controller's devices, not just the change.
     */
    void onResultList(List<ScreenDevice> datas);
}
