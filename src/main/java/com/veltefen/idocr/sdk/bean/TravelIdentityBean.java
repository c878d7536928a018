/*
 * Holds a travel document holder's fields, all as strings set through plain setters, plus the
 * nested CheckMRTDBean with the check results. Nothing is parsed or checked here, and every field,
 * checkMRTD included, stays null until it is set. toString builds a short log line from a subset
 * of the fields and the checks' own string.
 */
package com.veltefen.idocr.sdk.bean;

/**
 * The holder of a travel document as the vendor server returns it, with the server's checks of
 * the document (issuer, paper, data, chip).
 */
public class TravelIdentityBean {
    /**
     * classify and idType are two separate strings, and neither is limited to a set of values
     * here.
     */
    private String classify;
    private String idType;
    private String idnum;
    /**
     * enName and name are separate name fields, and otherName and otherIdNum hold a further name
     * and number; all are stored exactly as passed to their setters.
     */
    private String enName;
    private String name;
    private String sex;
    /**
     * countryCode and nationality are independent strings, and nothing keeps them consistent with
     * each other.
     */
    private String countryCode;
    private String nationality;
    private String birthDate;
    private String beginTime;
    private String endTime;
    private String signingOrganization;
    private String personalNumber;
    private String address;
    /**
     * signingTimes is a String rather than a number, so it is not validated here.
     */
    private String signingTimes;
    private String otherIdNum;
    private String otherName;
    /**
     * machineReadCode is kept as one String, with no splitting into lines and no check of its
     * length.
     */
    private String machineReadCode;
    private String picture;
    /**
     * Null when no checks were set; toString then prints checkMRTD=null.
     */
    private CheckMRTDBean checkMRTD;

    public String getClassify() { return classify; }
    public void setClassify(String classify) { this.classify = classify; }
    public String getIdType() { return idType; }
    public void setIdType(String idType) { this.idType = idType; }
    public String getIdnum() { return idnum; }
    public void setIdnum(String idnum) { this.idnum = idnum; }
    public String getEnName() { return enName; }
    public void setEnName(String enName) { this.enName = enName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getNationality() { return nationality; }
    public void setNationality(String nationality) { this.nationality = nationality; }
    public String getBirthDate() { return birthDate; }
    public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
    public String getBeginTime() { return beginTime; }
    public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getSigningOrganization() { return signingOrganization; }
    public void setSigningOrganization(String signingOrganization) { this.signingOrganization = signingOrganization; }
    public String getPersonalNumber() { return personalNumber; }
    public void setPersonalNumber(String personalNumber) { this.personalNumber = personalNumber; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getSigningTimes() { return signingTimes; }
    public void setSigningTimes(String signingTimes) { this.signingTimes = signingTimes; }
    public String getOtherIdNum() { return otherIdNum; }
    public void setOtherIdNum(String otherIdNum) { this.otherIdNum = otherIdNum; }
    public String getOtherName() { return otherName; }
    public void setOtherName(String otherName) { this.otherName = otherName; }
    public String getMachineReadCode() { return machineReadCode; }
    public void setMachineReadCode(String machineReadCode) { this.machineReadCode = machineReadCode; }
    public String getPicture() { return picture; }
    public void setPicture(String picture) { this.picture = picture; }
    public CheckMRTDBean getCheckMRTD() { return checkMRTD; }
    public void setCheckMRTD(CheckMRTDBean checkMRTD) { this.checkMRTD = checkMRTD; }

    @Override
    public String toString() {
        // Leaves out classify, beginTime, signingOrganization, personalNumber, address,
        // signingTimes, the other name and number, the machine read code and the picture. The
        // checks print through CheckMRTDBean.toString, for example checkMRTD={issuer=1, paper=1,
        // data=1, chip=0}.
        return "TravelIdentityBean{idType=" + idType + ", idnum=" + idnum + ", enName=" + enName + ", name=" + name
                + ", sex=" + sex + ", countryCode=" + countryCode + ", nationality=" + nationality
                + ", birthDate=" + birthDate + ", endTime=" + endTime + ", checkMRTD=" + checkMRTD + "}";
    }

    /**
     * The server's checks, each "1" when it passed: the issuer's signature on the SOD, the
     * paper, the data groups against their hashes, and the chip's active authentication.
     */
    public static class CheckMRTDBean {
        /**
         * Because the class is static nested, a CheckMRTDBean can be built without any
         * TravelIdentityBean. Its four results are strings, so a caller must compare them to "1"
         * with equals, not ==.
         */
        private String result_issuer;
        private String result_paper;
        private String result_data;
        private String result_chip;

        public String getResult_issuer() { return result_issuer; }
        public void setResult_issuer(String result_issuer) { this.result_issuer = result_issuer; }
        public String getResult_paper() { return result_paper; }
        public void setResult_paper(String result_paper) { this.result_paper = result_paper; }
        public String getResult_data() { return result_data; }
        public void setResult_data(String result_data) { this.result_data = result_data; }
        public String getResult_chip() { return result_chip; }
        public void setResult_chip(String result_chip) { this.result_chip = result_chip; }

        @Override
        public String toString() {
            // Prints the four results under short names, for example {issuer=1, paper=1, data=1,
            // chip=1} when all passed, and null for any result that was never set.
            return "{issuer=" + result_issuer + ", paper=" + result_paper + ", data=" + result_data + ", chip=" + result_chip + "}";
        }
    }
}
