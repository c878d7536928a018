/*
 * Adapts one reflective method on a target object into a MessageListener, which the message center
 * registers under name. On each message it fills the parameters in order from the message's
 * payload, tag, type number or the message itself, then invokes the method.
 */
package com.evdetra.ztool.d.messaging.scan;

import com.evdetra.ztool.message.Message2;
import com.evdetra.ztool.message.MessageListener;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class HandlerMethod implements MessageListener {
    public Object target;
    public String name;
    public Method method;

    public HandlerMethod(Object object, String name, Method method) {
        this.target = object;
        this.name = name;
        this.method = method;
    }

    @Override
    public void onMessage(Message2 msg) {
        ArrayList<Object> argList = new ArrayList<>();

        // A null method makes every message a no-op.
        if (method != null) {
            Class<?>[] paramTypes = method.getParameterTypes();

            for (int d = 0; d < paramTypes.length; d++) {
                Class<?> paramType = paramTypes[d];

                // The payload is checked first, so a String payload fills a String parameter ahead
                // of the tag.
                // A primitive parameter is matched by its wrapper class, so an int takes an Integer
                // payload.
                if ((msg.obj != null) && MethodType.methodType(paramType).wrap().returnType().isAssignableFrom(msg.obj.getClass())) {
                    argList.add(msg.obj);
                } else if ("String".equals(paramType.getSimpleName())) {
                    argList.add(msg.tag);
                } else if ("int".equals(paramType.getSimpleName()) || "Integer".equals(paramType.getSimpleName())) {
                    argList.add(msg.type);
                } else if (paramType.isAssignableFrom(Message2.class)) {
                    argList.add(msg);
                } else {
                    // If any parameter cannot be filled, the method is not called at all.
                    return;
                }
            }

            Object[] args = argList.toArray();
            try {
                // Exceptions from the call are printed, not rethrown, so delivery to other
                // listeners continues.
                method.invoke(target, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


}
