/*
 * WXEntryActivity, and through inheritance WXPayEntryActivity, passes APP_ID to
 * WXAPIFactory.createWXAPI.
 */
package com.xfd365.nongshop.wxapi;

/**
 * The app's registration with the WeChat open platform.
 */
public class WxConstants {
    public static final String APP_ID = "YOUR_WX_APP_ID";
}
