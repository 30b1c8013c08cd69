// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager):
// BLE scans over Android's BluetoothLeScanner with the added filters. startScanNow scans for one
// window of SCAN_WINDOW_MS, then stops and reports onScanOver; stopCycleScan ends it early.
package com.blakequ.bluetooth_manager_lib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanCallbackCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanFilterCompat;
import com.blakequ.bluetooth_manager_lib.scan.bluetoothcompat.ScanResultCompat;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScanManager {

    private static final String TAG = "BluetoothScanManager";
    private static final long SCAN_WINDOW_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ScanFilterCompat> filters = new ArrayList<>();
    private ScanCallbackCompat scanCallbackCompat;
    private ScanOverListener scanOverListener;
    private BluetoothLeScanner scanner;

    public void addScanFilterCompats(ScanFilterCompat filter) {
        filters.add(filter);
    }

    public void setScanOverListener(ScanOverListener listener) {
        this.scanOverListener = listener;
    }

    public void setScanCallbackCompat(ScanCallbackCompat callback) {
        this.scanCallbackCompat = callback;
    }

    public void startScanNow() {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            reportFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        List<ScanFilter> scanFilters = new ArrayList<>();
        for (ScanFilterCompat filter : filters) {
            scanFilters.add(filter.toScanFilter());
        }
        try {
            scanner.startScan(scanFilters, new ScanSettings.Builder().build(), scanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "startScan refused: " + e.getMessage());
            scanner = null;
            reportFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        mainHandler.postDelayed(scanOver, SCAN_WINDOW_MS);
    }

    public void stopCycleScan() {
        stopScan();
    }

    private void stopScan() {
        mainHandler.removeCallbacks(scanOver);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException e) {
                Log.w(TAG, "stopScan refused: " + e.getMessage());
            }
            scanner = null;
        }
    }

    private void reportFailed(int errorCode) {
        if (scanCallbackCompat != null) {
            scanCallbackCompat.onScanFailed(errorCode);
        }
    }

    private final Runnable scanOver = () -> {
        stopScan();
        if (scanOverListener != null) {
            scanOverListener.onScanOver();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanCallbackCompat != null) {
                scanCallbackCompat.onScanResult(callbackType, new ScanResultCompat(result));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (scanCallbackCompat != null) {
                List<ScanResultCompat> list = new ArrayList<>();
                for (ScanResult result : results) {
                    list.add(new ScanResultCompat(result));
                }
                scanCallbackCompat.onBatchScanResults(list);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            reportFailed(errorCode);
        }
    };
}
