package com.evdetra.ztool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    public String path();

    public int timeout() default 10;

    /**
     * When true ApiInvocationHandler sets request type 2, otherwise type 1.
     */
    boolean async() default false;
}
