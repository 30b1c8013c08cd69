/*
 * States NetWorkMonitorManager passes to observers; GPRS stands for any non-Wi-Fi connection.
 */
package com.solreren.net;

public enum NetWorkState {
    NONE,
    WIFI,
    GPRS
}
