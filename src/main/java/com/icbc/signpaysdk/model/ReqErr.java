/*
 * Holds only the error type, which SignWebActivity passes on as the sign status.
 */
package com.icbc.signpaysdk.model;

/**
 * The bank app's report that it could not take a hand-off.
 */
public class ReqErr {
    private String errorType;

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
}
