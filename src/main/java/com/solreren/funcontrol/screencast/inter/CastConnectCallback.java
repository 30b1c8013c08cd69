/*
 * A single-method listener that is given the new state each time a cast connection changes.
 */
package com.solreren.funcontrol.screencast.inter;

/**
 * 投屏连接状态回调
 */
public interface CastConnectCallback {
    void onConnectChange(boolean isConnected);
}
