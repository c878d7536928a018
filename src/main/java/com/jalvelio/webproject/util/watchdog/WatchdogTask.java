/*
 * Runs every five minutes as a repeating watchdog job, and does nothing while no token is stored.
 * With a token, it restarts background location when it has stopped, invokes a hook on Constants,
 * and sends a status report that includes the server host and a persisted run counter. Every sixth
 * counted run it also reports the app as unhealthy and resets the counter.
 */
package com.jalvelio.webproject.util.watchdog;

import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.WebApplication;
import com.jalvelio.webproject.service.BackServer;
import com.jalvelio.webproject.util.health.HealthReporter;
import com.jalvelio.webproject.util.health.Reporting;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.watchdog.WatchDogTask;
import com.evdetra.ztool.util.Reflect;

public final class WatchdogTask extends WatchDogTask {
    HealthReporter healthReporter = Reporting.reporter;

    public static WatchdogTask instance = new WatchdogTask();

    private WatchdogTask() {
        // 初始化参数
        repeating = true;
        // 5 × 60 × 1000 = 300000 ms, or five minutes between runs.
        interval = 5 * 60 * 1000;
    }

    @Override
    public final void doWork() {
        AppLog.log("watchTask.loc.exec~");
        // 读取目前的Token
        token = PrefsUtil.getString(WebApplication.instance, "token");

        // 如果没有token 不需要定位
        if (token == null) {
            AppLog.log("has not token finish this time");
            return;
        }

        // 定位未运行时重新启动
        if (BackServer.instance != null &&
                BackServer.instance.locationHelper != null &&
                !BackServer.instance.locationHelper.isRunning()) {
            // The restart happens only when the service instance and its location helper both
            // exist and the helper reports that it is not running.
            BackServer.instance.startLocationKeep();
        }

        Reflect.invokeStaticTracked(Constants.class, "onWatchDogExec", null, "Tags");

        // 每次都上报运行状态
        int times = PrefsUtil.getInt(WebApplication.instance, "checkTimes");
        // The report carries the counter value from before this run's increment.
        String report = "5分钟运行监测，CRM后台运行中" + ",HOST:" + WatchdogReport.server.host + ",ctimes:" + times;
        WatchdogReport.server.send(token, report);

        // 累计6次后通知一次并重新计数
        if (++times >= 6) {
            healthReporter.notifyUnhealthy();
            times = 0;
        }

        // The counter is saved in preferences, so it keeps counting across restarts of the
        // process.
        PrefsUtil.putInt(WebApplication.instance, "checkTimes", times);
    }

    // 当前的token
    private String token = null;
}
