/*
 * Holds one integer version code, which stays 0 until set.
 */
package com.solreren.bean;

public class VersionPass {
    private int vercode;

    public int getVercode() {
        return vercode;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }
}
