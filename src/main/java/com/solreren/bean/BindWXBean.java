/*
 * Request body carrying the single WeChat auth code used for binding.
 */
package com.solreren.bean;

/**
 * 绑定微信请求体
 */
public class BindWXBean {
    private String authCode;

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
