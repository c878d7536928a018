/*
 * Lets native code answer the page without depending on a web view type.
 */
package com.jalvelio.webproject.util.bridge;

/**
 * The way back into the page: calls the page's function by name with string arguments.
 */
public interface JsEventBridge {
    void send(String function, String... args);
}
