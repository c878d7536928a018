/*
 * Routes each message to one public method of a target object, chosen by the message's type
 * number. That number is matched against the @DispatchId ids collected once in the constructor.
 * Arguments are built from the method's parameter types, and a method whose parameters cannot all
 * be filled is skipped.
 */
package com.evdetra.ztool.d.dispatch;

import com.evdetra.ztool.message.Message2;
import com.evdetra.ztool.message.MessageListener;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public final class IdMethodDispatcher implements MessageListener {
    private Object target;
    private HashMap<Integer, Method> methodsById = new HashMap<>();

    public IdMethodDispatcher(Object target) {
        this.target = target;

        Method[] methods = target.getClass().getMethods();
        for (Method method : methods) {
            DispatchId id = method.getAnnotation(DispatchId.class);
            if (id != null) {
                int theId = id.id();
                method.setAccessible(true);
                // A later method with the same id replaces the earlier one, and getMethods has no
                // fixed order, so which of two duplicates wins is not defined.
                methodsById.put(theId, method);
            }
        }
    }

    @Override
    public final void onMessage(Message2 message2) {
        int id = message2.type;
        Method method = methodsById.get(id);
        ArrayList<Object> argList = new ArrayList<>();

        // An id with no registered method is ignored.
        if (method != null) {
            Class<?>[] paramTypes = method.getParameterTypes();

            for (int d = 0; d < paramTypes.length; d++) {
                Class<?> paramType = paramTypes[d];

                // Each parameter is filled in turn: the payload if its class fits, else the tag
                // for String, else the id for int or Integer.
                // A primitive parameter is matched by its wrapper class, so an int takes an Integer
                // payload.
                if ((message2.obj != null) && MethodType.methodType(paramType).wrap().returnType().isAssignableFrom(message2.obj.getClass())) {
                    argList.add(message2.obj);
                }
                else if ("String".equals(paramType.getSimpleName())) {
                    argList.add(message2.tag);
                }
                else if ("int".equals(paramType.getSimpleName()) || "Integer".equals(paramType.getSimpleName())) {
                    argList.add(id);
                }
                else {
                    // A parameter of any other type means the call is not made, and nothing is
                    // reported.
                    return;
                }
            }

            Object[] args = argList.toArray();
            try {
                // Reflection and handler exceptions are printed and swallowed, so the caller of
                // onMessage never sees them.
                method.invoke(target, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
