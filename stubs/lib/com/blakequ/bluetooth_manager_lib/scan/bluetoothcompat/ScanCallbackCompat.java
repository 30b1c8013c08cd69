// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat):
// scan callback the app overrides; the defaults do nothing.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import java.util.List;

public abstract class ScanCallbackCompat {

    public void onScanResult(int callbackType, ScanResultCompat result) {
    }

    public void onBatchScanResults(List<ScanResultCompat> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
