/*
 * Plain holder for one 投标 record: seven String fields with getter and setter pairs, no checks, and
 * every field null until its setter is called.
 */
package com.selnetra.bean;

/**
 * 投标信息
 */
public class JoinBean {
    /**
     * endtime and jiedantime are stored as raw strings with no format check, so comparing or
     * sorting them by time needs parsing by the caller.
     */
    private String id,newsid,jiedanid,jiedantime,description,yusuan,endtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJiedanid() {
        return jiedanid;
    }

    public void setJiedanid(String jiedanid) {
        this.jiedanid = jiedanid;
    }

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getJiedantime() {
        return jiedantime;
    }

    public void setJiedantime(String jiedantime) {
        this.jiedantime = jiedantime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getYusuan() {
        return yusuan;
    }

    public void setYusuan(String yusuan) {
        this.yusuan = yusuan;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
