/*
 * Holds one page element as a flat, mutable bean: placement and transform values (position, layer,
 * scale, rotation, opacity, size), lists of media URLs, a few ids, and an optional
 * ArwenComponentExt for type-specific settings. Every field is public, and each getter and setter
 * reads or writes its field with no checks, so callers may use either form. Strings start empty
 * and lists start as empty ArrayLists, so a fresh instance returns no null from those getters
 * until a setter stores null.
 */
package com.solreren.arwenbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : DIY 页面上的一个组件（图片、视频、时钟、文字…），字段名即设备端 JSON 的键
 */
public class ArwenComponent implements Serializable {
    public String name = "";
    public String style = "";
    public int type;
    /**
     * The three lists are independent; nothing in this class keeps photoUrls, videoUrls and
     * videoMd5List the same length or pairs their entries by index.
     */
    public List<String> photoUrls = new ArrayList<>();
    public List<String> videoUrls = new ArrayList<>();
    public List<String> videoMd5List = new ArrayList<>();
    public float x;
    public float y;
    public int z;
    public float scaleX;
    public float scaleY;
    public float rotate;
    public float rotateSpeed;
    public float opacity;
    public float width;
    public float height;
    public int cityId;
    public long manaId;
    public String diyRule = "";
    /**
     * Null until set; unlike the other reference fields it has no default, so readers must check
     * it before use.
     */
    public ArwenComponentExt ext;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the list object itself, not a copy, so adding to or clearing the returned list
     * changes this component.
     */
    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public List<String> getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public List<String> getVideoMd5List() {
        return videoMd5List;
    }

    public void setVideoMd5List(List<String> videoMd5List) {
        this.videoMd5List = videoMd5List;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getRotateSpeed() {
        return rotateSpeed;
    }

    public void setRotateSpeed(float rotateSpeed) {
        this.rotateSpeed = rotateSpeed;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public long getManaId() {
        return manaId;
    }

    public void setManaId(long manaId) {
        this.manaId = manaId;
    }

    public String getDiyRule() {
        return diyRule;
    }

    public void setDiyRule(String diyRule) {
        this.diyRule = diyRule;
    }

    public ArwenComponentExt getExt() {
        return ext;
    }

    public void setExt(ArwenComponentExt ext) {
        this.ext = ext;
    }

}
