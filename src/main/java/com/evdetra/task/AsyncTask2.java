/*
 * Chain step whose process runs on the dispatcher's worker pool, then forwards the chain's shared
 * map to the next step.
 */
package com.evdetra.task;

import java.util.HashMap;

public abstract class AsyncTask2 implements Task{

	private Task	next;
	
	private HashMap<String, Object> map;
	
	private TaskDispatcher dispatcher;
	
	public final void setNext(Task task) {
		this.next = task;
	}
	
	public final void setDispatcher(TaskDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	/**
	 * The map is set by the dispatcher just before the task is run, so setResult and setSuccess
	 * only work from inside process.
	 */
	public final void setResult(Object value){
		map.put("map_result", value);
	}
	
	public abstract void process(HashMap<String, Object> map);
	
	
	public final void setSuccess(boolean value){
		map.put("map_success", value);
	}
	
	public final void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
	
	
	@Override
	public void run() {
		process(map);
		dispatcher.dispatch(next, map);
	};
	
}
