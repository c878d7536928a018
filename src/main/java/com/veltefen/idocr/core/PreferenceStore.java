/*
 * Stores and reads simple string and primitive values in one private SharedPreferences file, and
 * keeps the device ID both in a static field and in a second private preferences file opened
 * through ReaderConfig.context. getDeviceId returns the static value when it is non-empty and
 * otherwise reads the second file, so setDeviceId or saveDeviceId should run after
 * ReaderConfig.context is set if the ID must outlive the process.
 */
package com.veltefen.idocr.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceStore {

    public static String deviceIdKey = "eid_19234_device_81354_date";
    public static String deviceId;
    public static String travelTokenKey = "tag_travel_token";

    public static String getPreference(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences("veltefen_token_date", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Picks the editor method from the value's simple class name, so only String, Integer,
     * Boolean, Float and Long are written; any other type writes nothing, but commit still runs. A
     * null object throws at getClass.
     */
    public static void putPreference(Context ctx, String key, Object object) {
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = ctx.getSharedPreferences("veltefen_token_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        editor.commit();
    }

    /**
     * Delegates to setDeviceId without adding any step.
     */
    public static void saveDeviceId(String deviceId) {
        setDeviceId(deviceId);
    }

    /**
     * A value read from storage is returned but not copied into the static field, so each later
     * call reads storage again until setDeviceId runs.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.log("getDeviceId:" + deviceId, Logger.LEVEL_IMPORTANT);
            return deviceId;
        }
        try {
            if (ReaderConfig.context != null) {
                SharedPreferences sp = ReaderConfig.context.getSharedPreferences("eid_26948_device_13467_date", Context.MODE_PRIVATE);
                Logger.log("getDeviceId:" + sp.getString(deviceIdKey, ""), Logger.LEVEL_IMPORTANT);
                return sp.getString(deviceIdKey, "");
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        Logger.log("getDeviceId:空", Logger.LEVEL_IMPORTANT);
        return "";
    }

    public static void setDeviceId(String ID) {
        try {
            // The static value is assigned before the context check, so the ID is cached for this
            // process even when ReaderConfig.context is null and nothing is persisted.
            deviceId = ID;
            if (ReaderConfig.context != null) {
                SharedPreferences sp = ReaderConfig.context.getSharedPreferences("eid_26948_device_13467_date", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(deviceIdKey, ID);
                // commit writes synchronously, so the stored ID can be read back as soon as this
                // returns.
                editor.commit();
            }
            Logger.log("setDeviceId:" + ID, Logger.LEVEL_IMPORTANT);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
