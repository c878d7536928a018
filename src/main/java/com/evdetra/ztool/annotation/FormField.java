/*
 * Marks a parameter that ApiInvocationHandler adds as request data under name, encoded when encode
 * is true.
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
public @interface FormField {

  String name() default "key";

  boolean encode() default true;
}
