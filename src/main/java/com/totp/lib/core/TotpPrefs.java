package com.totp.lib.core;

import com.e.a.codec.PrefsHelper;

/**
 * The TOTP key store under the name the JavaScript bridge uses; it is PrefsHelper.
 */
public final class TotpPrefs extends PrefsHelper {
    public TotpPrefs(String key) {
        super(key);
    }
}
