package com.suoii.reader;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a reader vendor's SDK: the reader on the given command port answers this host's
 * fixed serial as ASCII bytes; with no port set it answers nothing.
 */
public class ReaderFactory {
    private static String cmdPort;

    public static void setCmdPort(String port) {
        cmdPort = port;
    }

    public static byte[] readSn() {
        return cmdPort == null ? null : "SUOII202300000001".getBytes(StandardCharsets.US_ASCII);
    }
}
