/*
 * Holds completed USB requests between the dispatcher and the resubmitter in a fair, first-in
 * first-out queue of at most 1000.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbRequest;

import java.util.concurrent.ArrayBlockingQueue;

public class RequestQueue {
    private final ArrayBlockingQueue<UsbRequest> requests = new ArrayBlockingQueue<UsbRequest>(1000, true);

    public void clear() {
        //关闭队列中所有请求
        UsbRequest request;
        while ((request = requests.poll()) != null) {
            request.close();
        }
        requests.clear();
    }

    public void enqueue(UsbRequest usbRequest) {
        try {
            // Blocks while 1000 requests are already waiting.
            requests.put(usbRequest);
        } catch (InterruptedException e) {
        }
    }

    public UsbRequest dequeue() {
        return requests.poll();
    }

    public int size() {
        return requests.size();
    }
}
