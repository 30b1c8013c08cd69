/*
 * Details of one art work attached to a recommended item: its id, video thumbnail address, name
 * and video id.
 */
package com.solreren.bean;

/**
 * 美术作品信息：视频小图、名称、视频 id
 */
public class ManaInfo {
    /**
     * id has a getter but no setter, so it is set only by JSON parsing; videoId is a separate
     * value that can be set.
     */
    private int id;
    private String videoSmallImage;
    private String name;
    private int videoId;

    public int getId() {
        return id;
    }

    public String getVideoSmallImage() {
        return videoSmallImage;
    }

    public void setVideoSmallImage(String videoSmallImage) {
        this.videoSmallImage = videoSmallImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
