/*
 * Declares an empty final class with no members beyond the implicit default constructor.
 */
package com.evdetra.ztool.annotation;

public final class Api {
}
