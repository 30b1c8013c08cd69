/*
 * Adds a long manaId to the inherited childPageId; both default to 0 until set.
 */
package com.solreren.arwenbean;

/**
 * Description : 美术子页面 {"childPageId":1,"manaId":100}
 */
public class ManaChildPage extends JmgoDiyPage {
    public long manaId;

    public long getManaId() {
        return manaId;
    }

    public void setManaId(long manaId) {
        this.manaId = manaId;
    }
}
