// Stand-in for the X5 script dialog result (com.tencent.smtt.export.external.interfaces.JsResult, not served).
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
