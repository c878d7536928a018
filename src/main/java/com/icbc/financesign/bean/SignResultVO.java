/*
 * Plain public-field holder; both fields start null.
 */
package com.icbc.financesign.bean;

/**
 * Result of the signing flow handed to the host app: the bank's code and its message.
 */
public class SignResultVO {
    public String tranCode;
    public String tranMsg;
}
