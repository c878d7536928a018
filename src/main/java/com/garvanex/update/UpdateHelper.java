/*
 * Public entry points that ask the app store's update service to check for, download or install a
 * package. Each call builds a new IUpdateCallbackImpl subclass that forwards service callbacks to
 * the UpdateListener and unbinds itself once a final state arrives, then binds and makes the
 * service call inside onBinded. isV2 picks between the legacy and the v2 AIDL methods from the
 * store's installed versionCode. The int-returning methods return a static field that is only
 * written inside onBinded, after bindService has returned, so the value returned is whatever an
 * earlier call stored (0 before any).
 */
package com.garvanex.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.util.Log;

public class UpdateHelper {

    /**
     * Shared by every int-returning download call and written from the connection callback, not
     * from the calling method itself.
     */
    static int ret;

    public static void checkUpdate(final Context context, final String packname, final UpdateListener listener) {

        // A null context or listener returns at once without binding, so the listener is never
        // told.
        if (context == null || listener == null)
            return;

        // Overrides only the result callback and unbinds after the first result, so each check
        // uses its own connection.
        IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {
            @Override
            public void onCheckUpdateResult(String packname1, int state, String jsonstr) throws RemoteException {
                listener.onCheckUpdateResult(state, new AppJson(jsonstr));
                unbindService();
            }

        };

        // try bind service
        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate iAppUpdate) {
                try {
                    // The v2 call also passes the caller's own package name next to the target
                    // package; the legacy call passes only the target.
                    if (isV2(context))
                        iAppUpdate.checkUpdate_v2(context.getPackageName(), packname, impl);
                    else
                        iAppUpdate.checkUpdate(packname, impl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call checkUpdate exception:" + e.toString());
                }
            }
        });
    }

    /**
     * Only the v2 path with checkNetworkType false stores a result in ret; the legacy path and
     * download_v2 leave it unchanged.
     */
    public static int download(Context context, String appKey, String packname, boolean autoinstall,
                               final boolean checkNetworkType, final UpdateListener listener) {

        if (context == null || listener == null)
            return ret;

        IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {

            @Override
            public void onProgress(String packname, int progress) throws RemoteException {
                listener.onProgress(progress);
            }

            @Override
            public void onStateChanged(String packname, int state) throws RemoteException {
                listener.onStateChanged(state);
                // With autoinstall the connection is kept through download completion and released
                // only on a download failure or cancel, or on any install outcome; without it, any
                // state numerically at or above STATE_DOWNLOAD_COMPLETED releases it.
                if (autoinstall) {
                    switch (state) {
                        case AppState.STATE_DOWNLOAD_FAILED:
                        case AppState.STATE_DOWNLOAD_CANCEL_ING:
                        case AppState.STATE_DOWNLOAD_CANCELLED:
                        case AppState.STATE_INSTALL_COMPLETED:
                        case AppState.STATE_INSTALL_FAILED:
                        case AppState.STATE_INSTALL_CANCELLED:
                            unbindService();
                            break;
                    }
                } else {
                    if (state >= AppState.STATE_DOWNLOAD_COMPLETED) {
                        unbindService();
                    }
                }
            }

        };

        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate iAppUpdate) {
                try {
                    if (isV2(context)) {
                        // When network-type checking is off, download_checkNetworkType is called
                        // with that false flag and its return value is kept; otherwise download_v2
                        // runs and returns nothing that is stored.
                        if (!checkNetworkType) {
                            ret = iAppUpdate.download_checkNetworkType(context.getPackageName(), appKey, packname, autoinstall, checkNetworkType, impl);
                            return;
                        }
                        iAppUpdate.download_v2(context.getPackageName(), appKey, packname, autoinstall, impl);
                    } else
                        iAppUpdate.download(packname, autoinstall, impl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call download exception:" + e.toString());
                }
            }
        });

        // Usually still the value from an earlier call, because onBinded runs after this method
        // returns.
        return ret;
    }

    /**
     * Same callback and unbind rules as the int-returning overload, but it never calls
     * download_checkNetworkType and reports no result code.
     */
    public static void download(Context context, String appKey, String packname, boolean autoinstall, final UpdateListener listener) {

        if (context == null || listener == null)
            return;

        IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {

            @Override
            public void onProgress(String packname, int progress) throws RemoteException {
                listener.onProgress(progress);
            }

            @Override
            public void onStateChanged(String packname, int state) throws RemoteException {
                listener.onStateChanged(state);
                if (autoinstall) {
                    switch (state) {
                        case AppState.STATE_DOWNLOAD_FAILED:
                        case AppState.STATE_DOWNLOAD_CANCEL_ING:
                        case AppState.STATE_DOWNLOAD_CANCELLED:
                        case AppState.STATE_INSTALL_COMPLETED:
                        case AppState.STATE_INSTALL_FAILED:
                        case AppState.STATE_INSTALL_CANCELLED:
                            unbindService();
                            break;
                    }
                } else {
                    if (state >= AppState.STATE_DOWNLOAD_COMPLETED) {
                        unbindService();
                    }
                }
            }

        };

        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate iAppUpdate) {
                try {
                    if (isV2(context))
                        iAppUpdate.download_v2(context.getPackageName(), appKey, packname, autoinstall, impl);
                    else
                        iAppUpdate.download(packname, autoinstall, impl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call download exception:" + e.toString());
                }
            }
        });
    }

    /***
     * 安装
     * @param context
     * @param packname
     */
    public static void install(Context context, String appKey, String packname, final UpdateListener listener) {

        // Returns silently on a null context or listener, with no service call.
        if (context == null || listener == null)
            return;

        IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {

            @Override
            public void onStateChanged(String packname, int state) throws RemoteException {
                listener.onStateChanged(state);
                // Every state numerically at or above STATE_INSTALL_COMPLETED ends the connection
                // after the listener has seen it.
                if (state >= AppState.STATE_INSTALL_COMPLETED) {
                    unbindService();
                }
            }

        };

        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate iAppUpdate) {
                try {
                    if (isV2(context))
                        iAppUpdate.install_v2(context.getPackageName(), appKey, packname, impl);
                    else
                        iAppUpdate.install(packname, impl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call install exception:" + e.toString());
                }
            }
        });
    }

    /**
     * The v2 methods are the default: only an installed store with versionCode 108 or lower
     * selects the legacy API, so 108 gives false and 109 gives true.
     */
    private static boolean isV2(Context context) {
        try {
            PackageInfo apkInfo = context.getPackageManager().getPackageInfo("com.dorsaza.appstore", 0);
            if (apkInfo != null) {
                if (apkInfo.versionCode <= 108) {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        // Reached as well when the store is not installed, because the lookup exception is
        // swallowed, so the v2 path is tried in that case.
        return true;
    }

    /**
     * Written from onBinded like ret, so miniDownload normally returns the result of an earlier
     * call.
     */
    static int retMiniDown;

    public static int miniDownload(Context context, String mpath, String appKey, String packname,
                                   boolean autoinstall, final UpdateListener listener) {

        if (context == null || listener == null)
            return retMiniDown;

        IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {
            @Override
            public void onProgress(String packname, int progress) throws RemoteException {
                listener.onProgress(progress);
            }

            @Override
            public void onStateChanged(String packname, int state) throws RemoteException {
                listener.onStateChanged(state);
                if (autoinstall) {
                    switch (state) {
                        case AppState.STATE_DOWNLOAD_FAILED:
                        case AppState.STATE_DOWNLOAD_CANCEL_ING:
                        case AppState.STATE_DOWNLOAD_CANCELLED:
                        case AppState.STATE_INSTALL_COMPLETED:
                        case AppState.STATE_INSTALL_FAILED:
                        case AppState.STATE_INSTALL_CANCELLED:
                            unbindService();
                            break;
                    }
                } else {
                    if (state >= AppState.STATE_DOWNLOAD_COMPLETED) {
                        unbindService();
                    }
                }
            }
        };

        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate iAppUpdate) {
                try {
                    // No isV2 check here: download_mini is the only method called, whatever the
                    // store's version.
                    retMiniDown = iAppUpdate.download_mini(context.getPackageName(), mpath, appKey, packname, autoinstall, impl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call download exception:" + e.toString());
                }
            }
        });

        return retMiniDown;
    }

    /**
     * Holds the last install_mini result for miniInstall, set asynchronously in the same way as
     * retMiniDown.
     */
    static int retMiniInstall;

    public static int miniInstall(Context context, String mpath, String appKey, String packname, final UpdateListener listener) {

        if (context == null || listener == null)
            return retMiniInstall;

        IUpdateCallbackImpl impl = new IUpdateCallbackImpl(context) {

            @Override
            public void onStateChanged(String packname, int state) throws RemoteException {

                listener.onStateChanged(state);

                // Same terminal rule as install: any state at or above STATE_INSTALL_COMPLETED
                // unbinds.
                if (state >= AppState.STATE_INSTALL_COMPLETED) {
                    unbindService();
                }
            }

        };

        impl.bindService(new IUpdateCallbackImpl.IUpdateCallbackImplListener() {
            @Override
            public void onBinded(IAppUpdate iAppUpdate) {
                try {
                    retMiniInstall = iAppUpdate.install_mini(context.getPackageName(), mpath, appKey, packname, impl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UpdateHelper", "call install exception:" + e.toString());
                }
            }
        });

        return retMiniInstall;
    }
}
