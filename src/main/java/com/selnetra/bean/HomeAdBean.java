/*
 * Wraps a single ad_img string with an unchecked getter and setter.
 */
package com.selnetra.bean;

/**
 * 首页广告
 */
public class HomeAdBean {
    private String ad_img;

    public String getAd_img() {
        return ad_img;
    }

    public void setAd_img(String ad_img) {
        this.ad_img = ad_img;
    }
}
