/*
 * Module run by BaseServer. Equality and hash go by the runtime class, so any two instances of one
 * subclass are equal.
 */
package com.jalvelio.webproject.service.base;

import java.io.Serializable;

/**
 * 后台服务中运行的一个模块。模块经 Intent 传入时是反序列化的副本，所以按类判断是否相同。
 */
public abstract class ServiceModule implements Serializable {

    public abstract void start(BaseServer server);

    public abstract void stop();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        // The class name hash agrees with equals, because equal modules share a class.
        return getClass().getName().hashCode();
    }
}
