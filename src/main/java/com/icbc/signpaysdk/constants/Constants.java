/*
 * Holds SDK-wide values; Version is static but not final, so it can be reassigned at run time.
 */
package com.icbc.signpaysdk.constants;

public class Constants {
    /**
     * Version of this SDK, sent to the bank app with each hand-off.
     */
    public static String Version = "1.0.0";

    /**
     * The bank's B2C payment address, handed to the merchant's callback.
     */
    public final String PAY_B2C_URL = "https://b2c.bank.example/servlet/b2cpay";
}
