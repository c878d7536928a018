/*
 * Runs printer operations through the shared MainAction service connection. Each public call first
 * checks that a main action exists and is LOGINED, and then that initPrinter has succeeded on this
 * instance. It then checks its arguments and runs one printer Action, reading the action's Integer
 * result where the method returns one. The only state kept is mInited, so initPrinter must return
 * 0 before any other call is accepted. startPrint wraps its listener so results arrive on the main
 * thread. setPrnTextToBitmap instead renders text to a bitmap and drives the service's printer
 * directly.
 */
package com.dorsaza.upos.sdk.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.printer.CutPaperAction;
import com.dorsaza.upos.sdk.action.printer.FeedPaperAction;
import com.dorsaza.upos.sdk.action.printer.GetStatusAction;
import com.dorsaza.upos.sdk.action.printer.InitPrinterAction;
import com.dorsaza.upos.sdk.action.printer.SetBitmapAction;
import com.dorsaza.upos.sdk.action.printer.SetConfigAction;
import com.dorsaza.upos.sdk.action.printer.SetGrayAction;
import com.dorsaza.upos.sdk.action.printer.SetPrnScriptAction;
import com.dorsaza.upos.sdk.action.printer.SetPrnTextAction;
import com.dorsaza.upos.sdk.action.printer.SetReverseAction;
import com.dorsaza.upos.sdk.action.printer.StartPrintAction;
import com.dorsaza.upos.sdk.action.printer.setPrnTplTextAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.sdk.printer.template.OnBitmapListener;
import com.dorsaza.upos.sdk.printer.template.TemplateFactory;
import com.dorsaza.upos.sdk.utils.printer.OnPrintTemplateListener;
import com.dorsaza.upos.uapi.device.printer.OnPrintListener;
import com.dorsaza.upos.uapi.device.printer.Printer;

import java.lang.ref.WeakReference;

/**
 * 打印机管理
 * 
 */
public class PrinterManager implements SDKInterface {
	private static final String TAG = "PrinterManager";
	/**
	 * Only initPrinter sets this, and only when the service returns 0; nothing here clears it.
	 * Every other public method throws SdkException while it is false.
	 */
	private boolean mInited = false;

	/**
	 * 打印机切纸
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public void cutPaper() throws SdkException, CallServiceException {
		// Passes only when MainAction holds an action whose status is LOGINED. Otherwise the else
		// branch logs the action and, when present, its status, then throws SdkException. The same
		// gate opens every public method.
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			// 打印机未在初始化时抛出异常
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			// Inputs reach each action through its constructor; execute is always given null. This
			// action's result is not read.
			Action mAction = new CutPaperAction();
			mAction.execute(null);
		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager cutPaper");
			// The action itself may be null in this branch, so its status is logged only when one
			// exists.
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}

	}

	/**
	 * 打印机进纸
	 * @param count 进纸参数
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public void feedPaper(FeedCount count) throws SdkException, CallServiceException {
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			//进纸参数错误时抛出异常，进纸数量为0时直接返回
			if (count == null || count.getUnit() == null){
				Log.e(TAG, "count is null or unit is null in feedPaper");
				throw new SdkException();
			}else if (0 == count.getNum()){
				return;
			}
			// The FeedCount object itself is handed to the action, which reads its unit and count.
			Action mAction = new FeedPaperAction(count);
			mAction.execute(null);
		} else {
			Log.e(TAG, "main action is " + MainAction.getAction() + " in PrinterManager feedPaper");
			if (null != MainAction.getAction()) {
				Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 获取打印机状态
	 * @return 打印机状态
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public int getStatus() throws SdkException, CallServiceException {
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			Action mAction = new GetStatusAction();
			mAction.execute(null);
			// The Integer stored by the action is unboxed and passed back as is; no status code is
			// interpreted here.
			return (Integer) mAction.getRet();

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager getStatus");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 初始化打印机
	 * @return 打印机初始化状态
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public int initPrinter() throws SdkException, CallServiceException{
		// There is no mInited check here, so this may be called again at any time after login.
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {

			Action mAction = new InitPrinterAction();
			mAction.execute(null);
			int ret = (Integer) mAction.getRet();
			// Only 0 marks the printer inited; any other code is just returned. mInited keeps its
			// earlier value on failure, so a failed call after a successful one leaves it true.
			if (ret == 0) {
				mInited = true;
			}
			return ret;
		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager initPrinter");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 设置图片到打印机
	 * @param bitmap 图片
	 * @return 设置状态
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public int setBitmap(Bitmap bitmap) throws SdkException,CallServiceException {
			// bitmap1 is the same Bitmap as the argument, which stays strongly reachable for the
			// whole call. A null argument yields null and is rejected below, after the login and
			// init checks.
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(bitmap);
			Bitmap bitmap1 =  weak.get();
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			//图片为空时直接抛出异常
			if (bitmap1 == null) {
				Log.e(TAG, "bitmap is null in setBitmap");
				throw new SdkException();
			}
			Action mAction = new SetBitmapAction(bitmap1);
			mAction.execute(null);
			return (Integer) mAction.getRet();

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager setBitmap");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 设置打印机参数
	 * @param bundle 参数集合
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public void setConfig(Bundle bundle) throws SdkException,CallServiceException{
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			//参数集合为空时直接抛出异常
			if(bundle == null || bundle.isEmpty()){
				Log.e(TAG,"bundle is error");
				throw new SdkException();
			}
			// The bundle's keys and values are passed on unchecked. setPrnTextToBitmap shows the
			// keys graylevel and reverse used with the service printer's setConfig.
			Action mAction = new SetConfigAction(bundle);
			mAction.execute(null);

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager setGray");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 设置打印灰度等级
	 * @param gle 灰度等级
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public void setGray(GrayLevelEnum gle) throws SdkException,CallServiceException{
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			//灰度等级错误抛出异常
			if(gle == null ){
				Log.e(TAG,"level is error");
				throw new SdkException();
			}
			// The enum constant goes to the action unchanged.
			Action mAction = new SetGrayAction(gle);
			mAction.execute(null);

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager setGray");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 设置打印脚本
	 * @param value 值
	 * @param key 键
	 * @return 设置状态
	 * @throws CallServiceException 调用服务错误
	 * @throws SdkException 错误
	 */
	public int setPrnScript(String value, String key) throws CallServiceException, SdkException{
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			//打印字符为空时抛出异常
			if(value == null){
				Log.e(TAG, "text is null in setPrnScript");
				throw new SdkException();
			}

			// Only value is checked; key may be null and is passed on as given.
			Action mAction = new SetPrnScriptAction(value, key);
			mAction.execute(null);
			return (Integer) mAction.getRet();

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager setPrnScript");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 打印文字
	 * @param text 要打印的文字
	 * @param config 打印文字设置参数
	 * @return 打印状态
	 * @throws CallServiceException 调用服务错误
	 * @throws SdkException 错误
	 */
	public int setPrnText(String text, FontConfig config) throws CallServiceException, SdkException{
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			if(text == null){
				Log.e(TAG, "text is null in setPrnText");
				throw new SdkException();
			}
			//配置参数为空时，设置为默认值
			if(config == null){
				// The defaults come from FontConfig's field initialisers: size MIDDLE and
				// NOT_BOLD.
				config = new FontConfig();
			}
			Action mAction = new SetPrnTextAction(text, config);
			mAction.execute(null);
			return (Integer) mAction.getRet();

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager setPrnText");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * Renders text to a bitmap with the JS template and prints it, reporting the outcome only
	 * through onPrintListener. The method returns nothing and throws only from the login gate, the
	 * init check or a null text.
	 */
	public void setPrnTextToBitmap(Context context, String text, final OnPrintTemplateListener onPrintListener) throws CallServiceException, SdkException{
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			if(text == null){
				Log.e(TAG, "text is null in setPrnText");
				throw new SdkException();
			}

			int contentWidth = 0;
			int contentHeight = 15;

			// The template gets null as its second argument. Everything inside onGetBitmap runs
			// when the template calls back, on whichever thread it uses.
			TemplateFactory.createTemplate(TemplateFactory.TemplateClass.JS, context).getBitmap(text, null, contentWidth, contentHeight, new OnBitmapListener() {
				@Override
				public void onGetBitmap(Bitmap bitmap) {
					// A null bitmap is reported as -1 and nothing is sent to the printer.
					if (bitmap == null) {
						onPrintListener.onPrint(-1);
						return;
					}

					// Gray level 50 and reverse true are sent on every call, right after the
					// service printer's initPrinter. They do not depend on any setGray, setReverse
					// or setConfig made through this manager.
					Bundle bundle = new Bundle();
					bundle.putInt("graylevel", 50);
					bundle.putBoolean("reverse",true);
					// A failed service call is reported to onPrintListener as -1.
					try {
						// This path bypasses the Action classes. MainAction is read again inside
						// the callback, so it uses whatever action is current at that moment
						// rather than the one checked by the gate.
						Printer printer = MainAction.getAction().getService().getPrinter();
						printer.initPrinter();
						printer.setConfig(bundle);
						printer.appendImage(bitmap);
						// The service's result code is forwarded unchanged. Unlike startPrint, it
						// is not posted to the main thread, so onPrint runs on the thread that
						// invokes this binder stub.
						printer.startPrint(new OnPrintListener.Stub() {
							@Override
							public void onPrintResult(int i) throws RemoteException {
								onPrintListener.onPrint(i);
							}
						});

					} catch (RemoteException e) {
						e.printStackTrace();
						onPrintListener.onPrint(-1);
					}

				}
			});

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager setPrnText");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * Sends text to setPrnTplTextAction and returns that action's Integer result. It uses the same
	 * login, init and null-text checks as setPrnText but takes no font config.
	 */
	public int setPrnTplText(String text) throws CallServiceException, SdkException{
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			if(text == null){
				Log.e(TAG, "text is null in setPrnText");
				throw new SdkException();
			}

			Action mAction = new setPrnTplTextAction(text);
			mAction.execute(null);
			return (Integer) mAction.getRet();

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager setPrnText");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 设置字体反转
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public void setReverse() throws SdkException,CallServiceException{
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			Action mAction = new SetReverseAction();
			mAction.execute(null);

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager setReverse");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}

	/**
	 * 开始打印
	 * @param listener 打印结果监听
	 * @throws SdkException 错误
	 * @throws CallServiceException 调用服务错误
	 */
	public void startPrint(OnPrintResultListener listener) throws SdkException,CallServiceException{
		if ((null != MainAction.getAction())
				&& ((MainAction.getAction() == null)|| (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
			if (!mInited) {
				Log.e(TAG, "Printer is not inited");
				throw new SdkException();
			}
			// A null listener is rejected before any action runs.
			if (listener == null){
				Log.e(TAG, "Printer listener is null");
				throw new SdkException();
			}

			// The wrapper posts each result to the main looper, so the caller's listener runs on
			// the main thread whichever thread delivers the result.
			OnPrintResultListener refListener = new OnPrintResultListenerWrapper(listener);
			Action mAction = new StartPrintAction(refListener);
			// No result is read here; the print status reaches the caller only through the
			// listener.
			mAction.execute(null);

		} else {
			Log.e(TAG,"main action is " + MainAction.getAction() + " in PrinterManager startPrint");
			if(null != MainAction.getAction()) {
				Log.e(TAG,"main action status is " + MainAction.getAction().getStatus());
			}
			throw new SdkException();
		}
	}
}
