/*
 * Callback that receives a scan's integer result code and raw payload bytes.
 */
package com.dorsaza.upos.sdk.scanner;

import com.dorsaza.upos.sdk.ListenerInterface;

/**
 * 扫码结果的回调接口
 * 
 */
public interface OnScanListener extends ListenerInterface{
	public void onScanResult(int ret, byte[] data);
}
