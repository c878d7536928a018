/*
 * Process-wide singleton binder behind PayHelperReCall. doTrans works out the calling package from
 * the binder uid, stores it in the default SharedPreferences under "calling_packageName", and
 * starts the payment activity in another package with the transaction extras. It returns result
 * right away, just after resetting it to "". The real outcome travels separately: setResult stores
 * it and pushes it to every registered IOnTransProcessListener. All clients share the static
 * listener list.
 */
package com.dorsaza.anypay.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorsaza.anypay.service.aidl.IOnTransProcessListener;
import com.dorsaza.anypay.service.aidl.PayHelperReCall;

import java.util.ArrayList;

public class AnyPaymentReCall extends PayHelperReCall.Stub {

	private static AnyPaymentReCall payment;
	private Context context;
	private static String TAG = "AnyPaymentReCall";
	private static final String PAY_ACTIVITY = "com.dorsaza.anypay.AnyPay";
	private static final String CALL_PACKAGE_NAME = "com.dorsaza.tss.mastercontrol";
	
    /**
     * Static, so all clients share one list; registerListener adds without checking, so the same
     * listener can appear twice.
     */
    private static ArrayList<IOnTransProcessListener> mListenerList = new ArrayList<IOnTransProcessListener>();  //定义一个ArrayList保存监听器
    private String result;
    private ConditionVariable cv;
    private String callingPackName;

    private AnyPaymentReCall(Context context){
        this.context = context;
    }

    /**
     * Synchronized so two concurrent first calls still create a single instance; the context from
     * the first call is kept for the life of the process.
     */
    public static synchronized AnyPaymentReCall getInstance(Context context) {
    	Log.i(TAG, "getInstance");
    	
        if (payment == null)
            payment = new AnyPaymentReCall(context);

        return payment;
    }

   
    @Override
    public String doTrans(String appName, String transId, String transData) {
    	Log.i(TAG, "doTrans");
    	
    		PackageManager pm = context.getPackageManager();

        	// Inside a binder call this is the client's uid; a direct in-process call would give
        	// this process's own uid.
        	int callingid = Binder.getCallingUid();
        	String packageName = null;
        	
        	String[] packageNames = pm.getPackagesForUid(callingid);
        	if(packageNames == null || packageNames.length == 0){
        		packageName = null;
        	}else if(packageNames.length == 1)
        	{
        		Log.d(TAG, "packageNames[0] = "+packageNames[0]);
        		packageName = packageNames[0];
        	}else{
        		// 同一 uid 下有多个包时, 只认绑定时传入的调用方包名
        		for (String name : packageNames) {
                	Log.d(TAG, "name = " + name);
        			// If callingPackName is null, nothing matches and packageName ends as null.
        			// Example: for packages {a, b} and callingPackName "b", the loop sets null at
        			// a and then matches b.
        			if(name.equals(callingPackName))
        			{
        				packageName = name;
        				break;
        			}else{
        				packageName = null;
        			}
        		} 
        	}
        	
        	Log.i(TAG, "packageName = " + packageName);
        SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the value is stored before the activity is started.
        defaultSP.edit().putString("calling_packageName", packageName).commit();

        // Reset before launching, so doTrans normally returns "" and the real result arrives later
        // through setResult and the listeners.
        result = "";

        try {
            Intent intent = new Intent();
            // NEW_TASK is needed to start an activity from a non-Activity context; CLEAR_TASK also
            // clears any task already running for that activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("com.dorsaza.transcontroller.call");
            intent.setClassName(CALL_PACKAGE_NAME, PAY_ACTIVITY);
            intent.putExtra("appName", appName);
            intent.putExtra("transId",transId);
            intent.putExtra("transData",  transData);
            intent.putExtra("fromServiceReCall",true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Log.i(TAG, "third dotrans result="+result);
        return result;
    }

	@Override
	public void registerListener(IOnTransProcessListener listener)
			throws RemoteException {
		mListenerList.add(listener); 
		Log.d(TAG, "registerListener-----");
	}
	
    @Override  
    public void unregisterListener(IOnTransProcessListener listener) throws RemoteException { 
    	
        if(removeListener(listener)) {  //如果移除成功  
        	Log.d(TAG, "unregister success.");  
        } else  {  
        	Log.d(TAG, "not found, can not unregister.");  
        }  
        Log.d(TAG, "unregisterListener--------");
    }  

	private boolean removeListener(IOnTransProcessListener listener) {
		for (int i = 0; i < mListenerList.size(); i++) {
			IOnTransProcessListener l = mListenerList.get(i);
			// Separate proxies for one remote callback are different objects but share the same
			// IBinder, so matching on asBinder finds the registered entry.
			if (l == listener || (l != null && listener != null && l.asBinder() == listener.asBinder())) {
				mListenerList.remove(i);
				return true;
			}
		}
		return false;
	}

	private void onTransProcess(String result) throws RemoteException {
		Log.i(TAG, "onTransProcess begin");
		// N is cached and lowered on each removal so the loop bound stays correct.
		int N = mListenerList.size();
		Log.i(TAG, "onTransProcess N="+N);
		for (int i = 0; i < N; i++) {
			Log.i(TAG, "onTransProcess i="+i);
			IOnTransProcessListener listener = mListenerList.get(i);
			if (listener != null) {
				Log.i(TAG, "onTransProcess");
				try {
					listener.OnTransProcess(result);
				} catch (RemoteException e) {
					e.printStackTrace();
					// A listener whose call throws is dropped, and i is stepped back so the entry
					// shifted into slot i is not skipped. Example: with N=3 and a failure at i=1,
					// i becomes 1 again on the next pass, N becomes 2, and the old index 2 is
					// visited.
					mListenerList.remove(i);
					i--;
					N--;
				}
			}
		}
	}
	
	/**
	 * Stores the result for later doTrans returns and notifies all listeners; listener errors are
	 * only logged.
	 */
	public void setResult(String result){
		Log.i(TAG, "setResult");
		this.result = result;
		
		try {
			onTransProcess(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void clearListener(){
		Log.i(TAG, "clearListener = " + mListenerList.size());
		mListenerList.clear();
	}
	
	public void setCallingPackageName(String callingPackName){
		this.callingPackName = callingPackName;
	}

}
