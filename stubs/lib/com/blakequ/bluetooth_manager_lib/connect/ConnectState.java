// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.connect.ConnectState).
package com.blakequ.bluetooth_manager_lib.connect;

public enum ConnectState {
    NORMAL, CONNECTING, CONNECTED
}
