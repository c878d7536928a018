/*
 * Wraps both ways of talking to the vendor server. TCP replies arrive as hex and are turned back
 * into text, and toCode decodes the error codes in them. openSession hands its frame to
 * ReaderHolder's TCP connection. requestFirstData posts through post to /travel/first and answers
 * through a ResponseListener, and handleFirstResult passes the address tag on to ReaderHolder. One
 * shared instance comes from getInstance.
 */
package com.veltefen.idocr.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The vendor server's two channels: the TCP replies, which are ASCII text ("000000" and data on
 * success, otherwise an error code with F for the minus sign), and the HTTP requests of the
 * travel read, made on the calling thread.
 */
public class HttpClient {
    public static HttpClient instance;

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Turns the hex of a TCP reply back into its text.
     */
    public String parseResponse(String hexReply) {
        return CodecUtils.toAscii(hexReply);
    }

    /** A reply's error code: "F20001" gives -20001; a reply that is no number gives -1. */
    public static int toCode(String reply) {
        try {
            // "000000" parses to 0, so callers test for success before calling this, as checkAppId
            // does.
            return Integer.parseInt(reply.replaceAll("F", "-"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Opens a session for a travel document's data on the TCP connection: the session frame
     * carries the chunk count and the session key. Returns 0 or an error code.
     */
    public int openSession(String cid, String reqId, String rand, long time, int chunkCount, String sessionKey)
            throws UnsupportedEncodingException {
        // The chunk count goes first as four upper-case hex digits, so 300 becomes "012C",
        // followed by the session key. The result is whatever sendBizData returns.
        return ReaderHolder.getInstance().sendBizData(cid, reqId, rand, time, String.format("%04X", chunkCount) + sessionKey);
    }

    /** Asks the server for the token of an HTTP travel read. */
    public void requestFirstData(String reqIdStr, String sessionKey, ResponseListener listener) {
        try {
            // The body is a JSON object with reqid and session_key; JSONObject escapes the values.
            String body = new JSONObject().put("reqid", reqIdStr).put("session_key", sessionKey).toString();
            // Success passes an empty description and the raw, unparsed response body.
            listener.onSuccess("", post("/travel/first", body));
        } catch (Exception e) {
            Logger.logError(e);
            // Only a refused connection is reported as F20001 (server connection failed). Any
            // other failure, including a non-200 status or a JSON error, is reported as F22003
            // (network timeout). Both are delivered on this same thread.
            listener.onFailure(e instanceof ConnectException ? "F20001" : "F22003");
        }
    }

    /** A first answer's detail carries the server's address tag after "000000". */
    public void handleFirstResult(String resultDetail) {
        ReaderHolder.getInstance().updateTagAddress(resultDetail);
    }

    public String post(String path, String body) throws IOException {
        // Uses hostAddress and httpReadTravelPort (default 80) as they stand at call time.
        URL url = new URL("http://" + ReaderConfig.hostAddress + ":" + ReaderConfig.httpReadTravelPort + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Blocks for up to 5 s to connect and 10 s waiting on each read of the reply; a
            // timeout surfaces as an IOException subclass.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the request stream even if the write throws.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, becomes an IOException
            // carrying the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads to the end of the stream in 4 KB pieces, holding the whole body in memory
                // before decoding it as UTF-8.
                while ((n = in.read(buf)) != -1) {
                    reply.write(buf, 0, n);
                }
                return reply.toString("UTF-8");
            }
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }
}
