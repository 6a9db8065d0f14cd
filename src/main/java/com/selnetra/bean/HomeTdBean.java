/*
 * Carries one demand record as a long run of string fields with plain accessors, and is
 * Serializable so a whole record can be passed or stored as one object. Identity for equals and
 * hashCode is the id alone, so two instances built from separate responses for the same record
 * compare equal and collapse to one entry in a HashSet or a contains check. Every other field is
 * ignored by that comparison, so a newer copy with changed values still counts as a duplicate.
 */
package com.selnetra.bean;

import java.io.Serializable;

/**
 * 痛点（需求）信息
 */
public class HomeTdBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized class identity stable across recompiles, and
     * default serialization then tolerates added or removed fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every value is a String, so any field used as a number or date must be parsed by whoever
     * reads it; unset fields are null.
     */
    private String id,aid,cid,description,content,avatar,nickname,phone,click,cantuannum,jiarunum,endtime,inputtime,yusuan,juli,cityname,lianxiren,tel,qq,is_gk,authenticate,publishCredit,pic,type,is_jiedan,stateorder,ddid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getCantuannum() {
        return cantuannum;
    }

    public void setCantuannum(String cantuannum) {
        this.cantuannum = cantuannum;
    }

    public String getJiarunum() {
        return jiarunum;
    }

    public void setJiarunum(String jiarunum) {
        this.jiarunum = jiarunum;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    public String getYusuan() {
        return yusuan;
    }

    public void setYusuan(String yusuan) {
        this.yusuan = yusuan;
    }

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getLianxiren() {
        return lianxiren;
    }

    public void setLianxiren(String lianxiren) {
        this.lianxiren = lianxiren;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getIs_gk() {
        return is_gk;
    }

    public void setIs_gk(String is_gk) {
        this.is_gk = is_gk;
    }

    public String getAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(String authenticate) {
        this.authenticate = authenticate;
    }

    public String getPublishCredit() {
        return publishCredit;
    }

    public void setPublishCredit(String publishCredit) {
        this.publishCredit = publishCredit;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_jiedan() {
        return is_jiedan;
    }

    public void setIs_jiedan(String is_jiedan) {
        this.is_jiedan = is_jiedan;
    }

    public String getStateorder() {
        return stateorder;
    }

    public void setStateorder(String stateorder) {
        this.stateorder = stateorder;
    }

    public String getDdid() {
        return ddid;
    }

    public void setDdid(String ddid) {
        this.ddid = ddid;
    }

    /** 同一条痛点（id 相同）只算一条，翻页去重时用 */
    @Override
    public boolean equals(Object o) {
        // The same instance is always equal to itself, which also covers the null-id case below.
        if (this == o) return true;
        // With a null id an object equals nothing but itself; instanceof also lets a subclass
        // instance match a HomeTdBean with the same id.
        if (!(o instanceof HomeTdBean) || id == null) return false;
        // Example: two beans that both have id "17" are equal even when their nickname or click
        // values differ.
        return id.equals(((HomeTdBean) o).id);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when id is null, matching equals, which treats such
        // beans as distinct; a bean's id should not change while it sits in a hash set, or lookups
        // will no longer find it.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
