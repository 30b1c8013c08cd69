/*
 * Holds a device address and a connected flag, starting as an empty address and not connected.
 */
package com.solreren.funcontrol.bean;

public class MyDevice {

    /**
     * Public, so it can be set directly as well as through setAddress.
     */
    public String address = "";

    private boolean isConnect = false;

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
