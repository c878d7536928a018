// Stand-in for the Baidu location SDK's internal debug switches (not served by any registry).
package com.baidu.location.core.config;

public final class LocationFlags {
    public static boolean debug;
    public static boolean logEnabled;
}
