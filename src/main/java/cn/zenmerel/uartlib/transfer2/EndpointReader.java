/*
 * Polls a shared PacketQueue on its own thread and hands each packet to a listener by its
 * endpoint's transfer type: interrupt endpoints go to onInterruptData, bulk endpoints to onData,
 * and packets from any other type are dropped. The loop runs until stop() clears the running flag,
 * sleeping briefly between polls.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;

public class EndpointReader implements Runnable{

    public interface EndpointListener {
        void onData(UsbEndpoint endpoint,byte[] data,int len);
        void onInterruptData(UsbEndpoint endpoint,byte[] data,int len);
    }

    private PacketQueue queue;

    private EndpointListener listener;

    private boolean running = false;

    public EndpointReader(PacketQueue queue,EndpointListener listener) {
        this.queue = queue;
        this.listener = listener;
        running = true;
    }


    /**
     * Interrupts are swallowed, so an interrupted pool thread keeps looping; only stop() ends the
     * loop.
     */
    private void pause(long millis, int nanos) {

        try {
            Thread.sleep(millis, nanos);
        } catch (InterruptedException e) {

        }
    }

    public void stop() {
        this.running = false;
    }


    @Override
    public void run() {
        int interval ;
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        while (running){
            // Sleep lengths are in nanoseconds: 10000 ns after an empty poll and 1000 ns after a
            // delivered packet, so a busy queue is drained with shorter gaps.
            interval = 10000;
            final UsbPacket packet = queue.poll();
            if (packet != null) {
                interval = 1000;
                int type = packet.getEndpoint().getType();
                if (type == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (listener != null) {
                        listener.onInterruptData(packet.getEndpoint(),
                                packet.getData(),
                                packet.getLength());
                    }
                } else if (type == UsbConstants.USB_ENDPOINT_XFER_BULK){

                    if (listener != null) {
                        listener.onData(packet.getEndpoint(), packet.getData(), packet.getLength());
                    }
                }
            }
            pause(0,interval);
        }
    }
}
