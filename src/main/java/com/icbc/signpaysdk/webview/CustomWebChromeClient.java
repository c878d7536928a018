/*
 * Handles web page requests through the hosting Activity: it raises storage quota, asks the user
 * with a native dialog before sharing location, passes JavaScript prompt() calls to
 * CustomWebView's handler, and turns every file-upload request into a camera capture. Chooser
 * callbacks are stored in public fields, and then takePhoto names an image file and startCamera
 * launches the camera with request code 1234, writing to the Uri kept in imageUri. mContext must
 * hold an Activity, from the constructor or setActivity, before a chooser request arrives.
 */
package com.icbc.signpaysdk.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.icbc.financesign.webview.NativeWebViewCommonProxy;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class CustomWebChromeClient extends WebChromeClient
{
	/**
	 * Fallback for prompts that CustomWebView does not claim. Returning true tells WebView the
	 * prompt is handled, so it shows no dialog of its own.
	 */
	protected boolean handleOldJsInterface(WebView view,
										   String message, String defaultValue, JsPromptResult result)
	{
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

	}

	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
	{
		super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
		// Grants twice the estimate; for example, an estimated 5 MB gives a 10 MB quota.
		quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
	}

	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
	{
		super.onGeolocationPermissionsShowPrompt(origin, callback);
		// With no live Activity to host a dialog, location is denied at once so the page still
		// gets an answer; the last false means the choice is not remembered.
		if (mContext == null || mContext.isFinishing()) {
			callback.invoke(origin, false, false);
			return;
		}
		// The dialog cannot be cancelled, so it closes only through one of its two buttons, which
		// grant or deny this origin.
		new AlertDialog.Builder(mContext)
				.setMessage(origin + " 请求获取您的位置信息")
				.setCancelable(false)
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.show();
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
	{
		// If dispatch throws, the result is cancelled, so the page's prompt() returns null, and
		// returning true still suppresses the default dialog.
		try
		{
			if (!((view instanceof CustomWebView)))
				return handleOldJsInterface(view, message, defaultValue, result);
			CustomWebView customWebView = (CustomWebView)view;
			if (customWebView.handleJsInterface(view,
					url, message, defaultValue, result))
				return true;
			return handleOldJsInterface(view,
					message, defaultValue, result);
		}
		catch (Exception e)
		{
			System.out.println(e);
			result.cancel();
			return true;
		}
	}

	private void openFileChooser(ValueCallback<Uri> uploadMsg) {
		Log.e("SignPayDebug", "运行方法 openFileChooser-1");
		mUploadCallbackBelow = uploadMsg;
		takePhoto();
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		Log.e("SignPayDebug", "运行方法 openFileChooser-2" + " (acceptType: " + acceptType +")");
		this.openFileChooser(uploadMsg);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		Log.e("SignPayDebug", "运行方法 openFileChooser-3" +" (acceptType: " + acceptType + "; capture: " + capture +")");
		this.openFileChooser(uploadMsg);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		Log.e("SignPayDebug", "运行方法 onShowFileChooser");
		// Returning true means this client takes over the request; WebView expects the stored
		// callback to be answered later, even with null.
		mUploadCallbackAboveL = filePathCallback;
		takePhoto();
		return true;
	}

	/**
	 * 唤起摄像头拍照
	 */
	public static void takePicture(Activity activity, Uri imageUri, int requestCode) {

		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		//指定图片输出地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		if (activity != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}
	private Activity mContext;
	private NativeWebViewCommonProxy nativeWebViewCommonProxy;

	public Uri imageUri;
	public ValueCallback<Uri> mUploadCallbackBelow;
	public ValueCallback<Uri[]> mUploadCallbackAboveL;
	private int REQUEST_CODE = 1234;

	public CustomWebChromeClient(Activity activity, NativeWebViewCommonProxy nativeWebViewCommonProxy) {
		mContext = activity;
		this.nativeWebViewCommonProxy = nativeWebViewCommonProxy;
	}

	public void setActivity(Activity activity) {
		mContext = activity;
	}

	public void startCamera(int requestCode, String photoName){
		// The path is external storage, then Pictures, then photoName. Only the parent directory
		// is created; the camera app writes the file itself.
		String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
		final File file = new File(path + photoName);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//通过FileProvider创建一个content类型的Uri（替换公开文件的Uri）
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(mContext,"com.icbc.signpaysdk.provider",file);
		} else {
			imageUri = Uri.fromFile(file);
		}

		// 这里是调用系统相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定图片输出地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		mContext.startActivityForResult(intent,requestCode);
	}

	/**
	 * 生成图片文件名并唤起相机拍照
	 */
	public void takePhoto() {
		// Two calls within the same second produce the same name, so they share one file path.
		String imageName = "IMG_"+DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		startCamera(REQUEST_CODE,imageName);
	}

}
