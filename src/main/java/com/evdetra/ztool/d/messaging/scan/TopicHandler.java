/*
 * Runtime method annotation whose name is the topic both scanners register the method under.
 */
package com.evdetra.ztool.d.messaging.scan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:<br>
 * 消息处理的主题注册
 * 注册主题所用方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TopicHandler {
    String name();
}
