/*
 * Plain holder for one 参团 record: six String fields, each with a getter and setter pair, no
 * validation or conversion, and every field null until set.
 */
package com.selnetra.bean;

/**
 * 参团信息
 */
public class CantuanBean {
    /**
     * All six values are kept as text, including cantuantime and yusuan, so any parsing into a
     * time or a number is left to the code that reads them.
     */
    private String id,newsid,cantuanuserid,cantuantime,description,yusuan;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getCantuanuserid() {
        return cantuanuserid;
    }

    public void setCantuanuserid(String cantuanuserid) {
        this.cantuanuserid = cantuanuserid;
    }

    public String getCantuantime() {
        return cantuantime;
    }

    public void setCantuantime(String cantuantime) {
        this.cantuantime = cantuantime;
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
}
