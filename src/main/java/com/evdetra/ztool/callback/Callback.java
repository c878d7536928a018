/*
 * Generic one-method callback that receives a single value of type T.
 */
package com.evdetra.ztool.callback;

public interface Callback<T> {
    void accept(T t);
}
