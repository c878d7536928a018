/*
 * Opens the cash box. After the same login check the card slot manager uses and a non-null
 * listener check, it hands the listener to an OpenCashBoxAction and runs it. Either failed check
 * throws SdkException, which the catch block leaves alone.
 */
package com.dorsaza.upos.sdk.cashbox;

import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.cashbox.OnCashBoxListenerImpl;
import com.dorsaza.upos.sdk.action.cashbox.OpenCashBoxAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

public class CashBoxManange implements SDKInterface {

    private static final String TAG = "CashBoxManange";

    public void openCashBox(OnCashBoxListenerImpl listener)
            throws SdkException, CallServiceException {
        // A CallServiceException raised here is printed and passed on to the caller.
        try{
            if (MainAction.getAction() == null
                    || (MainAction.getAction().getStatus() != MainAction.ServiceStatus.LOGINED && MainAction.getAction() != null)) {
                Log.e(TAG, "main action is " + MainAction.getAction() + " in CashBoxManange openCashBox");
                if (MainAction.getAction() != null) {
                    Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
                }
                throw new SdkException();
            }
            // A null listener is refused before any action is created, so no request reaches the
            // service.
            if (listener == null) {
                Log.e(TAG, "listener is null");
                throw new SdkException();
            }
            OpenCashBoxAction action = new OpenCashBoxAction(listener);
            action.execute(null);
        }catch (CallServiceException e){
            e.printStackTrace();
            throw e;
        }
    }
}
