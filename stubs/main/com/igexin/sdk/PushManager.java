// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not on Maven Central): no push server is reached;
// it keeps whether the app pre-initialised (before consent) and initialised (after consent) the push service.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The privacy-safe first step: only remembers the application. */
    public void preInit(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The full start, allowed after the user agreed. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        initialized = true;
    }
}
