/*
 * Marks a parameter that ApiInvocationHandler stores on the request: a Map as headerSink, a
 * StringHolder under "name-index".
 */
package com.evdetra.ztool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Part {
    public String name() default "";

    public int index() default 0;
}
