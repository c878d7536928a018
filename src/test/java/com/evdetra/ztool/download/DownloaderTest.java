/*
 * Tests whole and resumed downloads against a local HTTP server. The server serves 10,000 bytes at
 * /app.zip, honours an open-ended Range start and answers 416 past the end. With resumeEnabled, an
 * existing file is continued from its length. A local file longer than the server's gets its range
 * refused and is fetched whole again, while a complete file is left as it is.
 */
package com.evdetra.ztool.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] content = new byte[10_000];
    /**
     * The Range header of every request, in order, with null for requests that had none.
     */
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;
    private String url;

    /** Serves content with a fixed Last-Modified in the past, honouring "Range: bytes=N-". */
    @Before
    public void startServer() throws Exception {
        // i * 31 cast to a byte gives a repeating pattern, so a shifted or truncated copy fails
        // the array comparison.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.zip", exchange -> {
            // The same Last-Modified goes out on every reply, so the served file never looks
            // changed between requests.
            exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // HEAD gives only the size. A length of -1 tells HttpServer there is no body.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", "" + content.length);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            // Every non-digit is stripped, so "bytes=4000-" gives 4000. Only a start offset is
            // read.
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A start at or past 10,000, such as the 10,500 from the oversized file, gets 416.
            if (start >= content.length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            // A range gets 206 with the rest of the content, for example 10,000 - 4,000 = 6,000
            // bytes. Otherwise the reply is 200 with all of it.
            exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - start);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(content, start, content.length - start);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.zip";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsWholeThenResumesFromTheLocalLength() throws Exception {
        File whole = new File(tmp.getRoot(), "whole.zip");
        // The static ImageDownloader.download fetches into a file that doesn't exist yet.
        assertTrue(ImageDownloader.download(url, whole));
        assertArrayEquals(content, Files.readAllBytes(whole.toPath()));

        File part = tmp.newFile("part.zip");
        // A 4,000-byte prefix makes the resumed request send "bytes=4000-". The 6,000 appended
        // bytes then complete the file.
        Files.write(part.toPath(), Arrays.copyOf(content, 4000));
        Downloader downloader = new Downloader();
        downloader.resumeEnabled = true;
        long[] progress = new long[2];
        assertTrue(downloader.download(url, part, (position, total) -> {
            progress[0] = position;
            progress[1] = total;
        }));
        assertEquals("bytes=4000-", ranges.get(ranges.size() - 1));
        assertArrayEquals(content, Files.readAllBytes(part.toPath()));
        // Progress reports the absolute position and the full size, both 10,000 at the end, not
        // the 6,000 bytes appended.
        assertEquals(content.length, progress[0]);
        assertEquals(content.length, progress[1]);
    }

    @Test
    public void rejectedRangeOnALargerLocalFileFetchesTheWholeFileAgain() throws Exception {
        File big = tmp.newFile("big.zip");
        // 10,500 zero bytes, longer than the server's copy, so a range from the local length
        // starts past the end and gets 416.
        Files.write(big.toPath(), new byte[content.length + 500]);
        Downloader downloader = new Downloader();
        downloader.resumeEnabled = true;
        assertTrue(downloader.download(url, big, null));
        assertArrayEquals(content, Files.readAllBytes(big.toPath()));

        // a complete local file is kept as it is
        assertTrue(downloader.download(url, big, null));
        // The length staying at 10,000 shows the second call neither appended to the file nor grew
        // it.
        assertEquals(content.length, big.length());
    }

    @Test
    public void malformedUrlFailsWithoutThrowing() {
        // A string with no scheme makes download return false rather than throw.
        assertFalse(Downloader.download("not a url", new File(tmp.getRoot(), "x")));
    }
}
