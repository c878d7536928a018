package com.jalvelio.webproject.util;

import android.app.Activity;

import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.service.PushIntentService;
import com.igexin.sdk.PushManager;

/**
 * 用户同意隐私协议后才做的启动工作：推送服务完整初始化、注册微信
 */
public final class AppStarter {

    public static void start(Activity activity) {
        PushManager.getInstance().initialize(activity);
        PushManager.getInstance().registerPushIntentService(activity, PushIntentService.class);
        Constants.initWx();
    }
}
