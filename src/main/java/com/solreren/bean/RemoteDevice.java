/*
 * Mutable record of one found projector: address, names, MAC, serial, port, volume, connect type
 * and a record time. Most fields are public and read directly; the string fields start as empty
 * strings, so they are null only if a caller assigns null.
 */
package com.solreren.bean;

/**
 * 发现的设备：Wi-Fi 广播应答、热点探测或蓝牙扫描得到的一台投影仪。
 * bInit 为 true 表示只是历史记录里的设备，还未被本次扫描发现。
 */
public class RemoteDevice {
    public enum ConnectType {
        wifi, ap
    }

    public String address = "";
    public String name = "";
    public String productName = "";
    public String mac = "";
    public String sn = "";
    public int port;
    public int volume;
    /**
     * Defaults to wifi; ap is the only other choice.
     */
    public ConnectType connectType = ConnectType.wifi;
    public long recordTime;
    public boolean isHolder;
    private String deviceName = "";
    /**
     * Starts true, so a new instance counts as a history entry until setbInit(false) marks it as
     * found.
     */
    private boolean bInit = true;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isbInit() {
        return bInit;
    }

    public void setbInit(boolean bInit) {
        this.bInit = bInit;
    }
}
