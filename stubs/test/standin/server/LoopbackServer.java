/*
 * Each connection carries exactly one request and is then closed, with no keep-alive. A CONNECT is
 * recorded and answered like any other request, here with a 404, rather than tunnelled as a real
 * HTTP proxy would.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (test scope) for the remote hosts the app names (download.appupdate.example,
 * service.example, app.example, 203.0.113.10:9091, ...): a plain HTTP/1.1 server on 127.0.0.1.
 * {@link #start()} makes it the JVM's HTTP proxy (the one setting: http.proxyHost/http.proxyPort),
 * so every http:// URL in the code reaches it unchanged. It serves the files put into it by URL
 * (GET, HEAD, "Range: bytes=N-" with 206 or 416, Content-Length, Last-Modified), answers 404 for
 * anything else, and records every request it receives, with its body (logged as a "server>" line).
 */
public final class LoopbackServer {

    public static final class Request {
        public String method;
        /** host[:port] + path + query, as the app asked for it */
        public String url;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + url;
        }
    }

    private static final class Resource {
        final byte[] bytes;
        final long modified = System.currentTimeMillis() / 1000 * 1000 - 1000;

        Resource(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    private final ServerSocket socket;
    private final Map<String, Resource> files = new ConcurrentHashMap<>();
    public final List<Request> requests = new ArrayList<>();

    private LoopbackServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "loopback-server");
        t.setDaemon(true);
        t.start();
    }

    public static LoopbackServer start() throws IOException {
        LoopbackServer server = new LoopbackServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        socket.close();
    }

    /** Serves {@code body} at {@code url} (any query is ignored when matching). */
    public void put(String url, byte[] body) {
        files.put(key(url), new Resource(body));
    }

    public void put(String url, String body) {
        put(url, body.getBytes(StandardCharsets.UTF_8));
    }

    public void remove(String url) {
        files.remove(key(url));
    }

    /** The requests whose URL contains {@code part}, waiting up to {@code timeoutMs} for at least one. */
    public List<Request> received(String part, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                List<Request> found = new ArrayList<>();
                for (Request r : requests) if (r.url.contains(part)) found.add(r);
                long left = end - System.currentTimeMillis();
                if (!found.isEmpty() || left <= 0) return found;
                requests.wait(left);
            }
        }
    }

    private static String key(String url) {
        URI uri = URI.create(url);
        return uri.getRawAuthority() + (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath());
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> handle(client), "loopback-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] line = readLine(in).split(" ");
            Request req = new Request();
            req.method = line[0];
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) req.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            // proxied requests carry the absolute URL, direct ones only the path and a Host header
            // (a CONNECT names host:port alone)
            req.url = line[1].startsWith("http") ? line[1].replaceFirst("^https?://", "")
                    : "CONNECT".equals(req.method) ? line[1] : req.headers.get("Host") + line[1];
            int length = Integer.parseInt(req.headers.getOrDefault("Content-Length", "0"));
            req.body = in.readNBytes(length);
            standin.page.PageHost.logRequest(req.method, req.url, req.body);
            synchronized (requests) {
                requests.add(req);
                requests.notifyAll();
            }
            respond(c.getOutputStream(), req);
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private void respond(OutputStream out, Request req) throws IOException {
        int q = req.url.indexOf('?');
        Resource res = files.get(q < 0 ? req.url : req.url.substring(0, q));
        if (res == null) {
            write(out, "404 Not Found", "", new byte[0], 0, 0, true);
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String head = "Last-Modified: " + http.format(new Date(res.modified)) + "\r\nAccept-Ranges: bytes\r\n";
        boolean withBody = !"HEAD".equals(req.method);
        int total = res.bytes.length;
        String range = req.headers.get("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read, unlike a standard HTTP server, which keeps to
            // the asked end. For a 1000-byte file, "bytes=200-299" gets "Content-Range: bytes
            // 200-999/1000" and all 800 bytes from 200 onward.
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= total) {
                write(out, "416 Range Not Satisfiable", head + "Content-Range: bytes */" + total + "\r\n", new byte[0], 0, 0, true);
                return;
            }
            write(out, "206 Partial Content", head + "Content-Range: bytes " + from + "-" + (total - 1) + "/" + total + "\r\n",
                    res.bytes, from, total - from, withBody);
            return;
        }
        write(out, "200 OK", head, res.bytes, 0, total, withBody);
    }

    private static void write(OutputStream out, String status, String headers, byte[] body, int off, int len,
                              boolean withBody) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + len + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) out.write(body, off, len);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1 && b != '\n'; ) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
