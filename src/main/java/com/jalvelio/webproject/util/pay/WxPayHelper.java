package com.jalvelio.webproject.util.pay;

import android.app.Activity;

import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.util.EventBus;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xfd365.nongshop.wxapi.WxConstants;

/**
 * Sends the order the server prepared (appid, partnerid, prepayid, package, noncestr, timestamp, sign) to WeChat;
 * WXPayEntryActivity gets the answer. Without WeChat the page hears "onWxPayResult" with -3.
 */
public final class WxPayHelper {
    public static final WxPayHelper instance = new WxPayHelper();

    public static void pay(JsonPoint order, Activity activity) {
        IWXAPI api = Constants.wxApi != null ? Constants.wxApi : WXAPIFactory.createWXAPI(activity, WxConstants.APP_ID);
        if (!api.isWXAppInstalled()) {
            EventBus.instance.post("onWxPayResult", "-3", false);
            return;
        }
        PayReq req = new PayReq();
        req.appId = order.reader.get("appid").reader.asString();
        req.partnerId = order.reader.get("partnerid").reader.asString();
        req.prepayId = order.reader.get("prepayid").reader.asString();
        req.packageValue = order.reader.get("package").reader.asString();
        req.nonceStr = order.reader.get("noncestr").reader.asString();
        req.timeStamp = order.reader.get("timestamp").reader.asString();
        req.sign = order.reader.get("sign").reader.asString();
        api.sendReq(req);
    }
}
