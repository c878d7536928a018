/*
 * Starts a modem dial through the remote service. execute copies the timeout, outside-line and
 * three phone number settings from the SDK's DialParamEntity into the service's DialParam. It then
 * passes that DialParam with a Binder wrapper around the caller's listener. The connect result
 * arrives later through OnDialListenerWrapper.onConnectResult, which forwards the code unchanged,
 * and mRet is not set here.
 */
package com.dorsaza.upos.sdk.action.modem;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.modem.DialParamEntity;
import com.dorsaza.upos.sdk.modem.OnModemDialListener;
import com.dorsaza.upos.uapi.device.modem.DialParam;
import com.dorsaza.upos.uapi.device.modem.ModemDriver;
import com.dorsaza.upos.uapi.device.modem.OnDialListener;

public class ConnectAction extends Action {
    private OnModemDialListener mListener;
    private DialParamEntity mParam;


    public ConnectAction(DialParamEntity param, OnModemDialListener listener) {
        mParam = param;
        mListener = listener;
    }

    @Override
    public void execute(String s) throws CallServiceException {
        try {
            // Get ModemDriver
            ModemDriver modemDriver = MainAction.getAction().getService().getModemDriver();
            // A new DialParam is filled on every execute, so the values read are those the entity
            // holds at execute time, not at construction.
            DialParam param = new DialParam();
            param.setConnTimeOut(mParam.getConnTimeOut());
            param.setNeedOutLine(mParam.isNeedOutLine());
            param.setOutDelayTime(mParam.getOutDelayTime());
            param.setOutLineNumber(mParam.getOutLineNumber());
            param.setPhoneNumber1(mParam.getPhoneNumber1());
            param.setPhoneNumber2(mParam.getPhoneNumber2());
            param.setPhoneNumber3(mParam.getPhoneNumber3());
            modemDriver.connect(param, new OnDialListenerWrapper(mListener));
        } catch (RemoteException e) {
            Log.e(TAG, "connect with remote exception", e);
            throw new CallServiceException();
        }
    }

    private static final String TAG = "ConnectAction";

    /**
     * As a non-static inner class, each wrapper also holds a reference to its enclosing action
     * besides the listener.
     */
    class OnDialListenerWrapper extends OnDialListener.Stub {

        private OnModemDialListener mInnerListener;

        public OnDialListenerWrapper(OnModemDialListener listener) {
            mInnerListener = listener;
        }

        @Override
        public void onConnectResult(int i) throws RemoteException {
            // The code is forwarded as given; a null listener passed to the constructor would fail
            // here.
            mInnerListener.onConnectResult(i);
        }
    }
}
