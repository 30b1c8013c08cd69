/*
 * Describes one editable custom page: display and author fields plus the ordered list of
 * ArwenComponent elements placed on it, with childPageId inherited from JmgoDiyPage. Several
 * fields (isEdited, roundThum, defaultIndex, templateId, brief and summary) have only setters, so
 * code reads them through the public fields.
 */
package com.solreren.arwenbean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 自定义（DIY）子页面，组件列表为页面上的各个元素
 */
public class DiyChlidPage extends JmgoDiyPage {
    /**
     * Unlike the fields in ArwenComponent, these strings default to null, so readers should expect
     * null until a value is set.
     */
    public String name;
    public String preUrl;
    public boolean isEdited;
    public String roundThum;
    public int defaultIndex;
    public String title;
    public int templateId;
    public String avatar;
    public String brief;
    public String nickname;
    public String summary;
    /**
     * Starts empty rather than null; setComponents replaces the list object, and getComponents
     * returns it without copying.
     */
    public List<ArwenComponent> components = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreUrl() {
        return preUrl;
    }

    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
    }

    /**
     * Writes the isEdited field; the setter name drops the is prefix.
     */
    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    public void setRoundThum(String roundThum) {
        this.roundThum = roundThum;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<ArwenComponent> getComponents() {
        return components;
    }

    public void setComponents(List<ArwenComponent> components) {
        this.components = components;
    }
}
