/*
 * Holds the shared HealthReporter in a public field that can be replaced.
 */
package com.jalvelio.webproject.util.health;

public final class Reporting {
    public static HealthReporter reporter = new HealthReporter();
}
