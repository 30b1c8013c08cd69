/*
 * Holds one province of the address tree: its name and its cities, read through getters only, with
 * no setters.
 */
package com.solreren.funcontrol.bean;

import java.util.List;

/**
 * 省份（assets/address.json）：名称与下属城市
 */
public class AddressBean {
    private String name;
    private List<CityListBean> cityList;

    public String getName() {
        return name;
    }

    public List<CityListBean> getCityList() {
        return cityList;
    }
}
