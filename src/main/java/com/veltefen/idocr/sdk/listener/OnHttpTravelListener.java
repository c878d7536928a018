package com.veltefen.idocr.sdk.listener;

import com.veltefen.idocr.sdk.bean.TravelIdentityBean;

/**
 * The answer to the submission of a travel document's data over HTTP.
 */
public interface OnHttpTravelListener {
    void onReadTravelSuccess(TravelIdentityBean travelIdentityBean);

    void onTravelFailed(String desc);
}
