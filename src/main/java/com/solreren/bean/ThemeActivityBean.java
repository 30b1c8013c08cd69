package com.solreren.bean;

/**
 * 主题活动入口（HOST_THEME_ACTIVITY 的 data），img 为入口图片地址
 */
public class ThemeActivityBean {
    private String img;

    public String getImg() {
        return img;
    }
}
