/*
 * Integer codes for app update stages: 1 to 8 cover downloading, 9 to 13 cover installing, and 14
 * marks that the app is not installed.
 */
package com.garvanex.update;

public class AppState {
	/**
	 * Numbered 14, past the install range, so it stays distinct from the 1 to 13 stage codes.
	 */
	public final static int STATE_NO_APP = 14;// 未安装APP

	public final static int STATE_DOWNLOAD_WAITING = 1;// 下载中-等待
	public final static int STATE_DOWNLOAD_ING = 2;// 下载中-下载过程
	public final static int STATE_DOWNLOAD_PAUSE_ING = 3;// 下载中-暂停过程
	public final static int STATE_DOWNLOAD_PAUSED = 4;// 下载中-已暂停
	public final static int STATE_DOWNLOAD_COMPLETED = 5;// 下载中-下载完成
	public final static int STATE_DOWNLOAD_FAILED = 6;// 下载中-下载失败
	public final static int STATE_DOWNLOAD_CANCEL_ING = 7;// 下载中-取消下载
	public final static int STATE_DOWNLOAD_CANCELLED = 8;// 下载中-下载已取消

	public final static int STATE_INSTALL_ING = 9;// 安装中-安装过程
	public final static int STATE_INSTALL_WAITING = 10;// 安装中-等待安装
	public final static int STATE_INSTALL_COMPLETED = 11;// 安装中-安装完成
	public final static int STATE_INSTALL_FAILED = 12;// 安装中-安装失败
	public final static int STATE_INSTALL_CANCELLED = 13;// 安装中-安装已取消
	
}
