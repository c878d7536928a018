/*
 * Upload outcome callbacks, which UploadAsyncTask calls on the main thread.
 */
package com.icbc.financesign.net;

public interface UploadImgListener {
    void onStart();

    void success(String resJson);

    void fail(String errMsg);

    void onCancled();
}
