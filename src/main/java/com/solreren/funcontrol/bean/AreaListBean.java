/*
 * The lowest level of the address tree: a district that carries only a name.
 */
package com.solreren.funcontrol.bean;

/**
 * 区县
 */
public class AreaListBean {
    private String name;

    public String getName() {
        return name;
    }
}
