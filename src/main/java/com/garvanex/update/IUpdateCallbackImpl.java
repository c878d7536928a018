/*
 * Binds to the app store's update service and hands the resulting IAppUpdate proxy to a
 * caller-supplied listener; the same object is also the AIDL callback stub through which that
 * service reports back. The three callback methods are empty, so subclasses override only the ones
 * they need. bindService always calls unbindService first, releasing any connection this instance
 * made earlier, and the connection stays open until a subclass or caller calls unbindService.
 */
package com.garvanex.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class IUpdateCallbackImpl extends IUpdateCallback.Stub {
    private String TAG = "IUpdateCallbackImpl";

    private Context mContext = null;
    private ServiceConnection mConn = null;
    /**
     * True only when the last Context.bindService call was accepted; unbindService checks it so it
     * never unbinds a connection the system refused.
     */
    private boolean ret = false;
    private IAppUpdate iAppUpdate = null;

    public IUpdateCallbackImpl(Context context) {
        this.mContext = context;
    }

    public void bindService(IUpdateCallbackImplListener listener) {
        Log.d(TAG, "--bindService--");
        // Releases a previous connection from this same instance before a new ServiceConnection
        // replaces mConn, so the old one is not left bound.
        unbindService();
        Intent intent = new Intent("com.dorsaza.appstore.action.OPEN_API_UPDATE");
        // Restricting the intent to one package makes it explicit, which bindService requires for
        // service intents on Android 5.0 and later.
        intent.setPackage("com.dorsaza.appstore");
        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                try {
                    // If conversion throws, iAppUpdate keeps its previous value (null on a first
                    // bind) and the listener below is still called with it.
                    iAppUpdate = IAppUpdate.Stub.asInterface(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onBinded(iAppUpdate);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running; the proxy arrives
        // later through onServiceConnected.
        ret = mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        if (!ret) {
            Log.e("UpdateHelper", "can not bind to service:");
        }
    }

    public void unbindService() {
        if (mContext != null && mConn != null && ret) {
            Log.d(TAG, "--unbindService--mContext.unbindService--mConn = null");
            mContext.unbindService(mConn);
            // With mConn cleared, a repeated unbindService call takes the logging branch instead
            // of unbinding twice, since ret stays true.
            mConn = null;
        } else {
            Log.d(TAG, "--unbindService--Context--" + mContext + "--connect--" + mConn + "--bindRet--" + ret);
        }
    }

    /**
     * Empty defaults: without an override, results, progress and state changes from the service
     * are dropped.
     */
    @Override
    public void onCheckUpdateResult(String packname, int need, String jsonstr) throws RemoteException {

    }

    @Override
    public void onProgress(String packname, int percentage) throws RemoteException {

    }

    @Override
    public void onStateChanged(String packname, int state) throws RemoteException {

    }

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            MyLog.d("--binderDied--iAppUpdate--" + iAppUpdate);
            if (iAppUpdate == null)
                return;
            // 死亡时取消关联
            iAppUpdate.asBinder().unlinkToDeath(mDeathRecipient, 0);
            iAppUpdate = null;
        }
    };

    /**
     * Receives the proxy once connected; the argument can be null if converting the binder failed.
     */
    public interface IUpdateCallbackImplListener {
        void onBinded(IAppUpdate iAppUpdate);
    }
}
