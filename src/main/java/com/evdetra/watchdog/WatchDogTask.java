package com.evdetra.watchdog;

/**
 * 任务....方便使用runnable
 * 
 *
 */
public abstract class WatchDogTask implements Runnable{
	
	public boolean repeating = false;
	public long interval = 3*1000L;
	protected WatchDog watchDog;
	
	public abstract void doWork();
	
	public WatchDogTask(){
	}
	
	/**循环任务，运行间隔为{@link #interval}
	 * 
	 */
	public WatchDogTask(byte t){
		// Argument is ignored; this constructor only marks the task repeating every 2 seconds.
		repeating = true;
		interval = 2*1000L;
	}
	
	public void run(){
		doWork();
		// 新的循环任务
		if(watchDog != null && repeating){
			// Read under the dog's lock, so a stop on another thread cannot clear the handler
			// between the check and the post.
			synchronized (watchDog) {
				if(watchDog.state == WatchDog.State.RUNNING){
					watchDog.handler.postDelayed(this, interval);
				}
			}
		}
	}
	
	/**
	 * Package private so only WatchDog sets it; -1 means post without delay.
	 */
	long delay = -1;
	
}
