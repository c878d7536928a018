package com.veltefen.idocr.core;

import com.veltefen.idocr.sdk.bean.BusinessDataBean;

import java.net.ConnectException;

/**
 * Posts a document's data or a monitoring record (the bean's flag tells them apart) to the
 * vendor server, on the calling thread.
 */
public class BusinessDataClient {
    public static void submit(BusinessDataBean bean, ResponseListener listener) {
        try {
            listener.onSuccess("", HttpClient.getInstance().post("/travel/business", bean.toJson()));
        } catch (Exception e) {
            Logger.logError(e);
            listener.onFailure(e instanceof ConnectException ? "F20001" : "F22003");
        }
    }
}
