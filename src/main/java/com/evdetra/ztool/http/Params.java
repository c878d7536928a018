/*
 * Static factories for Param: plain pairs pass through as given, and encoded pairs are URL-encoded
 * with a charset the caller chooses.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.Param;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Params {
    public static Param createParam(String name,String value)
    {
            return new Param(name, value);
    }
    /**
     * An unsupported encoding fails on the name first, so both name and value stay unencoded and
     * only the trace is printed.
     */
    public static Param createEncodedParam(String name,String value,String encoding)
    {
            try {
                    name=URLEncoder.encode(name, encoding);
                    value=URLEncoder.encode(value, encoding);
            } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
            }
            return new Param(name, value);
    }

    public static Param of(String name, String value) {
        return createParam(name, value);
    }

    public static Param encoded(String name, String value, String encoding) {
        return createEncodedParam(name, value, encoding);
    }
}
