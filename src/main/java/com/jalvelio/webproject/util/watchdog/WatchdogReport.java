package com.jalvelio.webproject.util.watchdog;

import android.location.Location;

import com.jalvelio.webproject.WebApplication;
import com.jalvelio.webproject.model.LocCacheModel;
import com.jalvelio.webproject.util.DateFormats;
import com.jalvelio.webproject.util.cache.CacheManager;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.http.Params;

import java.util.Date;
import java.util.HashMap;

/**
 * 后台定位上报：定位结果上传到监测服务器，上传失败的先缓存（CacheManager）再补传
 */
public final class WatchdogReport {
    public static final WatchdogReport instance = new WatchdogReport();
    public static final Server server = new Server();

    /**
     * 监测任务的运行间隔（毫秒）
     */
    public long reportInterval;

    public void report(boolean success, String msg, Location location) {
        if (!success || location == null) {
            AppLog.log("loc.report.fail:" + msg);
            return;
        }
        LocCacheModel model = new LocCacheModel();
        model.flat = location.getLatitude();
        model.flng = location.getLongitude();
        model.add_time = DateFormats.DATE_TIME.format(new Date(location.getTime()));
        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public void process(HashMap<String, Object> map) {
                if (server.upload(PrefsUtil.getString(WebApplication.instance, "token"), model)) {
                    if (!CacheManager.instance.cacheModels.isEmpty()) CacheManager.instance.upload();
                } else {
                    CacheManager.instance.add(model);
                }
            }
        });
    }

    public static final class Server {
        public String host = "http://service.example";

        private boolean post(String path, String... pairs) {
            HttpRequest request = new HttpRequest(host + path);
            request.mode = 1;
            for (int i = 0; i < pairs.length; i += 2) {
                request.addQuery(Params.createEncodedParam(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
            boolean ok = request.getText("UTF-8") != null;
            request.disconnect();
            return ok;
        }

        /**
         * 心跳：运行状况文字
         */
        public boolean send(String token, String text) {
            return post("/api/watchdog/heartbeat", "token", token, "text", text);
        }

        /**
         * 上传一条定位，服务器返回 2xx 即成功
         */
        public boolean upload(String token, LocCacheModel model) {
            return post("/api/location/upload", "token", token, "flat", String.valueOf(model.flat),
                    "flng", String.valueOf(model.flng), "add_time", model.add_time);
        }
    }
}
