package com.dorsaza.upos.sdk;

/**
 * Marker of the SDK's callback interfaces.
 */
public interface ListenerInterface {
}
