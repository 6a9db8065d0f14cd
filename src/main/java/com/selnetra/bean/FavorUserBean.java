/*
 * Carries one saved taker entry as four string fields with plain accessors; ids stay text rather
 * than numbers, so leading zeros survive, and since equals is not overridden two entries are equal
 * only when they are the same object.
 */
package com.selnetra.bean;

/**
 * 收藏的接单人
 */
public class FavorUserBean {
    private String id,uid,nickname,jdrid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getJdrid() {
        return jdrid;
    }

    public void setJdrid(String jdrid) {
        this.jdrid = jdrid;
    }
}
