/*
 * Runs a scanned handler method on a pooled worker thread instead of the thread that delivers the
 * message.
 */
package com.evdetra.dispatch.wrappers;

import com.evdetra.task.AsyncTask2;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.d.messaging.scan.HandlerMethod;
import com.evdetra.ztool.message.Message2;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 后台任务
 * 
 */
public final class BackgroundDispatchTask extends HandlerMethod {

	public BackgroundDispatchTask(Object object,String simpleName, Method method) {
		super(object,simpleName, method);
	}

	@Override
	public final void onMessage(final Message2 message) {
		// A single AsyncTask2 chain goes to the dispatcher's cached pool, so onMessage returns
		// before the handler runs.
		TaskDispatcher.instance.runChain(new AsyncTask2() {
			public void process(HashMap<String, Object> map) {
				BackgroundDispatchTask.super.onMessage(message);
			}
		});
	}
	
}
