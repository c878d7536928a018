/*
 * The step after ApkDownloadAction: it reads that action's success flag and File result and opens
 * the package installer on the file, or shows a failure toast.
 */
package com.jalvelio.webproject.dialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalvelio.webproject.util.UriUtils;
import com.evdetra.task.SyncTask;

import java.io.File;
import java.util.HashMap;

/**
 * Opens the package installer on the downloaded update, or says that the download failed.
 */
public class ApkDownloadCallback extends SyncTask {
    private final Activity activity;

    public ApkDownloadCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void process(HashMap<String, Object> map) {
        if (!isSuccess()) {
            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The file goes out as the Uri UriUtils builds for it, and the read grant below lets the
        // installer open that Uri.
        install.setDataAndType(UriUtils.getUriForFile((File) getResult(), activity), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(install);
    }
}
