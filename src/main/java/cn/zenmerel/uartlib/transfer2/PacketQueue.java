/*
 * Fair bounded queue of up to 10000 UsbPackets between a producer and EndpointReader's poll loop;
 * offer blocks while the queue is full, and poll returns null at once when it is empty.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbEndpoint;

import java.util.concurrent.ArrayBlockingQueue;

public class PacketQueue {

    private final ArrayBlockingQueue<UsbPacket> packets = new ArrayBlockingQueue<>(10000,true);

    public void clear() {
        packets.clear();
    }

    public void offer(UsbEndpoint endpoint,byte[] data,int len){
        UsbPacket request = new UsbPacket(endpoint,data,len);
        // An interrupt while waiting for space drops this packet silently.
        try {
            packets.put(request);
        } catch (InterruptedException e) {
        }
    }


    public UsbPacket poll() {
        return packets.poll();
    }

    public int size(){
        return packets.size();
    }
}
