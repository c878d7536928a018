/*
 * A minimal file server bound to loopback. CheckHttpServer, run as a task, creates the Server
 * under the instance lock only when none exists or its socket is closed, and gives it back as the
 * task result. The Server's daemon thread handles one connection at a time: it reads only the
 * request line, maps the path under the canonical root and streams the file with Content-Length
 * and Connection: close. port is read only when a new Server is made, so a change takes effect at
 * the next start.
 */
package com.jalvelio.webproject.util.http;

import com.evdetra.task.AsyncTask2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 本机静态网页服务：在 127.0.0.1:port 上以 GET 提供一个目录（如解压后的 web app）
 */
public final class HttpServer {
    public static HttpServer instance = new HttpServer();

    /**
     * If the port is taken, ServerSocket throws and the task ends without success.
     */
    public int port = 8080;
    public Server server;

    /**
     * Maps a lowercase extension to its Content-Type; unlisted extensions are sent as
     * application/octet-stream.
     */
    private static final HashMap<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("html", "text/html; charset=utf-8");
        TYPES.put("js", "application/javascript");
        TYPES.put("css", "text/css");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("json", "application/json");
        TYPES.put("svg", "image/svg+xml");
    }

    /**
     * 服务未运行时启动它
     */
    public final class CheckHttpServer extends AsyncTask2 {
        final String dirPath;

        public CheckHttpServer(String dirPath) {
            this.dirPath = dirPath;
        }

        @Override
        public void process(HashMap<String, Object> map) {
            // Locking on the outer instance makes the check and the creation one step, so two
            // tasks cannot both bind.
            synchronized (HttpServer.this) {
                // A closed socket means close() ran; the new Server uses the current dirPath.
                if (server == null || server.socket.isClosed()) {
                    try {
                        server = new Server(new File(dirPath), port);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // An open server is reused as it is, even when dirPath differs from its root.
                setSuccess(true);
                setResult(server);
            }
        }
    }

    public static final class Server {
        final File root;
        final ServerSocket socket;

        Server(File root, int port) throws IOException {
            // The root is made canonical so the prefix check in serve compares resolved paths.
            this.root = root.getCanonicalFile();
            // Backlog 50, bound to loopback, so only this device can connect.
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::acceptLoop, "http-server");
            // Daemon, so the accept loop never keeps the JVM alive.
            t.setDaemon(true);
            t.start();
        }

        /**
         * The actually bound port; with port 0 the system picks one.
         */
        public int getPort() {
            return socket.getLocalPort();
        }

        /**
         * Closing makes the blocked accept throw, and the loop then sees the closed socket and
         * ends.
         */
        public void close() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void acceptLoop() {
            while (!socket.isClosed()) {
                // Each client is served in turn on this one thread and closed by
                // try-with-resources, so a slow client delays the next.
                try (Socket client = socket.accept()) {
                    serve(client);
                } catch (IOException e) {
                    // Errors on one client are dropped and the loop goes on; only a closed socket
                    // stops it.
                    if (socket.isClosed()) return;
                }
            }
        }

        private void serve(Socket client) throws IOException {
            // ISO-8859-1 maps each byte to one char, so the raw request line survives; the headers
            // are never read.
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            // A client that closes early gives a null line, which becomes "null", splits into one
            // part and gets 405.
            String[] request = String.valueOf(reader.readLine()).split(" ");
            OutputStream out = client.getOutputStream();
            if (request.length < 2 || !"GET".equals(request[0])) {
                reply(out, "405 Method Not Allowed", "text/plain", 0);
                return;
            }
            // Query and fragment are cut before decoding, so "/app/a%20b.js?v=2" becomes "/app/a
            // b.js".
            String path = URLDecoder.decode(request[1].replaceFirst("[?#].*", ""), "UTF-8");
            // A trailing slash serves that directory's index.html, so "/" gives root/index.html.
            File file = new File(root, path.endsWith("/") ? path + "index.html" : path).getCanonicalFile();
            // The canonical path must lie under root plus a separator, so "../" escapes and the
            // root itself get 404, as do directories and missing files.
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                reply(out, "404 Not Found", "text/plain", 0);
                return;
            }
            String name = file.getName();
            // The extension is the text after the last dot; a name with no dot uses the whole
            // name, so "LICENSE" looks up "license", finds nothing and is sent as octet-stream.
            String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            // Headers go out first, with the length as file.length() at this moment.
            reply(out, "200 OK", type == null ? "application/octet-stream" : type, file.length());
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            out.flush();
        }

        private static void reply(OutputStream out, String status, String type, long length) throws IOException {
            // Every response closes the connection, and the body length is stated up front.
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
