/* Stand-in for the Cordova 2.x plug-in API (outside code; org.apache.cordova:framework 2.x is not served): called members only. */
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

/** A plug-in the host calls by action name; the host sets cordova before the first call. */
public abstract class CordovaPlugin {

    public CordovaInterface cordova;

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
