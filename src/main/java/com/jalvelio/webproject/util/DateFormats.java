/*
 * Static SimpleDateFormat instances with fixed patterns, each built once at class load with the
 * device's default locale, so callers can format or parse dates without making their own.
 */
package com.jalvelio.webproject.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormats {

    public static SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    public static SimpleDateFormat SLASH_DATE_MINUTE = new SimpleDateFormat("yyyy/MM/dd-HH:mm",
            Locale.getDefault());

    public static SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());

    public static SimpleDateFormat DATE_COMPACT = new SimpleDateFormat("yyyyMMdd",
            Locale.getDefault());

    public static SimpleDateFormat DOT_DATE = new SimpleDateFormat("yyyy.MM.dd",
            Locale.getDefault());

    /**
     * Separates every field with hyphens, so the output has no spaces or colons.
     */
    public static SimpleDateFormat DATE_TIME_SECONDS = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
            Locale.getDefault());

    public static SimpleDateFormat DATE_ALT = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());
}
