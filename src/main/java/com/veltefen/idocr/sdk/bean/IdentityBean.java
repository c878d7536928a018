/*
 * Holds an ID card holder's fields as strings through plain setters and getters, with no parsing
 * or checks; every field is null until it is set.
 */
package com.veltefen.idocr.sdk.bean;

/**
 * The holder of a Chinese ID card as the vendor server returns it.
 */
public class IdentityBean {
    private String name;
    private String sex;
    private String nation;
    /**
     * birthDate, beginTime and endTime stay strings in whatever form was set, so any date
     * comparison must parse them first.
     */
    private String birthDate;
    private String address;
    /**
     * idnum stays a String, and nothing here checks its length or characters.
     */
    private String idnum;
    private String signingOrganization;
    private String beginTime;
    private String endTime;
    /**
     * picture holds the photo as a String and is the only field that toString leaves out.
     */
    private String picture;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getNation() { return nation; }
    public void setNation(String nation) { this.nation = nation; }
    public String getBirthDate() { return birthDate; }
    public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getIdnum() { return idnum; }
    public void setIdnum(String idnum) { this.idnum = idnum; }
    public String getSigningOrganization() { return signingOrganization; }
    public void setSigningOrganization(String signingOrganization) { this.signingOrganization = signingOrganization; }
    public String getBeginTime() { return beginTime; }
    public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }

    @Override
    public String toString() {
        // The line includes name, address and idnum, so logging it writes those personal values in
        // full.
        return "IdentityBean{name=" + name + ", sex=" + sex + ", nation=" + nation + ", birthDate=" + birthDate
                + ", address=" + address + ", idnum=" + idnum + ", signingOrganization=" + signingOrganization
                + ", beginTime=" + beginTime + ", endTime=" + endTime + "}";
    }
}
