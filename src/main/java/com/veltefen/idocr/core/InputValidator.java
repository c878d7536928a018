/*
 * Static checks that return false rather than throw, null included.
 */
package com.veltefen.idocr.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks of what callers hand in: machine-readable-zone dates and numbers, device serials.
 */
public class InputValidator {

    /** A calendar date written YYMMDD. */
    public static boolean isValidDate(String date) {
        // The regex rejects anything but exactly six digits before parsing, such as "25013" or
        // "2501a".
        if (date == null || !date.matches("\\d{6}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
        // Non-lenient, so impossible dates such as month 13 ("251301") or day 32 fail instead of
        // rolling over.
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** A document number as the machine-readable zone writes it: A-Z, 0-9 and the filler '<'. */
    public static boolean isValidIdNumber(String idNum) {
        // Lower-case letters fail, and so does an empty string, since + needs at least one
        // character.
        return idNum != null && idNum.matches("[A-Z0-9<]+");
    }

    public static boolean isValidSn(String sn) {
        // Letters of both cases and digits, at least one; punctuation such as '-' fails.
        return sn != null && sn.matches("[A-Za-z0-9]+");
    }
}
