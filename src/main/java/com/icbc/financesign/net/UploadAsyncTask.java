/*
 * Turns the bitmap into JPEG bytes in memory, then writes the multipart body by hand: one part per
 * form field, then the image as part "file", then the closing delimiter. A non-200 status or any
 * exception gives null with the reason in errMsg, and onPostExecute turns null into fail and text
 * into success. Only the first bitmap passed is read.
 */
package com.icbc.financesign.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.icbc.financesign.constants.UrlConstans;
import com.icbc.financesign.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads one image as JPEG to the bank's upload service, with the upload's form fields, in a
 * multipart/form-data POST. The listener hears the start on the main thread, then the server's
 * reply, the failure or the cancel.
 */
@SuppressWarnings("deprecation")
public class UploadAsyncTask extends AsyncTask<Bitmap, Void, String> {
    /**
     * Parts are separated by -- plus this text, which must match the Content-Type header and must
     * not appear in the field values or image bytes.
     */
    private static final String BOUNDARY = "----FinanceSignUpload";
    private static final int UPLOAD_QUALITY = 90;

    private final Map<String, String> params;
    private final String fileName;
    private final UploadImgListener listener;
    /**
     * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private String errMsg;

    public UploadAsyncTask(Map<String, String> params, String fileName, UploadImgListener listener) {
        this.params = params;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        HttpURLConnection conn = null;
        try {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            // The whole JPEG is built in memory at quality 90 before the connection opens.
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, image);

            conn = (HttpURLConnection) new URL(UrlConstans.getUploadImageUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> field : params.entrySet()) {
                // A field a=1 becomes --boundary, CRLF, the disposition line naming a, a blank
                // line, 1, CRLF. Values are written raw, without escaping.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            image.writeTo(out);
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.flush();

            int code = conn.getResponseCode();
            // Any status other than 200 counts as a failure, for example errMsg "HTTP 500", and
            // the reply body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                errMsg = "HTTP " + code;
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    body.write(buf, 0, len);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("upload failed: " + e);
            // A null exception message becomes the text "null" through String.valueOf.
            errMsg = String.valueOf(e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String resJson) {
        if (resJson != null) {
            listener.success(resJson);
        } else {
            listener.fail(errMsg);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute for a cancelled task, so neither success
        // nor fail follows.
        listener.onCancled();
    }
}
