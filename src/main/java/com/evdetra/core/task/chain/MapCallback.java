/*
 * Single-method callback that is handed a map of string keys to objects.
 */
package com.evdetra.core.task.chain;

import java.util.HashMap;

public interface MapCallback
{
    public void doSomething(HashMap<String, Object> data);
}
