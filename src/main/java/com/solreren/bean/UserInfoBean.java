/*
 * User profile with account, address, mobile, birthday, avatar address, user id, nickname, an
 * avatar index and gender as an int. The class comment says the whole object is sent as JSON, and
 * every field has a getter and a setter.
 */
package com.solreren.bean;

/**
 * 用户资料（与 user/info 返回的字段同名），整体作为 JSON 提交
 */
public class UserInfoBean {
    private String account;
    private String address;
    private String mobile;
    private String birthday;
    private String avatar;
    private int userId;
    private String nickname;
    /**
     * headIndex and avatar are separate fields, and nothing here keeps them consistent.
     */
    private int headIndex;
    /**
     * Stored as an int code with no range check.
     */
    private int gender;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * getMoblie and setMoblie are the accessors of the mobile field. A field-based JSON mapper
     * such as Gson uses the field name mobile, not the accessor name.
     */
    public String getMoblie() {
        return mobile;
    }

    public void setMoblie(String mobile) {
        this.mobile = mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
