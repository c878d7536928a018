/*
 * Closes the dialog, tells the user the download has begun, then runs ApkDownloadAction and
 * ApkDownloadCallback as one chain, so the installer opens after the file is downloaded.
 */
package com.jalvelio.webproject.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jalvelio.webproject.model.UpdateInfo;
import com.evdetra.task.TaskDispatcher;

/**
 * The update dialog's "update" button: downloads the new version and offers to install it.
 */
public class UpdateClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final UpdateInfo updateInfo;

    public UpdateClickListener(Activity activity, UpdateInfo updateInfo) {
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Toast.makeText(activity, "开始下载新版本", Toast.LENGTH_SHORT).show();
        // If the address in updateInfo is null, the action fetches the update info itself to find
        // one.
        TaskDispatcher.instance.runChain(new ApkDownloadAction(updateInfo.getDownloadUrl()), new ApkDownloadCallback(activity));
    }
}
