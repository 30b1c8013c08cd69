/*
 * Mutable holder for one device entry: its address, display name, image name, connection flag, and
 * two serial-number strings. Every string field starts non-null. The four-argument constructor
 * sets four fields and leaves sn and wholeSn at their initial values. Setters and the constructor
 * store whatever they receive, including null.
 */
package com.solreren.bean;

public class MyDeviceInfo {
    private String address = "";
    private String deviceName = "";
    private boolean isConnect = false;
    private String deviceImageName = "";
    private String sn = "";
    private String wholeSn = "";

    public MyDeviceInfo() {
    }

    /**
     * The argument order puts deviceImageName before isConnect, which differs from the order of
     * the field declarations.
     */
    public MyDeviceInfo(String address, String deviceName, String deviceImageName, boolean isConnect) {
        this.address = address;
        this.deviceName = deviceName;
        this.isConnect = isConnect;
        this.deviceImageName = deviceImageName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public String getDeviceImageName() {
        return deviceImageName;
    }

    public void setDeviceImageName(String deviceImageName) {
        this.deviceImageName = deviceImageName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getWholeSn() {
        return wholeSn;
    }

    public void setWholeSn(String wholeSn) {
        this.wholeSn = wholeSn;
    }
}
