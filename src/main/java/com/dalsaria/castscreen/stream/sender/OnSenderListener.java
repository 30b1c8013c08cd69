package com.dalsaria.castscreen.stream.sender;

import com.dalsaria.castscreen.entity.DeviceInfo;

/**
 * State of the stream link to the receiver, delivered on the main thread.
 */
public interface OnSenderListener {
    void onNetBad();

    void onNetGood();

    void onConnecting(DeviceInfo device);

    void onConnected(DeviceInfo device);

    void onDisConnected(DeviceInfo device);

    void onSocketConnectFail(DeviceInfo device);
}
