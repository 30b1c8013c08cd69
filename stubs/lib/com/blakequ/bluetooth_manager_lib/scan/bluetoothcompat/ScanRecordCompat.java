// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanRecordCompat):
// the advertisement record of a scan result.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.le.ScanRecord;

public class ScanRecordCompat {

    private final ScanRecord record;

    ScanRecordCompat(ScanRecord record) {
        this.record = record;
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return record == null ? null : record.getManufacturerSpecificData(manufacturerId);
    }
}
