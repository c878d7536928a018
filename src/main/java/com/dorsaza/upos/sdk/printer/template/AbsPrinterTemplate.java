/*
 * Renders a print template offscreen in an invisible WebView, attached to the activity's decor
 * view, and hands the measured view to a PrinterSample for capture. getBitmap checks its input,
 * builds the WebView and sample through initWebView, then asks the subclass to load content
 * through loadResource. When the page finishes, a delayed handler message reads the view's width
 * and content height. While either is zero it retries every 50 ms up to eight times, then falls
 * back to a 1 by density size. The context must be an Activity, because createWebView casts it to
 * reach the decor view.
 */
package com.dorsaza.upos.sdk.printer.template;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.dorsaza.upos.sdk.exception.SdkException;

import org.json.JSONObject;

public abstract class AbsPrinterTemplate implements PrinterTemplate{
	private static final String TAG = "AbsPrinterTemplate";
	protected WebView mWebView;
	private FrameLayout frameLayout;//用于将webview先add进去渲染
	private PrinterSample mPrintSample;
	private Context mContext;
	private float density = 0;
	private static int MSG_DELAY_LOADED = 1; // 网页加载完成后延迟处理消息ID
	private int DELAY_TIME = 50; 
	/**
	 * Shared across the retry loop; reset to zero after each measurement so the next render starts
	 * with the full eight attempts.
	 */
	private int retry = 0; // 重试次数
    
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == MSG_DELAY_LOADED){
				
				int width = mWebView.getWidth();
				int contentHeight = mWebView.getContentHeight();
				// Content height is in CSS pixels and is scaled to device pixels: content height
				// 300 at density 1.5 gives 450.
				int height = (int)(contentHeight * density);
				
				if(contentHeight<=0 || width<=0){
					
					// retry runs from 0 to 7, so the message is rescheduled at most eight times
					// before the fallback size is used.
					if(retry < 8){
						mHandler.sendEmptyMessageDelayed(MSG_DELAY_LOADED, DELAY_TIME);
						retry++;
						return ;
					}else{
						// 重试后仍然如此
						height = (int)(1.0f * density);
						width = 1;
					}
				}
				
				retry = 0;
				
				mPrintSample.setSize(width, height);
				mPrintSample.startCapture();
			}
		}
		
	};
	
	public AbsPrinterTemplate(Context context){
		mContext = context;
	}
	
	private WebView createWebView(int width, int height){
		WebView webView = new WebView(mContext);
		LayoutParams p;
		// Non-positive dimensions fall back to a width of 382 and a WRAP_CONTENT height; the
		// caller passes the width already multiplied by density and the height as given.
		if(width>0 && height>0){
			p = new LayoutParams(width, height);
		}else if(width>0){
			p = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		}else if(height>0){
			p = new LayoutParams(382, height);
		}else{
			p = new LayoutParams(382, LayoutParams.WRAP_CONTENT);
		}
		
		p.setMargins(2, 180, 0, 0);
		webView.setLayoutParams(p);
		webView.setVisibility(View.INVISIBLE);// 后台渲染，不可见
		
		// Throws ClassCastException if the context is not an Activity; the view stays attached to
		// the decor view after rendering.
		frameLayout = (FrameLayout)((Activity)mContext).getWindow().getDecorView(); 
		frameLayout.addView(webView);
		
		return webView;
		
	}
	
	private void initWebView(int width,int height, OnBitmapListener listener) {
		
		mPrintSample = PrinterSample.newInstance();
		// Without this, a Lollipop or later WebView draws only its visible part, so an offscreen
		// capture could miss content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 后台绘制整个页面
			WebView.enableSlowWholeDocumentDraw();
		}
		
		// The capture width stays in the caller's units: width 0 gives dstWidth 382, while the
		// view itself also falls back to 382 because 0 times density is 0.
		int dstWidth = 382;
		if(width >0){
			dstWidth = width;
		}
		
		density = mContext.getResources().getDisplayMetrics().density;
		mWebView = createWebView((int)(width * density), height);
		
		mPrintSample.setDstWidth(dstWidth);
		mPrintSample.setWebView(mWebView);
		mPrintSample.setListener(listener);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished() ========");
				
				// The delay gives layout time to settle before the handler measures the content
				// height.
				mHandler.sendEmptyMessageDelayed(MSG_DELAY_LOADED, DELAY_TIME);
				
			}
		});
		
		// 监听加载进度
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress == 100){
					Log.d(TAG, "onProgressChanged(), progress = 100%");
				}
			}
		});

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		}
		
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);// 设置滚动条不显示
		// 启用支持javascript
		WebSettings settings = mWebView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		settings.setDefaultTextEncodingName("utf-8"); // 设置编码格式
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		mWebView.setDrawingCacheEnabled(true);
		
		
	}
	
	@Override
	public void getBitmap(String dataString, JSONObject json, int width,int height, OnBitmapListener listener) throws SdkException {
		// Fails before any WebView is created or attached.
		if(dataString == null || listener == null){
			throw new SdkException();
		}
		// Must run first: loadResource uses mWebView, and the clients must be set before loading
		// so that onPageFinished triggers capture.
		initWebView(width, height, listener);
		
		loadResource(dataString, json);
	}
	
	/**
	 * 加载资源数据
	 * @param data 
	 * @param json 
	 */
	protected abstract void loadResource(String data, JSONObject json);
	
	
	/**
	 * 唤醒屏幕
	 */
	public void wakeUpAndUnlock(Context context) { 
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK  
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright"); 
		// Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is released at once,
		// so the wake is not held.
		wl.acquire(); 
		wl.release(); 
	} 

	
}
