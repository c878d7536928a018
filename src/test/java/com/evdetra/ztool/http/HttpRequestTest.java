/*
 * Tests HttpRequest against a JDK HttpServer on the loopback address. The /echo handler answers
 * with the request method, raw query, body and X-Tag header joined by single spaces, so each
 * assertion reads back exactly what the client sent, with "null" for a missing query or header.
 * /missing answers 404 with no body.
 */
package com.evdetra.ztool.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdetra.ztool.TextUtils2;
import com.evdetra.ztool.ThrottleProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + body.toString("UTF-8") + " " + exchange.getRequestHeaders().getFirst("X-Tag");
            byte[] out = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostSendParamsHeadersAndBody() {
        String got = new HttpRequest(base + "/echo")
                .withParams(Params.of("a", "1"), Params.encoded("q", "x y", "UTF-8"))
                .addHeader(Params.of("X-Tag", "t"))
                .readString("UTF-8");
        // The query is a=1&q=x+y because the encoded param turns the space into +. The empty body
        // leaves two spaces before the header value t.
        assertEquals("GET a=1&q=x+y  t", got);

        HttpRequest post = new HttpRequest(base + "/echo");
        // Mode 1 sends the params as the request body: the query is null, the body is
        // from=1&uuid=u, and no X-Tag header was added.
        post.mode = 1;
        assertEquals("POST null from=1&uuid=u null", post.withParams(Params.of("from", "1"), Params.of("uuid", "u")).readText("UTF-8"));

        assertEquals("GET null  null", TextUtils2.httpGet(base + "/echo", "UTF-8"));

        HttpRequest custom = new HttpRequest(base + "/echo");
        custom.mode = 4;
        custom.method = "PUT";
        // Mode 4 uses the given method and streams the body from bodySource. The declared length 8
        // matches the bytes of "streamed".
        custom.bodyType = 12;
        custom.bodySource = new ContentSource() {
            public InputStream getStream() {
                return new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8));
            }

            public ThrottleProvider getListener() {
                return null;
            }

            public long getLength() {
                return 8;
            }
        };
        assertEquals("PUT null streamed null", custom.readText("UTF-8"));
    }

    @Test
    public void errorStatusAndUnreachableHostGiveNoText() {
        HttpRequest missing = new HttpRequest(base + "/missing");
        // A 404 yields null text, and the status is still kept in responseCode.
        assertNull(missing.getString("UTF-8"));
        assertEquals(404, missing.responseCode);
        // A URL with no scheme gives null instead of an exception.
        assertNull(new HttpRequest("no such scheme").getBytes());
        assertTrue(new HttpRequest(base + "/echo").getBytes().length > 0);
    }
}
