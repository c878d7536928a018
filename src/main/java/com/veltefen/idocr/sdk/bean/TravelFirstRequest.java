/*
 * Holds the three reply fields through plain setters and getters, each null until set; the whole
 * object reaches the caller through OnTravelFirstListener.
 */
package com.veltefen.idocr.sdk.bean;

/**
 * The server's answer to the first request of an HTTP travel read.
 */
public class TravelFirstRequest {
    private String result;
    private String result_detail;
    private String token;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getResult_detail() { return result_detail; }
    public void setResult_detail(String result_detail) { this.result_detail = result_detail; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
