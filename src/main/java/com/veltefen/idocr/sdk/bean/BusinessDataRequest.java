/*
 * Holds one server reply as plain fields filled through setters; toString shows only result and
 * result_detail.
 */
package com.veltefen.idocr.sdk.bean;

/**
 * The server's answer to a document's data: reqid, resultInfo and the pictures are encrypted.
 * Every getter gives "" for a value the server did not send.
 */
public class BusinessDataRequest {
    /**
     * The "" defaults cover only fields that were never set; a setter given null makes its getter
     * return null.
     */
    private String result = "";
    private String result_detail = "";
    private String reqid = "";
    private String picture1 = "";
    private String picture2 = "";
    private String resultInfo = "";

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getResult_detail() { return result_detail; }
    public void setResult_detail(String result_detail) { this.result_detail = result_detail; }
    public String getReqid() { return reqid; }
    public void setReqid(String reqid) { this.reqid = reqid; }
    public String getPicture1() { return picture1; }
    public void setPicture1(String picture1) { this.picture1 = picture1; }
    public String getPicture2() { return picture2; }
    public void setPicture2(String picture2) { this.picture2 = picture2; }
    public String getResultInfo() { return resultInfo; }
    public void setResultInfo(String resultInfo) { this.resultInfo = resultInfo; }

    @Override
    public String toString() {
        // reqid, resultInfo and both pictures stay out of this string, so logging the reply never
        // prints them.
        return "BusinessDataRequest{result=" + result + ", result_detail=" + result_detail + "}";
    }
}
