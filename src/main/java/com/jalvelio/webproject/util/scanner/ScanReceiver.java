/*
 * Receives scan-result broadcasts. For the scan-result action, a non-empty value is posted on the
 * app event bus as onDeviceScanResult, and an empty or missing value shows a short failure toast
 * on the given activity. Broadcasts with any other action are ignored.
 */
package com.jalvelio.webproject.util.scanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalvelio.webproject.util.EventBus;

// 扫码数据监听
public final class ScanReceiver extends BroadcastReceiver {
    final ScannerHelper helper;

    /**
     * The activity is the context for the failure toast.
     */
    final Activity activity;

    public ScanReceiver(ScannerHelper helper, Activity activity){
        super();
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String value = intent.getStringExtra("value");
        if (intent.getAction().equals("android.intent.action.SCANRESULT")) {
           // A broadcast without a value extra counts as a failed decode.
           if (value != null && value.length() > 0) {
               EventBus.bus.post("onDeviceScanResult", value, false);
           } else {
               Toast.makeText(activity, "解码失败！", Toast.LENGTH_SHORT).show();
           }
        }
    }
}
