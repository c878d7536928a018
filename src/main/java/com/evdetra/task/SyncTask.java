/*
 * Chain step run on the main thread; it reads the result and success flags that earlier steps
 * wrote into the shared map.
 */
package com.evdetra.task;

import java.util.HashMap;

public abstract class SyncTask implements Task{
	
	private Task	next;
	
	private HashMap<String, Object> map;
	
	private TaskDispatcher dispatcher;
	
	public final Object getResult(){
		return map.get("map_result");
	}
	
	public final void setNext(Task task) {
		this.next = task;
	}
	
	public final void setDispatcher(TaskDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	public abstract void process(HashMap<String, Object> map);
	
	public final void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
	
	
	public final boolean isSuccess(){
		Object object = map.get("map_success");
		// A missing flag counts as failure, so a chain where no step called setSuccess reads as
		// false.
		return object != null ? (Boolean)object : false;
	}
	
	
	@Override
	public void run() {
		process(map);
		dispatcher.dispatch(next, map);
	};
	
}
