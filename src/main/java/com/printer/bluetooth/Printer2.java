/*
 * Base printer type whose methods return fixed defaults (status -1, not connected, sends, connect
 * and close false, status 0) until a subclass overrides them, while subclasses share its input and
 * output streams.
 */
package com.printer.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class Printer2 {

    String simpleName = Printer2.class.getSimpleName();
    /**
     * Subclasses assign these when a connection opens; BluetoothPrinter reads and writes through
     * them directly.
     */
    protected InputStream input;
    protected OutputStream output;

    public Printer2() {
    }

    public int readStatus(int i) throws IOException {
        return -1;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean sendBytes(Vector<Byte> bytes) throws IOException {
        return false;
    }

    public boolean sendImmediately(byte[] bytes) throws IOException {
        return false;
    }

    public boolean connect() {
        return false;
    }

    public int getStatus() {
        return 0;
    }

    public synchronized boolean close() {
        return false;
    }
}
