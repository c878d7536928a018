/*
 * Runs a fixed start-up sequence of vendor control requests on a serial connection, and only when
 * its chip type is CHIP_CH341. initialize sends setup writes and reads two responses into a
 * scratch buffer. It fails only if a read returns a negative result; write results are not
 * checked.
 */
package cn.zenmerel.uartlib.init;

import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.transfer2.SerialConnection;

public class ChipInitializer {
    public static final int REQUEST_READ_VERSION = 0x5F;
    public static final int REQUEST_READ_PARAM = 0x95;
    public static final int REQUEST_WRITE_PARAM = 0x9A;
    public static final int REQUEST_SET_LINE = 0xA1;
    public static final int REQUEST_SET_MODEM = 0xA4;
    public static final int REQUEST_TYPE_VENDOR_IN = 0xC0;
    public static final int REQUEST_TYPE_VENDOR_OUT = 0x40;

    public static boolean initialize(SerialConnection target) {
        byte[] buf = new byte[8];
        UsbTransfer.vendorWrite(target, REQUEST_SET_LINE, 0, 0);
        // Each read waits up to 2000 ms; a negative result stops the sequence before the remaining
        // writes.
        if (UsbTransfer.vendorReadTimeout(target, REQUEST_READ_VERSION, 0, 0, buf, 2000) < 0) {
            return false;
        }
        UsbTransfer.vendorWrite(target, REQUEST_WRITE_PARAM, 0x1312, 0xd982);
        UsbTransfer.vendorWrite(target, REQUEST_WRITE_PARAM, 0x0F2C, 4);

        if (UsbTransfer.vendorReadTimeout(target, REQUEST_READ_PARAM, 0x2518, 0, buf, 2000) < 0) {
            return false;
        }

        UsbTransfer.vendorWrite(target, REQUEST_WRITE_PARAM, 0x2727, 0);
        UsbTransfer.vendorWrite(target, REQUEST_SET_MODEM, 0xFF, 0);
        return true;
    }

    public static boolean initializeIfNeeded(SerialConnection target) {
        ChipType2 type = target.getChipInfo().getChipType();
        if (type == ChipType2.CHIP_CH341) {
            return initialize(target);
        }
        // Other chip types need no sequence and count as initialized.
        return true;
    }
}
