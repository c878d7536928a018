/*
 * Singleton that starts update checks and publishes their results. Both entry points chain a
 * background task (AutoCheckTask or MenuCheckTask) that calls fetchUpdateInfo, then the shared
 * updateCallback, which posts any UpdateInfo to EventBus.center as onGetUpdateInfo. checkUpdate is
 * limited by elapsed time, and checkUpdateFromMenu by the isChecking flag that the callback
 * clears.
 */
package com.jalvelio.webproject.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvelio.webproject.model.UpdateInfo;
import com.evdetra.core.AppLog;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.JsonDecoder;

import java.util.HashMap;

public final class UpdateChecker {

    private static UpdateChecker instance;
    /**
     * Millisecond time of the last accepted checkUpdate. It starts at 0, so the first call passes.
     */
    private long lastCheckTime;
    private boolean isChecking = false;

    private UpdateChecker() {
    }

    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    public boolean shouldShowDialog = false;

    public synchronized void checkUpdate(final Context context) {
        long now = System.currentTimeMillis();
        // Only calls more than 10 ms apart start a check. For example, calls at t and at t+5 ms
        // run once.
        if (now - lastCheckTime <= 10) {
            return;
        }
        lastCheckTime = now;
        AppLog.log("kehu...check..update...");
        TaskDispatcher.instance.runChain(new AutoCheckTask(UpdateChecker.this, context),
                updateCallback);
    }

    public synchronized void checkUpdateFromMenu(final Context context) {
        // isChecking is cleared only in updateCallback, so a second menu check is refused until a
        // chain finishes. checkUpdate never reads this flag.
        if (isChecking) {
            return;
        }
        isChecking = true;
        AppLog.log("kehu...check..update...from..menu");
        TaskDispatcher.instance.runChain(new MenuCheckTask(UpdateChecker.this, context),
                updateCallback);
    }

    private SyncTask updateCallback = new SyncTask() {
        @Override
        public void process(HashMap<String, Object> params1) {
            // Cleared before any early return, so a failed or empty fetch still lets the next menu
            // check start.
            isChecking = false;
            AppLog.log("from.update.Main.step:" + isSuccess() + ",info:" + getResult());
            if (!isSuccess()) {
                return;
            }
            UpdateInfo updateInfo = (UpdateInfo) getResult();
            if (updateInfo == null) {
                return;
            }
            AppLog.log("center:" + EventBus.center);
            EventBus.center.post("onGetUpdateInfo", updateInfo, true);
        }
    };

    /**
     * Reads this app's versionCode and versionName and parses the JSON at the fixed URL into
     * UpdateInfo through JsonDecoder. shouldUpdate is set when getVer() is greater: for example,
     * 12 against 11 gives true, and 11 against 11 gives false. Returns null when the package
     * lookup fails or parsing yields null.
     */
    static UpdateInfo fetchUpdateInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            UpdateInfo updateInfo = JsonDecoder.parseJson("http://download.appupdate.example/app/update.json",
                    UpdateInfo.class);
            AppLog.log("update..Info:" + updateInfo);
            if (updateInfo != null) {
                updateInfo.setCurVer(info.versionCode);
                updateInfo.setCurVerStr(info.versionName);
                updateInfo.setShouldUpdate(updateInfo.getVer() > updateInfo.getCurVer());
                return updateInfo;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
