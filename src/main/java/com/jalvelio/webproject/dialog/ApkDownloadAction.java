/*
 * Runs as the background step of a task chain. It takes the package address from the constructor
 * or, when none was given, from the update info JSON, downloads it as "update.apk", and leaves the
 * File as the result and success as whether a file exists, for ApkDownloadCallback to read next.
 */
package com.jalvelio.webproject.dialog;

import com.jalvelio.webproject.WebApplication;
import com.jalvelio.webproject.model.UpdateInfo;
import com.evdetra.core.download.manager.Downloader;
import com.evdetra.task.AsyncTask2;
import com.evdetra.ztool.JsonDecoder;

import java.io.File;
import java.util.HashMap;

/**
 * Downloads the app's update package, from the given url or else from the one the update server names;
 * the result is the downloaded file (null when it failed).
 */
public class ApkDownloadAction extends AsyncTask2 {
    static final String UPDATE_INFO_URL = "http://download.appupdate.example/app/update.json";
    private final String url;

    public ApkDownloadAction() {
        this(null);
    }

    public ApkDownloadAction(String url) {
        this.url = url;
    }

    @Override
    public void process(HashMap<String, Object> map) {
        String apkUrl = url;
        if (apkUrl == null) {
            UpdateInfo info = JsonDecoder.parseJson(UPDATE_INFO_URL, UpdateInfo.class);
            // A null at any step (no info, no address) skips the download and ends as a failure
            // with a null result instead of an exception.
            apkUrl = info == null ? null : info.getDownloadUrl();
        }
        File file = apkUrl == null ? null : Downloader.INSTANCE.download(WebApplication.instance, apkUrl, "update.apk");
        setResult(file);
        setSuccess(file != null);
    }
}
