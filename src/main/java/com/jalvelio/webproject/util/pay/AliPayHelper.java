/*
 * Runs a two-step chain. An async task calls PayTask.payV2 off the main thread and stores
 * resultStatus as the task result. A sync task then posts that status on the topic bus.
 */
package com.jalvelio.webproject.util.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.jalvelio.webproject.util.EventBus;
import com.evdetra.core.AppLog;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order through Alipay off the main thread; the answer's resultStatus ("9000" paid) is posted as
 * "onAliPayResult".
 */
public final class AliPayHelper {
    public static final AliPayHelper instance = new AliPayHelper();

    public void pay(final Activity activity, final String orderInfo) {
        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public void process(HashMap<String, Object> map) {
                // payV2 blocks until the payment flow ends, and true lets it show its loading UI.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                AppLog.log("alipay.result:" + result);
                // Only resultStatus is kept, and it is null if the answer has no such key; the
                // other fields only reach the log.
                setResult(result.get("resultStatus"));
                // Marked successful whatever the status, so the posted status alone carries the
                // outcome.
                setSuccess(true);
            }
        }, new SyncTask() {
            @Override
            public void process(HashMap<String, Object> map) {
                EventBus.instance.post("onAliPayResult", getResult(), false);
            }
        });
    }
}
