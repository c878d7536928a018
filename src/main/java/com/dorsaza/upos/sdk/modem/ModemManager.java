/*
 * Drives a modem through actions: initModem must run first, after which clrBuffer, connect,
 * disconnect, isConnected, send and recv are allowed. Every method first requires a main action
 * whose status is LOGINED. Every method except initModem then checks this instance's init flag,
 * validates its arguments, builds one action and executes it with a null argument. Any failed
 * precondition is logged and reported as SdkException, and dial results reach the caller's
 * listener on the main thread through a wrapper.
 */
package com.dorsaza.upos.sdk.modem;

import android.os.Bundle;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.modem.ClrBufferAction;
import com.dorsaza.upos.sdk.action.modem.ConnectAction;
import com.dorsaza.upos.sdk.action.modem.DisconnectAction;
import com.dorsaza.upos.sdk.action.modem.InitModemAction;
import com.dorsaza.upos.sdk.action.modem.IsConnectedAction;
import com.dorsaza.upos.sdk.action.modem.RecvAction;
import com.dorsaza.upos.sdk.action.modem.SendAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

public class ModemManager implements SDKInterface {
    private static final String TAG = "ModemManager";
    /**
     * Set to true only after InitModemAction.execute returns without throwing, and no method here
     * sets it back to false. It belongs to this instance, so a second ModemManager must be
     * initialised separately.
     */
    private boolean mInited = false;

    public void clrBuffer() throws SdkException, CallServiceException {

        // Same gate in every method: passes only when a main action exists and reports LOGINED; a
        // missing action or any other status falls to the else branch.
        if (MainAction.getAction() != null &&
                (MainAction.getAction() == null || MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED)) {
            // Checked after the login gate, so a logged-out service is reported in the log even if
            // init never ran.
            if (!mInited) {
                Log.e(TAG, "Modem is not inited");
                throw new SdkException();
            }
            Action action = new ClrBufferAction();
            // The method returns nothing, so the caller learns of a failure only through an
            // exception thrown by execute.
            action.execute(null);
        } else {
            // Logs the action itself, which may be null, then its status when present, before
            // throwing.
            Log.e(TAG, "main action is " + MainAction.getAction() + " in ModemManager clrBuffer");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }

    /**
     * 拨号连接
     *
     * @param param    拨号参数
     * @param listener 拨号结果监听
     * @throws SdkException
     * @throws CallServiceException
     */
    public void connect(DialParamEntity param, OnModemDialListener listener) throws SdkException,
            CallServiceException {
        if (MainAction.getAction() != null &&
                (MainAction.getAction() == null || MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED)) {
            if (!mInited) {
                Log.e(TAG, "Modem is not inited");
                throw new SdkException();
            }
            // Both arguments must be non-null; if either is missing, both are logged and the call
            // is rejected.
            if (param != null && listener != null) {
                // Example: isNeedOutLine false with a null outLineNumber passes, while
                // isNeedOutLine true with the same null is rejected; phoneNumber1 is required in
                // both cases.
                if ((param.getPhoneNumber1() == null) || (param.isNeedOutLine() && (param
                        .getOutLineNumber() == null))) {
                    Log.e(TAG, "dialParam is " + param + ", listener is " + listener);
                    throw new SdkException();
                }
            } else {
                Log.e(TAG, "dialParam is " + param + ", listener is " + listener);
                throw new SdkException();
            }

            // Wrapping makes onConnectResult run on the main thread even if the action reports
            // from another thread.
            OnModemDialListenerWrapper listenerWrapper = new OnModemDialListenerWrapper(listener);
            Action action = new ConnectAction(param, listenerWrapper);
            // connect itself returns nothing, so the dial result code can only reach the caller
            // through the listener.
            action.execute(null);
        } else {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in ModemManager connect");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }

    }

    /*****
     * 断开连接
     */
    public void disconnect() throws SdkException, CallServiceException {
        if (MainAction.getAction() != null &&
                (MainAction.getAction() == null || MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED)) {
            if (!mInited) {
                Log.e(TAG, "Modem is not inited");
                throw new SdkException();
            }
            // mInited stays true after this, so later calls still pass the init check without
            // calling initModem again.
            Action action = new DisconnectAction();
            action.execute(null);
        } else {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in ModemManager disconnect");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }

    /**
     * 初始化Modem
     *
     * @param config 参数设置
     */
    public void initModem(Bundle config) throws SdkException, CallServiceException {
        // initModem skips the init check, so calling it again re-runs InitModemAction with the new
        // config.
        if (MainAction.getAction() != null &&
                (MainAction.getAction() == null || MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED)) {
            Action action = new InitModemAction(config);
            action.execute(null);
            // Set only after execute returns, so an exception thrown during init leaves the flag
            // false and the other methods still refuse.
            mInited = true;
        } else {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in ModemManager initModem");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }

    public boolean isConnected() throws SdkException, CallServiceException {
        if (MainAction.getAction() != null &&
                (MainAction.getAction() == null || MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED)) {
            if (!mInited) {
                Log.e(TAG, "Modem is not inited");
                throw new SdkException();
            }
            Action action = new IsConnectedAction();
            action.execute(null);
            // A null result throws NullPointerException on unboxing, and a non-Boolean one throws
            // ClassCastException.
            return (Boolean) action.getRet();
        } else {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in ModemManager isConnected");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }

    /*****
     * 接收数据
     *
     * @param recvBuf 接收数据buffer
     */
    public int recv(byte[] recvBuf) throws SdkException, CallServiceException {
        if (MainAction.getAction() != null &&
                (MainAction.getAction() == null || MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED)) {
            if (!mInited) {
                Log.e(TAG, "Modem is not inited");
                throw new SdkException();
            }
            // The buffer is handed to RecvAction as is; its length is not checked here, and the
            // returned integer comes from the action.
            if (recvBuf == null) {
                throw new SdkException();
            }
            Action action = new RecvAction(recvBuf);
            action.execute(null);
            // Unboxed Integer from the action; the same null and type rules as isConnected apply.
            return (Integer) action.getRet();
        } else {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in ModemManager recv");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }

    /**
     * 发送数据
     *
     * @param sendBuf 要发送的数据
     */
    public int send(byte[] sendBuf) throws SdkException, CallServiceException {
        if (MainAction.getAction() != null &&
                (MainAction.getAction() == null || MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED)) {
            if (!mInited) {
                Log.e(TAG, "Modem is not inited");
                throw new SdkException();
            }
            // Only null is rejected; an empty array is passed on to SendAction.
            if (sendBuf == null) {
                throw new SdkException();
            }
            Action action = new SendAction(sendBuf);
            action.execute(null);
            // Same unboxing rule as recv.
            return (Integer) action.getRet();
        } else {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in ModemManager send");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }
}
