/*
 * Starts the app's HttpServer on a web-app directory through TaskDispatcher and checks it over
 * real loopback HTTP. It serves the directory's files with their content type and answers 404 for
 * missing files and for paths leading out of the directory. The server lives in the static
 * HttpServer.instance, so the After step closes it and clears the field for the next test.
 */
package com.jalvelio.webproject.util.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evdetra.task.TaskDispatcher;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        if (HttpServer.instance.server != null) HttpServer.instance.server.close();
        HttpServer.instance.server = null;
    }

    private HttpURLConnection get(String path) throws IOException {
        // Proxy.NO_PROXY keeps the connection direct to the loopback address even when the JVM has
        // a proxy configured.
        URL url = new URL("http://127.0.0.1:" + HttpServer.instance.server.getPort() + path);
        return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
    }

    @Test
    public void servesTheWebAppDirectoryAndNothingOutsideIt() throws Exception {
        File app = tmp.newFolder("com.xfd365.cooperativeapp-1621403170556");
        Files.write(new File(app, "index.html").toPath(), "<h1>hi</h1>".getBytes(StandardCharsets.UTF_8));
        tmp.newFile("secret.txt");
        // Port 0 lets the system pick a free port, which get reads back from the running server.
        HttpServer.instance.port = 0;
        TaskDispatcher.instance.runChain(HttpServer.instance.new CheckHttpServer(app.getPath()));
        // Waits up to about 2 s for CheckHttpServer to set the server, which it does from a
        // dispatched task.
        for (int i = 0; i < 100 && HttpServer.instance.server == null; i++) Thread.sleep(20);

        HttpURLConnection index = get("/");
        assertEquals(200, index.getResponseCode());
        assertEquals("text/html; charset=utf-8", index.getContentType());
        assertEquals("<h1>hi</h1>", new String(index.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The encoded dot-dot would reach secret.txt in the parent folder; the 404 shows requests
        // stay inside the app directory.
        assertEquals(404, get("/%2e%2e/secret.txt").getResponseCode());
        assertEquals(404, get("/missing.js").getResponseCode());
    }
}
