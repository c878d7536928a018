/*
 * Host callback for the end of the signing flow, with a result in both the success and the error
 * case.
 */
package com.icbc.financesign.callback;

import com.icbc.financesign.bean.SignResultVO;

public interface FinanceResultCallBack {
    void onSuccess(SignResultVO result);

    void onError(SignResultVO result);
}
