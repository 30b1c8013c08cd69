package com.solreren.funcontrol.utils;

import android.os.Build;

public class DeviceManufacturerUtils {

    // ColorOS ships on OPPO phones and on the realme and OnePlus phones built on it.
    public static boolean isColorOsPhone() {
        String manufacturer = Build.MANUFACTURER;
        return "oppo".equalsIgnoreCase(manufacturer)
                || "realme".equalsIgnoreCase(manufacturer)
                || "oneplus".equalsIgnoreCase(manufacturer);
    }
}
