/*
 * Publishes the library version as a constant, which the compiler inlines into callers.
 */
package com.garvanex.update;

public class Version {
    public static final String VERSION = "2.0.7";
}
