package com.veltefen.idocr.sdk.listener;

import com.veltefen.idocr.sdk.bean.VeltefenResult;

/**
 * The answer to a read or an eID call: exactly one of the two methods is called per call.
 */
public interface OnGetResultListener {
    void onFailed(int code, String msg, String detail);

    void onSuccess(VeltefenResult result);
}
