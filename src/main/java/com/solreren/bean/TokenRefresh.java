/*
 * Request body pairing the current access token with the refresh token used to get new ones; it
 * has setters only.
 */
package com.solreren.bean;

/**
 * 刷新 token 请求体
 */
public class TokenRefresh {
    private String accessToken;
    private String refreshToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
