/*
 * Runnable chain step that the dispatcher wires to its dispatcher, successor and shared map.
 */
package com.evdetra.task;

import java.util.HashMap;

public interface Task extends Runnable{
	
	public void setDispatcher(TaskDispatcher dispatcher);
	
	public void setNext(Task task);
	
	public void setMap(HashMap<String, Object> map);
	
}
