/*
 * Decodes the bytes as UTF-8 and reads the required result string. If an info object is present,
 * its fields are copied into an IdentityBean.
 */
package com.veltefen.idocr.core;

import com.veltefen.idocr.sdk.bean.IdentityBean;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the decrypted final answer of an ID card read (JSON text).
 */
public class ResponseDataParser {
    public ResponseData parse(byte[] data) throws JSONException {
        JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        ResponseData response = new ResponseData();
        // Required: a missing result throws JSONException, as does text that is not a JSON object.
        response.result = json.getString("result");
        JSONObject info = json.optJSONObject("info");
        // Without info the response carries only result, and identity stays null.
        if (info != null) {
            IdentityBean identity = new IdentityBean();
            // optString gives "" for a missing key, so absent fields become empty strings rather
            // than null.
            identity.setName(info.optString("name"));
            identity.setSex(info.optString("sex"));
            identity.setNation(info.optString("nation"));
            identity.setBirthDate(info.optString("birthDate"));
            identity.setAddress(info.optString("address"));
            identity.setIdnum(info.optString("idnum"));
            identity.setSigningOrganization(info.optString("signingOrganization"));
            identity.setBeginTime(info.optString("beginTime"));
            identity.setEndTime(info.optString("endTime"));
            response.identity = identity;
        }
        return response;
    }
}
