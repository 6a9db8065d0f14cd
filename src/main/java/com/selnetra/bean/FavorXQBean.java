/*
 * Carries one saved demand entry as five string fields whose getters and setters store and return
 * values unchanged, with no validation.
 */
package com.selnetra.bean;

/**
 * 收藏的需求
 */
public class FavorXQBean {
    /**
     * yusuan and endtime are raw text rather than numbers or dates, so any sorting or arithmetic
     * on them needs the caller to parse them first.
     */
    private String newsid,description,yusuan,endtime,cityname;

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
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

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
