/*
 * Holds one desktop's settings as plain fields with accessors: a theme string, an auto-switch
 * value kept as an int, a default page index and a list of pages. Callers fill it through the
 * setters and read it through the getters. defaultPage has a setter but no getter, and it is a
 * public field like theme and autoSwitch.
 */
package com.solreren.arwenbean;

import java.util.List;

/**
 * Description : arwen 模式桌面类
 */
public class ArwenDesktop {
    //        "theme":"white",
    public String theme;
    //        "autoSwitch":"0",
    public int autoSwitch;
    public int defaultPage;

    /**
     * Private, unlike the other fields, so it is reached only through getPages and setPages.
     * setPages stores the list reference without copying it.
     */
    private List<WallPageInfo> pages;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(int autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    public void setDefaultPage(int defaultPage) {
        this.defaultPage = defaultPage;
    }

    public List<WallPageInfo> getPages() {
        return pages;
    }

    public void setPages(List<WallPageInfo> pages) {
        this.pages = pages;
    }
}
