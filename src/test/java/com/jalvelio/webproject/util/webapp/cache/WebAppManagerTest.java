/*
 * Runs WebAppManager.loadWebApp against a loopback HTTP server, then checks the LoadWebAppResult
 * posted on MSG_ON_LOAD_DONE and the files left in FilePaths.webAppDir. With nothing published,
 * the packaged asset version is unpacked. Once app.json names a newer zip, that zip is downloaded,
 * unpacked and kept, and a later load reuses it. A load whose zip cannot be fetched reports
 * FAIL_DOWNLOAD and still points at the version already on disk.
 */
package com.jalvelio.webproject.util.webapp.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.jalvelio.webproject.util.FilePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.LoopbackServer;

/** Runs on the app's own Application, which sets the FilePaths directories. */
@RunWith(RobolectricTestRunner.class)
public class WebAppManagerTest {
    /**
     * URLs the loopback server answers; nothing is served at them until a test puts a body there.
     */
    static final String APP_JSON = "http://app.example/webapp/app.json";
    static final String ZIP = "http://app.example/webapp/cooperativeapp-1700000000000.zip";

    /**
     * Subscriber on the manager's messenger that keeps each load result; the list is copy-on-write
     * because results arrive from another thread.
     */
    public static class Page {
        final List<LoadWebAppResult> done = new CopyOnWriteArrayList<>();

        @TopicHandler(name = "MSG_ON_LOAD_DONE")
        public void onLoadDone(LoadWebAppResult result) {
            done.add(result);
        }
    }

    private final Page page = new Page();
    private LoopbackServer server;
    private Application app;

    /** A zip holding one file, index.html. */
    public static byte[] zipOf(String index) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream writes its central directory, so the bytes are read only after
        // the try block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(index.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so no published app.json carries over between tests.
        server = LoopbackServer.start();
        app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler(null);
        WebAppManager.instance.messenger.register(page);
    }

    @After
    public void tearDown() throws Exception {
        WebAppManager.instance.messenger.unregister(page);
        server.stop();
    }

    /**
     * Starts a load and waits up to 250 polls of 20 ms, about 5 s, for one more result, idling the
     * main looper between polls; if none comes, get(before) fails with an index error.
     */
    private LoadWebAppResult load() throws Exception {
        int before = page.done.size();
        WebAppManager.instance.loadWebApp(app);
        for (int i = 0; i < 250 && page.done.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page.done.get(before);
    }

    private static String index(LoadWebAppResult result) throws Exception {
        // The index URL is a file URI, turned into a path so the unpacked page can be read.
        return new String(Files.readAllBytes(Paths.get(URI.create(result.webApp.getIndexUrl()))), StandardCharsets.UTF_8);
    }

    @Test
    public void theAssetVersionIsUnpackedThenANewerServerVersionReplacesIt() throws Exception {
        // Nothing is published yet, so this result comes from the packaged asset version.
        LoadWebAppResult fromAsset = load();
        assertEquals(LoadWebAppResult.LoadStatus.SUCCESS, fromAsset.loadStatus);
        assertTrue(fromAsset.webApp.getIndexUrl().endsWith("/XfdCashProject/apps/com.xfd365.cooperativeapp-1621403170556/index.html"));
        assertTrue(index(fromAsset).contains("离线页面"));

        // The updateTime 1700000000000 becomes the suffix of the new version's directory name, as
        // the listing below shows.
        server.put(APP_JSON, "{\"packageName\":\"com.xfd365.cooperativeapp\",\"downloadUrl\":\"" + ZIP
                + "\",\"updateTime\":1700000000000}");
        server.put(ZIP, zipOf("<p>v2</p>"));
        LoadWebAppResult fromServer = load();
        assertEquals(LoadWebAppResult.LoadStatus.SUCCESS, fromServer.loadStatus);
        assertEquals("<p>v2</p>", index(fromServer));
        // Only the new version's directory is left; the asset one has been removed.
        assertEquals(List.of("com.xfd365.cooperativeapp-1700000000000"), List.of(FilePaths.webAppDir.list()));

        LoadWebAppResult again = load();
        assertEquals("<p>v2</p>", index(again));
        // The third load found the zip already unpacked and did not download it again.
        assertEquals(1, server.received(".zip", 0).size());
    }

    @Test
    public void aFailedDownloadKeepsPointingAtTheVersionThatIsThere() throws Exception {
        load();
        server.put(APP_JSON, "{\"packageName\":\"com.xfd365.cooperativeapp\",\"downloadUrl\":\"" + ZIP
                + "\",\"updateTime\":1700000000000}");
        // app.json is published but the zip is not, so the download fails.
        LoadWebAppResult failed = load();
        assertEquals(LoadWebAppResult.LoadStatus.FAIL_DOWNLOAD, failed.loadStatus);
        assertTrue(index(failed).contains("离线页面"));
        assertFalse(new File(FilePaths.webAppDir, "com.xfd365.cooperativeapp-1700000000000/copyright").exists());
    }
}
