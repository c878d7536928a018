/*
 * Polls every IN endpoint of a channel list with bulk reads and hands each result to a single
 * callback. collectEndpoints must run before run(), because it fills the endpoint list and sets
 * running; without it the loop exits at once. Each sweep reads the endpoints in turn while holding
 * a lock, then sleeps 50 ms outside it. stop() takes the same lock to clear the list, so clearing
 * never overlaps an iteration.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.chipinfo.ChipInfo.EndpointHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ReadThread implements Runnable {

    private UsbDeviceConnection connection;
    private List<UsbEndpoint> endpoints = new ArrayList<>();
    /**
     * The constructor keeps the caller's own list, and stop() clears it.
     */
    private ArrayList<EndpointHolder> channels;
    private boolean running = false;
    private final ReentrantLock lock = new ReentrantLock();
    private ReadCallback listener;

    public ReadThread(UsbDeviceConnection connection, ArrayList<EndpointHolder> channels) {
        this.connection = connection;
        this.channels = channels;
    }

    private void sleepQuietly(long m, int n) {
        try {
            Thread.sleep(m, n);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Channels with no IN endpoint are skipped; calling this twice adds each endpoint again.
     */
    public void collectEndpoints() {
        for (EndpointHolder channel : channels) {
            UsbEndpoint endpoint = channel.getInEndpoint();
            if (endpoint != null) {
                endpoints.add(endpoint);
            }
        }
        running = true;
    }

    public void setListener(ReadCallback l) {
        this.listener = l;
    }

    public void stop() {
        running = false;
        channels.clear();
        lock.lock();
        try {
            endpoints.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        while (running) {
            lock.lock();
            try {
                for (UsbEndpoint endpoint : endpoints) {
                    if (running) {
                        int pktSize = endpoint.getMaxPacketSize();
                        byte[] buffer = new byte[pktSize];
                        // Each read waits at most 100 ms, so one sweep can hold the lock for up to
                        // 100 ms per endpoint.
                        int length = connection.bulkTransfer(endpoint, buffer, buffer.length, 100);

                        // A zero-length read is still delivered as an empty array; negative
                        // results are dropped without notice.
                        if (length >= 0) {
                            byte[] temp = new byte[length];
                            System.arraycopy(buffer, 0, temp, 0, length);

                            // Reading the field once means a concurrent setListener(null) cannot
                            // turn the checked reference into null before the call.
                            ReadCallback callback = listener;
                            if (callback != null) {
                                callback.onData(endpoint, temp, length);
                            }
                        }

                    } else {
                        break;
                    }
                }
            } finally {
                lock.unlock();
                // Sleeping after the unlock gives stop() a window to take the lock between sweeps.
                sleepQuietly(50, 0);
            }
        }
    }

    public interface ReadCallback {
        /**
         * Use one callback handle data from different endpoints.<br>
         *
         * @param endpoint which endpoint the data come from
         * @param data     the received bytes
         * @param length   number of received bytes
         */
        void onData(UsbEndpoint endpoint, byte[] data, int length);
    }
}
