/*
 * Maps a device model to its sales name and its small and large image addresses; only getters
 * exist, so values come from JSON parsing.
 */
package com.solreren.bean;

/**
 * 机型图片：name 为机型，salesName 为销售名称，img/bigImg 为小图/大图地址
 */
public class DeviceImgUrlBean {
    private String name;
    private String salesName;
    private String img;
    private String bigImg;

    public String getName() {
        return name;
    }

    public String getSalesName() {
        return salesName;
    }

    public String getImg() {
        return img;
    }

    public String getBigImg() {
        return bigImg;
    }
}
