// Stand-in for the Getui push SDK's HTTP response class (not served by any registry): a body that saves itself to a file.
package com.getui.gtc.base.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class Response {
    private final Body body;

    public Response(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        this.body = code >= 200 && code < 300 ? new Body(connection) : null;
    }

    /** Null when the server answered with an error status. */
    public Body body() {
        return body;
    }

    public static final class Body {
        private final HttpURLConnection connection;

        Body(HttpURLConnection connection) {
            this.connection = connection;
        }

        public void file(File target) throws IOException {
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
