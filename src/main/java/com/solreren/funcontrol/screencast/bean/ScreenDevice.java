/*
 * Immutable value describing a cast target: a display name, an IP, an sdk type number and optional
 * register info. Equality and hash use only name and IP, so entries that differ only in sdk type
 * or register info collapse into one in sets.
 */
package com.solreren.funcontrol.screencast.bean;

import java.util.Objects;

public class ScreenDevice {

    private final String name;
    private final String ip;
    private final int sdkType;
    private final String registerInfo;

    /**
     * Leaves register info null. This is the form the LeBo controller uses for its scan results.
     */
    public ScreenDevice(String name, String ip, int sdkType) {
        this(name, ip, sdkType, null);
    }

    public ScreenDevice(String name, String ip, int sdkType, String registerInfo) {
        this.name = name;
        this.ip = ip;
        this.sdkType = sdkType;
        this.registerInfo = registerInfo;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getSdkType() {
        return sdkType;
    }

    public String getRegisterInfo() {
        return registerInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ScreenDevice device = (ScreenDevice) o;

        // Name and IP must be non-null for equals, because both are dereferenced directly.
        return name.equals(device.name) && ip.equals(device.ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, ip);
    }
}
