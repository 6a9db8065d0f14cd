/*
 * Carries one taker profile as a dozen string fields, each with a getter and setter that store and
 * return the value unchanged. No field is validated or converted, and equals is not overridden, so
 * two profiles with the same jiedanid are still distinct objects to collections.
 */
package com.selnetra.bean;

/**
 * 接单人信息
 */
public class JDRListBean {
    /**
     * publishCredit, receiveCredit, sex and authenticate are text, so ordering them needs parsing,
     * and string equality on them is case- and whitespace-sensitive; phone is kept whole, and
     * StringUtil.replaceTell can mask it for display.
     */
    private String newsid,jiedanid,nickname,phone,avatar,job,goodat,publishCredit,receiveCredit,address,sex,authenticate;

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getJiedanid() {
        return jiedanid;
    }

    public void setJiedanid(String jiedanid) {
        this.jiedanid = jiedanid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public String getPublishCredit() {
        return publishCredit;
    }

    public void setPublishCredit(String publishCredit) {
        this.publishCredit = publishCredit;
    }

    public String getReceiveCredit() {
        return receiveCredit;
    }

    public void setReceiveCredit(String receiveCredit) {
        this.receiveCredit = receiveCredit;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(String authenticate) {
        this.authenticate = authenticate;
    }
}
