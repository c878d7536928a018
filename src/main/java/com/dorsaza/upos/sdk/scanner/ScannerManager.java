/*
 * Front end for the scanner module. Each operation first requires the shared MainAction to exist
 * with status LOGINED, then builds the matching scanner action and executes it with a null
 * argument. When that check fails, the current action and its status are logged and SdkException
 * is thrown, so init, start and stop all depend on a prior login. startScan also wraps the
 * caller's listener so results are delivered on the main thread.
 */
package com.dorsaza.upos.sdk.scanner;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.scanner.InitScannerAction;
import com.dorsaza.upos.sdk.action.scanner.StartScanAction;
import com.dorsaza.upos.sdk.action.scanner.StopScanAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

/**
 * 扫码模组,包括初始化、扫码功能
 * 
 */
public class ScannerManager implements SDKInterface {

	public static final String TAG = "ScannerManager";

	private Context context=null;

	/**
	 * 作用:初始化扫码设备
	 * 
	 * 参数:param 初始化参数
	 * 
	 * 返回值:无
	 */
	public void initScanner(Bundle param) throws SdkException,CallServiceException {
		MainAction instance = MainAction.getAction();
		// The condition holds only when instance is non-null and its status is LOGINED; the second
		// null test cannot be true once the first part has passed.
		if (instance != null && (instance == null || instance.getStatus() == MainAction.ServiceStatus.LOGINED)) {
			InitScannerAction action = new InitScannerAction(param);
			action.execute(null);
		} else {
			// Logs from a fresh getAction() call rather than the local instance, so the logged
			// values are the ones read at logging time.
			Log.e(TAG, "main action is " + MainAction.getAction() + " in ScannerManager initScanner");
			if (MainAction.getAction() != null)
				Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
			throw new SdkException();
		}
	}

	/**
	 * 作用:开始扫码，结果通过回调返回
	 * 
	 * 参数:timeOut超时时间；onScanListener扫码回调，不能为空
	 * 
	 * 返回值:无
	 */
	public void startScan(int timeOut, OnScanListener onScanListener) throws SdkException,CallServiceException {
		MainAction instance = MainAction.getAction();
		if (instance != null && (instance == null || instance.getStatus() == MainAction.ServiceStatus.LOGINED)) {
			// A null listener is rejected before wrapping, because the wrapper later calls it
			// without any check.
			if (onScanListener == null) {
				throw new SdkException();
			}
			// The wrapper moves result delivery onto the main thread, whatever thread the action
			// reports from.
			OnScanListenerWrapper onScanListenerWrapper = new OnScanListenerWrapper(onScanListener);
			StartScanAction action = new StartScanAction(timeOut, onScanListenerWrapper);
			action.execute(null);
		} else {
			Log.e(TAG, "main action is " + MainAction.getAction() + " in ScannerManager startScan");
			if (MainAction.getAction() != null)
				Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
			throw new SdkException();
		}
	}

	/**
	 * 作用:关闭扫描功能
	 * 
	 * 参数:无
	 * 
	 * 返回值:无
	 */
	public void stopScan() throws SdkException,CallServiceException {
		MainAction instance = MainAction.getAction();
		if (instance != null && (instance == null || instance.getStatus() == MainAction.ServiceStatus.LOGINED)) {
			StopScanAction action = new StopScanAction();
			action.execute(null);
		} else {
			Log.e(TAG, "main action is " + MainAction.getAction() + " in ScannerManager stopScan");
			if (MainAction.getAction() != null)
				Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
			throw new SdkException();
		}
	}

	@Override
	public void initContext(Context context) {
		this.context = context;
	}

}
