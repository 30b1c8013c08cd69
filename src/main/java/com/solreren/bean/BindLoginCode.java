/*
 * Request body that binds a phone number to a WeChat account: mobile number and SMS code plus the
 * WeChat unionId and openId. Setters only; no field is read within this class.
 */
package com.solreren.bean;

/**
 * 绑定手机号请求体（微信账号绑定手机）
 */
public class BindLoginCode {
    private String mobile;
    private String smsCode;
    private String unionId;
    private String openId;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
