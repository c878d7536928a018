/*
 * Plain holder for the fields read from one identity card. All fields are public, mutable strings
 * with no validation, so callers fill and read them directly.
 */
package com.jalvelio.webproject.model;

public class IdCardInfo {
    public String name;
    public String sex;
    public String birth;
    public String address;
    public String nation;
    public String endTime;
    public String sign;
    public String beginTime;
    public String idNum;
    public String icon;
    @Override
    public String toString() {
        // Prints every field, idNum included, each wrapped in single quotes; a null field comes
        // out as 'null' rather than being skipped.
        return "IdCardInfo{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", birth='" + birth + '\'' +
                ", address='" + address + '\'' +
                ", nation='" + nation + '\'' +
                ", endTime='" + endTime + '\'' +
                ", sign='" + sign + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", idNum='" + idNum + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
