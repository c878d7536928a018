// Stand-in for the ABC bank merchant app's caller SDK (com.example.caller.BankABCCaller, a vendor SDK not served):
// checks that the bank app is installed and starts it with the order; the bank app answers by starting the
// caller's activity again (its onNewIntent).
package com.example.caller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BankABCCaller {
    public static final String BANK_PACKAGE = "com.abcbank.merchant";
    public static final String ACTION_PAY = "com.abcbank.merchant.PAY";

    public static boolean isBankABCAvaiable(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(BANK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startBankABC(Activity activity, String callerPackage, String callerClass, String method, String json) {
        Intent intent = new Intent(ACTION_PAY);
        intent.setPackage(BANK_PACKAGE);
        intent.putExtra("callbackPackage", callerPackage);
        intent.putExtra("callbackClass", callerClass);
        intent.putExtra("method", method);
        intent.putExtra("tokenID", json);
        activity.startActivity(intent);
    }
}
