/*
 * Binds to an update service in another package, asks it through MasterInterface to run an update,
 * and relays every state it reports to one UpdateListener together with a message. update stores
 * the context and listener, then binds. onServiceConnected calls the remote update with a binder
 * callback whose onStateChange goes into notifyStatus. notifyStatus records the last state, so
 * onServiceDisconnected can skip reporting a drop after UPDATE_END, and it unbinds when UPDATE_END
 * arrives. update must run before any callback, because notifyStatus uses mContext.
 */
package com.dorsaza;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class MasterInterfaceHelper {

	/**更新错误
	 */
	public static final int UPDATE_ERROR = -1;
	
	/**服务连接失败
	 */
	public static final int CONNECT_ERROR = -2;
	
	/**暂不支持此接口
	 */
	public static final int UNSUPPORT_ERROR = -3;
	
	/**连接断开
	 */
	public static final int CONN_DISCONN = -4;
	
	/**开始更新
	 */
	public static final int UPDATE_START = 3;
	
	/**更新结束
	 */
	public static final int UPDATE_END = 4;
	
	private Context mContext;
	public UpdateListener mUpdateListener;
	/**
	 * Starts as UPDATE_ERROR, so a disconnect before any status arrives is still reported as
	 * CONN_DISCONN.
	 */
	private int state = UPDATE_ERROR;
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("UpdateHelper", "onServiceDisconnected");
			
			if(state != UPDATE_END)
				notifyStatus(CONN_DISCONN);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("UpdateHelper", "onServiceConnected");
			MasterInterface mi = MasterInterface.Stub.asInterface(service);
			Log.d("UpdateHelper", "update = " + mi);
			try {
				// The callback stub is a Binder that the remote service calls back into, so
				// onStateChange, and with it the listener, may run on a binder thread instead of
				// the main thread.
				int ret = mi.update(new UpdateStateListener.Stub() {
					
					@Override
					public void onStateChange(int status) throws RemoteException {
						notifyStatus(status);
					}
				});
				
				Log.d("UpdateHelper", "ret = " + ret);
				
				// Any return value other than 1 is treated as the remote side not supporting the
				// call.
				if(ret != 1)
					notifyStatus(UNSUPPORT_ERROR);
				
			} catch (RemoteException e) {
				notifyStatus(UNSUPPORT_ERROR);
			}
		}
	};
	
	private void notifyStatus(int status){
		state = status;
		if(mUpdateListener != null){
			
			// UPDATE_ERROR and any status not listed below keep this default message.
			String msg = "未知错误";
			
			switch(status){
			case UPDATE_ERROR:
				break;
			case UNSUPPORT_ERROR:
				msg = "暂不支持此接口";
				break; 
			case CONNECT_ERROR:
				msg = "服务连接失败!";
				break; 
			case CONN_DISCONN:
				msg = "连接断开";
				break; 
			case UPDATE_START:
				msg = "开始更新";
				break; 
			case UPDATE_END:
				msg = "更新完成";
				// Unbinding on completion releases the service; because state is now UPDATE_END, a
				// later disconnect is not reported.
				if(conn != null)
					mContext.unbindService(conn);
				break;
			}
			
			mUpdateListener.onState(status, msg);
		}
	}
	/**开始更新. 状态与错误通过回调返回<br>
	 * 
	 * @param context 上下文<br>
	 * <br>
	 * @param listener 更新状态回调<br>
	 * <br>
	 */
	public void update(Context context, UpdateListener listener){
	
		mContext = context;
		mUpdateListener = listener;
		Log.d("UpdateHelper", "update");
		Intent it = new Intent();
		it.setAction("com.dorsaza.tss.mastercontrol.do_update");
		it.setPackage("com.dorsaza.tss.mastercontrol");
		
		boolean ret = context.bindService(it, conn, Context.BIND_AUTO_CREATE);
		Log.d("UpdateHelper", "ret = " + ret);
		// This path calls the listener directly instead of going through notifyStatus, so state is
		// left unchanged and listener must not be null here.
		if(!ret ){
			mUpdateListener.onState(UPDATE_ERROR, "服务连接失败!");
		}
	}
	
	
}
