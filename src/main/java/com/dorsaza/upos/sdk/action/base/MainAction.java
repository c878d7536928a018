/*
 * Owns the single process-wide connection to the remote device service. newAction replaces the
 * static instance, execute("login") starts the bind, and the other actions reach the bound
 * interface through getAction().getService(). Binding completes asynchronously in
 * onServiceConnected, which links a death recipient and then, on a new thread, logs in with the
 * stored bundle and business id and reports the code to the status listener. execute("logout")
 * logs out, unbinds and clears the static instance. mStatus, mService and isNeedLogin are written
 * from the caller's thread, the connection callbacks and the login thread.
 */
package com.dorsaza.upos.sdk.action.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.system.OnServiceStatusListener;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.engine.DeathRecipientListener;
import com.dorsaza.upos.uapi.engine.DeviceServiceEngine;

public class MainAction extends Action {

    private final static String TAG = "MainAction";

    public static enum ServiceStatus {
        LOGINING, LOGINED, LOGOUTING, LOGOUTED
    }

    private final static String SERVICE_NAME = "com.dorsaza.upos.uservice";

    /**
     * Instance returned by getAction; null until newAction runs, and null again after a logout
     * that unbinds.
     */
    private static MainAction sAction = null;

    private Bundle mData = null;

    private String mBussinessId = null;

    private ServiceStatus mStatus = null;

    private OnServiceStatusListener mListener = null;

    /**
     * Holds the result of bindService; logout unbinds only while this is true.
     */
    private boolean isBindService = false;

    /**
     * When false, the connection skips the remote login and reports 0, and logout skips the remote
     * logout. A disconnect and each logout reset it to true.
     */
    private boolean isNeedLogin = true;

    private DeviceServiceEngine mService = null;

    private Context mContext = null;

    private DeathRecipientListener mBinderDiedListener = null;

    private IccCardReader mReader = null;

    /**
     * On binder death, notifies the registered listener first and then unlinks itself from the
     * dead binder.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            if (null != mBinderDiedListener) {
                mBinderDiedListener.binderDied();
            }
            if (null != mService) {
                mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {
                mService = DeviceServiceEngine.Stub.asInterface(service);
                // linkToDeath throws RemoteException if the binder has already died; the outer
                // catch prints it and the login thread is then never started, so no status is
                // reported.
                mService.asBinder().linkToDeath(mDeathRecipient, 0);

                // ServiceConnection callbacks run on the main thread, so the blocking remote login
                // is moved to its own thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Return code 1 means failure throughout; any other value counts as logged
                        // in. Without login the bound service counts as ready.
                        int ret = isNeedLogin ? 1 : 0;
                        try {

                            // A null bundle from newAction is replaced with an empty one, so login
                            // always receives a Bundle.
                            if (mData == null)
                                mData = new Bundle();
                            if (isNeedLogin)
                                ret = mService.login(mData, mBussinessId);
                        } catch (RemoteException e) {
                            Log.e(TAG, "login with remote exception", e);
                            ret = 1;
                        }
                        // Example: login returns 0, giving LOGINED and onStatus(0); a
                        // RemoteException forces ret to 1, giving LOGOUTED and onStatus(1).
                        mStatus = (ret != 1) ? ServiceStatus.LOGINED : ServiceStatus.LOGOUTED;
                        if (mListener != null) {
                            if (isNeedLogin) {
                                mListener.onStatus(ret);
                            } else {
                                mListener.onStatus(0);
                            }
                        }
                    }
                }).start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Reports failure code 1 and marks the service logged out. Dropping the listener means
            // a later reconnect of this instance reports nothing.
            if (mListener != null) {
                mListener.onStatus(1);
            }
            mStatus = ServiceStatus.LOGOUTED;
            isNeedLogin = true;

            mListener = null;
        }
    };

    /**
     * Constructor.
     * 
     * @param data
     * @param bussinessId
     * @param listener
     */
    private MainAction(Context context, Bundle data, String bussinessId,
            OnServiceStatusListener listener) {
        this.mData = data;
        this.mBussinessId = bussinessId;
        this.mListener = listener;
        this.mContext = context;
    }

    private MainAction(Context context, Bundle data, String bussinessId,
            OnServiceStatusListener listener, boolean isNeedLogin) {
        this.mData = data;
        this.mBussinessId = bussinessId;
        this.mContext = context;
        this.mListener = listener;
        this.isNeedLogin = isNeedLogin;
    }

    public static MainAction getAction() {
        return sAction;
    }

    /**
     * Only starts the bind. mService stays null until onServiceConnected runs, even though mStatus
     * becomes LOGINED as soon as bindService returns true.
     */
    private void login() {
        mStatus = ServiceStatus.LOGINING;
        
        Intent serviceIntent = new Intent(SERVICE_NAME);
        serviceIntent.putExtra("device", 1);
        // The intent names only an action, and current Android releases reject implicit service
        // intents, so the package is set explicitly.
        serviceIntent.setPackage("com.dorsaza.upos.uapi");
        isBindService = mContext.getApplicationContext().bindService(serviceIntent, mConnection,
                Context.BIND_AUTO_CREATE);
        if (!isBindService) {
            mStatus = ServiceStatus.LOGOUTED;
            // A failed bind is reported synchronously with code 1.
            mListener.onStatus(1);
        } else {
            mStatus = ServiceStatus.LOGINED;
        }
    }
    
    /**
     * Calls the remote logout only when login was required, then unbinds if bound and clears the
     * connection and the static instance. Afterwards getAction returns null, and a new newAction
     * and login are needed. A RemoteException from logout skips the unbind but still resets
     * isNeedLogin.
     */
    private void logout() {
        mStatus = ServiceStatus.LOGOUTING;
        try {
            if (isNeedLogin) {
                mService.logout();
            }

            mStatus = ServiceStatus.LOGOUTED;
            if (isBindService) {
                mContext.getApplicationContext().unbindService(mConnection);
                isBindService = false;
                mConnection = null;
                sAction = null;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "logout with remote exception", e);
        }
        isNeedLogin = true;
    }

    /**
     * The previous instance is dropped as it is, and its binding is not touched here. Call
     * execute("login") on the new instance to connect; this overload keeps login required.
     */
    public static void newAction(Context context, Bundle data, String bussinessId,
            OnServiceStatusListener listener) {
        sAction = null;
        sAction = new MainAction(context, data, bussinessId, listener);
    }

    public static void newAction(Context context, Bundle data, String bussinessId,
            OnServiceStatusListener listener, boolean isNeedLogin) {
        sAction = null;
        sAction = new MainAction(context, data, bussinessId, listener, isNeedLogin);
    }

    @Override
    public void execute(String key) {
        // Keys are matched exactly, and unmatched keys do nothing. A null key throws
        // NullPointerException.
        if (key.equals("login")) {
            login();
            return;
        }
        if (key.equals("logout")) {
            logout();
            return;
        }
        if (key.equals("setBinderDiedListener")) {
            logout();
            return;
        }
    }

    /**
     * Returns the reader last stored through updateIcReader, or null if none was stored.
     */
    public IccCardReader getReader() {
        return mReader;
    }

    /**
     * Get remote service.
     * 
     * @return service remote aidl file
     */
    public DeviceServiceEngine getService() {
        return mService;
    }

    /**
     * Get status.
     * 
     * @return status
     */
    public ServiceStatus getStatus() {
        return mStatus;
    }

    /**
     * Update DeathRecipient.
     * 
     * @param listener death recipient.
     */
    public void updateBinderDiedListener(DeathRecipientListener listener) {
        mBinderDiedListener = listener;
    }

    /**
     * Update IC card reader.
     * 
     * @param reader IC card reader.
     */
    public void updateIcReader(IccCardReader reader) {
        // Null is ignored, so a stored reader cannot be cleared through this method.
        if (reader == null) {
            return;
        }
        mReader = reader;
    }
}
