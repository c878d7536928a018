// Stand-in for the UnionPay payment plug-in's entry (com.unionpay.UPPayAssistEx, not on Maven Central):
// starts the plug-in's pay screen for the trade number; its answer comes back to the activity's onActivityResult
// (request code 10, extra "pay_result").
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_CODE = 10;

    /** Returns 0 when the pay screen was started. */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
