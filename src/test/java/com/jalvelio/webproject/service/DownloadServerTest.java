/*
 * Tests a download service under Robolectric. Each test starts the service through
 * DownloadServer.startDownload or through its own intent, runs the started service by hand, and
 * reads back the DownloadManager id. It then plays the end of the download: a status on the shadow
 * request, followed by the completion broadcast. Each test then checks what the app starts next: a
 * chooser, nothing, or a permission screen that leads to an install.
 */
package com.jalvelio.webproject.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.jalvelio.webproject.RequestActivity;

import java.io.File;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServerTest {
    private Application app;
    private DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache, and every test has its own storage dirs
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Runs the service on the intent the app started, and returns the id DownloadManager gave. */
    private long start(Intent intent) {
        // startDownload only records the service intent in the shadow application, so the service
        // is built, created and given one start command here (flags 0, start id 1).
        Robolectric.buildService(DownloadServer.class, intent).create().startCommand(0, 1);
        try (Cursor all = downloads.query(new DownloadManager.Query())) {
            // Stays -1 when the query yields no rows, which is how a test sees that the service
            // enqueued nothing; otherwise it ends as the id of the last row the cursor yields.
            long id = -1;
            while (all.moveToNext()) id = all.getLong(all.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
            return id;
        }
    }

    /** What the platform's DownloadManager does at the end: the status, then the broadcast. */
    private void finish(long id, int status) {
        // The status is set before the broadcast, so a receiver that queries this id already sees
        // the final state.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Broadcast receivers run on the main looper, so idling it lets them act before the caller
        // checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadedFileIsOfferedToTheAppsThatOpenItsType() {
        DownloadServer.startDownload(app, "http://download.files.example/test/report.pdf", "report.pdf", "application/pdf");
        long id = start(shadowOf(app).getNextStartedService());
        File expected = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        // The file is expected in the app's own external Downloads dir, under exactly the name
        // passed to startDownload.
        assertEquals(Uri.fromFile(expected), shadowOf(shadowOf(downloads).getRequest(id)).getDestination());

        finish(id, DownloadManager.STATUS_SUCCESSFUL);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real VIEW intent as its EXTRA_INTENT; its data is a content URI
        // of the expected FileProvider authority rather than the file URI the request used.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.xfd365.nongshop.download", view.getData().getAuthority());
    }

    @Test
    public void aNameOutsideTheFolderIsNotFetchedAndAFailedDownloadOpensNothing() {
        DownloadServer.startDownload(app, "http://download.files.example/test/a.txt", "../a.txt", null);
        // The name "../a.txt" would point out of the Downloads dir, so the test expects no request
        // at all (-1) and nothing started.
        assertEquals(-1, start(shadowOf(app).getNextStartedService()));
        assertNull(shadowOf(app).getNextStartedActivity());

        DownloadServer.startDownload(app, "http://download.files.example/test/a.txt", "a.txt", null);
        long id = start(shadowOf(app).getNextStartedService());
        // A failed status must lead to no chooser, even though the name is valid this time.
        finish(id, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anApkWaitsForTheUnknownSourcesPermissionThenInstalls() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // The intent is built by hand with the "downloadType", "url" and "name" extras, taking the
        // apk path instead of startDownload.
        Intent intent = new Intent(app, DownloadServer.class).putExtra("downloadType", "apk")
                .putExtra("url", "http://download.appupdate.example/app/app.apk").putExtra("name", "app.apk");
        long id = start(intent);
        finish(id, DownloadManager.STATUS_SUCCESSFUL);

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<RequestActivity> controller = Robolectric.buildActivity(RequestActivity.class, request).setup();
        // RequestActivity asks for the unknown-sources settings screen for a result, and the test
        // keeps that intent to answer it later.
        Intent settings = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // the screen turns while the settings screen is open
        Activity screen = controller.recreate().get();
        // the user allows this app to install packages in the settings screen
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result goes to the recreated activity, so the install must still follow after the
        // activity is rebuilt while the request is open.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, checked here by its last path segment.
        assertEquals("app.apk", install.getData().getLastPathSegment());
    }
}
