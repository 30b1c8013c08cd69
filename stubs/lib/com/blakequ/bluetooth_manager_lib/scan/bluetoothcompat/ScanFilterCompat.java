// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanFilterCompat):
// a scan filter by service UUID, turned into Android's ScanFilter.
package com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

public class ScanFilterCompat {

    private final ParcelUuid serviceUuid;

    private ScanFilterCompat(ParcelUuid serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public ScanFilter toScanFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        if (serviceUuid != null) {
            builder.setServiceUuid(serviceUuid);
        }
        return builder.build();
    }

    public static class Builder {
        private ParcelUuid serviceUuid;

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public ScanFilterCompat build() {
            return new ScanFilterCompat(serviceUuid);
        }
    }
}
