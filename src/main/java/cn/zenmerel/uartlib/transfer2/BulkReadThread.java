/*
 * Marked deprecated, this runnable reads one USB endpoint with blocking bulk transfers in a loop
 * and offers each result to a PacketQueue until stop clears the running flag.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.chip.type.ChipType2;

@Deprecated
public class BulkReadThread implements Runnable {

    private UsbDeviceConnection connection;
    private boolean running = false;
    private UsbEndpoint endpoint;
    private PacketQueue receiver;
    private int packetSize;

    public BulkReadThread(ChipType2 chip, final UsbDeviceConnection connection, PacketQueue pool,
                          final UsbEndpoint out) {
        this.endpoint = out;
        this.connection = connection;
        this.receiver = pool;
        // CH341 reads into a fixed 512-byte buffer; other chips use the endpoint's maximum packet
        // size.
        packetSize = (chip == ChipType2.CHIP_CH341) ? 512 : out.getMaxPacketSize();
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
            long ms;
            int ns;
            // A fresh array each pass keeps an array already handed to the receiver from being
            // refilled by this loop.
            byte[] obuf = new byte[packetSize];
            int rc = connection
                    .bulkTransfer(endpoint, obuf, obuf.length, 700);
            // A negative result, an error or the 700 ms timeout, backs off 100 ms; a successful
            // read waits only 200 µs before the next.
            if (rc < 0) {
                ms = 100;
                ns = 0;
            } else {
                receiver.offer(endpoint, obuf, rc);
                ms = 0;
                ns = 200 * 1000;
            }
            pause(ms, ns);
        }
    }
}
