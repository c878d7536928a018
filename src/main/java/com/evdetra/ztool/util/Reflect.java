/*
 * Reads static fields and calls static methods by name, including non-public ones, by making them
 * accessible. Lookup, access and invocation failures print a stack trace and yield null, so a null
 * result cannot be told apart from a method that returned null.
 */
package com.evdetra.ztool.util;

import com.evdetra.ztool.holder.BooleanHolder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Reflect {

    public static Reflect instance = new Reflect();

    /**
     * Only fields declared by clazz itself are found, not inherited ones.
     */
    public static Object getStaticField(Class clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        }catch (NoSuchFieldException e){
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeStatic(Class clazz, String methodName, BooleanHolder booleanHolder, Object... args) {
        return invokeStaticTracked(clazz, methodName, booleanHolder, args);
    }


    /**
     * booleanHolder may be null. It is only ever set to true, so callers should start it at false
     * to detect failure.
     */
    public static Object invokeStaticTracked(Class clazz, String methodName, BooleanHolder booleanHolder, Object... args) {
        try {
            // Called with no variadic arguments, args is an empty array rather than null, and the
            // else branch then looks up the same parameterless method.
            if (args == null) {
                Method method = clazz.getDeclaredMethod(methodName);
                method.setAccessible(true);
                if (null != booleanHolder) {
                    booleanHolder.value = true;
                }
                return method.invoke(null);
            } else {
                Class[] argsClassArr = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Each argument must be non-null, because its runtime class picks the
                    // parameter type. Wrapper classes map to primitives, so invokeStatic(C.class,
                    // "f", h, 5, "x") looks up f(int, String). A method declared with an Integer
                    // or Object parameter would not match.
                    Class argClazz = args[i].getClass();
                    //使用.class,会出问题,当参数为基础数据类型时
                    if (argClazz.equals(Integer.class)) {
                        argClazz = int.class;
                    } else if (argClazz.equals(Character.class)) {
                        argClazz = char.class;
                    } else if (argClazz.equals(Short.class)) {
                        argClazz = short.class;
                    } else if (argClazz.equals(Byte.class)) {
                        argClazz = byte.class;
                    } else if (argClazz.equals(Long.class)) {
                        argClazz = long.class;
                    } else if (argClazz.equals(Float.class)) {
                        argClazz = float.class;
                    } else if (argClazz.equals(Double.class)) {
                        argClazz = double.class;
                    } else if (argClazz.equals(Boolean.class)) {
                        argClazz = boolean.class;
                    }
                    argsClassArr[i] = argClazz;
                }
                // The lookup needs exact parameter types and covers only methods declared by clazz
                // itself.
                Method method = clazz.getDeclaredMethod(methodName, argsClassArr);
                method.setAccessible(true);
                // Set after lookup and access succeed but before the call, so a method that throws
                // still leaves it true.
                if (null != booleanHolder) {
                    booleanHolder.value = true;
                }
                return method.invoke(null, args);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached after any caught exception.
        return null;
    }
}
