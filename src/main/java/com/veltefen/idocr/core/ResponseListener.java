/*
 * Exactly one of the two is called per request; in HttpClient both run on the requesting thread.
 */
package com.veltefen.idocr.core;

/**
 * The answer to one request to the vendor server: the reply's body, or an error code as text.
 */
public interface ResponseListener {
    /**
     * In HttpClient the description is an error code as sent, such as "F22003", which
     * HttpClient.toCode turns into -22003.
     */
    void onFailure(String desc);

    void onSuccess(String desc, String data);
}
