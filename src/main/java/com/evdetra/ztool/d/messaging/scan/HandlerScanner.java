/*
 * Collects HandlerMethods for an object's public methods marked @TopicHandler, registered under
 * the annotation's name, or @AutoRegister, registered under the method name; @TypeHandler is not
 * read here. MessageCenter.register uses this list.
 */
package com.evdetra.ztool.d.messaging.scan;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 扫描对象，得到消息处理方法，返回和他有关的数据
 * 注册只使用名称
 * 并且这个方法的参数将会是哪些？String，Object，int即可，使用类别得到合适的参数
 */
public final  class HandlerScanner {

    /**
     * 这个类的对象如果有对应的处理方法，处理方法的注册名称，处理方法的封装
     */
    public ArrayList<HandlerMethod> handlers = new ArrayList<>();

    public HandlerScanner(Object obj) {

        handlers.clear();

        // Only public methods, inherited ones included, are seen.
        Method[] methods = obj.getClass().getMethods();
        for (Method method : methods) {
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
            // A method with both annotations yields two entries under the two names.
            if (autoRegister != null) {
                String methodName = method.getName();

                method.setAccessible(true);
                HandlerMethod handlerMethod = new HandlerMethod(obj, methodName, method);

                handlers.add(handlerMethod);
            }

        }

    }

}
