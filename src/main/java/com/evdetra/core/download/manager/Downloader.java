/*
 * Runs one blocking download into downloadDir through the ztool downloader and passes its progress
 * to every registered listener, then logs the outcome. Only after a successful download does it
 * ask uriProvider for the file's Uri and call each listener's onComplete, so downloadDir and
 * uriProvider must be set before the first call.
 */
package com.evdetra.core.download.manager;

import android.content.Context;
import android.net.Uri;

import com.evdetra.core.AppLog;
import com.evdetra.core.callback.FileUriProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a file (the app's update package) into downloadDir and hands it with its Uri to the
 * listeners.
 */
public final class Downloader {
    public static final Downloader INSTANCE = new Downloader();

    public File downloadDir;
    public final List<DownloadListener> listeners = new ArrayList<>();
    public FileUriProvider uriProvider;

    /**
     * Runs on the calling thread, so call it from a worker task. Returns the file, or null when
     * the download failed.
     */
    public File download(Context context, String url, String fileName) {
        // An existing file of the same name is deleted first, so a failed download never leaves an
        // older copy under that name.
        File file = new File(downloadDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        // Fully qualified because this class shares the simple name Downloader; progress callbacks
        // run on whatever thread the inner downloader reports from.
        boolean ok = com.evdetra.ztool.download.Downloader.instance.download(url, file, (current, total) -> {
            for (DownloadListener listener : listeners) {
                listener.onProgress(current, total);
            }
        });
        AppLog.log("download:" + url + ",ok:" + ok);
        if (!ok) {
            return null;
        }
        // The Uri is requested only on success, and every listener gets the same Uri.
        Uri uri = uriProvider.getUriForFile(file, context);
        for (DownloadListener listener : listeners) {
            listener.onComplete(context, file, uri);
        }
        return file;
    }
}
