/*
 * Sends queued byte arrays to one bulk OUT endpoint from a dedicated thread. enqueue adds to a
 * queue capped at 1000 entries and blocks while it is full. run() takes one array at a time, waits
 * 10 ms whenever the queue is empty, and pauses 0.1 ms after each transfer attempt. stop() ends
 * the loop and drops anything still queued.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class WriteThread implements Runnable {

    private boolean running = false;
    private UsbDeviceConnection usbConnection;
    private UsbEndpoint endpoint;
    private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>(
            1000);

    public WriteThread(UsbDeviceConnection usbConnection, UsbEndpoint endpoint) {
        this.usbConnection = usbConnection;
        this.endpoint = endpoint;
        // running starts true here, so run() loops without a separate start call.
        running = true;
    }

    private void sleepQuietly(long m, int n) {
        try {
            Thread.sleep(m, n);
        } catch (InterruptedException e) {
        }
    }

    public void stop() {
        running = false;
        mQueue.clear();
    }

    public void enqueue(byte[] data) {
        try {
            mQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        byte[] buffer = null;
        // a failed write keeps the same buffer and retries it
        boolean isPoll = true;
        while (running) {
            if (isPoll) {
                buffer = mQueue.poll();
            }
            if (buffer != null) {
                int length = usbConnection.bulkTransfer(endpoint, buffer,
                        buffer.length, 1500);
                // Any result of zero or fewer bytes counts as a failure, and the same array is
                // resent until a write succeeds or stop() is called.
                if (length <= 0) {
                    Logger.log("SerialAsyncTransferUtil writeSerialData failed");
                    isPoll = false;
                } else {
                    isPoll = true;
                }
            } else {
                sleepQuietly(10, 0);
                continue;
            }
            // This pause is 100,000 ns, which is 0.1 ms between attempts.
            sleepQuietly(0, 100000);
        }
    }
}
