/*
 * Receives WeChat's callback intents and lets IWXAPI.handleIntent dispatch them to onReq or
 * onResp. The outcome is posted to the app's EventBus, and the activity closes itself after every
 * answer.
 */
package com.xfd365.nongshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvelio.webproject.util.EventBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answers to login and share requests: a login code goes to the page ("onWxLogin"), a share
 * WeChat did not complete is reported as "onWxShareFail".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IWXAPI is built with WxConstants.APP_ID before the launching intent is handled, and
        // onNewIntent reuses this instance.
        api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before that intent is
        // dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A login answer posts only on success, so a cancelled or failed login posts nothing. Any
        // other response type is reported only when its errCode is not ERR_OK.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.instance.post("onWxLogin", ((SendAuth.Resp) resp).code, false);
            }
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            EventBus.instance.post("onWxShareFail");
        }
        finish();
    }
}
