/*
 * One city with its province name and the int city id used for weather lookups; ArwenAddressBean
 * holds these in its list.
 */
package com.solreren.bean;

/**
 * 城市：名称、所属省份、天气用的城市 id
 */
public class Citys {
    private String city;
    private String province;
    /**
     * The snake-case field name is the key a field-based JSON mapper such as Gson matches; it
     * reads 0 when unset.
     */
    private int city_id;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }
}
