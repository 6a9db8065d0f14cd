/*
 * Describes one category entry as three strings stored and returned unchanged by plain accessors;
 * nothing checks or converts them.
 */
package com.selnetra.bean;

/**
 * 痛点分类
 */
public class HomeTypeBean {
    private String id,nav_name,nav_pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNav_name() {
        return nav_name;
    }

    public void setNav_name(String nav_name) {
        this.nav_name = nav_name;
    }

    public String getNav_pic() {
        return nav_pic;
    }

    public void setNav_pic(String nav_pic) {
        this.nav_pic = nav_pic;
    }
}
