/*
 * Adds nothing of its own: a TotpStore built with a key is a PrefsHelper built with that key.
 */
package com.auth.totp.store;

import com.e.a.codec.PrefsHelper;

/**
 * The TOTP key store under the name the application uses; it is PrefsHelper.
 */
public final class TotpStore extends PrefsHelper {
    public TotpStore(String key) {
        super(key);
    }
}
