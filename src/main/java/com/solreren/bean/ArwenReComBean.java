/*
 * Pairs an art channel's id and display name with a sel flag; sel starts false and changes only
 * through setSel.
 */
package com.solreren.bean;

/**
 * 美术频道标签：频道 id、名称、是否选中
 */
public class ArwenReComBean {
    private int id;
    private String name;
    private boolean sel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
