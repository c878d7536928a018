/*
 * Global mutable File slots shared across the app. Every field starts null and holds a value only
 * after some other class assigns it, so readers must run after that setup or check for null.
 */
package com.jalvelio.webproject.util;

import java.io.File;

public final class FilePaths {

    public static File fileA;
    public static File fileB;
    public static File fileC;
    public static File fileD;
    public static File fileE;
    public static File fileF;
    public static File fileG;
    public static File fileH;

    // WebApplication.onCreate 设置
    public static File rootDir;
    public static File tempDir;
    public static File httpErrorDir;
    public static File logsDir;
    public static File downloadDir;
    public static File appsDir;
    public static File phonesDir;
    public static File splashDir;
    // 同一组目录的其它名字，也由 WebApplication 设置
    public static File webAppDir;
    public static File webAppRootDir;
    public static File imageDir;
    public static File baseDir;

}
