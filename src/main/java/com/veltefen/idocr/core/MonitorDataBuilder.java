/*
 * Builds the monitoring JSON from the read's ids, start time, result code, elapsed value and card
 * flag, adding the device model and OS release from Build.
 */
package com.veltefen.idocr.core;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The monitoring record of one read, as JSON text.
 */
public class MonitorDataBuilder {
    public static String build(Context context, String appId, String reqId, long start, int code, long elapsed,
                               String cardFlag, String deviceId) throws JSONException {
        // start goes out as local "yyyy-MM-dd HH:mm:ss" text. A null deviceId or context becomes
        // "". A null appId, reqId or cardFlag leaves its key out, as JSONObject.put does with a
        // null value.
        return new JSONObject()
                .put("appid", appId)
                .put("reqid", reqId)
                .put("start_time", TimeUtils.formatTimestamp(start))
                .put("code", code)
                .put("elapsed", elapsed)
                .put("card_flag", cardFlag)
                .put("device_id", deviceId == null ? "" : deviceId)
                .put("package", context == null ? "" : context.getPackageName())
                .put("model", Build.MODEL)
                .put("os", Build.VERSION.RELEASE)
                .toString();
    }
}
