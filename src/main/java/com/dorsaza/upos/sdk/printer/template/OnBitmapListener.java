package com.dorsaza.upos.sdk.printer.template;

import android.graphics.Bitmap;

import com.dorsaza.upos.sdk.ListenerInterface;

/**
 * Receives the captured bitmap once rendering and capture finish, or null when the capture failed.
 */
public interface OnBitmapListener extends ListenerInterface{
	void onGetBitmap(Bitmap bitmap);
}
