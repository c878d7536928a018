// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served by the registry): no payment is made.
// It answers unpaid (resultStatus 6001, cancelled by the user) unless a test's own call sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the next payments answer with. */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * Ignores orderInfo and showPayLoading; the real payV2 pays with them.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
