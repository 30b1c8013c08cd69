/*
 * Community token request body with a user id and account; having only setters, it is read back
 * only through reflection.
 */
package com.solreren.bean;

/**
 * 社区 token 请求体
 */
public class BBSInfo {
    private int userId;
    private String account;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
