// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat):
// wraps one Android scan result.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public class ScanResultCompat {

    private final ScanResult result;

    public ScanResultCompat(ScanResult result) {
        this.result = result;
    }

    public BluetoothDevice getDevice() {
        return result.getDevice();
    }

    public ScanRecordCompat getScanRecord() {
        return new ScanRecordCompat(result.getScanRecord());
    }
}
