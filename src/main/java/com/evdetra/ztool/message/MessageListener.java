/*
 * Receives each Message2 that MessageCenter dispatches to registered listeners.
 */
package com.evdetra.ztool.message;

public interface MessageListener {
    void onMessage(Message2 msg);
}
