/*
 * Loads the given string itself as HTML, resolving relative resources against a static base path
 * that setBasePath changes for every instance.
 */
package com.dorsaza.upos.sdk.printer.template;

import android.content.Context;

import org.json.JSONObject;

public class JsPrinterTemplate extends AbsPrinterTemplate {

	private static String mBasePath = "file:///android_asset/www/";
	
	public JsPrinterTemplate(Context context) {
		super(context);
	}
	
	public static void setBasePath(String basePath){
		mBasePath = basePath;
	}

	@Override
	protected void loadResource(String data, JSONObject json) {
		mWebView.loadDataWithBaseURL(mBasePath, data, "text/" + "html", "utf-8", null);
	}

}
