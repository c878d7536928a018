/*
 * Builds, for one object, a HandlerMethod for every public method carrying @TypeHandler,
 * @TopicHandler or @AutoRegister, each paired with the name it should be registered under. A
 * method with several of these annotations yields one entry for each annotation.
 */
package com.evdetra.ztool.d.messaging.scan;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
* 扫描对象，得到消息处理方法，返回和他有关的数据
 * 注册使用名称或者消息类型
 * 并且这个方法的参数将会是哪些？String，Object，int即可，使用类别得到合适的参数
 */
public final  class FullHandlerScanner {

    /**
     * 这个类的对象如果有对应的处理方法，处理方法的注册名称或消息类型（使用类型名称），处理方法的封装
     */
    public ArrayList<HandlerMethod> handlers = new ArrayList<>();

    public FullHandlerScanner(Object obj) {

        handlers.clear();

        // getMethods covers public methods only, inherited ones included.
        Method[] methods = obj.getClass().getMethods();
        for (Method method : methods) {
            // 按类型注册的注解
            TypeHandler tyHandler = method.getAnnotation(TypeHandler.class);
            if (tyHandler != null) {
                String typeName = tyHandler.paramType().getName();

                // Without an explicit paramType, the name is the first parameter's class name; for
                // example, on(String s) registers as java.lang.String. A method with no parameters
                // keeps NoType's name.
                if (NoType.class.getName().equals(typeName)) {
                    Class<?>[] params = method.getParameterTypes();
                    if (params.length > 0) {
                        typeName = params[0].getName();
                    }
                }

                // 暴力反射方法
                method.setAccessible(true);
                // 封装
                HandlerMethod handlerMethod = new HandlerMethod(obj, typeName, method);
                // 加进去
                handlers.add(handlerMethod);
            }
            // 按主题注册的注解
            TopicHandler topHandler = method.getAnnotation(TopicHandler.class);
            if (topHandler != null) {
                String topic = topHandler.name();

                method.setAccessible(true);
                HandlerMethod handlerMethod = new HandlerMethod(obj, topic, method);

                handlers.add(handlerMethod);
            }
            // 按方法名称注册的注解，这个方法的参数将会是哪些？String，Object，int即可，使用类别得到合适的参数
            AutoRegister autoRegister = method.getAnnotation(AutoRegister.class);
            if (autoRegister != null) {
                // @AutoRegister uses the plain method name, so overloads share one name.
                String methodName = method.getName();

                method.setAccessible(true);
                HandlerMethod handlerMethod = new HandlerMethod(obj, methodName, method);

                handlers.add(handlerMethod);
            }

        }

    }

}
