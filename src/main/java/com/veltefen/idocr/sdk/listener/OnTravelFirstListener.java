package com.veltefen.idocr.sdk.listener;

import com.veltefen.idocr.sdk.bean.TravelFirstRequest;

/**
 * The answer to the first request of an HTTP travel read (the server's token).
 */
public interface OnTravelFirstListener {
    void onReadTravelSuccess(TravelFirstRequest firstRequest);

    void onTravelFailed(String desc);
}
