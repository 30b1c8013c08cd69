/*
 * Holds one province name together with its list of Citys entries, which together make up one
 * group of the wallpaper weather location picker.
 */
package com.solreren.bean;

import java.util.List;

/**
 * 省份及其城市列表（墙纸天气的地址选择）
 */
public class ArwenAddressBean {
    private String province;
    /**
     * Null until set, and setCitys stores the caller's list itself rather than a copy.
     */
    private List<Citys> citys;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<Citys> getCitys() {
        return citys;
    }

    public void setCitys(List<Citys> citys) {
        this.citys = citys;
    }
}
