/*
 * Describes one section of an art channel: its title, how it is shown, and the recommended works
 * it lists. id, name and manaChannelId have setters but no getters, so nothing in this class reads
 * them back.
 */
package com.solreren.bean;

import java.util.List;

/**
 * 美术频道的一个栏目：showType 0 轮播，1 列表
 */
public class ArwenChanPagerBean {
    private int id;
    private String name;
    private String title;
    private int manaChannelId;
    /**
     * Only 0 and 1 have a meaning per the class comment; any other value is stored as given, with
     * no check.
     */
    private int showType;
    /**
     * Null until set; setManaRecommendItemList keeps the caller's list itself, so later edits to
     * that list show here.
     */
    private List<ManaRecommendItemList> manaRecommendItemList;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setManaChannelId(int manaChannelId) {
        this.manaChannelId = manaChannelId;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<ManaRecommendItemList> getManaRecommendItemList() {
        return manaRecommendItemList;
    }

    public void setManaRecommendItemList(List<ManaRecommendItemList> manaRecommendItemList) {
        this.manaRecommendItemList = manaRecommendItemList;
    }
}
