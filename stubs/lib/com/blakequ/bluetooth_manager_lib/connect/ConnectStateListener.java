// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.connect.ConnectStateListener).
package com.blakequ.bluetooth_manager_lib.connect;

public interface ConnectStateListener {
    void onConnectStateChanged(String address, ConnectState state);
}
