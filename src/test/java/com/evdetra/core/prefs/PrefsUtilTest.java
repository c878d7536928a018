/*
 * Checks that PrefsUtil keeps booleans, longs, ints and strings under their own types in the
 * "preUtil" SharedPreferences file. Each getter returns its default while a key is absent.
 * Robolectric starts each test with empty preferences, so the first reads see nothing stored.
 */
package com.evdetra.core.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsUtilTest {

    @Test
    public void valuesKeepTheirTypesInThePreUtilFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(PrefsUtil.getBoolean(ctx, "IS_USER_AGREE"));
        // The generic put picks the boolean type from the value passed.
        PrefsUtil.put(ctx, "IS_USER_AGREE", true);
        assertTrue(PrefsUtil.getBoolean(ctx, "IS_USER_AGREE"));

        PrefsUtil.putBoolean(ctx, "isNeedKeepLoc", true);
        // get returns the stored object itself, here a Boolean.
        assertEquals(Boolean.TRUE, PrefsUtil.get(ctx, "isNeedKeepLoc"));
        assertEquals(-1L, PrefsUtil.getLong(ctx, "keepTime", -1L));
        PrefsUtil.putLong(ctx, "keepTime", 30_000L);
        assertEquals(30_000L, PrefsUtil.getLong(ctx, "keepTime", -1L));
        // An absent int reads as 0.
        assertEquals(0, PrefsUtil.getInt(ctx, "checkTimes"));
        PrefsUtil.putInt(ctx, "checkTimes", 2);
        assertEquals(2, PrefsUtil.getInt(ctx, "checkTimes"));

        PrefsUtil.putString(ctx, "token", "t1");
        // Reading the file directly shows that putString writes to "preUtil" under the same key.
        assertEquals("t1", ctx.getSharedPreferences("preUtil", Context.MODE_PRIVATE).getString("token", null));
        ctx.getSharedPreferences("preUtil", Context.MODE_PRIVATE).edit().remove("token").commit();
        // After the key is removed outside PrefsUtil, getString falls back to null.
        assertNull(PrefsUtil.getString(ctx, "token"));
    }
}
