/*
 * Runtime method annotation read only by FullHandlerScanner, which registers the method under a
 * class name.
 */
package com.evdetra.ztool.d.messaging.scan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:<br>
 * 消息处理的类型注册
 * 注册类型所用方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TypeHandler {
    /**
     * Left as NoType, the first parameter's type is used instead.
     */
    Class paramType() default NoType.class;
}
