/*
 * Owns one background HandlerThread and runs WatchDogTask instances on it. State moves from
 * STOPPED to STARTING in start2, to RUNNING once a helper thread has built the Handler, and back
 * to STOPPED in stop. Tasks posted before RUNNING wait in pending and are scheduled by that helper
 * thread; the state changes all share the instance lock.
 */
package com.evdetra.watchdog;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evdetra.core.AppLog;

import java.util.Stack;

/**
 * 后台运行任务的线程
 * 
 *
 */
@SuppressWarnings("deprecation")
public class WatchDog {
	public static WatchDog instance = new WatchDog();
	
	public boolean logEnabled = true;
	
	private void log(String message){
		if(logEnabled){
			AppLog.log(tag+message);
		}
	}
	
	@SuppressLint("InlinedApi")
	private void releaseThread() {
		if(thread != null){
			// quitSafely lets messages that are already due finish; older releases only have quit,
			// which drops every pending message.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
				thread.quitSafely();
			}else{
				thread.quit();
			}
		}
		handler = null;
	}

	public static final class State {
		
		public static final int RUNNING = 1;
		public static final int STARTING = 2;
		public static final int STOPPED = 3;
		
		private static final int[] ALL_STATES;
		
		static {
			ALL_STATES = new int[]{RUNNING,STARTING,STOPPED};
		}
		
		public static int[] values(){
			// Returns a copy, so callers cannot change the shared array.
			return ALL_STATES.clone();
		}
		
		protected State(){}
		
	}
	
	private HandlerThread thread;
	
	protected Handler handler;
	
	public int state = State.STOPPED;
	
	private Stack<WatchDogTask> pending = new Stack<WatchDogTask>();
	
	private String tag = "WatchDog:";
	
	public final synchronized void start2(){
		switch (state) {
		case State.RUNNING:
			log("is already running...s");
			return;
		// While STARTING, a second start does nothing; the helper thread already in flight
		// finishes the startup.
		case State.STARTING:
			log("is ready to running...not apply start method!");
			break;
		case State.STOPPED:
			releaseThread();
			thread = new HandlerThread(tag);
			thread.start();
			state = State.STARTING;
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 等待后台线程的Looper就绪
					Looper looper;
					do {
						looper = thread.getLooper();
					} while (looper == null);
					
					// Handler and state change under the same lock as post, so no task can be
					// pushed into pending after this drain has run.
					synchronized (WatchDog.this) {
					handler = new Handler(looper);
					state = State.RUNNING;
					
					// 运行pending的任务
					while(!pending.isEmpty()){
						// Takes the oldest entry first, so pending tasks run in posting order.
						schedule(pending.remove(0));
					}
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}
	/**
	 * 运行任务，线程尚未运行时先放入等待队列
	 * @param task
	 */
	public final synchronized void post(WatchDogTask task){
		// Posted tasks always run without delay; schedule only uses postDelayed when delay is zero
		// or more.
		task.delay = -1;
		switch (state) {
		case State.RUNNING:
			schedule(task);
			break;
		case State.STARTING:
		case State.STOPPED:
			pending.push(task);
			break;
		default:
			break;
		}
	}
	
	private void schedule(WatchDogTask task){
		task.watchDog = this;
		if(task.delay >= 0){
			handler.postDelayed(task, task.delay);
		}else{
			handler.post(task);
		}
	}
	
	public final synchronized void stop(){
		switch (state) {
		case State.RUNNING:
			releaseThread();
			state = State.STOPPED;
			break;
		case State.STOPPED:
			log("not running...");
			break;
		default:
			break;
		}
	}

}
