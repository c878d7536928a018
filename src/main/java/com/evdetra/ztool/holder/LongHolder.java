/*
 * Mutable box letting a callee set a long the caller reads afterwards.
 */
package com.evdetra.ztool.holder;

public final class LongHolder {
    public long value;
}
