/*
 * Callback pair the download manager fires: progress while the download runs, then completion with
 * the saved file and its Uri.
 */
package com.evdetra.core.download.manager;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Told of the progress and the end of a download the manager runs.
 */
public interface DownloadListener {
    void onProgress(long current, long total);

    /**
     * uri is the file's Uri from the manager's FileUriProvider.
     */
    void onComplete(Context context, File file, Uri uri);
}
