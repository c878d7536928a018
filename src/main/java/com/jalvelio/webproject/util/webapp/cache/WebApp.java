package com.jalvelio.webproject.util.webapp.cache;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvelio.webproject.model.WebAppModel;
import com.jalvelio.webproject.util.FilePaths;
import com.evdetra.core.AppLog;
import com.evdetra.ztool.ThrottleHolder;
import com.evdetra.ztool.ZipUtils;
import com.evdetra.ztool.download.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class WebApp {
    /**
     * 包名
     */
    String packageName;
    /**
     * 更新日期
     */
    public long updateTime;
    /**
     * asset中update时间，默认不存在的时间为-1
     */
    long assetUpdateTime = -1L;

    private Downloader downloader = new Downloader();

    private WebAppManager manager;

    public WebApp(WebAppManager webAppManager) {
        manager = webAppManager;
    }

    /**
     * If creating the marker fails, the folder is left unmarked, so later checks treat that
     * version as not ready.
     */
    private static void createCopyrightMarker(File parentFile) {
        File markerFile = new File(parentFile, "copyright");
        try {
            markerFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every entry in the web app directory whose name differs from the kept version's
     * folder name, including folders that belong to any other package.
     */
    private void deleteOtherVersions(long keepVersion) {
        File[] files = FilePaths.webAppDir.listFiles();
        for (File file : files) {
            if (!buildVersionDirName(keepVersion).equals(file.getName())) {
                WebAppManager.deleteRecursive(file);
            }
        }
    }

    /**
     * 下载资源并解压缩
     *
     * @param remoteWebApp remoteWebApp
     * @param listener     listener
     */
    public final LoadWebAppResult downloadAndUnzip(WebAppModel remoteWebApp, ProgressListener listener) {
        LoadWebAppResult result = new LoadWebAppResult();
        result.webApp = this;
        // For example, package "game" with server update 120 downloads to "game-120/game-120.zip".
        String dirName = packageName + "-" + remoteWebApp.getUpdateTime();
        File destinationDir = new File(FilePaths.webAppDir, dirName);
        if (!destinationDir.isDirectory()) destinationDir.mkdirs();
        File destinationFile = new File(destinationDir, dirName + ".zip");
        downloader.resumeEnabled = true;
        boolean ok = downloader.download(remoteWebApp.getDownloadUrl(), destinationFile, new ThrottleHolder() {
            @Override
            public void onProgress(long current, long max) {
                getThrottle();
                int percent = Throttle.percent(current, max);
                if (getThrottle().hasElapsed(percent, 2)) {
                    AppLog.log("download:---" + percent);
                    if (listener != null) listener.onProgress(percent);
                }
            }
        });
        LoadWebAppResult.LoadStatus status;
        if (ok) {
            // The zip is unpacked into the folder that holds it. Old versions are removed and the
            // marker written only after the unzip succeeds, so a failed unzip leaves earlier
            // folders untouched.
            if (ZipUtils.unzip(destinationFile, destinationDir.getPath())) {
                deleteOtherVersions(remoteWebApp.getUpdateTime());
                createCopyrightMarker(destinationDir);
                status = LoadWebAppResult.LoadStatus.SUCCESS;
            } else {
                status = LoadWebAppResult.LoadStatus.FAIL_UNZIP;
            }
        } else {
            status = LoadWebAppResult.LoadStatus.FAIL_DOWNLOAD;
        }
        result.loadStatus = status;
        return result;
    }

    public final String buildVersionDirName(long updateTime) {
        return packageName + "-" + updateTime;
    }

    /**
     * 从本地查找符合的版本
     *
     * @return 是否找到
     */
    public final boolean findLocalVersion() {
        File[] files = FilePaths.webAppDir.listFiles();
        for (File file : files) {
            // Matches folders by package-name prefix and returns on the first marked folder that
            // listFiles yields, reading its time back through parseWebApp. With several marked
            // versions present, the one chosen depends on listing order.
            if (file.getName().startsWith(packageName)) {
                File copyrightFile = new File(file, "copyright");
                if (copyrightFile.exists()) {
                    updateTime = manager.parseWebApp(file.getName(), false).updateTime;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean copyFromAssets(Context context) {
        // A value of -1 means no asset version was recorded, so there is nothing to copy.
        if (assetUpdateTime == -1) return false;
        AssetManager assets = context.getAssets();
        try {
            // For example, asset time 100 for package "game" opens "apps/game-100.zip" and unzips
            // it into "game-100".
            String assetFileName = "apps/" + buildVersionDirName(assetUpdateTime) + ".zip";
            AppLog.log("readyLoadAsset:" + assetFileName);
            InputStream is = assets.open(assetFileName);
            File localDir = new File(FilePaths.webAppDir, buildVersionDirName(assetUpdateTime));
            if (!localDir.isDirectory()) localDir.mkdirs();
            boolean ok = ZipUtils.unzip(is, localDir.getPath());
            if (ok) createCopyrightMarker(localDir);
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final String getIndexUrl() {
        File localDir = new File(FilePaths.webAppDir, buildVersionDirName(updateTime));
        File indexFile = new File(localDir, "index.html");
        // Builds a file URL to index.html inside the folder for updateTime, without checking that
        // the file exists.
        return "file://" + indexFile.getPath();
    }

    @Override
    public final String toString() {
        return "WebApp{" +
                "packageName='" + packageName + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }

}
