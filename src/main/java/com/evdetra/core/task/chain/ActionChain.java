/*
 * Builder collecting callbacks as tasks: addAction wraps each in ActionStep and addAdaptedAction
 * in ActionWrapper, both returning the chain for fluent calls; runWith passes the list to the
 * dispatcher and skips empty chains.
 */
package com.evdetra.core.task.chain;

import com.evdetra.task.Task;
import com.evdetra.task.TaskDispatcher;

import java.util.ArrayList;

public final class ActionChain
{

    private ArrayList<Task> actions = new ArrayList<>();

    public final ActionChain addAction(MapCallback action)
    {
        this.actions.add(new ActionStep(action));

        return this;
    }

    public final void runWith(TaskDispatcher dispatcher)
    {
        if (!this.actions.isEmpty())
        {
            dispatcher.runChain(this.actions);
        }
    }

    public final ActionChain addAdaptedAction(MapCallback action)
    {
        this.actions.add(new ActionWrapper(action));

		return this;
	}
}
