/*
 * Single-method callback; SignWebActivity calls it for both answers and errors.
 */
package com.icbc.financesign.callback;

/**
 * Receives the bank app's answer to a personal signing hand-off.
 */
public interface SignResultCallBack {
    void onSuccess(String status);
}
