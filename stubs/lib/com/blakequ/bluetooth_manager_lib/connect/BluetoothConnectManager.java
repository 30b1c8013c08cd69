// Stand-in for the BLE manager library (com.blakequ.bluetooth_manager_lib.connect.BluetoothConnectManager):
// GATT connections by MAC over Android's BluetoothAdapter. Services are discovered once connected;
// every GATT callback is passed on to the app's callback and state changes to the listeners.
package com.blakequ.bluetooth_manager_lib.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothConnectManager {

    private static final String TAG = "BluetoothConnectManager";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> gattMap = new ConcurrentHashMap<>();
    private final Map<String, BluetoothDevice> connectedMap = new ConcurrentHashMap<>();
    private final List<ConnectStateListener> listeners = new CopyOnWriteArrayList<>();
    private BluetoothGattCallback gattCallback;
    private String serviceUUID;

    public BluetoothConnectManager(Context context) {
        this.context = context;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public void setBluetoothGattCallback(BluetoothGattCallback callback) {
        this.gattCallback = callback;
    }

    public void addConnectStateListener(ConnectStateListener listener) {
        listeners.add(listener);
    }

    public void removeConnectStateListener(ConnectStateListener listener) {
        listeners.remove(listener);
    }

    public boolean connect(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        try {
            BluetoothGatt old = gattMap.remove(mac);
            if (old != null) {
                old.close();
            }
            notifyState(mac, ConnectState.CONNECTING);
            BluetoothGatt gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, innerCallback);
            if (gatt == null) {
                notifyState(mac, ConnectState.NORMAL);
                return false;
            }
            gattMap.put(mac, gatt);
            return true;
        } catch (SecurityException e) {
            Log.w(TAG, "connect " + mac + " refused: " + e.getMessage());
            notifyState(mac, ConnectState.NORMAL);
            return false;
        }
    }

    public void disconnect(String mac) {
        BluetoothGatt gatt = gattMap.remove(mac);
        connectedMap.remove(mac);
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.w(TAG, "disconnect " + mac + " refused: " + e.getMessage());
            }
            notifyState(mac, ConnectState.NORMAL);
        }
    }

    public void closeAll() {
        for (String mac : new ArrayList<>(gattMap.keySet())) {
            disconnect(mac);
        }
    }

    public BluetoothGatt getBluetoothGatt(String mac) {
        return mac == null ? null : gattMap.get(mac);
    }

    public List<BluetoothDevice> getConnectedDevice() {
        return new ArrayList<>(connectedMap.values());
    }

    public boolean isAlreadyConnect() {
        return !connectedMap.isEmpty();
    }

    private void notifyState(String mac, ConnectState state) {
        mainHandler.post(() -> {
            for (ConnectStateListener listener : listeners) {
                listener.onConnectStateChanged(mac, state);
            }
        });
    }

    private final BluetoothGattCallback innerCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectedMap.put(mac, gatt.getDevice());
                try {
                    gatt.discoverServices();
                } catch (SecurityException e) {
                    Log.w(TAG, "discoverServices refused: " + e.getMessage());
                }
                notifyState(mac, ConnectState.CONNECTED);
            } else {
                connectedMap.remove(mac);
                notifyState(mac, ConnectState.NORMAL);
            }
            if (gattCallback != null) {
                gattCallback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (serviceUUID != null && gatt.getService(java.util.UUID.fromString(serviceUUID)) == null) {
                Log.w(TAG, "service " + serviceUUID + " not found on " + gatt.getDevice().getAddress());
            }
            if (gattCallback != null) {
                gattCallback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gattCallback != null) {
                gattCallback.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gattCallback != null) {
                gattCallback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }
    };
}
