/*
 * Reads and sets GPIO pins that the chip exposes in groups of six, one group per vendor request,
 * over a UsbDeviceConnection. Reads send the group number as the request value. Enable bits come
 * from byte 1 of the 0xAD reply, and direction and level bits come from bytes 1 and 3 of the 0xA9
 * reply. writePinValue calls readPinStatus first and writes only when the pin is enabled and an
 * output. enablePin reads the group's enable reply and writes back updated enable and direction
 * bytes. Read failures throw GPIOException; write failures return false.
 */
package cn.zenmerel.uartlib.gpio;

import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.exception.GPIOException;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PinGpioControl {
    /**
     * Request codes as used: 0xAD reads enable bits, 0xA9 reads direction and levels, 0xAA writes
     * enable and direction, 0xAB writes a level.
     */
    private static int enableStatusCmd = 0xAD;
    private static int infoCmd = 0xA9;
    private static int dirCmd = 0xAA;
    private static int valueCmd = 0xAB;

    // pins are addressed in groups of six: index / 6 selects the group, index % 6 the pin in it
    public static GPIO_VALUE readPinValue(UsbDeviceConnection usbConnection, int index)
            throws GPIOException {
        // For index 14 the group is 2 and the bit within it is 2.
        int index1 = index / 6;
        int index2 = index % 6;
        byte[] usbBuffer = new byte[4];
        if (UsbTransfer.vendorRead(usbConnection, infoCmd, index1, 0,
                usbBuffer) < 0) {
            throw new GPIOException("failed to obtain chip GPIO information");
        } else {
            // Only the level byte is tested, so a pin that is disabled or set as input still
            // reports a level.
            if ((usbBuffer[3] & GpioHelper.bitMask(index2)) != 0) {
                return GPIO_VALUE.HIGH;
            } else {
                return GPIO_VALUE.LOW;
            }
        }
    }

    public static List<GPIO_Status> readAllPins(UsbDeviceConnection usbConnection) throws GPIOException {
        boolean enable;
        GPIO_DIR dir;
        GPIO_VALUE value;
        byte gpioEnable;
        byte gpioDir;
        byte gpioVal;
        List<GPIO_Status> pinList = new ArrayList<>();
        byte[] usbBuffer = new byte[4];
        // Four groups of six give 24 statuses, ordered group by group with pin numbers 0 to 23.
        for (int i = 0; i < 4; i++) {
            if (UsbTransfer.vendorRead(usbConnection, enableStatusCmd, i, 0, usbBuffer) < 0) {
                throw new GPIOException("failed to obtain chip GPIO enable status");
            }
            // The enable byte is copied out before the next read reuses usbBuffer.
            gpioEnable = usbBuffer[1];
            if (UsbTransfer.vendorRead(usbConnection, infoCmd, i, 0,
                    usbBuffer) < 0) {
                throw new GPIOException("failed to obtain chip GPIO information");
            }
            gpioDir = usbBuffer[1];
            gpioVal = usbBuffer[3];
            for (int j = 0; j < 6; j++) {
                enable = (GpioHelper.bitMask(j) & gpioEnable) != 0;
                if ((GpioHelper.bitMask(j) & gpioDir) != 0) {
                    dir = GPIO_DIR.OUT;
                } else {
                    dir = GPIO_DIR.IN;
                }
                if ((GpioHelper.bitMask(j) & gpioVal) != 0) {
                    value = GPIO_VALUE.HIGH;
                } else {
                    value = GPIO_VALUE.LOW;
                }
                // The pin number is rebuilt as group * 6 + bit, the inverse of the / and % split
                // used in the other methods.
                pinList.add(new GPIO_Status(i * 6 + j, enable, dir, value));
            }
        }
        return pinList;
    }

    public static boolean writePinValue(UsbDeviceConnection usbConnection, int index, GPIO_VALUE value) throws GPIOException {
        int index1 = index / 6;
        int index2 = index % 6;
        // This costs two vendor reads before the write, and the checks use that live state.
        GPIO_Status status = readPinStatus(usbConnection, index);
        if (!status.isEnabled()) {
            throw new GPIOException("this gpio isn't enabled");
        } else if (status.getDir() != GPIO_DIR.OUT) {
            throw new GPIOException("this gpio's dir isn't out");
        } else {
            byte byte1;
            byte byte2;
            byte byte3;
            // The group number sits in the upper nibble of value1's low byte, so group 1 gives
            // 0x10.
            byte1 = (byte) (0x00 | (index1 & 0xff) << 4);
            byte2 = (byte) (1 << index2);
            if (value == GPIO_VALUE.HIGH) {
                byte3 = byte2;
            } else {
                // Zero shifted by any amount stays zero, so LOW sends a zero level byte.
                byte3 = (byte) (0 << index2);
            }
            int value1 = (0xff & byte1);
            // The pin mask goes in the low byte and the level in the high byte: index 8 (group 1,
            // bit 2) gives byte2 0x04, so value2 is 0x0404 for HIGH and 0x0004 for LOW.
            int value2 = (byte2 & 0xff) | (byte3 & 0xff) << 8;
            return UsbTransfer.vendorWriteTimeout(usbConnection, valueCmd, value1, value2, 2000) >= 0;
        }
    }

    public static boolean enablePin(UsbDeviceConnection usbConnection, int index, boolean isEnable, GPIO_DIR dir) throws GPIOException {
        int index1 = index / 6;
        int index2 = index % 6;
        Logger.log("enable Chip GPIO index: " + index);
        byte[] buffer = new byte[4];
        if (UsbTransfer.vendorRead(usbConnection, enableStatusCmd, index1, 0, buffer) < 0) {
            throw new GPIOException("failed to obtain chip GPIO enable status");
        }
        // These bytes stay signed; the & 0xff masks further down strip any sign extension that the
        // | and & operations add.
        byte enableHigh8 = buffer[0];
        byte enableLow8 = buffer[1];
        byte dirHigh8 = buffer[2];
        // The direction bits here come from byte 3 of the enable-status reply, not from the 0xA9
        // reply that readPinStatus uses.
        byte dirLow8 = buffer[3];
        int enable;
        int gpio;
        byte byte1;
        byte byte2;
        if (isEnable) {
            enable = enableLow8 | GpioHelper.bitMask(index2);
        } else {
            enable = enableLow8 & (~GpioHelper.bitMask(index2));
        }
        if (dir == GPIO_DIR.OUT) {
            gpio = dirLow8 | GpioHelper.bitMask(index2);
        } else {
            gpio = dirLow8 & (~GpioHelper.bitMask(index2));
        }
        // value1's low byte is group << 4 ORed with reply byte 0, and its high byte is reply byte
        // 2 unchanged; for index 7 with both bytes zero, value1 is 0x0010.
        byte1 = (byte) ((index1 & 0xff) << 4 | (enableHigh8 & 0xff));
        byte2 = (byte) (dirHigh8 & 0xff);
        int value1 = (byte1 & 0xff) | (byte2 & 0xff) << 8;
        // The new enable byte goes in the low half and the new direction byte in the high half.
        int value2 = (enable & 0xff) | (gpio & 0xff) << 8;
        return UsbTransfer.vendorWriteTimeout(usbConnection, dirCmd, value1, value2, 2000) >= 0;
    }

    public static GPIO_Status readPinStatus(UsbDeviceConnection usbConnection, int index) throws GPIOException {
        boolean enable;
        GPIO_DIR dir;
        GPIO_VALUE value;
        int index1 = index / 6;
        int index2 = index % 6;
        byte gpioEnable;
        byte gpioDir;
        byte gpioVal;
        byte[] usbBuffer = new byte[4];
        if (UsbTransfer.vendorRead(usbConnection, enableStatusCmd, index1, 0, usbBuffer) < 0) {
            throw new GPIOException("failed to obtain chip GPIO enable status");
        }
        gpioEnable = usbBuffer[1];
        if (UsbTransfer.vendorRead(usbConnection, infoCmd, index1, 0,
                usbBuffer) < 0) {
            throw new GPIOException("failed to obtain chip GPIO information");
        }
        gpioDir = usbBuffer[1];
        gpioVal = usbBuffer[3];
        // Only bit index2 of each group byte matters; the other five pins in the group are
        // ignored.
        enable = (GpioHelper.bitMask(index2) & gpioEnable) != 0;
        if ((gpioDir & GpioHelper.bitMask(index2)) != 0) {
            dir = GPIO_DIR.OUT;
        } else {
            dir = GPIO_DIR.IN;
        }
        if ((gpioVal & GpioHelper.bitMask(index2)) != 0) {
            value = GPIO_VALUE.HIGH;
        } else {
            value = GPIO_VALUE.LOW;
        }
        // The status carries the index as passed, not the bit within the group.
        return new GPIO_Status(index, enable, dir, value);
    }

}
