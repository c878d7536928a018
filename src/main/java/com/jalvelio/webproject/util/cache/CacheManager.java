/*
 * Keeps pending location records in memory and mirrors them to a JSON file. load replaces the list
 * from disk, and add appends a record and rewrites the whole file. upload copies the list, then
 * sends records in order on a background chain, removing and saving after each success. Call init
 * before any add: add saves only the in-memory list, so adding first would overwrite records
 * already on disk.
 */
package com.jalvelio.webproject.util.cache;

import com.jalvelio.webproject.WebApplication;
import com.jalvelio.webproject.model.LocCacheModel;
import com.jalvelio.webproject.util.watchdog.WatchdogReport;
import com.evdetra.core.AppLog;
import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.FileTask;
import com.evdetra.ztool.JsonCodecFacade;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 上传失败的定位缓存，存放在应用私有目录的 loc_cache.json，之后补传
 */
public final class CacheManager {
    public static final CacheManager INSTANCE = new CacheManager();
    /**
     * The same object under a second name.
     */
    public static final CacheManager instance = INSTANCE;

    /**
     * load swaps in a new list, so a reference kept from before load no longer sees later changes.
     */
    public List<LocCacheModel> cacheModels = new ArrayList<>();

    private CacheManager() {
    }

    private static File cacheFile() {
        return new File(WebApplication.instance.getFilesDir(), "loc_cache.json");
    }

    public synchronized void init() {
        load();
    }

    public synchronized void load() {
        // A new list is filled and then swapped in, so a missing file leaves an empty list and no
        // stale entries.
        List<LocCacheModel> models = new ArrayList<>();
        File file = cacheFile();
        if (file.isFile()) {
            JsonCodecFacade.decodeInto(FileTask.readText(file, "UTF-8"), LocCacheModel.class, models);
        }
        cacheModels = models;
    }

    public synchronized void add(LocCacheModel model) {
        cacheModels.add(model);
        save();
    }

    /**
     * Callers hold the lock, and the file is rewritten in full on each call.
     */
    private void save() {
        FileTask.writeBytes(JsonCodecFacade.encode(cacheModels).getBytes(StandardCharsets.UTF_8), cacheFile());
    }

    /**
     * 在后台逐条补传，成功的从缓存中移除
     */
    public void upload() {
        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public void process(HashMap<String, Object> map) {
                String token = PrefsUtil.getString(WebApplication.instance, "token");
                List<LocCacheModel> pending;
                synchronized (CacheManager.this) {
                    // Copying under the lock lets the network calls run without it, so add is not
                    // blocked during an upload.
                    pending = new ArrayList<>(cacheModels);
                }
                for (LocCacheModel model : pending) {
                    // Stops at the first failure and keeps that record and all after it for the
                    // next upload. For example, with five pending and the third failing, two are
                    // removed and three remain.
                    if (!WatchdogReport.server.upload(token, model)) break;
                    synchronized (CacheManager.this) {
                        cacheModels.remove(model);
                        // Saving after each success means a record already sent is not sent again
                        // if the process stops mid-loop.
                        save();
                    }
                }
                AppLog.log("cache.upload.left:" + cacheModels.size());
            }
        });
    }
}
