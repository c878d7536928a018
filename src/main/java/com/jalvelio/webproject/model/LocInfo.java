/*
 * Plain data holder for one location fix, with no logic. It holds the two coordinates, a success
 * flag, the address broken into province, city, district, street and street number, place names, a
 * description and a result text. Every value stays 0.0, false or null until its setter runs, so a
 * fresh LocInfo reads as a failed fix with no address.
 */
package com.jalvelio.webproject.model;

/**
 * 一次定位的结果（坐标、地址、失败原因）
 */
public class LocInfo {
    /**
     * Both coordinates are 0.0 until set.
     */
    private double latitude;
    private double longitude;
    /**
     * Defaults to false, so any LocInfo never given setSuccess(true) counts as a failure.
     */
    private boolean success;
    /**
     * Address parts run from the largest area to the smallest, each set on its own; none is
     * derived from another.
     */
    private String province;
    private String city;
    private String district;
    private String address;
    private String street;
    private String streetNum;
    private String description;
    /**
     * Names of the nearby place and of the surrounding area, as strings from the fix.
     */
    private String poiName;
    private String aoiName;
    /**
     * The text for the outcome, set separately from success.
     */
    private String resultDesc;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
