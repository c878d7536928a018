package com.evdetra.ztool.d.messaging.scan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:<br>
 * 将方法标注为按名称注册的方法，名称是方法的名称
 * 并且这个方法的参数将会是哪些？String，Object，int即可，使用类别得到合适的参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AutoRegister {
}
