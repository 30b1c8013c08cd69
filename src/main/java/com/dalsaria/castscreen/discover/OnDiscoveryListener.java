package com.dalsaria.castscreen.discover;

import com.dalsaria.castscreen.entity.DeviceInfo;

/**
 * Discovery events of CastScreenDiscoverService, always delivered on the main thread.
 */
public interface OnDiscoveryListener {
    void onDiscoveryStarted(String serviceType);

    void onServiceFound(DeviceInfo info);

    void onServiceLost(DeviceInfo info);

    void onDiscoveryStopped();
}
