package com.dorsaza.upos.sdk.system;

import android.os.Bundle;

import com.dorsaza.upos.sdk.ListenerInterface;

/**
 * 启动刷卡插卡等读卡号接口
 */
public interface OnFinancialCardNoListener extends ListenerInterface{

	/**
	 * 获取卡账号回调方法
	 * @param ret				返回码
	 * @param dataBundle        返回卡账号内容
	 */
	void onGetCardNoResult(int ret, Bundle dataBundle);
}
