/*
 * Decides which version of the single bundled web app to open and prepares its files in a
 * background task chain. loadWebApp runs an async task that finds the asset package and fetches
 * the server's latest description. It then either reuses a marked local folder, downloads and
 * unzips a newer version, or unzips the asset. A follow-up sync task clears the loading flag and
 * posts "MSG_ON_LOAD_DONE" with a LoadWebAppResult, while download progress goes out as
 * "MSG_DOWNLOAD_PROGRESS" through the same messenger. The static helpers delete stored versions
 * from disk.
 */
package com.jalvelio.webproject.util.webapp.cache;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvelio.webproject.model.WebAppModel;
import com.jalvelio.webproject.util.FilePaths;
import com.jalvelio.webproject.util.remote.WebAppJsonLoader;
import com.evdetra.core.AppLog;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.JsonCodecFacade;
import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public final class WebAppManager {
    public static final class LoadMode {
        protected LoadMode() {

        }

        public static final int ASSET = 1;
        public static final int HTTP = 2;
    }

    /**
     * Single shared instance; the private constructor stops any other instance from being created.
     */
    public static WebAppManager instance = new WebAppManager();
    private int loadMode = LoadMode.ASSET;
    public AnnotatedMessageCenter messenger = new AnnotatedMessageCenter();
    /**
     * Set when the async task starts and cleared in the follow-up task, so a loadWebApp call made
     * during that window returns at once.
     */
    boolean loading = false;

    private WebAppManager() {
    }

    public static void clearAllWebApps() {
        File[] files = FilePaths.webAppDir.listFiles();
        for (File file : files) {
            deleteRecursive(file);
        }
    }

    /**
     * Deletes children first, because File.delete only removes an empty directory. The first
     * failure stops the walk and returns false, leaving the remaining entries in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
        return fileOrDirectory.delete();

    }

    public final WebApp findAssetWebApp(Context context) {
        AssetManager assets = context.getAssets();
        try {
            String[] files = assets.list("apps");
            // Exactly one file must sit in "apps"; with zero or several, no web app is returned.
            // For example, "game-100.zip" loses its extension to give "game-100", which
            // parseWebApp turns into package "game" with time 100.
            if (files.length == 1) {
                String webViewPackage = files[0];
                int endIndex = webViewPackage.lastIndexOf(".");
                if (endIndex != -1) {
                    return parseWebApp(webViewPackage.substring(0, endIndex), true);
                }
            } else {
                AppLog.log("web app not only one!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    final WebApp parseWebApp(String packDirName, boolean isAsset) {
        // Needs exactly one hyphen: "my-game-100" splits into three parts and yields null. A
        // non-numeric time also yields null and is reported through AppLog.
        String[] parts = packDirName.split("-");
        AppLog.log("spilt:" + Arrays.toString(parts));
        if (parts.length == 2) {
            WebApp ret = new WebApp(this);
            ret.packageName = parts[0];
            try {
                ret.updateTime = Long.valueOf(parts[1]);
                // An entry taken from the assets keeps its time as assetUpdateTime, which
                // copyFromAssets later needs to find the bundled zip.
                if (isAsset) ret.assetUpdateTime = ret.updateTime;
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.getInstance().report(e);
            }
        }
        return null;
    }

    public final void loadWebApp(Context context) {
        if (loading) {
            AppLog.log("加载模块正在加载，return");
            return;
        }
        TaskDispatcher.instance.runChain(new AsyncTask2() {

            // Uses any marked local version first and otherwise unzips the asset; a failed asset
            // copy is reported as FAIL_UNZIP.
            private void useWebApp(WebApp webApp) {
                boolean ok = true;
                if (webApp.findLocalVersion()) {
                    AppLog.log("找到本地版本，加载");
                    setSuccess(true);
                } else {
                    ok = webApp.copyFromAssets(context);
                    setSuccess(ok);
                    AppLog.log("从asset文件中复制文件，加载");
                }
                LoadWebAppResult result = new LoadWebAppResult();
                result.webApp = webApp;
                result.loadStatus = ok ? LoadWebAppResult.LoadStatus.SUCCESS : LoadWebAppResult.LoadStatus.FAIL_UNZIP;
                setResult(result);
            }

            @Override
            public final void process(HashMap<String, Object> sharedMap) {
                loading = true;
                // With no usable asset package, the load ends as FAIL_NOT_FOUND_WEB_APP and no
                // server request is made.
                WebApp webApp = findAssetWebApp(context);
                if (webApp == null) {
                    LoadWebAppResult result = new LoadWebAppResult();
                    result.webApp = null;
                    result.loadStatus = LoadWebAppResult.LoadStatus.FAIL_NOT_FOUND_WEB_APP;
                    setResult(result);
                    return;
                }
                AppLog.log("webApp:" + webApp);
                String json = WebAppJsonLoader.instance.fetchJson();
                // Fixes the asset time as the baseline that the server time is compared against
                // below.
                webApp.assetUpdateTime = webApp.updateTime;
                if (json != null) {
                    WebAppModel httpModel = JsonCodecFacade.decode(json, WebAppModel.class);
                    if (httpModel != null) {
                        AppLog.log("getHttpModel:" + httpModel);
                        //判断服务器时间
                        long serverUpdateTime = httpModel.getUpdateTime();
                        File serverUpdateDir = new File(FilePaths.webAppDir, webApp.buildVersionDirName(serverUpdateTime));
                        File serverUpdateFile = new File(serverUpdateDir, "copyright");
                        boolean localExist = serverUpdateDir.isDirectory() && serverUpdateFile.exists();
                        if (!localExist) {
                            // For example, asset 100 with server 120 downloads; asset 100 with
                            // server 100 or 90 falls back to a local or asset copy.
                            if (webApp.assetUpdateTime < httpModel.getUpdateTime()) {
                                LoadWebAppResult result = webApp.downloadAndUnzip(httpModel, new ProgressListener() {
                                    @Override
                                    public final void onProgress(int progress) {
                                        // Each progress value is posted from its own SyncTask
                                        // rather than directly from the download callback.
                                        TaskDispatcher.instance.runChain(new SyncTask() {
                                            @Override
                                            public final void process(HashMap<String, Object> sharedMap) {
                                                messenger.postWithId("MSG_DOWNLOAD_PROGRESS", progress);
                                            }
                                        });
                                    }
                                });
                                // Only a version that arrived is the one to open.
                                if (result.loadStatus == LoadWebAppResult.LoadStatus.SUCCESS)
                                    result.webApp.updateTime = httpModel.getUpdateTime();
                                setResult(result);
                                AppLog.log("asset时间小于服务器时间，下载资源...并加载");
                            } else {
                                useWebApp(webApp);
                                AppLog.log("asset时间等于服务器时间，加载Asset");
                            }
                        } else {
                            // Points updateTime at the server version so that getIndexUrl opens
                            // its folder.
                            webApp.updateTime = httpModel.getUpdateTime();
                            useWebApp(webApp);
                            AppLog.log("本地存在服务器最新版本，直接加载...");
                        }
                    } else {
                        // Server data that cannot be decoded falls back to the local or asset
                        // copy, as does a missing response below.
                        useWebApp(webApp);
                    }
                } else {
                    useWebApp(webApp);
                }
            }
        }, new SyncTask() {
            @Override
            public final void process(HashMap<String, Object> sharedMap) {
                loading = false;
                // Reads the result set by the async task and posts it whether the load succeeded
                // or failed.
                LoadWebAppResult result = (LoadWebAppResult) getResult();
                messenger.postWithPayload("MSG_ON_LOAD_DONE", result, false);
            }
        });
    }
}
