/*
 * Single-method interface for anything that can supply a SplashResult.
 */
package com.jalvelio.webproject.util;

public interface SplashSource {
    SplashResult getResult();
}
