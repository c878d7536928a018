/*
 * Mutable box letting a callee set a String the caller reads afterwards.
 */
package com.evdetra.ztool.holder;

public final class StringHolder {
    public String value;
}
