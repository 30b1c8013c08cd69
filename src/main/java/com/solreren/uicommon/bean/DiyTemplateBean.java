package com.solreren.uicommon.bean;

/**
 * One template of the template library: its name (empty for the free template), thumbnail URL
 * and the group it is listed under.
 */
public class DiyTemplateBean {

    private String name;
    private String imageUrl;
    private String groupName;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGroupName() {
        return groupName;
    }
}
