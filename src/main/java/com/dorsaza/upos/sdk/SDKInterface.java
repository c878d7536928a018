/*
 * initContext defaults to doing nothing, so implementers with no Context to keep need not override
 * it.
 */
package com.dorsaza.upos.sdk;

import android.content.Context;

/**
 * Marker of the SDK's public types; a manager that needs a Context takes it through initContext.
 */
public interface SDKInterface {

    default void initContext(Context context) {
    }
}
