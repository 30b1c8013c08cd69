// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.scan.ScanOverListener).
package com.blakequ.bluetooth_manager_lib.scan;

public interface ScanOverListener {
    void onScanOver();
}
