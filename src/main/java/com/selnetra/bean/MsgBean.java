/*
 * Holds one message as string fields and orders messages by fstime, then by id, reading the digit
 * groups in each value rather than comparing raw text, so differently padded dates still sort
 * correctly.
 */
package com.selnetra.bean;

/**
 * 消息
 */
public class MsgBean implements Comparable<MsgBean> {
    private String id,uid,aid,nickname,phone,avatar,content,fstime;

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

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFstime() {
        return fstime;
    }

    public void setFstime(String fstime) {
        this.fstime = fstime;
    }

    /** 按发送时间排序，早的在前；时间相同时按 id */
    @Override
    public int compareTo(MsgBean another) {
        int c = compare(fstime, another.fstime);
        return c != 0 ? c : compare(id, another.id);
    }

    /** 依次按其中的各段数字比较（如 2016-5-3 12:08:01 或时间戳），null 排在最前 */
    private static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < x.length && i < y.length; i++) {
            // Groups are compared as numbers without parsing: leading zeros are stripped, the
            // longer group wins, and groups of equal length compare as text. Example: "2016-5-3
            // 12:08" vs "2016-05-03 9:30" match until 12 vs 9, so the first is later.
            String p = x[i].replaceFirst("^0+", ""), q = y[i].replaceFirst("^0+", "");
            int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (c != 0) return c;
        }
        // If all shared groups match, the value with fewer groups sorts first, e.g. "2016-5-3"
        // before "2016-5-3 0:00".
        return x.length - y.length;
    }
}
