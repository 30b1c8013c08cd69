/*
 * Result of parsing a scanned code: device ip and serial, a jump target, an id, a type string, a
 * full URL, a proxy flag and retType for the handling result. Every string starts as an empty
 * string rather than null, and id and retType start at 0, so an unfilled bean reads as empty
 * values instead of failing on string use.
 */
package com.solreren.bean;

/**
 * 扫码结果：二维码里的设备与跳转信息，retType 为处理结果（JGStringConfig.TYPE_*）
 */
public class ScanCodeBean {
    private String ip = "";
    private String sn = "";
    private String jump = "";
    private int id;
    private String type = "";
    private int retType;
    private String fullUrl = "";
    private boolean enableProxy;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRetType() {
        return retType;
    }

    public void setRetType(int retType) {
        this.retType = retType;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public boolean isEnableProxy() {
        return enableProxy;
    }

    public void setEnableProxy(boolean enableProxy) {
        this.enableProxy = enableProxy;
    }
}
