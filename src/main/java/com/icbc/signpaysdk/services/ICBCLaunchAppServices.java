/*
 * Holds no state: each method works only on its arguments, so one instance can serve any number of
 * orders. A caller checks the order with checkOrderData, fetches start parameters with
 * getStartActParams and checks the bank app with checkIsInstall before starting it.
 * getStartActParams blocks until the reply or a timeout, so it must run off the main thread, where
 * Android refuses network calls.
 */
package com.icbc.signpaysdk.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.icbc.signpaysdk.model.PayReq;
import com.icbc.signpaysdk.model.StartActParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The steps before the bank app is started: the order's check, the merchant server's start
 * parameters and the check that the bank app is installed.
 */
public class ICBCLaunchAppServices {

    /**
     * An order needs its application, message id, content, signature and time.
     */
    public boolean checkOrderData(PayReq payReq) {
        // TextUtils.isEmpty treats null and "" alike, so a field holding an empty string fails
        // too; charset, format, sign_type and the interface fields are not required here.
        return payReq != null
                && !TextUtils.isEmpty(payReq.getApp_id())
                && !TextUtils.isEmpty(payReq.getMsg_id())
                && !TextUtils.isEmpty(payReq.getBiz_content())
                && !TextUtils.isEmpty(payReq.getSign())
                && !TextUtils.isEmpty(payReq.getTimestamp());
    }

    /**
     * Posts the order to the merchant server, form-encoded, and reads its JSON answer; null when
     * the server cannot be reached or answers with something else.
     */
    public StartActParam getStartActParams(String address, PayReq payReq, Context context) {
        // Insertion order is kept, so the body always lists the fields in this order, e.g.
        // interfaceName=...&interfaceVersion=...&...&biz_content=...
        Map<String, String> form = new LinkedHashMap<>();
        form.put("interfaceName", payReq.getInterfaceName());
        form.put("interfaceVersion", payReq.getInterfaceVersion());
        form.put("app_id", payReq.getApp_id());
        form.put("msg_id", payReq.getMsg_id());
        form.put("charset", payReq.getCharset());
        form.put("format", payReq.getFormat());
        form.put("sign_type", payReq.getSign_type());
        form.put("sign", payReq.getSign());
        form.put("timestamp", payReq.getTimestamp());
        form.put("biz_content", payReq.getBiz_content());
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                // The ampersand goes only between fields, never before the first or after the
                // last.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only values are encoded: a null value is sent empty, as in sign_type=, and a
                // value a b&c goes out as a+b%26c.
                body.append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(address).openConnection();
            // Each limit is 15 seconds; running over throws, and the catch below turns that into
            // null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Needed before getOutputStream so the connection sends a request body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Only 200 counts; any other status, 201 and 204 included, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("paySDK", "merchant server answered " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // The whole reply is gathered as bytes and decoded once, so a UTF-8 character split
            // across two 4096-byte reads stays whole.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    reply.write(buf, 0, len);
                }
            }
            // Anything parse throws is caught below and also gives null.
            return StartActParam.parse(reply.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("paySDK", "start parameters not fetched", e);
            return null;
        } finally {
            // conn is still null when the URL could not be built or opened; otherwise the
            // connection is released on every path, early return included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package the system does not report, which
     * is mapped to false; flags 0 asks for no extra details.
     */
    public boolean checkIsInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
