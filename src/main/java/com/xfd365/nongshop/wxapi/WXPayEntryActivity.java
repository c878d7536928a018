/*
 * Replaces onResp only. A pay answer posts its errCode as a decimal string, for example "-2", and
 * every other response type is dropped without a post.
 */
package com.xfd365.nongshop.wxapi;

import com.jalvelio.webproject.util.EventBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's answer to a payment: its code (0 paid, -2 cancelled, other failed) goes to the page as "onWxPayResult".
 * It receives WeChat's intents the way WXEntryActivity does; only the answer differs.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.instance.post("onWxPayResult", String.valueOf(resp.errCode), false);
        }
        // finish runs for every response type, whether or not it was a payment.
        finish();
    }
}
