/*
 * Static helper through which a client app reaches a master-control package. It launches that
 * package's pay, print, cash box and uLight screens by intent with request codes. It queries the
 * package's content providers for pay channels, system info, login state and ad paths, and sends
 * icon-badge broadcasts. The listener-based callTrans keeps the request in static fields, binds to
 * an AIDL pay service, runs doTrans from onServiceConnected and receives the outcome through
 * listener_resp on the UI thread before unbinding. A failed bind falls back to the intent launch,
 * and a binder death or disconnect reports resultCode -3 and clears the shared request state.
 */
package com.dorsaza;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorsaza.anypay.service.IOnTransEndListener;
import com.dorsaza.anypay.service.aidl.IOnTransProcessListener;
import com.dorsaza.anypay.service.aidl.PayHelperReCall;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {
	/**
	 * Proxy to the bound pay service, set in onServiceConnected and reset to null on unbind, death
	 * or disconnect; the listener-based callTrans reuses it while it is non-null instead of
	 * binding again.
	 */
	private static PayHelperReCall payhelper;
	//调用uLight应用的Action
	public static final String CALL_LIGHT_ACTION = "com.dorsaza.ulight.app.call";
	
	/*静态参数定义
	 * 调用pay
	 * */
	public static final String PAY_ACTION = "com.dorsaza.transcontroller.call";
    /**
     * Lets onActivityResult tell a pay result apart from the print (1001), cash box (1002) and
     * uLight (1003) results started here.
     */
    public static final int TRANS_REQUEST_CODE = 1000;
    
	private static final String PAY_ACTIVITY = "com.dorsaza.anypay.AnyPay";
	private static final String CALL_PACKAGE_NAME = "com.dorsaza.tss.mastercontrol" ;
	/**
	 * Manifest meta-data key that readAppid consults when transData carries no "appId".
	 */
	private static final String APPID_META = "com.dorsaza.calltrans.APPID";
	
	/**
	 * Name of the column read from every provider cursor here and of the extra that
	 * filterTransResult parses.
	 */
	private static final String RESULT = "result";
	public static final String TRANS_APP_NAME = "appName";
	public static final String TRANS_BIZ_ID = "transId";
	public static final String TRANS_DATA = "transData";
	public static final String RESULT_CODE = "resultCode";
	public static final String RESULT_MSG = "resultMsg";
	
	/*
	 * 调用print
	 * */
	public static final String PRINT_ACTION = "com.dorsaza.transcontroller.print";
	private static final String PRINT_ACTIVITY = "com.dorsaza.anypay.ExternalCallPrintActivity";
	public static final String PRINT_FILE_PATH = "filePath";
	public static final int PRINT_REQUEST_CODE = 1001;

	
	/*
	 * 调用钱箱
	 * */
	public static final String CASHBOX_ACTION = "com.dorsaza.transcontroller.cashbox";
	public static final int CASHBOX_REQUEST_CODE = 1002;

	
	/*
	 * 调用uLight
	 * */
	public static final int ULIGHT_REQUEST_CODE = 1003;
	
	
	
	/*
	 * 获取收款渠道信息
	 * */
    public final static String getPayChannels(Context context)
    {
    	// Stays null when the query returns no cursor, the cursor has no rows, or anything throws;
    	// otherwise the first row's "result" column is returned.
    	String payChannels = null;
    	try {
			Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.getpaylist");
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst()) {
					payChannels = cursor.getString(cursor.getColumnIndex("result"));
					System.out.println("payChannels = " + payChannels);
					cursor.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return payChannels;
    }
	
	/*
	 * 调用钱箱
	 * */	
	public static final void callCashBox(Activity context) {
		// Implicit intent carrying only an action, so the system resolves which activity handles
		// it; the reply comes back with CASHBOX_REQUEST_CODE.
		Intent intent = new Intent();
		intent.setAction(CASHBOX_ACTION);
		context.startActivityForResult(intent, CASHBOX_REQUEST_CODE);
	}

	/*
	 * 调用uLight应用
	 * */
	public static final void callLight(Activity context, String strCategory, String strProj, JSONObject transData) {
		// A null activity is ignored silently, while an empty category or project sets
		// RESULT_CANCELED on the calling activity itself.
		if (context == null) {
			return;
		}
		  if (TextUtils.isEmpty(strCategory) || TextUtils.isEmpty(strProj))
          {
              context.setResult(Activity.RESULT_CANCELED);
              return;
          }
	      Intent intent = new Intent();
	      intent.setAction(Intent.ACTION_VIEW);
	      intent.setData(Uri.parse("file:///Share/ULightApp/" + strCategory + "/" + strProj));
	      intent.setPackage("com.dorsaza.pluto");
          intent.addCategory("com.dorsaza.android.intent.category.PLUTO");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

	      // transData travels as its JSON text; a null object leaves the extra null.
	      intent.putExtra(TRANS_DATA, transData == null ? null : transData.toString());
	      context.startActivityForResult(intent, ULIGHT_REQUEST_CODE);
	}
	
	
	/*
	 * 调用打印
	 * 
	 *  */
	public static final void callPrint(Activity context, String filepath) {

		Intent intent = new Intent();
	
		 // Explicit target inside the master-control package; the file path extra says what to
		 // print and the reply returns with PRINT_REQUEST_CODE.
		 intent.setComponent(new ComponentName(
	                "com.dorsaza.tss.mastercontrol",PRINT_ACTIVITY));
		intent.setAction(PRINT_ACTION);
		intent.setClassName("com.dorsaza.tss.mastercontrol",PRINT_ACTIVITY);
        intent.putExtra(PRINT_FILE_PATH, filepath);
		context.startActivityForResult(intent, PRINT_REQUEST_CODE);

	}
	
	/**
	 * Synchronous print through a provider query, with the file path passed as the selection
	 * string; returns the first row's "result" column, or null when no cursor comes back or any
	 * step throws.
	 */
	public final static String callSyncPrint(Context context,String filePath){
    	Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.call/print");
    	String result = null;
    	try {
    		Cursor cursor = context.getContentResolver().query(uri, null,filePath, null, null);
    		if(cursor==null){
    			System.out.println("call print cursor null");
    			return null;
    		}

    		// The return of moveToFirst is not checked, so an empty cursor makes getString throw
    		// and the catch returns null.
    		cursor.moveToFirst();
    		result = cursor.getString(cursor.getColumnIndexOrThrow(RESULT));
    		System.out.println("call print result:" + result);
    		cursor.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    	return result;

	}
	
	/**
	 * 获取基础信息
	 * @param context
	 * @return
	 */
	public final static String getBaseSysInfo(Context context)
	{

		// Returns the provider's JSON re-serialized without any "Location" key; null when no
		// cursor is returned or the column read fails.
		String result = null;
		try {
			Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.call/baseinfo");
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if(cursor !=null) {
				cursor.moveToFirst();
				result = cursor.getString(cursor.getColumnIndexOrThrow(RESULT));
				// Parsing is what allows the "Location" entry to be dropped; a reply that is not
				// JSON lands in the catch with result still holding the raw, unfiltered text.
				JSONObject json = new JSONObject(result);
				boolean hasLocations= json.has("Location");
				if (hasLocations==true){
					json.remove("Location");
				}
				result =json.toString();
				cursor.close();
			}
		} catch (Exception e) {
			System.err.println("getBaseSysInfo exception:" + e);
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * 通知主控app 清除登录信息
	 * @param context
	 */
	public final static void doSysLogout(Context context)
	{
		// Logout is signalled by deleting the loginInfo entry in the master app's provider;
		// failures are only logged.
		try {
			Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.AppDataProvider/loginInfo");
			context.getContentResolver().delete(uri, null, null);
		} catch (Exception e) {
			System.err.println("doSysLogout exception:" + e);
			e.printStackTrace();
		}
	}
	/**
	 * 获取登录状态
	 * @param context
	 */
	public final static Bundle getSysLoginStatus(Context context)
	{

		// Login state is taken from the cursor's extras Bundle rather than its rows; null when no
		// cursor is returned or the query throws.
		try {
			Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.AppDataProvider/loginInfo");
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if(cursor !=null) {
				return cursor.getExtras();
			}
		} catch (Exception e) {
			System.err.println("getSysLoginStatus exception:" + e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取广告全路径
	 * @param context
	 */
	public final static String getAdPath(Context context)
	{
		// Same read pattern as getPayChannels; getBarAdPath and getFullAdPath differ only in the
		// "/bar" and "/full" path suffix.
		String url = null;
		try {
			Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.getadpath");

			Cursor cursor = context.getContentResolver().query(uri,null,null, null, null);
			if (cursor != null)
			{
				if(cursor.moveToFirst()){
					url = cursor.getString(cursor.getColumnIndex(RESULT));
					System.out.println("getAdPath = " + url);
					cursor.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}       
		return url;
	}

	/**
	 * 获取右侧广告全路径
	 */

	public final static  String getBarAdPath(Context context)
	{

		String url = null;
		try {
			Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.getadpath/bar");

			Cursor cursor = context.getContentResolver().query(uri,null,null, null, null);
			if (cursor != null)
			{
				if(cursor.moveToFirst()){
					url = cursor.getString(cursor.getColumnIndex(RESULT));
					System.out.println("getAdPath = " + url);
					cursor.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}       
		return url;
	}
	
	/**
	 * 获取全屏广告全路径
	 */
	public final static  String getFullAdPath(Context context)
	{
		String url = null;
		try {
			Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.getadpath/full");

			Cursor cursor = context.getContentResolver().query(uri,null,null, null, null);
			if (cursor != null)
			{
				if(cursor.moveToFirst()){
					url = cursor.getString(cursor.getColumnIndex(RESULT));
					System.out.println("getAdPath = " + url);
					cursor.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}       
		return url;
	}

	/*
	 * 收款调用
	 * */
	public final static void callTrans(Activity context,String appName,String transId,JSONObject transData){
			// Fire-and-forget launch: the outcome arrives in onActivityResult with
			// TRANS_REQUEST_CODE and can be unpacked with filterTransResult.
			Intent intent = new Intent();
			
			//transData中没有appId时从Manifest中读取
			boolean hasAppid = isHaveAppid(transData);			
			boolean isFromManifest = false;
			String appId = null;
			// An appId already in transData wins; only when it is absent is the manifest value
			// used, and if that is empty too a toast is shown on the UI thread and nothing is
			// launched.
			if(!hasAppid){
				appId = readAppid(context);
				if(TextUtils.isEmpty(appId)){
					context.runOnUiThread(new Runnable(){
						@Override
						public void run() {							
							Toast.makeText(context, "appid缺失", Toast.LENGTH_SHORT).show();
						}});
					return;
				}
				isFromManifest = true;
			}

			if(isFromManifest){
				// A null transData gets a fresh object to carry the manifest appId; a passed-in
				// object is modified in place.
				if (transData == null) {
					transData = new JSONObject();
				}
				try {
					transData.put("appId", appId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
			intent.setComponent(new ComponentName(
	                CALL_PACKAGE_NAME,PAY_ACTIVITY));
			intent.setAction(PAY_ACTION);
			intent.setClassName(CALL_PACKAGE_NAME,PAY_ACTIVITY);

			intent.putExtra(TRANS_APP_NAME, appName);
			intent.putExtra(TRANS_BIZ_ID, transId);
			intent.putExtra(TRANS_DATA, transData != null ? transData.toString() : null);

			context.startActivityForResult(intent, TRANS_REQUEST_CODE);
	}
	
	/**
	 * Request state shared by the listener-based callTrans and the binder callbacks; it must be
	 * filled before bindservice, because onServiceConnected reads it to issue doTrans, and every
	 * end path resets it to null.
	 */
	static Activity activity_req;
	private static String appName_req;
	private static String bizName_req;
	private static JSONObject transData_req;
	static IOnTransEndListener listener_req;
	/**
	 * Holds the synchronous return of the latest doTrans and is cleared along with the other
	 * request fields.
	 */
	private static String result;
	
	/**
	 * Returns null when the meta-data bundle or key is absent or the own-package lookup fails.
	 */
	private static String readAppid(Activity activity) {		
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
			        .getApplicationInfo(activity.getPackageName(),
			                PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if(metaData != null){			
				if(metaData.containsKey(APPID_META)){
					return appInfo.metaData.getString(APPID_META);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * True only for a non-null object that has an "appId" key, even when that key holds JSON null.
	 */
	private static boolean isHaveAppid(JSONObject transData) {
		if(transData == null){
			return false;
		}
		if(!transData.has("appId")){
			return false;
		}
		return true;
	}
	
	
	/*
	 * 主控App版本号大于12时支持AIDL调用
	 * */
	public static boolean isAidlSupport(Context context) {
		// False when the master-control package is not installed; otherwise true only for
		// versionCode above 12, e.g. 13 gives true and 12 gives false.
		int versionCode = 0;
		try {
			PackageInfo info =  context.getApplicationContext().getPackageManager().getPackageInfo(CALL_PACKAGE_NAME,0);
			versionCode = info.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		return versionCode > 12?true:false;
	}
	
	/*
	 * 读取文件内容，不是文件时返回空串
	 * */
	public static String readFile(String filePath, String reserved) {
		// Returns "" for a nonexistent path or a directory, and read also yields "" if reading
		// fails.
		File file = new File(filePath);
		if (!file.isFile()) {
			Log.i("TRACE", "call service file is null:");
			return "";
		}
		return read(file);
	}

	private static String read(File file) {
		String content = "";
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			// The whole file goes into one buffer sized by its length cast to int, then is decoded
			// as UTF-8; any exception leaves content as "" after closing the file.
			int length = (int) file.length();
			Log.i("TRACE", "call service file length:" + length);
			byte[] buffer = new byte[length];
			raf.seek(0);
			raf.readFully(buffer);
			content = EncodingUtils.getString(buffer, "UTF-8");
			Log.i("TRACE", "call service file cacheValue:" + content);
			raf.close();
		} catch (Exception e) {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e1) {
				}
			}
		}
		return content;
	}

	//解绑支付服务
	public static void unbindservice(){
		// Unbinds through the same application context bindservice used; does nothing when no
		// request activity is stored.
		if(activity_req != null){
			activity_req.getApplicationContext().unbindService(conn);
			payhelper = null;
		}
	}
	
	/**
	 * The pay service calls this with the final result on a binder thread, so the listener is
	 * posted to the UI thread; unbindservice runs right after posting, not after the listener has
	 * run.
	 */
	private static IOnTransProcessListener listener_resp = new IOnTransProcessListener.Stub() {

		@Override
		public void OnTransProcess(final String result) {
			activity_req.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (listener_req != null) {
						listener_req.onEnd(result);
					}
				}
			});
			// Dropping the connection here means the next listener-based callTrans binds afresh.
			unbindservice();
		}
	};
	
	/**
	 * Fires if the pay service's process dies mid-request: reports resultCode -3 with the stored
	 * app name and transId, then clears all request state; onServiceDisconnected also calls it
	 * directly.
	 */
	private static IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
		
		@Override
		public synchronized void binderDied() {

			// A null proxy means the state was already cleared, which keeps a second -3 report
			// from going out when death and disconnect both arrive.
			if(payhelper == null){
				return;
			}
			payhelper.asBinder().unlinkToDeath(mDeathRecipient, 0);
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put(TRANS_APP_NAME, appName_req);
				jsonData.put(TRANS_BIZ_ID, bizName_req);

				jsonData.put(RESULT_CODE, -3);
				jsonData.put(RESULT_MSG, "交易异常，请查询交易明细");
				if (listener_req != null) {
					// Listener and message are copied into finals because the fields are nulled
					// below before the posted runnable runs.
					final IOnTransEndListener listener = listener_req;
					final String data = jsonData.toString();
					activity_req.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listener.onEnd(data);
						}
					});
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			activity_req = null;
			payhelper = null;
			appName_req = null;
			bizName_req = null;
			transData_req = null;
			result = null;
			listener_req = null;
		}
	};
	
	/**
	 * On connect it links the death handler, registers listener_resp and starts doTrans with the
	 * stored request; on disconnect it unregisters and reports failure through mDeathRecipient.
	 */
	private static ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			payhelper = PayHelperReCall.Stub.asInterface(service);
			try {
				payhelper.asBinder().linkToDeath(mDeathRecipient, 0);
				payhelper.registerListener(listener_resp);
				// The synchronous reply is only stored; the outcome the caller sees arrives later
				// through listener_resp.
				result =  payhelper.doTrans(appName_req, bizName_req, 
						transData_req == null ? null : transData_req.toString()
			      );
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (payhelper != null) {
				try {
					payhelper.unregisterListener(listener_resp);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Invoking the death handler gives the caller the -3 failure callback, since a
			// disconnect otherwise produces no result.
			mDeathRecipient.binderDied();
			activity_req = null;
			payhelper = null;
			appName_req = null;
			bizName_req = null;
			transData_req = null;
			result = null;
			listener_req = null;
		}
	};

	/**
	 * activity_req must be set first, as its package name and application context are used;
	 * returns what bindService returns.
	 */
	public static boolean bindservice() {
		Intent intent = new Intent();
		intent.setAction("com.dorsaza.AnyPayReCall"); //按setAction查找
		intent.setPackage(CALL_PACKAGE_NAME); //按包名查找
		intent.putExtra("callingPackName", activity_req.getPackageName()); //调用者的包名
		return activity_req.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);

	}
	
	/**
	 * Invalid arguments give an immediate resultCode -1 callback on the calling thread; with a
	 * live proxy doTrans runs at once; otherwise the service is bound and the request runs from
	 * onServiceConnected.
	 */
	public final static void callTrans(final Activity activity,String appName,String transId,JSONObject transData,IOnTransEndListener listener){
		if (activity == null || TextUtils.isEmpty(appName) || TextUtils.isEmpty(transId)) {
			
			//参数错误的回调
			JSONObject jsonData = new JSONObject();
			
			try {
				// Only non-empty identifiers are echoed, e.g. an empty transId yields JSON with
				// appName, resultCode -1 and resultMsg only.
				if(!TextUtils.isEmpty(appName))
					jsonData.put(TRANS_APP_NAME, appName);
				if(!TextUtils.isEmpty(transId))
					jsonData.put(TRANS_BIZ_ID, transId);

				jsonData.put(RESULT_CODE, -1);
				jsonData.put(RESULT_MSG, "参数错误");
				if (listener != null) {
					listener.onEnd(jsonData.toString());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return;
		}
		
		// Stored first because onServiceConnected runs later and reads the request only from these
		// fields.
		activity_req = activity;
		appName_req = appName;
		bizName_req = transId;
		transData_req = transData;
		listener_req = listener;
		if (payhelper != null) {
			try {
				result = payhelper.doTrans(appName_req, bizName_req, 
						transData_req != null ? transData_req.toString() : null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// When bindService returns false, the intent-based callTrans runs instead, so the
			// listener is never called and the result comes through onActivityResult; state is
			// cleared since no connection will read it.
			if (!bindservice()) { //未绑定或绑定失败
				callTrans(activity_req,appName_req,bizName_req,transData_req);
				//释放绑定过程中的引用
				activity_req = null;
				payhelper = null;
				appName_req = null;
				bizName_req = null;
				transData_req = null;
				result = null;
				listener_req = null;
			} else {
				Log.i("TRACE", "call service");
			}
		}
		
	}
	

	/*
	 *解析收款返回信息
	 *  */
	public final static Map<String, String> filterTransResult(Intent data) {
		// Returns an empty map when the "result" extra is missing or empty, and a partly filled
		// one if the JSON is malformed; getString turns numbers into text, so resultCode 0 maps to
		// "0".
		Map<String, String> transInfo = new HashMap<String, String>();


		String result = data.getStringExtra(RESULT);
		if (result == null || result.isEmpty()){
			return transInfo;
		}
		System.out.println(result);
		

		try {
			JSONObject resJson = new JSONObject(result);

			if (!resJson.isNull(TRANS_APP_NAME))
				transInfo.put(TRANS_APP_NAME, resJson.getString(TRANS_APP_NAME));

			if (!resJson.isNull(TRANS_BIZ_ID))
				transInfo.put(TRANS_BIZ_ID, resJson.getString(TRANS_BIZ_ID));

			if (!resJson.isNull(RESULT_CODE))
				transInfo.put(RESULT_CODE, resJson.getString(RESULT_CODE));

			if (!resJson.isNull(RESULT_MSG))
				transInfo.put(RESULT_MSG, resJson.getString(RESULT_MSG));

			if (!resJson.isNull(TRANS_DATA))
				transInfo.put(TRANS_DATA, resJson.getString(TRANS_DATA));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return transInfo;
	}
	
	/**
	 * Broadcasts the clear action tagged with this app's package name; the next overload can name
	 * another package and falls back to this one when the name is empty.
	 */
	public static final void clearMessage(Context context) {
		Intent intent = new Intent("com.dorsaza.tss.clear_iconmsg");
		intent.putExtra("packageName", context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static final void clearMessage(Context context, String packageName) {
		Intent intent = new Intent("com.dorsaza.tss.clear_iconmsg");
		if (!TextUtils.isEmpty(packageName)) {
			intent.putExtra("packageName", packageName);
		} else {
			intent.putExtra("packageName", context.getPackageName());
		}
		context.sendBroadcast(intent);
	}
	
	/**
	 * Sends the count tagged with this app's package; the next overload takes a package name and
	 * falls back the same way when it is empty.
	 */
	public static final void showMessage(Context context, int count) {
		Intent intent = new Intent("com.dorsaza.tss.send_iconmsg");
		intent.putExtra("count", count);
		intent.putExtra("packageName", context.getPackageName());
		context.sendBroadcast(intent);
	}
	public static final void showMessage(Context context, int count, String packageName) {
		Intent intent = new Intent("com.dorsaza.tss.send_iconmsg");
		intent.putExtra("count", count);
		intent.putExtra("packageName", TextUtils.isEmpty(packageName)
				? context.getPackageName() : packageName);
		context.sendBroadcast(intent);
	}

}
