/*
 * Bound service that hands out the shared AnyPaymentReCall binder. It records the caller package
 * name from the bind intent's extras, which doTrans uses to choose among packages that share a
 * uid. On unbind it clears every registered listener.
 */
package com.dorsaza.anypay.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnyPayServiceReCall extends Service{
	
	private String TAG = "AnyPayServiceReCall";
	private AnyPaymentReCall instance;
	private AtomicBoolean mIsServiceDestoryed = new AtomicBoolean(false);
	
	public AnyPayServiceReCall() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onbind");
		
		String callingPackName = null;
		
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			callingPackName = bundle.getString("callingPackName");
			bundle.getString("littleProcessPackName");
		}
		
		// getInstance returns the same singleton on every bind, so each bind overwrites the
		// calling package name for all clients.
		instance = AnyPaymentReCall.getInstance(this);
		instance.setCallingPackageName(callingPackName);
		
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

	}
	
	@Override
	public void onDestroy() {
		
		mIsServiceDestoryed.set(true);
		
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		
		if(instance != null){
			// The listener list is static, so this empties the listeners of every client, not only
			// the one unbinding.
			instance.clearListener();
			instance = null;
		}
		
		return super.onUnbind(intent);
	}

	
}
