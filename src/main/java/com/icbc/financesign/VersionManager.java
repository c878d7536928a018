/*
 * Exposes the fixed SDK version string through a static getter; the private constructor prevents
 * instances.
 */
package com.icbc.financesign;

public class VersionManager {
    /**
     * 版本号
     */
    private static final String FS_SDK_VERSION = "1.0.4";

    private VersionManager() {
    }

    public static String getFsSdkVersion() {
        return FS_SDK_VERSION;
    }

}
