/*
 * Recycles completed USB read requests: it polls the RequestQueue, gives each request a new buffer
 * of its endpoint's maximum packet size and queues it again so the device keeps being read.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.nio.ByteBuffer;

public class ReadRequestSubmitter implements Runnable {

    private RequestQueue requestQueue;
    private boolean running = false;
    int counter = 0;

    public ReadRequestSubmitter(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;

        running = true;
    }

    private void pause(long ms, int ns) {
        try {
            Thread.sleep(ms, ns);
        } catch (InterruptedException e) {
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        while (running) {
            if (counter == 10) counter = 0;
            int interval = 10000;
            UsbRequest req = requestQueue.dequeue();
            if (req != null) {
                UsbEndpoint endpoint = req.getEndpoint();
                // The buffer is stored as client data so the dispatcher can find the received
                // bytes once the request completes.
                ByteBuffer buffer = ByteBuffer.allocate(endpoint.getMaxPacketSize());
                req.setClientData(buffer);
                if (Build.VERSION.SDK_INT >= 26) {
                    req.queue(buffer);
                } else {
                    req.queue(buffer, endpoint.getMaxPacketSize());
                }
                counter++;
                interval = 1000;
            }
            // Sleeps 1 µs after resubmitting and 10 µs when the queue was empty, as the second
            // argument is nanoseconds.
            pause(0, interval);
        }
    }
}
