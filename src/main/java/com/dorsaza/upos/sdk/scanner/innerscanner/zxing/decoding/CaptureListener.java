/*
 * CaptureHandler calls it on the main thread, at most once per scan, with the decoded code.
 */
package com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding;

import com.google.zxing.Result;

/**
 * Told once a preview frame has been decoded.
 */
public interface CaptureListener {

    void decodeSuccess(Result rawResult);
}
