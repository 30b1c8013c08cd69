/*
 * Holds one receiver's data: identity (names, address, port, service type, MAC), capabilities
 * (voice and H.265 support, maximum size) and version numbers. Every field is set through a
 * setter, so any of them may still be null or zero. Two checks match records for different events:
 * isSame matches a found record on name, ip and port, and isLostSame matches on name alone.
 * RecordScreenService reads the H.265 flag and the maximum size, and StreamSender reads host or ip
 * and port to connect.
 */
package com.dalsaria.castscreen.entity;

import java.net.InetAddress;
import java.util.Objects;

/**
 * A cast receiver, built from an NSD record and its TXT entries or from scanned register info.
 */
public class DeviceInfo {
    private String name;
    private String showName;
    private String ip;
    /**
     * When set, StreamSender connects to this address directly; otherwise it resolves ip.
     */
    private InetAddress host;
    private int port;
    private String serviceType;
    private String macAddress;
    private int type;
    private boolean voiceSupport;
    /**
     * Chooses HEVC over AVC and sets the codec field of the hello.
     */
    private boolean h265Support;
    private int currentVersion;
    private int minSupportVersion;
    private String model;
    private String resolution;
    /**
     * A zero or negative value in either maximum turns off scaling in castSize; the two are used
     * as long and short limits, not as width and height.
     */
    private int maxWidth;
    private int maxHeight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public InetAddress getHost() {
        return host;
    }

    public void setHost(InetAddress host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVoiceSupport() {
        return voiceSupport;
    }

    public void setVoiceSupport(boolean voiceSupport) {
        this.voiceSupport = voiceSupport;
    }

    public boolean isH265Support() {
        return h265Support;
    }

    public void setH265Support(boolean h265Support) {
        this.h265Support = h265Support;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public int getMinSupportVersion() {
        return minSupportVersion;
    }

    public void setMinSupportVersion(int minSupportVersion) {
        this.minSupportVersion = minSupportVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * One receiver is one service name at one address and port.
     */
    public boolean isSame(DeviceInfo other) {
        // Objects.equals treats two null names or two null ips as equal, so two records with
        // neither set match on port alone.
        return other != null && Objects.equals(name, other.name)
                && Objects.equals(ip, other.ip) && port == other.port;
    }

    /**
     * A lost notice carries the service name only, so the name alone decides.
     */
    public boolean isLostSame(DeviceInfo lost) {
        // Two records with no name match each other; a null argument never matches.
        return lost != null && Objects.equals(name, lost.name);
    }

    @Override
    public String toString() {
        // host is not printed; ip stands for the address.
        return "DeviceInfo{name='" + name + "', showName='" + showName + "', ip='" + ip
                + "', port=" + port + ", serviceType='" + serviceType + "', macAddress='" + macAddress
                + "', type=" + type + ", voiceSupport=" + voiceSupport + ", h265Support=" + h265Support
                + ", currentVersion=" + currentVersion + ", minSupportVersion=" + minSupportVersion
                + ", model='" + model + "', resolution='" + resolution + "', maxWidth=" + maxWidth
                + ", maxHeight=" + maxHeight + '}';
    }
}
