/*
 * Builds one status text with the current count of pending cached locations, logs it and sends it
 * with the saved token.
 */
package com.jalvelio.webproject.util.health;

import com.jalvelio.webproject.WebApplication;
import com.jalvelio.webproject.util.cache.CacheManager;
import com.jalvelio.webproject.util.watchdog.WatchdogReport;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;

/**
 * 后台运行状况通知：带上尚未上传成功的定位条数发给监测服务器
 */
public final class HealthReporter {

    public void notifyUnhealthy() {
        // For example, with 4 pending records the text ends in ":4".
        String text = "后台监测已累计6次,待补传定位:" + CacheManager.instance.cacheModels.size();
        AppLog.log(text);
        WatchdogReport.server.send(PrefsUtil.getString(WebApplication.instance, "token"), text);
    }
}
