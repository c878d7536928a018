/*
 * Prepares the web node app described by the bundled "main.json" and keeps its files in step with
 * the server. loadWebNodes runs an async task that reads the config and makes sure a local copy
 * exists, either already unpacked or unzipped from the assets. It then hands the URLs and the
 * local folder to WebNodeSyncer. A follow-up sync task clears the loading flag and posts
 * "MSG_ON_LOAD_DONE", while throttled progress goes out as "MSG_DOWNLOAD_PROGRESS" on the same
 * messenger.
 */
package com.jalvelio.webproject.util.webapp.node;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvelio.webproject.model.WebNodeApp;
import com.just.agentweb.AgentWebConfig;
import com.evdetra.core.AppLog;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.CopyJob;
import com.evdetra.ztool.JsonCodecFacade;
import com.evdetra.ztool.ThrottleHolder;
import com.evdetra.ztool.ZipUtils;
import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public final class WebNodeLoader {
    public static WebNodeLoader instance = new WebNodeLoader();

    /**
     * Config decoded from main.json, cached after the first read that yields a non-null value.
     */
    private WebNodeApp cachedNodeApp;
    public AnnotatedMessageCenter messenger = new AnnotatedMessageCenter();
    /**
     * Set before the chain starts and cleared in its final task, so a loadWebNodes call made
     * meanwhile returns at once.
     */
    private boolean loading = false;

    public static boolean isLocalReady(WebNodeApp webNodeApp) {
        // A local copy counts as ready when index.html exists as a regular file in the app's
        // folder.
        return new File(webNodeApp.fileInPhone(), "index.html").isFile();
    }

    public static boolean copyFromAssets(WebNodeApp webNodeApp, Context context) {
        String assetName = findAssetName(webNodeApp, context);
        // With no matching asset there is nothing to unzip.
        if (assetName == null) return false;
        String assetPath = "apps/" + assetName;
        AssetManager assets = context.getAssets();
        InputStream is;
        try {
            is = assets.open(assetPath);
            File loadFileName = webNodeApp.fileInPhone();
            if (!loadFileName.isDirectory()) loadFileName.mkdirs();
            return ZipUtils.unzip(is, loadFileName.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String findAssetName(WebNodeApp webNodeApp, Context context) {
        AssetManager assets = context.getAssets();
        try {
            String[] assetList = assets.list("apps");
            // Uses a case-insensitive prefix match on the package name, and the first match in
            // listing order wins; for example, package "Game" matches "game-3.zip".
            for (String assetName : assetList) {
                if (assetName.toLowerCase().startsWith(webNodeApp.getPackageName().toLowerCase())) {
                    return assetName;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The method is synchronized, so concurrent callers share one decode. If reading fails or
     * decoding gives null, the cache stays null and the next call tries again.
     */
    public final synchronized WebNodeApp loadMainConfig(Context context) {
        if (cachedNodeApp == null) {
            AssetManager assets = context.getAssets();
            try {
                InputStream is = assets.open("main.json");
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CopyJob copyJob = new CopyJob(is, outputStream);
                // The bytes are taken once start returns and are decoded with the platform default
                // charset.
                copyJob.start(0L);
                byte[] resultBytes = outputStream.toByteArray();
                copyJob.finish();
                String json = new String(resultBytes);
                cachedNodeApp = JsonCodecFacade.decode(json, WebNodeApp.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cachedNodeApp;
    }

    public final void loadWebNodes(Context context) {
        if (loading) {
            AppLog.log("WebNodePacksIsLoading...");
            return;
        }
        loading = true;
        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public final void process(HashMap<String, Object> sharedMap) {
                LoadWebNodeResult result = new LoadWebNodeResult();
                WebNodeApp webNodeA = loadMainConfig(context);
                if (webNodeA != null) {
                    result.webNodeApp = webNodeA;
                    // Sync runs only when a local copy exists; thanks to short-circuiting, an
                    // already unpacked folder skips the asset unzip.
                    if (isLocalReady(webNodeA) || copyFromAssets(webNodeA, context)) {
                        WebNodeSyncer.SyncParams params = new WebNodeSyncer.SyncParams();
                        params.lockUrl = webNodeA.getLockUrl();
                        params.nodeJsonUrl = webNodeA.getNodeJsonUrl();
                        params.baseResUrl = webNodeA.getBaseResUrl();
                        params.localDir = webNodeA.fileInPhone().getPath();

                        // The third argument is the SyncListener, which clears the web view disk
                        // cache when the syncer finds files that differ.
                        int syncResult = WebNodeSyncer.instance.syncNode(params, new ThrottleHolder() {
                            private void postProgress(int progress) {
                                messenger.postWithId("MSG_DOWNLOAD_PROGRESS", progress);
                            }

                            @Override
                            public final void onProgress(long current, long max) {
                                getThrottle();
                                int percent = Throttle.percent(current, max);
                                // Only percents that pass the throttle check are forwarded, and
                                // they go through TaskDispatcher's mainHandler instead of being
                                // posted from the sync thread.
                                if (getThrottle().hasElapsed(percent, 1)) {
                                    TaskDispatcher.instance.mainHandler.post(() -> postProgress(percent));
                                }
                            }
                        }, () -> clearDiskCache(context));
                        switch (syncResult) {
                            case WebNodeSyncer.SyncResult.SUCCESS:
                                result.result = LoadWebNodeResult.LoadResult.SUCCESS_HTTP;
                                break;
                            // Any sync failure is reported as SUCCESS_ASSET, since a local copy
                            // was already found or unzipped before the sync began.
                            case WebNodeSyncer.SyncResult.LOCK_REJECTED:
                            case WebNodeSyncer.SyncResult.NODE_MISSING:
                            case WebNodeSyncer.SyncResult.FAILED:
                                result.result = LoadWebNodeResult.LoadResult.SUCCESS_ASSET;
                                break;
                        }
                        setResult(result);
                        return;
                    }
                }
                // Reached when main.json could not be read or when neither a local copy nor a
                // matching asset exists.
                result.result = LoadWebNodeResult.LoadResult.FAIL_KNOWN;
                setResult(result);
            }
        }, new SyncTask() {
            @Override
            public final void process(HashMap<String, Object> sharedMap) {
                loading = false;
                LoadWebNodeResult result = (LoadWebNodeResult) getResult();
                // A null result is not posted, but loading is still cleared.
                if (result != null)
                    messenger.postWithPayload("MSG_ON_LOAD_DONE", result, false);
            }
        });
    }

    private static void clearDiskCache(Context context) {
        AgentWebConfig.clearDiskCache(context);
    }
}
