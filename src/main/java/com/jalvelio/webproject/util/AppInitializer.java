/*
 * Starts the ID-card SDK and publishes the outcome in two volatile statics. velteFen is set only
 * on success and initError only on failure, so callers test velteFen for null and read initError
 * for the reason. Both stay null until the listener answers.
 */
package com.jalvelio.webproject.util;

import android.content.Context;

import com.evdetra.core.AppLog;
import com.veltefen.idocr.core.VelteFenManager;
import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;

/**
 * 应用启动时初始化身份证读卡 SDK。SDK 向厂商服务器校验 appId，通过后 velteFen 才可用。
 * appId 由厂商发放，这里没有；服务器地址是占位主机。
 */
public final class AppInitializer {
    /**
     * volatile, so a value written from the listener's thread is seen by the thread that reads it.
     */
    public static volatile VelteFenSE velteFen;
    /** Why the SDK refused to start ("code,msg"), for the page. */
    public static volatile String initError;

    static final String APP_ID = "";
    static final String SERVER = "idocr.service.example";
    static final int PORT = 9989;
    static final String ENV_ID_CODE = "01";

    public static void init(Context context) {
        VelteFenManager manager = VelteFenManager.getInstance();
        manager.initSdk(new VeltefenInitParams(context, APP_ID, SERVER, PORT, ENV_ID_CODE), new OnEidInitListener() {
            @Override
            public void onSuccess() {
                // The manager is exposed only after the SDK accepted the start.
                velteFen = manager;
            }

            @Override
            public void onFailed(int code, String msg) {
                AppLog.log("idcard.sdk.init.fail:" + code + "," + msg);
                // For example, code 5 with msg "timeout" gives "5,timeout".
                initError = code + "," + msg;
            }
        });
    }
}
