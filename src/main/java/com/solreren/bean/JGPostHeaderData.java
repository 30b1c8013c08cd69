/*
 * Holds two header values for a POST request, the content type text and an access token, as plain
 * strings; both are null until set.
 */
package com.solreren.bean;

/**
 * POST 请求头：Content-Type 与 Jmgo-AccessToken
 */
public class JGPostHeaderData {
    private String content;
    private String accessToken;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
