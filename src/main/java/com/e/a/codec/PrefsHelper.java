/*
 * Opens a private SharedPreferences file by key and keeps it and its editor in static fields.
 */
package com.e.a.codec;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static SharedPreferences.Editor editor;
    static SharedPreferences prefs;

    public static Context context;

    public PrefsHelper(String key) {
        if (context == null) {
            throw new NullPointerException("u should init first");
        }
        // Each new instance replaces both statics, so getPrefs returns the most recently opened
        // file.
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }
}
