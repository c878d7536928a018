/*
 * Adapts a MapCallback to the AsyncTask2 base by forwarding each process call and its data map to
 * the callback.
 */
package com.evdetra.core.task.chain;

import com.evdetra.task.AsyncTask2;

import java.util.HashMap;

public final class ActionStep
		extends AsyncTask2
{

    private MapCallback action;

    public ActionStep(MapCallback action)
    {
        this.action = action;
    }

    @Override
	public final void process(HashMap<String, Object> data)
	{
        this.action.doSomething(data);
    }
}
