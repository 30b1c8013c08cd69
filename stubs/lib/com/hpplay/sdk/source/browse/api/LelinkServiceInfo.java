// Stand-in for the cast SDK's receiver record (com.hpplay.sdk.source.browse.api.LelinkServiceInfo).
package com.hpplay.sdk.source.browse.api;

import java.util.Objects;

public class LelinkServiceInfo {
    private final String name;
    private final String ip;
    private final String uid;
    private final int port;

    public LelinkServiceInfo(String name, String ip, String uid, int port) {
        this.name = name;
        this.ip = ip;
        this.uid = uid;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getUid() {
        return uid;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LelinkServiceInfo)) {
            return false;
        }
        LelinkServiceInfo other = (LelinkServiceInfo) o;
        return port == other.port && Objects.equals(uid, other.uid) && Objects.equals(ip, other.ip)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, ip, uid, port);
    }
}
