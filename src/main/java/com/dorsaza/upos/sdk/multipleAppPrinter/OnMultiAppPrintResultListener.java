/*
 * Callback that receives the integer result code of a multi-app print job.
 */
package com.dorsaza.upos.sdk.multipleAppPrinter;

import com.dorsaza.upos.sdk.ListenerInterface;

public interface OnMultiAppPrintResultListener extends ListenerInterface {
    void onPrintResult(int retCode);
}
