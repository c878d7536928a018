/*
 * Listener with two callbacks: one receives a tag address string, the other takes no arguments.
 */
package com.veltefen.idocr.core;

public interface StatusCallback {
    void onTagAddress(String tagAddress);

    void onClosed();
}
