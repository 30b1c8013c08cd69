/*
 * Logged-in user handed to the community web page: a user id, a second int id and an access token,
 * all write-only here.
 */
package com.solreren.bean;

/**
 * 传给社区网页的登录用户
 */
public class User {
    private int userId;
    private int jmgoId;
    private String accessToken;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setJmgoId(int jmgoId) {
        this.jmgoId = jmgoId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
