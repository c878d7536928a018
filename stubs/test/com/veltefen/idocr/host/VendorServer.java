/*
 * An accept thread gives each TCP connection a daemon thread with its own session flag, travel
 * chunks, card step and card text. The HTTP handlers and all connections share the token set and
 * the two record stores, which tests read afterwards.
 */
package com.veltefen.idocr.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.util.encoders.Hex;
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.json.JSONObject;

import standin.page.PageHost;

/**
 * Test host: the ID-document vendor's server on loopback, TCP and HTTP. It decrypts what it gets
 * with the key of the native crypto stand-in and answers from it. TCP replies are ASCII ("000000"
 * on success, F and a code on failure). The appId check at init always fails (F13001): this
 * stand-in has no licences to give. A TCP session frame (04, the key check block, FF...) opens a
 * read: then either a travel document's encrypted chunks follow, closed by the read's
 * monitoring record (DBDBDDBB...), and the document is checked and recorded under its reqID; or
 * an ID card read follows (05): the server sends SELECT and READ BINARY to the card through the
 * SDK, decodes the card's text block and, asked for the result (06), sends the holder encrypted.
 * Over HTTP, /travel/first hands out a token and /travel/business checks a document's data (flag
 * 01) and sends the holder back, or records a monitoring record (flag 02). Each frame and request it takes
 * is logged as a "server>" line (PageHost).
 */
public class VendorServer implements Closeable {
    private static final String OK = "000000";
    private static final String TAG = "A1";

    public final int tcpPort;
    public final int httpPort;
    public final Map<String, JSONObject> travelRecords = new ConcurrentHashMap<>();
    public final List<String> monitorRecords = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final ServerSocket tcp;
    private final HttpServer http;

    public VendorServer() throws IOException {
        this(0);
    }

    /** The server with its TCP side on this port (0: any free one). */
    public VendorServer(int port) throws IOException {
        tcp = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        tcpPort = tcp.getLocalPort();
        Thread accept = new Thread(() -> {
            while (!tcp.isClosed()) {
                try {
                    Socket socket = tcp.accept();
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/travel/first", exchange -> answer(exchange, () -> first(read(exchange))));
        http.createContext("/travel/business", exchange -> answer(exchange, () -> business(read(exchange))));
        http.start();
        httpPort = http.getAddress().getPort();
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        http.stop(0);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            boolean session = false;
            StringBuilder chunks = new StringBuilder();
            int cardStep = 0;
            byte[] cardText = null;
            byte[] frame;
            while ((frame = frame(in)) != null) {
                PageHost.logRequest("TCP", "tcp://" + s.getLocalAddress().getHostAddress() + ":" + tcpPort, frame);
                String reply;
                if (!session && frame[0] == 0x01) {
                    reply = "F13001";
                } else if (frame[0] == 0x04 && frame.length > 50 && isFiller(frame)) {
                    session = Arrays.equals(decrypt(Arrays.copyOfRange(frame, 1, 17)), new byte[0]);
                    reply = session ? OK : "F20002";
                } else if (!session) {
                    reply = "F20002";
                } else if (frame.length == 1 && frame[0] == 0x05) {
                    cardStep = 1;
                    reply = OK + TAG + "00A40000026011";
                } else if (frame.length == 1 && frame[0] == 0x06) {
                    out.write(EIDReadCardJNI.crypt(true, holder(cardText).getBytes(StandardCharsets.UTF_8)));
                    continue;
                } else if (cardStep > 0) {
                    boolean ok = frame.length >= 2 && frame[frame.length - 2] == (byte) 0x90 && frame[frame.length - 1] == 0;
                    if (ok && cardStep == 2) {
                        cardText = Arrays.copyOf(frame, frame.length - 2);
                    }
                    // At step 1 a 9000 answer to SELECT brings READ BINARY and moves to step 2. At
                    // step 2 the text block is kept and a bare acknowledgement is sent. Any status
                    // but 9000 gives F93006 and leaves the step unchanged.
                    reply = !ok ? "F93006" : cardStep++ == 1 ? OK + TAG + "00B0000000" : OK + TAG;
                } else {
                    byte[] more;
                    while (frame.length % 16 != 0 && (more = frame(in)) != null) {
                        frame = PassportChip.concat(frame, more);
                    }
                    byte[] plain = decrypt(frame);
                    String text = plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
                    if (text.startsWith("DBDBDDBB")) {
                        monitorRecords.add(text(text.substring(8)));
                        record(chunks);
                    } else {
                        chunks.append(text);
                    }
                    reply = plain == null ? "F20002" : OK;
                }
                out.write(reply.getBytes(StandardCharsets.US_ASCII));
            }
            record(chunks);
        } catch (Exception e) {
            // the client went away
        }
    }

    private static boolean isFiller(byte[] frame) {
        for (int i = 17; i < 50; i++) {
            if (frame[i] != (byte) 0xFF) return false;
        }
        return true;
    }

    /** One frame: what one read gives, and what has arrived behind it. */
    private static byte[] frame(InputStream in) throws IOException {
        byte[] buf = new byte[65536];
        // Frame boundaries follow read timing, not the client's writes, because TCP keeps no
        // message boundaries; this is why a split travel chunk is joined again above until its
        // length is a multiple of 16.
        int n = in.read(buf);
        if (n <= 0) return null;
        while (in.available() > 0 && n < buf.length) {
            n += in.read(buf, n, buf.length - n);
        }
        return Arrays.copyOf(buf, n);
    }

    /** The chunks of a travel document, once all are in: checked and recorded under its reqID. */
    private void record(StringBuilder chunks) {
        if (chunks.length() == 0) return;
        try {
            JSONObject document = new JSONObject(text(chunks.toString()));
            travelRecords.put(document.getString("reqID"), check(document));
        } catch (Exception e) {
            monitorRecords.add("bad document: " + e);
        }
        chunks.setLength(0);
    }

    private String holder(byte[] cardText) throws Exception {
        if (cardText == null || cardText.length != 256) {
            return new JSONObject().put("result", "F93001").toString();
        }
        String[] keys = {"name", "sex", "nation", "birthDate", "address", "idnum", "signingOrganization", "beginTime", "endTime"};
        JSONObject info = new JSONObject();
        int offset = 0;
        for (int i = 0; i < keys.length; i++) {
            info.put(keys[i], new String(cardText, offset, IdCard.FIELD_BYTES[i], StandardCharsets.UTF_16LE).trim());
            offset += IdCard.FIELD_BYTES[i];
        }
        // Sex code 1 becomes 男; every other code, 2 included, becomes 女.
        info.put("sex", "1".equals(info.getString("sex")) ? "男" : "女");
        return new JSONObject().put("result", "00").put("info", info).toString();
    }

    /**
     * A travel document's holder from DG1, with the checks this server can make: the data groups
     * against the SOD's hashes, and the chip's signature of the challenge with the DG15 key. With
     * no trust list and no paper here, issuer and paper are "0".
     */
    static JSONObject check(JSONObject document) throws Exception {
        MRZInfo mrz = new DG1File(new ByteArrayInputStream(Hex.decode(document.getString("dg1_str")))).getMRZInfo();
        SODFile sod = new SODFile(new ByteArrayInputStream(Hex.decode(document.getString("sod_str"))));
        MessageDigest digest = Util.getMessageDigest(sod.getDigestAlgorithm());
        boolean data = true;
        // Only the hashes are compared, and a group the document leaves out counts as matching.
        // The SOD's own signature and certificate, which ICAO 9303 passive authentication also
        // checks, are never verified.
        for (Map.Entry<Integer, byte[]> hash : sod.getDataGroupHashes().entrySet()) {
            String group = document.optString("dg" + hash.getKey() + "_str");
            data &= group.isEmpty() || Arrays.equals(digest.digest(Hex.decode(group)), hash.getValue());
        }
        boolean chip = false;
        String dg15 = document.optString("dg15_str");
        JSONObject sign = document.getJSONObject("check_sign");
        if (!dg15.isEmpty() && !sign.getString("signature").isEmpty()) {
            RSAPublicKey key = (RSAPublicKey) new DG15File(new ByteArrayInputStream(Hex.decode(dg15))).getPublicKey();
            ISO9796d2Signer verifier = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest(), true);
            verifier.init(false, new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent()));
            byte[] challenge = Hex.decode(sign.getString("challenge"));
            verifier.update(challenge, 0, challenge.length);
            chip = verifier.verifySignature(Hex.decode(sign.getString("signature")));
        }
        String name = mrz.getPrimaryIdentifier() + " " + mrz.getSecondaryIdentifier().replace('<', ' ').trim();
        return new JSONObject().put("classify", "1").put("idType", mrz.getDocumentCode()).put("idnum", mrz.getDocumentNumber())
                .put("enName", name).put("name", name).put("sex", mrz.getGender().toString())
                .put("countryCode", mrz.getIssuingState()).put("Nationality", mrz.getNationality())
                .put("birthDate", mrz.getDateOfBirth()).put("endTime", mrz.getDateOfExpiry())
                .put("PersonalNumber", mrz.getPersonalNumber()).put("MachineReadCode", mrz.toString().trim())
                .put("checkMRTD", new JSONObject().put("result_issuer", "0").put("result_paper", "0")
                        .put("result_data", data ? "1" : "0").put("result_chip", chip ? "1" : "0"));
    }

    private String first(JSONObject request) throws Exception {
        if (request.optString("reqid").isEmpty() || request.optString("session_key").length() != 64) {
            return new JSONObject().put("result", "01").put("result_detail", "F13009").toString();
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new JSONObject().put("result", "00").put("result_detail", OK + TAG).put("token", token).toString();
    }

    private String business(JSONObject bean) throws Exception {
        // Tokens are never removed, so one token from /travel/first serves any number of business
        // calls.
        if (!tokens.contains(bean.optString("token"))) {
            return new JSONObject().put("result", "01").put("result_detail", "F20002").toString();
        }
        String plain = new String(decrypt(Hex.decode(bean.getString("business_data"))), StandardCharsets.UTF_8);
        if ("02".equals(bean.optString("flag"))) {
            monitorRecords.add(text(plain.substring(8)));
            return new JSONObject().put("result", "00").toString();
        }
        JSONObject document = new JSONObject(text(plain));
        JSONObject reply = new JSONObject().put("result", "00").put("result_detail", OK)
                .put("reqid", encrypt(document.getString("reqID").getBytes(StandardCharsets.UTF_8)))
                .put("resultInfo", encrypt(check(document).toString().getBytes(StandardCharsets.UTF_8)));
        if (!document.optString("dg2_str").isEmpty()) {
            reply.put("picture1", encrypt(Hex.decode(document.getString("dg2_str"))));
        }
        return reply.toString();
    }

    private static JSONObject read(HttpExchange exchange) throws Exception {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            PageHost.logRequest(exchange.getRequestMethod(), "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI(), body);
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    private interface Answer {
        String get() throws Exception;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        byte[] bytes;
        try {
            bytes = answer.get().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception while building the answer gives a bare 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(String hex) {
        return new String(Hex.decode(hex), StandardCharsets.UTF_8);
    }

    private static String encrypt(byte[] plain) throws Exception {
        return Hex.toHexString(EIDReadCardJNI.crypt(true, plain)).toUpperCase();
    }

    /** The plain bytes, or null for bytes that are no ciphertext under the key. */
    private static byte[] decrypt(byte[] cipher) {
        try {
            return EIDReadCardJNI.crypt(false, cipher);
        } catch (Exception e) {
            return null;
        }
    }
}
