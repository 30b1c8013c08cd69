/*
 * Groups a list of remote devices with a flag for whether they are connected. The constructor sets
 * both, and the setters can replace either one later.
 */
package com.solreren.funcontrol.fragment.bean;

import com.solreren.bean.RemoteDevice;

import java.util.List;

/**
 * 我的设备
 */
public class MyDeviceBean {
  /**
   * Kept by reference, so changes the caller makes to the list after construction show here too.
   */
  private List<RemoteDevice> device;
  private boolean isConnect;

  public MyDeviceBean(List<RemoteDevice> device, boolean isConnect) {
    this.device = device;
    this.isConnect = isConnect;
  }

  public List<RemoteDevice> getDevice() {
    return device;
  }

  public void setDevice(List<RemoteDevice> device) {
    this.device = device;
  }

  public boolean isConnect() {
    return isConnect;
  }

  public void setConnect(boolean connect) {
    isConnect = connect;
  }
}
