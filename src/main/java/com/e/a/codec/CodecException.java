package com.e.a.codec;

/**
 * Exception class to wrap codec errors.
 */
public final class CodecException extends Exception {

    public CodecException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so its trace is reported too.
     */
    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
