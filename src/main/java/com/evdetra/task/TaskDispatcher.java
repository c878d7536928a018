/*
 * Runs chains of tasks, sending each step to the main thread or a thread pool by its class, with
 * one map shared along the whole chain.
 */
package com.evdetra.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 *
 * 任务调度器,包括异步任务和同步任务
 * 
 */
public final class TaskDispatcher {
	
	public static TaskDispatcher instance = new TaskDispatcher();
	
	public Executor executor = Executors.newCachedThreadPool();
	
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private TaskDispatcher(){}
	
	/**
	 * A null successor, or a Task that is neither SyncTask nor AsyncTask2, matches no branch,
	 * which is how a chain ends.
	 */
	protected final void dispatch(Task task, HashMap<String, Object> map){
		if(task instanceof SyncTask){
			task.setMap(map);
			mainHandler.post(task);
		}else if(task instanceof AsyncTask2){
			task.setMap(map);
			executor.execute(task);
		}
	}

	/**
	 * 调度任务链条
	 * @param chain
	 */
	public final void runChain(List<Task> chain){
		// One map per chain: for runChain(asyncA, syncB), the value A stores with setResult is
		// what B's getResult returns on the main thread.
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		for (int i=0; i<chain.size(); i++) {
			Task currentTask = chain.get(i);
			currentTask.setDispatcher(this);
			if(i != chain.size() - 1){
				currentTask.setNext(chain.get(i+1));
			}
		}
		
		// An empty chain does nothing.
		if(chain.size() > 0){
			dispatch(chain.get(0), result);
		}
	}
	
	public final void runChain(Task...chain){
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		for (int i=0; i<chain.length; i++) {
			Task currentTask = chain[i];
			currentTask.setDispatcher(this);
			if(i != chain.length - 1){
				currentTask.setNext(chain[i+1]);
			}
		}
		
		if(chain.length > 0){
			dispatch(chain[0], result);
		}
	}
	
}
