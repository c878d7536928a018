/*
 * Asks the remote service's cash box driver to open the cash box. It passes the wrapped listener,
 * so the outcome arrives later through that listener's callback instead of as a value stored in
 * mRet.
 */
package com.dorsaza.upos.sdk.action.cashbox;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class OpenCashBoxAction extends Action {
    private OnCashBoxListenerImpl listener;

    private static final String TAG ="OpenCashBoxAction";

    /**
     * The listener is kept as given and handed to the driver on every execute call.
     */
    public OpenCashBoxAction(OnCashBoxListenerImpl l) {
        this.listener = l;
    }

    @Override
    public void execute(String version) throws CallServiceException {
        try {
            Log.d(TAG, "OpenCashBoxAction start");
            // A RemoteException is printed and rethrown as a CallServiceException
            // so the caller sees that the service call failed.
            MainAction.getAction().getService().getCashBoxDriver().openCashBox(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new CallServiceException();
        }
    }

}
