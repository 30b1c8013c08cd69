/*
 * One recommended work inside a channel section, with its display title, poster image address and
 * nested ManaInfo; ArwenChanPagerBean holds these in its list.
 */
package com.solreren.bean;

/**
 * 频道栏目里的一个推荐作品
 */
public class ManaRecommendItemList {
    /**
     * id, name and manaId have setters but no getters, so only serialization reads them.
     */
    private int id;
    private String name;
    private String title;
    private int manaId;
    private String posterImageUrl;
    /**
     * Null until set or parsed, so callers reading its fields must check it first.
     */
    private ManaInfo manaInfo;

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

    public void setManaId(int manaId) {
        this.manaId = manaId;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public void setPosterImageUrl(String posterImageUrl) {
        this.posterImageUrl = posterImageUrl;
    }

    public ManaInfo getManaInfo() {
        return manaInfo;
    }

    public void setManaInfo(ManaInfo manaInfo) {
        this.manaInfo = manaInfo;
    }
}
