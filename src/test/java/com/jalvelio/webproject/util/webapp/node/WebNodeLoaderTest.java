/*
 * Runs WebNodeLoader.loadWebNodes against a loopback server that publishes a file tree, then
 * checks how the local copy under FilePaths.webAppRootDir is synced. The server first answers a
 * lock URL. With ok, the loader reads node.json, downloads the files, deletes local files absent
 * from the tree, and reports SUCCESS_HTTP along with download progress. Any other lock answer
 * leaves the asset version, and node.json is never requested. Results come through the loader's
 * messenger and are collected by Page.
 */
package com.jalvelio.webproject.util.webapp.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evdetra.ztool.JsonCodecFacade;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.evdetra.ztool.file.tree.FileTreeDiffer;
import com.evdetra.ztool.file.tree.model.FileTreeNode;
import com.jalvelio.webproject.util.FilePaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.LoopbackServer;

/** Runs on the app's own Application, which sets the FilePaths directories. */
@RunWith(RobolectricTestRunner.class)
public class WebNodeLoaderTest {
    static final String BASE = "http://app.example/webnode/";

    /**
     * Subscriber for done results and download progress; both lists are copy-on-write because the
     * loader posts from another thread.
     */
    public static class Page {
        final List<LoadWebNodeResult> done = new CopyOnWriteArrayList<>();
        final List<Object> progress = new CopyOnWriteArrayList<>();

        @TopicHandler(name = "MSG_ON_LOAD_DONE")
        public void onLoadDone(LoadWebNodeResult result) {
            done.add(result);
        }

        @TopicHandler(name = "MSG_DOWNLOAD_PROGRESS")
        public void onProgress(int percent) {
            // The int is boxed when added to the Object list.
            progress.add(percent);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Page page = new Page();
    private LoopbackServer server;
    private Application app;
    private File local;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.start();
        app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The local copy the loader syncs, named after the package.
        local = new File(FilePaths.webAppRootDir, "com.xfd365.cooperativeapp");
        WebNodeLoader.instance.messenger.register(page);
    }

    @After
    public void tearDown() throws Exception {
        WebNodeLoader.instance.messenger.unregister(page);
        server.stop();
    }

    /**
     * Triggers a load and waits up to 250 polls of 20 ms for one new result, idling the main
     * looper each time; if none came, get(before) throws an index error.
     */
    private LoadWebNodeResult load() throws Exception {
        int before = page.done.size();
        WebNodeLoader.instance.loadWebNodes(app);
        for (int i = 0; i < 250 && page.done.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page.done.get(before);
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders, so nested paths such as js/app.js can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Publishes a tree on the server the way the node JSON describes it: files under BASE + path. */
    private void publish(String... pathsAndTexts) throws Exception {
        // The tree is built in the temporary folder so FileTreeDiffer can read it from disk into
        // the node that becomes node.json.
        File root = new File(tmp.getRoot(), "com.xfd365.cooperativeapp");
        // Arguments come in path, text pairs; with ("index.html", "<p>v2</p>", "js/app.js", "var a
        // = 1;"), i takes 0 and 2 and publishes two files. An odd count would run past the end of
        // the array.
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            write(new File(root, pathsAndTexts[i]), pathsAndTexts[i + 1]);
            server.put(BASE + "com.xfd365.cooperativeapp/" + pathsAndTexts[i], pathsAndTexts[i + 1]);
        }
        FileTreeNode node = new FileTreeNode();
        // The node read from root is encoded and served as node.json alongside the files it
        // describes.
        FileTreeDiffer.instance.readNode(root, node, true);
        server.put(BASE + "node.json", JsonCodecFacade.encode(node));
    }

    @Test
    public void syncAddsChangesAndDeletesFiles() throws Exception {
        server.put(BASE + "lock", "ok");
        publish("index.html", "<p>v2</p>", "js/app.js", "var a = 1;");
        // Local files that are not in the published tree; the sync must delete them, folder and
        // all.
        write(new File(local, "old.txt"), "old");
        write(new File(local, "olddir/x.txt"), "x");

        LoadWebNodeResult result = load();
        assertEquals(LoadWebNodeResult.LoadResult.SUCCESS_HTTP, result.result);
        assertEquals("file://" + new File(local, "index.html").getPath(), result.webNodeApp.launchUrl());
        assertEquals("<p>v2</p>", read(new File(local, "index.html")));
        assertEquals("var a = 1;", read(new File(local, "js/app.js")));
        assertFalse(new File(local, "old.txt").exists());
        assertFalse(new File(local, "olddir").exists());
        // At least one MSG_DOWNLOAD_PROGRESS arrived during the download.
        assertFalse(page.progress.isEmpty());
    }

    @Test
    public void aRefusedLockLeavesTheAssetVersion() throws Exception {
        // Any lock answer other than ok, here locked, stops the sync.
        server.put(BASE + "lock", "locked");
        publish("index.html", "<p>v2</p>");

        LoadWebNodeResult result = load();
        assertEquals(LoadWebNodeResult.LoadResult.SUCCESS_ASSET, result.result);
        assertTrue(read(new File(local, "index.html")).contains("离线页面"));
        // node.json was never requested after the refused lock.
        assertTrue(server.received("node.json", 0).isEmpty());
    }
}
