/*
 * The middle level of the address tree: a city with its name and its districts, each an
 * AreaListBean.
 */
package com.solreren.funcontrol.bean;

import java.util.List;

/**
 * 城市：名称与下属区县
 */
public class CityListBean {
    private String name;
    private List<AreaListBean> areaList;

    public String getName() {
        return name;
    }

    public List<AreaListBean> getAreaList() {
        return areaList;
    }
}
