/*
 * Holds one rating entry as plain string fields reached only through matching getters and setters;
 * nothing is parsed or checked, so time and count values stay as the text that was set.
 */
package com.selnetra.bean;

/**
 * 评价信息
 */
public class CommentBean {
    /**
     * All six fields share one declaration and read as null until set.
     */
    private String nickname,pfrid,pfcontent,addtime,pfzs,avatar;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPfrid() {
        return pfrid;
    }

    public void setPfrid(String pfrid) {
        this.pfrid = pfrid;
    }

    public String getPfcontent() {
        return pfcontent;
    }

    public void setPfcontent(String pfcontent) {
        this.pfcontent = pfcontent;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getPfzs() {
        return pfzs;
    }

    public void setPfzs(String pfzs) {
        this.pfzs = pfzs;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
