/*
 * Parameters of one component, parsed from the data text of AssemblyComponentBean: a style and
 * rule, an art work id, a video address with its MD5, and a border type with four edge insets.
 * Only style, diyRule and manaId have setters; the video and border fields are set only by
 * parsing.
 */
package com.solreren.bean;

/**
 * 组件参数（AssemblyComponentBean.data 解析而来）：样式、规则、作品 id、视频、相框边距
 */
public class AssemblyComponentData {
    private String style;
    private String diyRule;
    /**
     * A long here, while ManaInfo and ManaRecommendItemList hold their ids as int.
     */
    private long manaId;
    private String videoUrl;
    private String videoMd5;
    private int borderType;
    /**
     * All four insets stay 0 when their keys are missing from the parsed JSON.
     */
    private int borderLeft;
    private int borderTop;
    private int borderRight;
    private int borderBottom;

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getDiyRule() {
        return diyRule;
    }

    public void setDiyRule(String diyRule) {
        this.diyRule = diyRule;
    }

    public long getManaId() {
        return manaId;
    }

    public void setManaId(long manaId) {
        this.manaId = manaId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoMd5() {
        return videoMd5;
    }

    public int getBorderType() {
        return borderType;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public int getBorderBottom() {
        return borderBottom;
    }
}
