/*
 * Marks a field so reflection can read, at runtime, the JSON name given in name() for it.
 */
package com.evdetra.ztool.annotation2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义json名称
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonName{
	String name();
}
