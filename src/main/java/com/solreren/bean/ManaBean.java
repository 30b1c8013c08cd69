/*
 * Local record of a favourite art work keyed by manaId: its image address, name, video thumbnail
 * and an int audio flag. Every field has a getter and a setter, so all of them round-trip through
 * the JSON the class comment describes.
 */
package com.solreren.bean;

/**
 * 收藏的美术作品的本地缓存（按 manaId），以 JSON 存在 SharedPreferences
 */
public class ManaBean {
    /**
     * A long here, while ManaInfo and ManaRecommendItemList use int ids.
     */
    private long manaId;
    private String img;
    /**
     * An int rather than a boolean; nothing here limits it to 0 or 1.
     */
    private int hasAudio;
    private String name;
    private String videoSmallImage;

    public long getManaId() {
        return manaId;
    }

    public void setManaId(long manaId) {
        this.manaId = manaId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(int hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoSmallImage() {
        return videoSmallImage;
    }

    public void setVideoSmallImage(String videoSmallImage) {
        this.videoSmallImage = videoSmallImage;
    }
}
