package com.evdetra.ztool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Cached {
    // Becomes the request URL of a GET request (mode 0) built by ApiInvocationHandler.
    public String cacheKey();

    // Copied into the request timeout field by ApiInvocationHandler.
    public int expireSeconds() default 10;
}
