/* Stand-in for the Cordova 2.x plug-in API (outside code; org.apache.cordova:framework 2.x is not served): called members only. */
package org.apache.cordova.api;

import android.app.Activity;

/** What the host gives a plug-in: the activity it runs in. */
public interface CordovaInterface {

    Activity getActivity();
}
