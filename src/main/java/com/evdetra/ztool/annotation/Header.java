/*
 * Marks a parameter whose non-null value ApiInvocationHandler sends as a header named by name,
 * which defaults to "key".
 */
package com.evdetra.ztool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Header {
    public String name() default "key";
}
