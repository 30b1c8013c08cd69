// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.BleManager): hands out
// the single connect manager and scan manager, both plain wrappers over Android's Bluetooth API.
package com.blakequ.bluetooth_manager_lib;

import android.content.Context;

import com.blakequ.bluetooth_manager_lib.connect.BluetoothConnectManager;
import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;

public class BleManager {

    private static BluetoothConnectManager connectManager;
    private static BluetoothScanManager scanManager;

    public static synchronized BluetoothConnectManager getConnectManager(Context context) {
        if (connectManager == null) {
            connectManager = new BluetoothConnectManager(context.getApplicationContext());
        }
        return connectManager;
    }

    public static synchronized BluetoothScanManager getScanManager(Context context) {
        if (scanManager == null) {
            scanManager = new BluetoothScanManager();
        }
        return scanManager;
    }
}
