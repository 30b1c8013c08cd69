/*
 * Pairs a device's name with its IP or MAC address as two strings. Both are set together in the
 * constructor and can be changed one at a time through the setters.
 */
package com.solreren.funcontrol.fragment.bean;

public class Blueboothbean {
    //设备类型
    private String device_name;
    //IP address or MAC address of the device
    private String device_ipMac;


    /**
     * Both values are stored as given and nothing is checked, so either may be null or empty.
     */
    public Blueboothbean(String device_name, String device_ipMac) {
        this.device_name = device_name;
        this.device_ipMac = device_ipMac;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_ipMac() {
        return device_ipMac;
    }

    public void setDevice_ipMac(String device_ipMac) {
        this.device_ipMac = device_ipMac;
    }
}
