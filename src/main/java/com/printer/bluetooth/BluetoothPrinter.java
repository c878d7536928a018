/*
 * Drives a printer over a Bluetooth RFCOMM socket on the serial port profile UUID, using the input
 * and output streams it shares with Printer2. connect() opens the socket, may probe which printer
 * command language answers by calling readStatus() for ESC, CPCL and TSC in turn, and then starts
 * ReadThread. Once ReadThread runs, incoming bytes go into the received buffer under lock, and
 * readStatus() waits on that lock instead of polling the stream. Any failed write or read marks
 * the printer disconnected and posts onDisconnected to the UI thread. close() tears all of this
 * down.
 */
package com.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import com.printer.common.ByteUtil;
import com.printer.common.HexUtil;
import com.printer.common.Listener;
import com.printer.common.Logger;
import com.printer.common.Protocol;
import com.printer.common.UiThread;
import com.printer.config.PrinterConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class BluetoothPrinter extends Printer2 {
    private static final String TAG = "";
    /**
     * Both the secure and the insecure socket are created against this serial port profile UUID,
     * so the printer has to offer that service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Monitor for received: ReadThread appends to it and calls notifyAll under this lock, and
     * readStatus() resets, waits on and reads received under it.
     */
    private final Object lock = new Object();
    private BluetoothAdapter adapter = null;
    /**
     * Collects every byte ReadThread reads; readStatus() clears it before sending a query so that
     * only the reply to that query is parsed.
     */
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private String address;
    /**
     * Length of ReadThread's last read, -1 until the first read.
     */
    private int bytesRead = -1;
    private Listener listener;
    private List<Listener> pendingCommands = new ArrayList<>();
    /**
     * Printer language as a Protocol constant, 0 when not yet known; it is copied from the config
     * and written back to it by setStatus().
     */
    private int status = 0;
    /**
     * Scratch buffer used only by ReadThread; each chunk is copied out before the next read
     * overwrites it.
     */
    private byte[] buffer = new byte[128];
    private boolean connected = false;
    /**
     * In connect(), true selects createRfcommSocketToServiceRecord and false the insecure variant.
     */
    private boolean secure = false;
    /**
     * Null until connect() succeeds and again after close(); while it is null, readStatus() polls
     * the stream itself.
     */
    private ReadThread readThread = null;
    private PrinterConfig config = null;

    /**
     * Keeps the config itself as well as its values, because connect() writes the device name into
     * it and setStatus() mirrors the status into it.
     */
    public BluetoothPrinter(PrinterConfig config) {
        this.config = config;
        this.address = config.address;
        this.listener = config.listener;
        this.status = config.status;
        this.secure = config.secure;
    }

    /**
     * Records the detected language here and in the config, then reports a successful connection
     * by posting onConnected to the UI thread; only connect() calls it, after the socket is open.
     */
    private void setStatus(final int status) {
        this.status = status;
        config.status = status;
        if (listener != null) {
            UiThread.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onConnected();
                }
            });
        }
    }

    /**
     * Does nothing when no listener is set; otherwise onConnectFailed runs later on the UI thread.
     */
    private void notifyFailed() {
        if (listener != null) {
            UiThread.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onConnectFailed();
                }
            });
        }
    }

    /**
     * Sends the status query for the given language and decodes only the first reply byte: 0 for
     * ready, a negative code for a reported fault, -1 when nothing arrives within about 2 s, and
     * otherwise the byte as 0..255. Example: an ESC reply of 0x24 fails the 0x12 test and has bit
     * 0x20 set, so the result is -2; an ESC reply of 0x02 matches none of the masks and the result
     * is 2.
     */
    @Override
    public final int readStatus(int command) throws IOException {
        if (command == 0) {
            return -1;
        }
        synchronized (lock) {
            // Drops bytes left from earlier traffic so that the wait below cannot take them for
            // this reply.
            if (received.size() > 0) received.reset();
        }
        // map the protocol constant to the case handled below
        int mode = command == Protocol.ESC ? Protocol.ESC : command == Protocol.TSC ? Protocol.TSC : command == Protocol.CPCL ? Protocol.CPCL : 0;
        byte cmd[];
        switch (mode) {
            case Protocol.ESC:
                cmd = new byte[]{0x10, 0x04, 0x02};
                sendImmediately(cmd);
                break;
            case Protocol.TSC:
                cmd = new byte[]{0x1B, 0x21, 0x3F};
                sendImmediately(cmd);
                break;
            case Protocol.CPCL:
                cmd = new byte[]{0x1B, 0x68};
                sendImmediately(cmd);
                break;
            // Any other command sends nothing, but the method still waits and returns whatever
            // byte arrives.
            default:
                break;
        }
        byte[] bytes = null;
        int length = 0;
        // A 2000 ms deadline on the uptime clock, which does not jump when the wall clock is
        // changed.
        long now = SystemClock.uptimeMillis(), timeout = now + 2000;
        // Polling path, used by connect() before ReadThread exists: it checks the stream every 100
        // ms and stops at the first non-empty read.
        if (readThread == null) {
            while (timeout > now) {
                if (input.available() > 0) {
                    // The array is sized from the first available() count and then reused, so a
                    // longer reply is read only up to that size.
                    if (bytes == null) bytes = new byte[input.available()];
                    length = input.read(bytes);
                }
                if (length > 0) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
                now = SystemClock.uptimeMillis();
            }
        } else {
            // Thread path: waits on lock in steps of up to 500 ms until ReadThread has appended
            // something or the deadline passes; notifyAll in ReadThread ends a wait early.
            synchronized (lock) {
                while (true) {
                    if (received.size() == 0 && timeout > now) {
                        try {
                            lock.wait(500);
                        } catch (InterruptedException ignored) {
                        }
                        now = SystemClock.uptimeMillis();
                    } else break;
                }
                if (received != null && received.size() > 0) {
                    length = received.size();
                    // Takes everything buffered so far, although only bytes[0] is decoded below.
                    bytes = received.toByteArray();
                }
            }
            if (bytes != null) {
                Logger.debug("model length" + length + "\thex:\t" +
                        HexUtil.encode(bytes));
            }
        }
        if (length > 0) {
            switch (mode) {
                case Protocol.ESC:
                    // An exact value of 0x12 means ready; otherwise the masks are checked in the
                    // order 0x20, 0x04, 0x40, and the first bit found set decides the code.
                    if (bytes[0] == 0x12) {
                        return 0;
                    }
                    if ((bytes[0] & 0x20) > 0) {
                        return -2;
                    }
                    if ((bytes[0] & 0x04) > 0) {
                        return -3;
                    }
                    if ((bytes[0] & 0x40) > 0) {
                        return -4;
                    }
                    break;
                case Protocol.TSC:
                    // Zero means ready; otherwise the first mask that matches in this chain wins,
                    // so 0x24 gives -15 through bit 0x20 even though bit 0x04 is also set.
                    if (bytes[0] == 0x00) {
                        return 0;
                    } else {
                        if ((bytes[0] & 0x20) > 0) {
                            return -15; // printing (busy), kept apart from the print success code 1
                        } else if ((bytes[0] & 0x04) > 0) {
                            return -2;
                        } else if ((bytes[0] & 0x01) > 0) {
                            return -3;
                        } else if ((bytes[0] & 0x80) > 0) {
                            return -4;
                        } else if ((bytes[0] & 0x02) > 0) {
                            return -5;
                        } else if ((bytes[0] & 0x03) > 0) {
                            return -6;
                        } else if ((bytes[0] & 0x05) > 0) {
                            return -7;
                        } else if ((bytes[0] & 0x08) > 0) {
                            return -8;
                        } else if ((bytes[0] & 0x09) > 0) {
                            return -9;
                        } else if ((bytes[0] & 0x0A) > 0) {
                            return -10;
                        } else if ((bytes[0] & 0x0B) > 0) {
                            return -11;
                        } else if ((bytes[0] & 0x0C) > 0) {
                            return -12;
                        } else if ((bytes[0] & 0x0D) > 0) {
                            return -13;
                        } else if ((bytes[0] & 0x10) > 0) {
                            return -14;
                        }
                    }
                    break;
                case Protocol.CPCL:
                    // Zero is ready and any odd value is busy, while 0x02, 0x04 and 0x06 are
                    // compared exactly, so 0x03 gives -15 and 0x08 falls through and returns 8.
                    if (bytes[0] == 0x00) {
                        return 0;
                    } else if ((bytes[0] & 0x01) > 0) {
                        return -15; // busy
                    } else if (bytes[0] == 0x02) {
                        return -2;
                    } else if (bytes[0] == 0x04) {
                        return -3;
                    } else if (bytes[0] == 0x06) {
                        return -4;
                    }
                    break;
                default:
                    break;
            }
            // Reached when a reply arrived but no case matched; masking with 0xff turns a negative
            // byte into 128..255.
            return bytes[0] & 0xff;
        }
        // No reply came before the deadline; connect() takes -1 to mean that the language did not
        // answer.
        return -1;
    }

    @Override
    public final boolean isConnected() {
        return connected;
    }

    /**
     * Writes the whole vector and flushes it. It returns false without touching the vector when
     * there is no socket or stream, or when the vector is null; in every other case the vector is
     * cleared, even when the write throws, so a caller must rebuild it before retrying.
     */
    @Override
    public final boolean sendBytes(Vector<Byte> tosend) throws IOException {
        if (socket == null || output == null) {
            return false;
        }
        if (tosend == null)
            return false;
        try {
            Log.e(TAG, "send\r\n" + tosend.size() + "\t" + ByteUtil.format(ByteUtil.toByteArray(tosend)));
            output.write(ByteUtil.toByteArray(tosend), 0, tosend.size());
            output.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Exception occur while sending data to printer: ", e);
            // A failed write counts as a lost link: the flag drops, the UI thread is told, and the
            // exception still reaches the caller.
            connected = false;
            if (listener != null) {
                UiThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onDisconnected();
                    }
                });
            }
            throw e;
        } finally {
            tosend.clear();
        }
    }

    /**
     * Handles failure the same way as sendBytes() but writes the array as given; readStatus()
     * sends its queries through it, so a failed query also raises onDisconnected and the
     * IOException.
     */
    @Override
    public final boolean sendImmediately(byte[] buffer) throws IOException {
        if (socket == null || output == null) {
            return false;
        }
        try {
            output.write(buffer, 0, buffer.length);
            output.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Exception occur while sending data immediately: ", e);
            connected = false;
            if (listener != null) {
                UiThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onDisconnected();
                    }
                });
            }
            throw e;
        }
    }

    /**
     * Blocks the calling thread until socket.connect() returns. The result is true once the socket
     * is open and ReadThread has started, false when Bluetooth is off, the address is invalid or
     * an IOException occurs, and a RuntimeException is thrown when there is no adapter.
     */
    @Override
    public final boolean connect() {
        Logger.log(TAG, "try to open connect printer");
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new RuntimeException("The device does not support Bluetooth！");
        }
        // An ongoing discovery scan slows down RFCOMM connection setup, so it is cancelled first.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        if (!adapter.isEnabled()) {
            Logger.log(TAG, "Bluetooth is not turned on...");
            return false;
        }
        try {
            if (listener != null) {
                UiThread.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
            // An invalid address skips ahead to the failure callback and a false result.
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                device = adapter.getRemoteDevice(address);
                // The device name is written back into the shared config, where
                // PrinterConfig.toString() prints it for the Bluetooth types.
                config.name = device.getName();
                socket = !secure ?
                        device.createInsecureRfcommSocketToServiceRecord(SPP_UUID)
                        : device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                input = socket.getInputStream();
                output = socket.getOutputStream();
                connected = true;
                if (listener != null) {
                    // Probing happens only when a listener is set and the status is 0. ESC, CPCL
                    // and TSC are tried in that order and the first that does not return -1 is
                    // taken; each try can wait up to 2 s, so a printer that never answers costs
                    // about 6 s. A nonzero status is reported as it stands.
                    if (status == 0) {
                        UiThread.post(new Runnable() {
                            @Override
                            public final void run() {
                            }
                        });
                        if (readStatus(Protocol.ESC) == -1) {
                            if (readStatus(Protocol.CPCL) == -1) {
                                if (readStatus(Protocol.TSC) == -1) {
                                    // When no language answers, the failure callback fires, but
                                    // the socket stays open, ReadThread still starts and the
                                    // method returns true.
                                    notifyFailed();
                                } else {
                                    setStatus(Protocol.TSC);
                                }
                            } else {
                                setStatus(Protocol.CPCL);
                            }
                        } else {
                            setStatus(Protocol.ESC);
                        }
                    } else {
                        setStatus(status);
                    }
                }
                // Started only after probing, so the probes above read the stream directly and
                // this thread takes none of their replies.
                readThread = new ReadThread();
                readThread.start();
                return true;
            } else
                new RuntimeException("Bluetooth address is invalid");
            notifyFailed();
            return false;
        } catch (IOException e) {
            notifyFailed();
            return false;
        }
    }

    @Override
    public final int getStatus() {
        return status;
    }

    /**
     * Resets state and releases the socket and streams. Closing the socket makes the blocked read
     * in ReadThread throw, which ends its loop and, when a listener is set, posts onDisconnected.
     * If any close throws, the method returns false and the resources after it in this sequence
     * stay open.
     */
    @Override
    public final synchronized boolean close() {
        try {
            config = null;
            connected = false;
            status = 0;
            if (adapter != null) {
                adapter = null;
            }
            if (readThread != null) {
                // The flag only stops the loop between reads; the socket close below is what frees
                // a read in progress.
                readThread.running = false;
                readThread.interrupt();
                readThread = null;
            }
            if (socket != null) {
                socket.close();
            }
            if (device != null) {
                device = null;
            }
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (received != null) {
                received.close();
            }
            address = null;
            Logger.log(TAG, "close success");
            return true;

        } catch (IOException e) {
            Logger.log(TAG, "close error" + e);
            return false;
        }
    }

    /**
     * Background reader that fills received until it is stopped or the stream fails.
     */
    final class ReadThread extends Thread {
        boolean running = true;

        public ReadThread() {
        }

        @Override
        public final void run() {
            try {
                while (running) {
                    Logger.log(TAG, "");
                    // Blocks until data arrives; a -1 for end of stream is neither appended nor
                    // treated as an error, so the loop simply reads again.
                    bytesRead = input.read(buffer);
                    Logger.log(TAG, "len..." + bytesRead);
                    if (bytesRead > 0) {
                        // Copying, appending and notifying all happen under lock, so readStatus()
                        // never sees half a chunk. The 10 ms sleep also runs while the lock is
                        // held, so a waiting readStatus() resumes only after it.
                        synchronized (lock) {
                            byte[] tmp = new byte[bytesRead];
                            System.arraycopy(buffer, 0, tmp, 0, bytesRead);
                            received.write(tmp);
                            lock.notifyAll();
                            Thread.sleep(10);
                            UiThread.post(new Runnable() {
                                @Override
                                public final void run() {
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including the one that close() causes, ends the thread and
                // reports the disconnection; nothing here restarts the reader.
                connected = false;
                if (listener != null) {
                    UiThread.post(new Runnable() {
                        @Override
                        public final void run() {
                            Logger.log(TAG, "");
                            listener.onDisconnected();
                        }
                    });
                }
            }
        }
    }

}
