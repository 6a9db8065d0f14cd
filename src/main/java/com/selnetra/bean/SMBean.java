/*
 * Stores nine strings with unchecked getters and setters; every value is kept exactly as set, so
 * any validation has to happen before or after the bean is filled.
 */
package com.selnetra.bean;

/**
 * 实名认证信息
 */
public class SMBean {
    /**
     * The field is spelled adress and its accessors getAdress and setAdress follow that spelling,
     * so bean-property lookups use the key adress.
     */
    private String xm,xb,age,job,shanchang,adress,sfz,sfzbm,zp;

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getXb() {
        return xb;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getShanchang() {
        return shanchang;
    }

    public void setShanchang(String shanchang) {
        this.shanchang = shanchang;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getSfz() {
        return sfz;
    }

    public void setSfz(String sfz) {
        this.sfz = sfz;
    }

    public String getSfzbm() {
        return sfzbm;
    }

    public void setSfzbm(String sfzbm) {
        this.sfzbm = sfzbm;
    }

    public String getZp() {
        return zp;
    }

    public void setZp(String zp) {
        this.zp = zp;
    }
}
