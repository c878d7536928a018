package com.veltefen.idocr.sdk.bean;

/**
 * A terminal's ID reader that knows its terminal code (device setting 10002).
 */
public interface ZKReader {
    String queryTerminalCode();
}
