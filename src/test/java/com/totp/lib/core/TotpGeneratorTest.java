/*
 * Checks TotpGenerator against a known secret stored in the TotpStore preferences. A fixed time
 * gives a fixed six-digit code, the current time gives six digits, and an invalid key gives an
 * empty string.
 */
package com.totp.lib.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.auth.totp.store.TotpStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TotpGeneratorTest {

    @Test
    public void codesMatchTheRfc6238VectorsAndABadKeyGivesNone() {
        // The store's context is set first, then the store is created under its name.
        TotpStore.context = RuntimeEnvironment.getApplication();
        new TotpStore("com_auth_totp");
        // RFC 6238 SHA-1 secret "12345678901234567890" in Base32
        TotpPrefs.editor.putString("userkey", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ").apply();
        assertEquals("287082", TotpGenerator.generate(59_000L));
        assertEquals(6, TotpGenerator.generate().length());

        // "1!" is not Base32, so no code can be made from it.
        TotpPrefs.editor.putString("userkey", "1!").apply();
        assertEquals("", TotpGenerator.generate());
    }
}
