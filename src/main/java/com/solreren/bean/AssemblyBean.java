/*
 * Groups DIY components under an int type; with no setters or constructor, both fields are filled
 * only by reflection-based JSON parsing.
 */
package com.solreren.bean;

import java.util.List;

/**
 * DIY 组件分组（HOST_COMPONENT_LIST 的 data 项）：type 为分组类型
 */
public class AssemblyBean {
    private int type;
    private List<AssemblyComponentBean> componentList;

    public int getType() {
        return type;
    }

    public List<AssemblyComponentBean> getComponentList() {
        return componentList;
    }
}
