/*
 * Static helpers that wrap Android's UsbDeviceConnection for USB control transfers and bulk OUT
 * transfers, keeping no state between calls. The vendor read and write helpers build bmRequestType
 * from the TransferFlags bits, while controlOut and controlInData take a type built by the caller;
 * variants without a timeout argument use 2000 ms. Overloads that take a SerialConnection unwrap
 * it with getConnection() and otherwise behave like their UsbDeviceConnection counterparts. The
 * bulk paths log the outgoing bytes as hex, then either return the raw byte count or compare it
 * with the requested length to give a boolean.
 */
package cn.zenmerel.uartlib.transfer;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.util.HexUtil;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer2.SerialConnection;

/**
 * All methods Usb Transfer
 * Include control transfer and bulk transfer
 */
public class UsbTransfer {

    // bmRequestType bits for control transfers
    public final class TransferFlags{
        /**
         * Bit 6 set (0x40) marks a vendor-type request; OR-ed with a direction bit, vendor OUT is
         * 0x40 and vendor IN is 0xC0.
         */
        public static final int REQUEST_VENDOR  = (1<<6);

        /**
         * Direction bit 7 clear means host-to-device; the value is 0, so OR-ing it leaves the type
         * unchanged.
         */
        public static final int REQUEST_OUT     = (0<<7);

        public static final int FLAG_NONE       = 0;

        /**
         * Bit 7 set (0x80) marks device-to-host, so the device fills the data buffer.
         */
        public static final int REQUEST_IN      = (1<<7);

    }

    /**
     * Vendor OUT request with no data stage and a fixed 2000 ms timeout; returns controlTransfer's
     * result, which is negative on failure.
     */
    public static int vendorWrite(UsbDeviceConnection usbDeviceConnection, int bRequest, int wValue, int wIndex){
        return usbDeviceConnection.controlTransfer(TransferFlags.REQUEST_VENDOR | TransferFlags.REQUEST_OUT,
                bRequest, wValue, wIndex, null, 0, 2000);
    }

    public static int vendorWriteTimeout(UsbDeviceConnection usbDeviceConnection, int bRequest, int wValue, int wIndex,
                        int timeout){
        return usbDeviceConnection.controlTransfer(TransferFlags.REQUEST_VENDOR | TransferFlags.REQUEST_OUT,
                bRequest, wValue, wIndex, null, 0, timeout);
    }


    /**
     * Reads up to data.length bytes into data and returns the count actually received, or a
     * negative value on failure, so check it before trusting the buffer.
     */
    public static int vendorRead(UsbDeviceConnection usbDeviceConnection, int bRequest, int wValue, int wIndex,
                        byte[] data){
        return usbDeviceConnection.controlTransfer(TransferFlags.REQUEST_VENDOR | TransferFlags.REQUEST_IN,
                bRequest, wValue, wIndex, data, data.length, 2000);
    }

    public static int vendorReadTimeout(UsbDeviceConnection usbDeviceConnection, int bRequest, int wValue, int wIndex,
                        byte[] data, int timeout){
        return usbDeviceConnection.controlTransfer(TransferFlags.REQUEST_VENDOR | TransferFlags.REQUEST_IN,
                bRequest, wValue, wIndex, data, data.length, timeout);
    }

    /**
     * bRequestType is sent unchanged, so the caller must set the direction and type bits itself;
     * there is no data stage.
     */
    public static int controlOut(UsbDeviceConnection usbDeviceConnection, int bRequest, int bRequestType, int wValue, int wIndex,
                        int timeout){
        return usbDeviceConnection.controlTransfer(bRequestType,
                bRequest, wValue, wIndex, null, 0, timeout);
    }

    /**
     * Like vendorRead, but with a bRequestType chosen by the caller; for the device to return
     * data, that type needs the IN bit 0x80.
     */
    public static int controlInData(UsbDeviceConnection usbDeviceConnection, int bRequest, int bRequestType, int wValue, int wIndex,
                        byte[] data){
        return usbDeviceConnection.controlTransfer(bRequestType,
                bRequest, wValue, wIndex, data, data.length, 2000);
    }

    /**
     * Sends at most bufferSize bytes on the OUT endpoint of the port numbered direction. For
     * example, 100 bytes with bufferSize 64 sends 64. Returns -1 when no port has that number.
     */
    public static int writeToEndpoint(UsbDeviceConnection usbDeviceConnection, ChipInfo chipInfo, int direction, byte[] data,
                        int bufferSize, int timeout) throws ChipException{
        // A null connection is reported as ChipException before any endpoint lookup.
        if (usbDeviceConnection==null) throw new ChipException("the device isn't opened");

        // Only the first entry whose serial id equals direction is used, because the loop returns
        // from inside; the -1 below is reached only when no entry matches.
        for (ChipInfo.EndpointHolder endpointHolder : chipInfo.getSerialEntries()) {
            if(direction==endpointHolder.getSerialId()){
                UsbEndpoint usbEndpoint = endpointHolder.getOutEndpoint();
                int maxPacketSize=usbEndpoint.getMaxPacketSize();
                int length=data.length>bufferSize?bufferSize:data.length;
                return bulkTransfer(usbDeviceConnection, usbEndpoint, data, length, timeout);
            }
        }
        return -1;
    }
    /**
     * Same request as the UsbDeviceConnection overload, issued on the connection held by the
     * SerialConnection.
     */
    public static int vendorWrite(SerialConnection connection, int bRequest, int wValue, int wIndex){
        return connection.getConnection().controlTransfer(TransferFlags.REQUEST_VENDOR | TransferFlags.REQUEST_OUT,
                bRequest, wValue, wIndex, null, 0, 2000);
    }

    public static int vendorWriteTimeout(SerialConnection connection, int bRequest, int wValue, int wIndex,
                        int timeout){
        return connection.getConnection().controlTransfer(TransferFlags.REQUEST_VENDOR | TransferFlags.REQUEST_OUT,
                bRequest, wValue, wIndex, null, 0, timeout);
    }


    public static int vendorRead(SerialConnection connection, int bRequest, int wValue, int wIndex,
                        byte[] data){
        return connection.getConnection().controlTransfer(TransferFlags.REQUEST_VENDOR | TransferFlags.REQUEST_IN,
                bRequest, wValue, wIndex, data, data.length, 2000);
    }

    public static int vendorReadTimeout(SerialConnection connection, int bRequest, int wValue, int wIndex,
                        byte[] data, int timeout){
        return connection.getConnection().controlTransfer(TransferFlags.REQUEST_VENDOR | TransferFlags.REQUEST_IN,
                bRequest, wValue, wIndex, data, data.length, timeout);
    }

    /**
     * Send all data by BulkTransfer
     */
    public static boolean bulkSend(UsbDeviceConnection connection, UsbEndpoint usbEndpoint, byte[] data, int timeout){
        // Logs the whole array as hex before the single transfer attempt.
        Logger.log("try send:"+ HexUtil.toHexString(data,data.length));
     // Success needs one bulkTransfer call to move the whole array; a short write or a negative
     // error both return false, and nothing is retried.
     if(connection.bulkTransfer(usbEndpoint,data,data.length,timeout)==data.length){
         Logger.log("send success");
         return true;
     }
     Logger.log("send fail");
     return false;
    }

    public static boolean sendData(UsbDeviceConnection connection, UsbEndpoint usbEndpoint, byte[] data, int length, int timeout){
        Logger.log("try send:"+ HexUtil.toHexString(data,length));
        // Same rule as bulkSend, applied only to the first length bytes of data.
        if(connection.bulkTransfer(usbEndpoint,data,length,timeout)==length){
            Logger.log("send success");
            return true;
        }
        Logger.log("send fail");
        return false;
    }

    /**
     * BulkTransfer data return the length that actually transported
     */
    public static int bulkTransfer(UsbDeviceConnection connection, UsbEndpoint usbEndpoint, byte[] data, int length, int timeout){
        // The count is returned unchecked; it may be less than length, or negative when the
        // transfer fails, so callers decide how to treat partial sends.
        Logger.log("try send:"+ HexUtil.toHexString(data,length));
        int count=0;
        count=connection.bulkTransfer(usbEndpoint,data,length,timeout);
        return count;
    }

}
