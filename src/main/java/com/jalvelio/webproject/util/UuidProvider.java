/*
 * Gives a persistent identifier. The first call loads it from preferences under web-uuid, or
 * creates a random UUID and stores it there. Later calls return the cached copy, and synchronized
 * keeps two threads from each creating one.
 */
package com.jalvelio.webproject.util;

import android.content.Context;

import com.evdetra.core.prefs.PrefsUtil;

import java.util.UUID;

public final class UuidProvider {

    public static UuidProvider INSTANCE = new UuidProvider();

    private String uuid;

    public synchronized String getUuid(Context context) {
        if (uuid == null) {
            uuid = PrefsUtil.getString(context, "web-uuid");
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                PrefsUtil.putString(context, "web-uuid", uuid);
            }
        }
        return uuid;
    }

}
