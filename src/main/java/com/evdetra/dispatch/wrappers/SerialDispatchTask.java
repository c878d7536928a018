/*
 * Runs a scanned handler method on the main thread, one message after another in posting order.
 */
package com.evdetra.dispatch.wrappers;

import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.d.messaging.scan.HandlerMethod;
import com.evdetra.ztool.message.Message2;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 串行任务
 * 
 */
public final class SerialDispatchTask extends HandlerMethod {

	public SerialDispatchTask(Object object,String simpleName, Method method) {
		super(object,simpleName, method);
	}

	@Override
	public final void onMessage(final Message2 message) {
		
		// A single SyncTask chain is posted to the main-looper Handler, which runs posts one at a
		// time in the order they arrive.
		TaskDispatcher.instance.runChain(new SyncTask() {
			
			@Override
			public void process(HashMap<String, Object> map) {
				
				SerialDispatchTask.super.onMessage(message);
			}
		});
		
	}
	
}
