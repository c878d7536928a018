/*
 * Parses the merchant server's JSON reply into an object that holds the four start parameters
 * under response_biz_content.
 */
package com.icbc.signpaysdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The merchant server's answer with the parameters that start the bank app.
 */
public class StartActParam {
    private ContentBean response_biz_content;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static StartActParam parse(String json) throws JSONException {
        StartActParam param = new StartActParam();
        JSONObject content = new JSONObject(json).optJSONObject("response_biz_content");
        // Without a response_biz_content object the getter returns null, so callers must check it
        // before reading the codes.
        if (content != null) {
            ContentBean bean = new ContentBean();
            // An absent key gives null, and a value that is not a string is turned into text, so a
            // return_code of 0 becomes "0".
            bean.return_code = content.optString("return_code", null);
            bean.return_msg = content.optString("return_msg", null);
            bean.tranDataClient = content.optString("tranDataClient", null);
            bean.merSignMsgClient = content.optString("merSignMsgClient", null);
            param.response_biz_content = bean;
        }
        return param;
    }

    public ContentBean getResponse_biz_content() {
        return response_biz_content;
    }

    public static class ContentBean {
        private String return_code;
        private String return_msg;
        private String tranDataClient;
        private String merSignMsgClient;

        public String getReturn_code() {
            return return_code;
        }

        public String getReturn_msg() {
            return return_msg;
        }

        public String getTranDataClient() {
            return tranDataClient;
        }

        public String getMerSignMsgClient() {
            return merSignMsgClient;
        }
    }
}
