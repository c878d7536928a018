/*
 * Treats the data string as a template name and loads the matching .html file under a static base
 * path, passing the JSON URL-encoded in a data query parameter.
 */
package com.dorsaza.upos.sdk.printer.template;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONObject;

public class NativePrinterTemplate extends AbsPrinterTemplate {

	private static final String TAG = "NativePrinterTemplate";
	private static String mBasePath = "file:///android_asset/templates/";
	
	public NativePrinterTemplate(Context context) {
		super(context);
	}
	
	public static void setBasePath(String basePath){
		mBasePath = basePath;
	}

	@Override
	protected void loadResource(String data, JSONObject json) {
		StringBuilder sbUrl = new StringBuilder();
		
		if(json != null){
			sbUrl.append("?data="+URLEncoder.encode(json.toString()));
		}
		// Example: data "receipt" with json {"a":1} loads
		// templates/receipt.html?data=%7B%22a%22%3A1%7D; with null json there is no query string.
		String url = mBasePath + URLEncoder.encode(data) + ".html" + sbUrl;
		Log.d(TAG, "start to load url");
		mWebView.loadUrl(url);
		
	}

}
