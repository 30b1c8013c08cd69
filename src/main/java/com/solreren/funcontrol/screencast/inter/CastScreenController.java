package com.solreren.funcontrol.screencast.inter;

import android.content.Context;
import android.content.Intent;

import com.solreren.funcontrol.screencast.bean.ScreenDevice;

import java.util.List;

/**
 * 投屏接口
 */
public interface CastScreenController {

    /**
     * 开始扫描设备
     */
    void startScan();

    /**
     * 扫描设备
     */
    List<ScreenDevice> scanDevices();

    /**
     * 判断设备是否在
     */
    boolean isHaveDevice(ScreenDevice device);

    /**
     * 连接设备
     */
    void connectDevice(ScreenDevice device);

    /**
     * 断开连接设备
     */
    void disconnectDevice(ScreenDevice device);

    /**
     * 停止投屏
     */
    void stopCast();

    /**
     * 是否投屏中
     */
    boolean isCasting();

    /**
     * 停止扫描设备
     */
    void stopScan();

    /**
     * 投屏前准备
     *
     * @param context 上下文
     */
    void prepareCast(Context context);

    /**
     * 处理权限申请回调
     */
    void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);

    /**
     * 处理投屏数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
