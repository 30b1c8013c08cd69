/*
 * Request body for account and password login; it has setters only, so the fields are never read
 * here.
 */
package com.solreren.bean;

/**
 * 账号密码登录请求体
 */
public class LoginUser {
    private String account;
    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
