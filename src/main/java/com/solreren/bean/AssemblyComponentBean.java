/*
 * Read-only view of one DIY library component as parsed from JSON: display name, icon and preview
 * image addresses, width and height, a rule string and the nested data text. Having only getters,
 * its values come solely from reflection-based parsing.
 */
package com.solreren.bean;

/**
 * DIY 组件库中的一个组件；data 为该组件参数的 JSON 文本（见 AssemblyComponentData），适用的 Arwen 版本在 min..max 之间
 */
public class AssemblyComponentBean {
    private int type;
    private String name;
    private String iconUrl;
    private String viewImgUrl;
    /**
     * Raw JSON text, not an object; it has to be parsed again to get an AssemblyComponentData.
     */
    private String data;
    /**
     * A separate field from the diyRule inside the data text; nothing here keeps the two equal.
     */
    private String diyRule;
    private float width;
    private float height;
    private int arwenMinVerCode;
    private int arwenMaxVerCode;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getViewImgUrl() {
        return viewImgUrl;
    }

    public String getData() {
        return data;
    }

    public String getDiyRule() {
        return diyRule;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getArwenMinVerCode() {
        return arwenMinVerCode;
    }

    public int getArwenMaxVerCode() {
        return arwenMaxVerCode;
    }
}
