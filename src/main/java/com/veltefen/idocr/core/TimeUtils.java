/*
 * Formats and parses times in the device's default time zone. A compact pattern is used for frames
 * and a readable one for monitoring records.
 */
package com.veltefen.idocr.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the frames and records carry them.
 */
public class TimeUtils {
    private static final String FRAME_PATTERN = "yyyyMMddHHmmss";
    private static final String RECORD_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Digits only (yyyyMMddHHmmss), so it can stand in a hex frame. */
    public static String formatTime(long time) {
        // A new SimpleDateFormat per call, since that class is not thread-safe.
        return new SimpleDateFormat(FRAME_PATTERN, Locale.US).format(new Date(time));
    }

    public static String formatTimestamp(long time) {
        return new SimpleDateFormat(RECORD_PATTERN, Locale.US).format(new Date(time));
    }

    /** Reads what formatTimestamp wrote; text it cannot read gives 0. */
    public static long parseTime(String text) {
        try {
            // A matching start is enough; text without the dashes and colons throws ParseException
            // here and gives 0.
            return new SimpleDateFormat(RECORD_PATTERN, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
