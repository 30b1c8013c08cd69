package com.solreren.funcontrol.fragment.bean;

import java.util.List;

/**
 * Description : arwen 模式桌面类
 */
public class ArwenDesktop {
    //        "theme":"white",
    public String theme;
    //        "autoSwitch":"0",
    public String autoSwitch;

    /**
     * Page list of the desktop; null until set. getPages returns this same list, not a copy.
     */
    private List<WallPageInfo> pages;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(String autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    public List<WallPageInfo> getPages() {
        return pages;
    }

    public void setPages(List<WallPageInfo> pages) {
        this.pages = pages;
    }
}
