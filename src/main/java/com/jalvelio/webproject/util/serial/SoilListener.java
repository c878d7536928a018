/*
 * Receives every log line that SoilChecker.log emits while a listener is set.
 */
package com.jalvelio.webproject.util.serial;

public interface SoilListener {
    void onLog(String line);
}
