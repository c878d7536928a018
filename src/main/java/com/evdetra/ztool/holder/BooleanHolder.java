/*
 * Mutable box letting a callee set a boolean the caller reads afterwards.
 */
package com.evdetra.ztool.holder;

public final class BooleanHolder {
    public boolean value;
}
