/*
 * Request body for SMS code login, holding the mobile number and code; it has setters only.
 */
package com.solreren.bean;

/**
 * 短信验证码登录请求体
 */
public class LoginCode {
    private String mobile;
    private String smsCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
