/*
 * Mutable box letting a callee set a double the caller reads afterwards.
 */
package com.evdetra.ztool.holder;

public final class DoubleHolder {
    public double value;
}
