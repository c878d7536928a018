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
     * Not read: ApiInvocationHandler sends every Query as a GET, since HttpRequest has no asynchronous mode.
     */
    boolean async() default false;
}
