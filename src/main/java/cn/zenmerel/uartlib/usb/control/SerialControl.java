/*
 * Drives modem-control lines and hardware flow control on multi-port serial chips through vendor
 * control requests. setDtr and setRts read the port's cached modem byte from ModemByteRecords, set
 * or clear one bit, and push the register with writeModemRegister. They store the new byte only
 * after the device accepts it, so the cache follows the last successful write. setHardwareFlow
 * keeps no state: it packs a two-byte value whose layout depends on whether the chip type is in
 * its list, then sends it as wValue or wIndex. Every method reports failure as -1 or false instead
 * of throwing.
 */
package cn.zenmerel.uartlib.usb.control;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.exception.UartLibException;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

public class SerialControl {

    /**
     * Bit 6 (0x40) of the modem byte; setRts sets or clears it.
     */
    private static final byte BIT_RTS = 0x40;
    /**
     * Bit 5 (0x20) of the modem byte; setDtr sets or clears it.
     */
    private static final byte BIT_DTR = 0x20;
    /**
     * As an unsigned byte this is 0xA4; adding port index 0 or 1 gives the request for that port.
     */
    private static final byte PORT_BASE = -92;
    /**
     * As an unsigned byte 0xA8, the request used for flow-control settings.
     */
    private static final byte REQ_FLOW_SET = -88;
    private static final byte REQ_MODEM_READ = -95;

    /**
     * As an unsigned byte 0x80, the low byte used to enable flow on chips outside the list.
     */
    private static final byte BIT_HIGH = -128;
    /**
     * OR-ed with 0x80 to give 0x90, the low byte used to disable flow on chips outside the list.
     */
    private static final byte BIT_SIXTEEN = 0x10;

    public static int writeModemRegister(UsbDeviceConnection connection, int serial, int data){
        // Keeps only the low 8 bits, so a sign-extended value such as -96 becomes 0xA0 (160).
        int target = ((byte)data) & 0xff;
        int request;
        // ports 0/1 use requests 0xA4/0xA5, ports 2/3 use 0xB4/0xB5
        if (serial <= 1) {
            // Example: port 1 gives 1 + (-92) = -91, whose low byte is 0xA5.
            request = ((byte) serial) + PORT_BASE;
        } else {
            // Ports above 3 have no request and return -1 without any transfer.
            if (serial > 3) {
                return -1;
            }
            // Example: port 2 gives 2 - 78 = -76, whose low byte is 0xB4; port 3 gives 0xB5.
            request = ((byte) serial) - 76 - 2;
        }
        // The device receives the bitwise complement: for target 0x60, ~0x60 has low byte 0x9F.
        // The result is controlTransfer's, negative on failure.
        return UsbTransfer.vendorWriteTimeout(connection, request, ~target, 0, 2000);
    }

    public static boolean setDtr(UsbDeviceConnection connection, UsbDevice usbDevice, int num, boolean dtr) {
        int temp;
        try {
            // An unregistered device or port throws here, so nothing is sent and false is
            // returned.
            temp = ModemByteRecords.getInstance().getModem(usbDevice, num);
            if (dtr){
                temp |= BIT_DTR;
            }else {
                temp &= ~BIT_DTR;
            }
        } catch (UartLibException e) {
            Logger.log(e.getMessage());
            return false;
        }

        // The byte cast drops the sign extension from the cached value; a negative result means
        // the transfer failed and the cache is left unchanged.
        if(writeModemRegister(connection, num,(byte) temp)<0){
            return false;
        }
        try {
            // Stored only after a successful write, so the cached byte matches what the device
            // last accepted.
            ModemByteRecords.getInstance().setModem(usbDevice, num, (byte) temp);
            return true;
        } catch (UartLibException e) {
            Logger.log(e.getMessage());
            return false;
        }
    }

    public static boolean setHardwareFlow(UsbDeviceConnection connection, UsbDevice usbDevice, int num, boolean flow, ChipType2 chipType) {
        boolean newChip;
        byte[] temp=new byte[2];
        // Chips in this list take the port index in the low byte and an on/off flag in the high
        // byte; all other chips use a fixed low byte and a zero high byte.
        newChip = chipType == ChipType2.CHIP_CH344Q
                || chipType == ChipType2.CHIP_CH344L
                || chipType == ChipType2.CHIP_CH347TF
                || chipType == ChipType2.CHIP_CH339W
                || chipType == ChipType2.CHIP_CH9104L
                || chipType == ChipType2.CHIP_CH9114L
                || chipType == ChipType2.CHIP_CH9114F
                || chipType == ChipType2.CHIP_CH9114W
                || chipType == ChipType2.CHIP_CH9111L_MODE0
                || chipType == ChipType2.CHIP_CH9111L_MODE1
                || chipType == ChipType2.CHIP_CH346C_M0
                || chipType == ChipType2.CHIP_CH346C_M1
                || chipType == ChipType2.CHIP_CH346C_M2;

        if (flow) {
            if (newChip) {
                // Example: port 2 with flow on gives the bytes {2, 1}, packed below into 0x0102.
                temp[0]=(byte) num;
                temp[1]=(byte) (0x01&0xff);
            } else {
                temp[0]=BIT_HIGH;
                temp[1]=(byte) (0x00&0xff);
            }
        } else {
            if (newChip) {
                temp[0]=(byte) num;
                temp[1]=(byte) (0x00&0xff);
            } else {
                temp[0]=(byte)((BIT_SIXTEEN & 255)|0x80);
                temp[1]=0;
            }
        }
        // The low byte comes from temp[0], masked to avoid sign extension, and the high byte from
        // temp[1]. For example, a listed chip on port 1 with flow off gives 0x0001, and an
        // unlisted chip enabling flow gives 0x0080.
        int mcr= (int)((0xff & temp[0]) | ((temp[1] << 8) & 0xff00));
        int sendNum;
        // Listed chips and port 0 carry the value in wValue; other ports of unlisted chips carry
        // it in wIndex with wValue 0.
        if (newChip||num == 0) {
            sendNum = UsbTransfer.vendorWrite(connection, REQ_FLOW_SET, mcr, 0);
        } else {
            sendNum = UsbTransfer.vendorWrite(connection, REQ_FLOW_SET, 0, mcr);
        }
        // Any non-negative controlTransfer result counts as success, including 0, since no data
        // stage is sent.
        return sendNum >= 0;
    }

    public static boolean setRts(UsbDeviceConnection connection, UsbDevice usbDevice, int num, boolean rts) {
        int temp;
        try {
            // Same read-modify-write as setDtr, but on bit 0x40; clearing uses ~BIT_RTS, which
            // keeps every other bit of the cached byte.
            temp = ModemByteRecords.getInstance().getModem(usbDevice, num);
            if (rts){
                temp |= BIT_RTS;
            }else {
                temp &= ~BIT_RTS;
            }
        } catch (UartLibException e) {
            Logger.log(e.getMessage());
            return false;
        }

        if(writeModemRegister(connection, num,(byte) temp)<0){
            return false;
        }
        try {
            ModemByteRecords.getInstance().setModem(usbDevice, num, (byte) temp);
            return true;
        } catch (UartLibException e) {
            Logger.log(e.getMessage());
            return false;
        }
    }

}
