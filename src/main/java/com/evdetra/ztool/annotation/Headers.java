/*
 * Lists fixed request headers for a method as "name:value" strings; entries that don't split into
 * exactly two parts are skipped.
 */
package com.evdetra.ztool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Headers {
    /**
     * just like:
     * [a:a,b:b]
     */
    public String[] values();
}
