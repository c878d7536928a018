/* Stand-in for the Cordova 2.x plug-in API (outside code; org.apache.cordova:framework 2.x is not served): called members only. */
package org.apache.cordova.api;

/**
 * The way back to the page that called a plug-in. The host hands each message to the page's
 * callback; this stand-in has no page, so a host (or test) that needs the answer overrides these.
 */
public class CallbackContext {

    public void success(String message) {
    }

    public void error(String message) {
    }
}
