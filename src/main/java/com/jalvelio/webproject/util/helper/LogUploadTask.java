/*
 * Runnable that sends one log message, tagged from=crm, as a query parameter of an HTTP GET to a
 * fixed log endpoint.
 */
package com.jalvelio.webproject.util.helper;

import com.evdetra.ztool.TextUtils2;

public final class LogUploadTask implements Runnable {

    final String message;
    public LogUploadTask(String message){
        this.message = message;
    }

    @Override
    public final void run() {
        TextUtils2.httpGet("http://203.0.113.10:9091/log?message=" + message + "&from=crm", "utf-8");
    }
}
