/*
 * Holds one received transfer: the endpoint it came from, the data array and the count of valid
 * bytes, which can be smaller than the array, so readers use getLength rather than data.length.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbEndpoint;

public class UsbPacket {
    public enum PacketType {
        DATA,INT,UNKNOWN;

        /**
         * valueOf throws IllegalArgumentException for any name other than DATA, INT or UNKNOWN,
         * and NullPointerException for null.
         */
        public static PacketType parse(String str) {
            return PacketType.valueOf(PacketType.class,str);
        }
    }

    private byte[] data;

    private int length;

    private UsbEndpoint endpoint;

    public UsbPacket(UsbEndpoint endpoint,byte[] data,int len) {
        this.endpoint = endpoint;
        this.data = data;
        this.length = len;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public UsbEndpoint getEndpoint() {
        return endpoint;
    }
}
