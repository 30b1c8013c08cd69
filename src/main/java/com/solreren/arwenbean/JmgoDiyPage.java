/*
 * Base bean for one entry in a page list, holding only the integer childPageId that subclasses
 * share; it defaults to 0.
 */
package com.solreren.arwenbean;

import java.io.Serializable;

/**
 * Description : arwen 子页面基类（childPages 中的一项）
 */
public class JmgoDiyPage implements Serializable {
    //            "childPageId": 1
    public int childPageId;

    public int getChildPageId() {
        return childPageId;
    }

    public void setChildPageId(int childPageId) {
        this.childPageId = childPageId;
    }
}
