/*
 * Bundles what is needed to put one new element on the DIY board: a bitmap already in memory or an
 * image or video address, an int type and a style string, an ArwenComponentExt, the parsed
 * component parameters and an MD5 value. Every field is mutable and null or 0 until set. The class
 * does no checks, so which fields must be filled for a given type is decided by the code that
 * reads it.
 */
package com.solreren.bean;

import android.graphics.Bitmap;

import com.solreren.arwenbean.ArwenComponentExt;

/**
 * 向画板添加一个元素的参数
 */
public class DiyAddBean {
    /**
     * Held by reference; the bean neither copies nor recycles the bitmap.
     */
    private Bitmap bitmap;
    private String picurl;
    private String videourl;
    private int type;
    private String style;
    private ArwenComponentExt ext;
    private AssemblyComponentData assemblyComponentData;
    private String md5Value;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public ArwenComponentExt getExt() {
        return ext;
    }

    public void setExt(ArwenComponentExt ext) {
        this.ext = ext;
    }

    public AssemblyComponentData getAssemblyComponentData() {
        return assemblyComponentData;
    }

    public void setAssemblyComponentData(AssemblyComponentData assemblyComponentData) {
        this.assemblyComponentData = assemblyComponentData;
    }

    public String getMd5Value() {
        return md5Value;
    }

    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }
}
