/*
 * Callback that HttpRequest invokes with a non-2xx status and its error stream.
 */
package com.evdetra.ztool.http;

import java.io.InputStream;

public interface ResponseHandler {
    void onResponse(int code, InputStream errorStream);
}
