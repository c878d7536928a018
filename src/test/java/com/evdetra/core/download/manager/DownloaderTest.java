/*
 * Runs the singleton Downloader against a local HTTP server and checks that a finished download is
 * written to disk and announced by a NotificationDownloadListener. The notification's tap opens an
 * installer intent for the file. downloadDir, uriProvider and listeners are public state shared
 * through the singleton, so the test sets all three before downloading. A path the server doesn't
 * have returns null and posts nothing.
 */
package com.evdetra.core.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvelio.libztoolandroidsup.download.listener.NotificationDownloadListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderTest {

    @Test
    public void downloadedPackageIsAnnouncedByANotificationThatOpensTheInstaller() throws Exception {
        byte[] apk = "PK-package-bytes".getBytes("UTF-8");
        // Port 0 lets the OS pick a free loopback port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The length is sent up front, so the body goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(apk);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Downloader downloader = Downloader.INSTANCE;
            downloader.downloadDir = app.getCacheDir();
            // The provider turns the file into a file: Uri, so the installer intent's data can be
            // compared with Uri.fromFile.
            downloader.uriProvider = (file, context) -> Uri.fromFile(file);
            // Clearing first keeps listeners left on the singleton from posting notifications of
            // their own.
            downloader.listeners.clear();
            downloader.listeners.addAll(Arrays.asList(new DownloadListener[] {
                new NotificationDownloadListener("com.xfd365.nongshop", "t", "done", "tap to install")}));
            String base = "http://127.0.0.1:" + server.getAddress().getPort();

            File file = downloader.download(app, base + "/app.apk", "app.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Robolectric's shadow keeps every posted notification. The first one is the one for
            // app.apk.
            Notification posted = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("done", posted.extras.getString(Notification.EXTRA_TITLE));
            // The saved Intent behind the tap carries the file Uri and the APK MIME type the
            // installer needs.
            Intent install = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // No context serves /none.apk, so the server answers 404, download returns null, and
            // the count staying at 1 shows no notification was added.
            assertNull(downloader.download(app, base + "/none.apk", "none.apk"));
            assertEquals(1, shadowOf(manager).size());
        } finally {
            server.stop(0);
        }
    }
}
