/*
 * Runs, in one call on an activity, the work held back until consent. It gives the location SDK
 * its consent flag, starts the push SDK and points its callbacks at PushIntentService, then calls
 * Constants.initWx. It keeps no state, so each call repeats every step.
 */
package com.jalvelio.webproject.util;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.service.PushIntentService;
import com.igexin.sdk.PushManager;

/**
 * 用户同意隐私协议后才做的启动工作：推送服务完整初始化、注册微信
 */
public final class AppStarter {

    public static void start(Activity activity) {
        // The location SDK forgets the consent with each process; every start after it gives it again.
        LocationClient.setAgreePrivacy(true);
        PushManager.getInstance().initialize(activity);
        PushManager.getInstance().registerPushIntentService(activity, PushIntentService.class);
        Constants.initWx();
    }
}
