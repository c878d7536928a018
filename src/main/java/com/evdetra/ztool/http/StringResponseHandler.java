/*
 * Reads an error stream fully into memory and passes subclasses the status code with the body as
 * text.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.CopyJob;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class StringResponseHandler implements ResponseHandler {

    @Override
    public final void onResponse(int code, InputStream stream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        CopyJob pump = new CopyJob(stream, bos);
        pump.copy(0);
        byte[] buf = bos.toByteArray();
        pump.close();
        // Decoded with the platform default charset; a null stream makes copy return false, which
        // gives empty text.
        String errorMessage = new String(buf);
        onResponseText(code, errorMessage);
    }

    public abstract void onResponseText(int responseCode, String responseText);

}
