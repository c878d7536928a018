/*
 * Collects the five upload fields through setters and serialises them with toJson; toString gives
 * a log line that leaves the encrypted payload out.
 */
package com.veltefen.idocr.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One upload to the vendor server over HTTP: flag "01" carries a document's data, flag "02" the
 * read's monitoring record. business_data is encrypted.
 */
public class BusinessDataBean {
    private String business_data;
    private String biz_time;
    private String flag;
    private String token;
    private String version;

    public void setBusiness_data(String business_data) { this.business_data = business_data; }
    public void setBiz_time(String biz_time) { this.biz_time = biz_time; }
    public void setFlag(String flag) { this.flag = flag; }
    public void setToken(String token) { this.token = token; }
    public void setVersion(String version) { this.version = version; }

    public String toJson() throws JSONException {
        // org.json drops a key whose value is null, so a field that was never set is missing from
        // the JSON rather than sent as null.
        return new JSONObject().put("business_data", business_data).put("biz_time", biz_time).put("flag", flag)
                .put("token", token).put("version", version).toString();
    }

    @Override
    public String toString() {
        // Prints business_data's length instead of its content, so an unset payload shows as 0.
        return "BusinessDataBean{flag=" + flag + ", biz_time=" + biz_time + ", token=" + token + ", version=" + version
                + ", business_data length=" + (business_data == null ? 0 : business_data.length()) + "}";
    }
}
