/*
 * Runtime method annotation carrying an int id; IdMethodDispatcher maps each annotated public
 * method of its target by this id.
 */
package com.evdetra.ztool.d.dispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将一个方法标注为使用id处理消息
 * 这个方法的参数将会是哪些？String，Object，int即可，使用类别得到合适的参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DispatchId {
    int id();
}
