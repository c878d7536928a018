/*
 * Forwards each process call and its data map to the wrapped MapCallback, like ActionStep but
 * extending SyncTask instead of AsyncTask2.
 */
package com.evdetra.core.task.chain;

import com.evdetra.task.SyncTask;

import java.util.HashMap;

public final class ActionWrapper
		extends SyncTask
{

    private MapCallback action;

    public ActionWrapper(MapCallback action)
    {
        this.action = action;
    }

    @Override
	public final void process(HashMap<String, Object> data)
	{
        this.action.doSomething(data);
    }
}
