/*
 * Shows a signature screen on external equipment through the remote service and relays the
 * captured result back to the caller. execute passes the stored bundle and a new inner Binder
 * callback to the service and keeps the service's reply in mRet. The callback later forwards the
 * return code and data to the caller's listener.
 */
package com.dorsaza.upos.sdk.action.externalEquipment;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.externalEquipment.OnSignListener;
import com.dorsaza.upos.uapi.externalEquipment.OnSignatureListener;

public class ShowSignatureAction
  extends Action
{
  public static final String TAG = "ShowSignatureAction";
  private Bundle mBundle;
  private OnSignListener mListener;

  public ShowSignatureAction(Bundle bundle, OnSignListener listener) {
    this.mListener = listener;

    this.mBundle = bundle;
  }

  public void execute(String s) throws CallServiceException
  {
    try {
      // A new callback is built on each execute, so every request gets its own Binder object tied
      // to this action's listener.
      OnSignatureListenerImpl signatureListener = new OnSignatureListenerImpl();
      this.mRet = MainAction.getAction().getService().getExternalEquipment().showExScreenSignature(this.mBundle, signatureListener);
      return;
    }
    catch (RemoteException e)
    {
      Log.e("ShowSignatureAction", "ShowSignatureAction with remote exception", e);
      this.mRet = -1;
      throw new CallServiceException();
    }
  }

  class OnSignatureListenerImpl extends OnSignatureListener.Stub {
    private OnSignatureListenerImpl() {
    }

    public void onResult(int retCode, byte[] data)
      throws RemoteException {
      // A null caller listener is tolerated; the result is then dropped without error.
      if (ShowSignatureAction.this.mListener != null)
        ShowSignatureAction.this.mListener.onResult(retCode, data);
    }
  }
}
