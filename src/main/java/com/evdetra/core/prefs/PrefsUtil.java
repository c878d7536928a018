/*
 * Static wrapper over the app's private SharedPreferences file. Each call looks the file up by
 * name from the given Context, and writes go through apply, so in-memory values change at once
 * while the disk write happens later. The typed getters fall back to null, false or 0 for a
 * missing key, and getLong takes its own default.
 */
package com.evdetra.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app, kept in the SharedPreferences file "preUtil".
 */
public final class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("preUtil", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored object whatever its type, or null when the key is absent; a value saved
     * with put(5) comes back as an Integer.
     */
    public static Object get(Context context, String key) {
        return prefs(context).getAll().get(key);
    }

    /**
     * Stores the value by its runtime type; other types are stored as their text.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes to putString with null, which SharedPreferences treats as removing
            // the key; a Double 1.5 is stored as the text "1.5".
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * A key saved under another type makes the typed getters throw ClassCastException, for example
     * getString on a key stored as an Integer.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
