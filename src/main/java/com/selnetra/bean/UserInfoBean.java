/*
 * Holds four strings for the signed-in user with plain accessors; AccountTest reads getUid and
 * getPhone after a login and expects the app's bean to be null once nobody is signed in.
 */
package com.selnetra.bean;

/**
 * 登录用户信息
 */
public class UserInfoBean {
    private String uid,phone,nickname,avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
