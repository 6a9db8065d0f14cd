/*
 * Carries one order as ten string fields with plain accessors that store and return values
 * unchanged; there is no validation and no equals override, so two objects for the same order stay
 * distinct in collections.
 */
package com.selnetra.bean;

/**
 * 订单信息
 */
public class OrderBean {
    /**
     * Nothing restricts which values state or sf_pf may hold, and yusuan2 and endtime are raw
     * text, so callers must parse them before any arithmetic or date comparison; unset fields are
     * null.
     */
    private String id,uid,jiedanid,ddid,state,sf_pf,description,yusuan2,lianxiren,endtime;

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

    public String getJiedanid() {
        return jiedanid;
    }

    public void setJiedanid(String jiedanid) {
        this.jiedanid = jiedanid;
    }

    public String getDdid() {
        return ddid;
    }

    public void setDdid(String ddid) {
        this.ddid = ddid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSf_pf() {
        return sf_pf;
    }

    public void setSf_pf(String sf_pf) {
        this.sf_pf = sf_pf;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getYusuan2() {
        return yusuan2;
    }

    public void setYusuan2(String yusuan2) {
        this.yusuan2 = yusuan2;
    }

    public String getLianxiren() {
        return lianxiren;
    }

    public void setLianxiren(String lianxiren) {
        this.lianxiren = lianxiren;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
