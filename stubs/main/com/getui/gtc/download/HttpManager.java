// Stand-in for the Getui push SDK's HTTP client holder (not served by any registry): calls go through HttpURLConnection.
package com.getui.gtc.download;

import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpManager {
    static final Client client = new Client();

    static final class Client {
        Call newCall(Request request) {
            return new Call(request);
        }
    }

    static final class Call {
        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        Response execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            return new Response(connection);
        }
    }
}
