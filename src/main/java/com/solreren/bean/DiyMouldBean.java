/*
 * One DIY template card as parsed from JSON: template id and name, an int background value, the
 * author's name and avatar, the like count, whether the user liked it, and the template image
 * address.
 */
package com.solreren.bean;

/**
 * DIY 模板卡片
 */
public class DiyMouldBean {
    private int id;
    private String name;
    private int mould_bg;
    private String userName;
    private int goodAddNum;
    private boolean like;
    private String userHeadImg;
    private String moduleImg;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMould_bg() {
        return mould_bg;
    }

    public String getUserName() {
        return userName;
    }

    public int getGoodAddNum() {
        return goodAddNum;
    }

    public boolean isLike() {
        return like;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getModuleImg() {
        return moduleImg;
    }
}
