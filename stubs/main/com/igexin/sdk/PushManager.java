// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not on Maven Central): no push server is reached;
// it keeps whether the app pre-initialised (before consent) and initialised (after consent) the push service. Once
// initialised with a receiving service registered, it hands that service the install's client id (made once, kept
// in the SDK's own preferences) as the extra "clientid".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private boolean initialized;
    private Class<? extends GTIntentService> service;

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
        sendClientId();
    }

    /** The app's service that hears the client id and the messages. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        this.context = context.getApplicationContext();
        this.service = service;
        sendClientId();
    }

    private void sendClientId() {
        if (!initialized || service == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        String clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).apply();
        }
        context.startService(new Intent(context, service).putExtra("clientid", clientId));
    }
}
