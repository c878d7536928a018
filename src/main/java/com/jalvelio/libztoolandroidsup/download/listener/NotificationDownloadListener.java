/*
 * On completion it builds an install intent for the download's uri, wraps it in a PendingIntent
 * and posts an auto-cancelling notification with the constructor's channel and texts; progress is
 * ignored. The file serves only for the notification id.
 */
package com.jalvelio.libztoolandroidsup.download.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evdetra.core.download.manager.DownloadListener;

import java.io.File;

/**
 * Posts a notification on the given channel when a download completes; tapping it opens the
 * package installer on the file.
 */
public final class NotificationDownloadListener implements DownloadListener {
    private final String channelId;
    private final String ticker;
    private final String title;
    private final String content;

    public NotificationDownloadListener(String channelId, String ticker, String title, String content) {
        this.channelId = channelId;
        this.ticker = ticker;
        this.title = title;
        this.content = content;
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onComplete(Context context, File file, Uri uri) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open a content uri it could not read on its own;
        // NEW_TASK is needed because a PendingIntent starts the activity outside any existing
        // task.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, 0, install,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel must already exist; on Android 8 and later a notification for a missing
        // channel is not shown.
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same file name, same id: a second download of it replaces the earlier notification.
        manager.notify(file.getName().hashCode(), notification);
    }
}
