/*
 * Shows a full-screen overlay camera preview, decodes barcodes through the zxing helpers and
 * reports results to a listener. startScanner marks a scan active and posts showScaner to the main
 * thread, which builds the preview, viewfinder and back button, adds them as an overlay window,
 * opens the camera once the surface exists and starts a timeout timer. A decode (code 0 with the
 * text bytes), a timeout (-3) or the back button (-4) reports to the listener; these and
 * stopScanner then clear isStart and post removeScanner, which releases the decoder, timer, camera
 * and window. initScannerContext must run before startScanner.
 */
package com.dorsaza.upos.sdk.scanner.innerscanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.dorsaza.upos.sdk.scanner.OnScanListener;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.camera.CameraManager;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding.CaptureHandler;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding.CaptureListener;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding.InnerTimer;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.view.ViewfinderView;

import java.io.IOException;

public class InnerScanner {
	public static final String TAG = "InnerScanner";
	
	/**
	 * Set by startScanner and cleared on every teardown and on overlay failure; volatile so a
	 * start request from another thread sees the value written on the main thread.
	 */
	private volatile boolean isStart = false;
	
	private Context context = null;
	
	/**
	 * Used for every view, the camera manager and the window service, while context only supplies
	 * the main looper.
	 */
	private Context appContext = null;
	
	private OnScanListener listener;
	
	/**
	 * Passed to InnerTimer in showScaner; initScannerContext resets it to Integer.MAX_VALUE.
	 */
	private int timeOut;
	
	/**
	 * Reset to false in showScaner for each new SurfaceView, set in surfaceCreated and cleared in
	 * surfaceDestroyed.
	 */
	private boolean hasSurface;
	
	/**
	 * Decoder created once the camera opens; null means no decoding is running.
	 */
	private CaptureHandler handler;
	
	private InnerTimer innerTimer;
	
	private ViewfinderView viewfinderView;
	
	private Button backButton;
	
	private SurfaceView surfaceView;
	
	private SurfaceHolder surfaceHolder;
	
	private WindowManager mWindowManager;
	
	private FrameLayout rootView;
	
	/**
     * 预览界面的回调，界面创建后打开相机
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	Log.d(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        	Log.d(TAG, "surfaceCreated");
            // surfaceCreated can fire again for the same view, and the flag keeps initCamera to
            // one call per surface.
            if (!hasSurface) {
                hasSurface = true;

                initCamera(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        	Log.d(TAG, "surfaceDestroyed");
            hasSurface = false;
        }
    };
    
    /**
     * 解码监听
     */
    private CaptureListener captureListener = new CaptureListener() {
		
		@Override
		public void decodeSuccess(Result rawResult) {
			// Code 0 carries the decoded text as bytes in the platform default charset.
			listener.onScanResult(0, rawResult.getText().getBytes());
			destoryScanner();
		}
	};
    
    /**
     * 计时监听
     */
    private InnerTimer.TimeOutListener timeOutListener = new InnerTimer.TimeOutListener() {
		
		@Override
		public void onTimeOut() {
			Log.d(TAG, "onTimeOut");
			// Code -3 marks a timeout and carries no data.
			listener.onScanResult(-3, null);
			destoryScanner();
		}
	};
	
	/**
	 * 销毁
	 */
	private void destoryScanner(){
		// Cleared at once on the calling thread, while teardown is posted to the main looper; a
		// later showScaner is posted to the same looper and therefore runs after this
		// removeScanner.
		isStart = false;
		// context is null until initScannerContext has been called.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {	
			@Override
			public void run() {
				removeScanner();
			}
		});
	}
	
	/**
	 * 初始化相机
	 */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
        	// 打开相机
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            // On failure no decoder is created, so the scan ends only by timeout, the back button
            // or stopScanner.
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            // The null check keeps one decoder across repeated camera openings.
            handler = new CaptureHandler(viewfinderView, captureListener, null, null);
        }
    }
	
	private void removeScanner(){
		// Each resource is nulled after release, so a second removeScanner, such as stopScanner
		// after a result, skips what is already gone.
		if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
		
		if(innerTimer != null){
			innerTimer.shutdown();
			innerTimer = null;
		}
		
        CameraManager.get().closeDriver();
        
        try{
        	// rootView is null when the overlay was never added or was already removed; the catch
        	// ignores errors from removing a window that is not attached.
        	if(rootView != null){
        		mWindowManager.removeView(rootView);
        		rootView.removeView(surfaceView);
        		rootView.removeView(viewfinderView);
        		rootView.removeView(backButton);
        		rootView = null;
        		surfaceView = null;
        		viewfinderView = null;
        		backButton = null;
        	}
        }catch(Exception e){
        }
	}
	
	/**
	 * 显示扫描界面
	 */
	private void showScaner(){
		// 初始化相机
		CameraManager.init(appContext);
		
		viewfinderView = new ViewfinderView(appContext);
		
		backButton = new Button(appContext);
		backButton.setText("\u8fd4\u56de");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "backButton onClick");
				// Code -4 reports that the user left through the back button.
				listener.onScanResult(-4, null);
				destoryScanner();
			}
		});
		
		// Reset because the new SurfaceView has no surface until its surfaceCreated callback
		// arrives.
		hasSurface = false;
		surfaceView = new SurfaceView(appContext);
		surfaceHolder = surfaceView.getHolder();
		
		rootView = new FrameLayout(appContext);
		
		//添加suractview
		FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceView.setLayoutParams(surfaceParams);
		rootView.addView(surfaceView);
		
		//添加扫描框
		FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewfinderView.setLayoutParams(frameparams);
		rootView.addView(viewfinderView);
		
		//添加按钮
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		// Margins are in pixels: 100 on the left and right and 50 above the bottom edge.
		buttonParams.setMargins(100, 0, 100, 50);
		backButton.setTextColor(Color.BLACK);
		// ARGB colour with alpha 0xAA (170 of 255) over white, which makes the button translucent.
		backButton.setBackgroundColor(Color.parseColor("#AAFFFFFF"));
		backButton.setLayoutParams(buttonParams);
		rootView.addView(backButton);

		// 加入到窗口上
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Needs overlay permission; without it addView throws, and the scan is abandoned so
		// isStart is cleared.
		mWindowManager = (WindowManager) appContext.getSystemService("window");
		// Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
		// releases use TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		params.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE leaves key input with the window underneath, while touches inside the
		// overlay still reach the back button; KEEP_SCREEN_ON keeps the display lit during the
		// scan.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		Point outSize = new Point();
		mWindowManager.getDefaultDisplay().getSize(outSize);
		params.x = 0;
		params.y = 0;
		// The window covers the full default display, anchored at the top-left corner.
		params.width = outSize.x;
		params.height = outSize.y;
		try {
			mWindowManager.addView(rootView, params);
		} catch (RuntimeException e) {
			Log.e(TAG, "addView failed", e);
			// On this path the listener receives no result.
			rootView = null;
			surfaceView = null;
			viewfinderView = null;
			backButton = null;
			isStart = false;
			return;
		}
		
		if(hasSurface){
			initCamera(surfaceHolder);
		}else{
			surfaceHolder.addCallback(surfaceCallback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		// 启动停止扫描定时器
		innerTimer = new InnerTimer(timeOutListener, timeOut);
		innerTimer.start();
	}
	
	public void initScannerContext(Context context) {
		Log.d(TAG, "initScannerContext");
		this.context = context;
		this.appContext = context.getApplicationContext();
		listener = null;
		timeOut = Integer.MAX_VALUE;
	}
	
	/**
	 * 设置扫码参数，当前不做处理
	 * @param param 配置参数
	 */
	public void initScannerParam(Bundle param) {

	}
	
	/**
	 * 开启扫码服务
	 * @param timeOut 超时时间
	 * @param onScanListener 扫码回调
	 * @return true 开启扫码成功, false 已在扫码中
	 */
	public boolean startScanner(int timeOut, OnScanListener onScanListener) {
		Log.d(TAG, "startScanner");
		// While a scan is active this returns false and leaves the current listener and timeout
		// unchanged.
		if(isStart){
			return false;
		}
		
		isStart = true;
		this.timeOut = timeOut;
		listener = onScanListener;
		// Building the views is deferred to the main thread, so true means only that the request
		// was queued.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				showScaner();
			}
		});
		return true;
	}
	
	/**
	 * 关闭扫码
	 */
	public void stopScanner() {
		Log.d(TAG, "stopScanner");
		// Stopping this way sends no result to the listener.
		destoryScanner();
	}
}
