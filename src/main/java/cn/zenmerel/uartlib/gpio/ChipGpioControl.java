/*
 * Reads and changes a chip's 16-bit GPIO enable, direction and level words through USB vendor
 * control transfers on an Android UsbDeviceConnection. readAllStatus combines two vendor reads
 * into a GPIO_All_Status. writePinValue calls readAllStatus first and refuses to drive a pin
 * unless that pin is both enabled and set as output. enablePin rewrites one pin's enable and
 * direction bits in a single write. Each word arrives big-endian across two reply bytes, and each
 * write splits the new words across the two 16-bit request arguments; a failed read throws
 * GPIOException, while a failed write only returns false.
 */
package cn.zenmerel.uartlib.gpio;

import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.base.gpio.GPIO_All_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.exception.GPIOException;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.util.Logger;

public class ChipGpioControl {

    /**
     * Request codes as used below: 0xAD reads the enable word, 0xA9 reads direction and level,
     * 0xAA writes enable and direction, 0xAB writes levels.
     */
    private static int enableStatusCmd = 0xAD;
    private static int infoCmd = 0xA9;
    private static int dirCmd = 0xAA;
    private static int valueCmd = 0xAB;

    public static GPIO_All_Status readAllStatus(UsbDeviceConnection usbConnection) throws GPIOException {
        short gpioEnable;
        short gpioDir;
        short gpioVal;
        byte[] usbBuffer = new byte[4];
        // The reply holds the enable word big-endian in bytes 0 and 1.
        if (UsbTransfer.vendorRead(usbConnection, enableStatusCmd, 0, 0, usbBuffer) < 0) {
            throw new GPIOException("failed to obtain chip GPIO enable status");
        }
        gpioEnable = (short) (((usbBuffer[0] & 0xff) << 8) | (usbBuffer[1] & 0xff));
        // The same four-byte buffer is reused, so the enable word has to be extracted before this
        // second read overwrites it.
        if (UsbTransfer.vendorRead(usbConnection, infoCmd, 0, 0, usbBuffer) < 0) {
            throw new GPIOException("failed to obtain chip GPIO information");
        }
        gpioDir = (short) (((usbBuffer[0] & 0xff) << 8) | (usbBuffer[1] & 0xff));
        gpioVal = (short) (((usbBuffer[2] & 0xff) << 8) | (usbBuffer[3] & 0xff));
        return new GPIO_All_Status(gpioEnable, gpioDir, gpioVal);
    }

    public static boolean writePinValue(UsbDeviceConnection usbConnection, int index, GPIO_VALUE value) throws GPIOException {
        short buffer;
        short gpioEnable;
        short gpioDir;
        short gpioVal;
        GPIO_All_Status gpioAllStatus = readAllStatus(usbConnection);
        gpioEnable = (short) gpioAllStatus.getGPIOEnable();
        gpioDir = (short) gpioAllStatus.getGPIODir();
        gpioVal = (short) gpioAllStatus.getGPIOVal();
        // This is read-modify-write: the level word was just fetched, so only this pin's bit
        // changes, and the checks run on live state rather than cached state.
        if ((gpioEnable & GpioHelper.bitMask(index)) == 0x00) {
            throw new GPIOException("this gpio isn't enabled");
        } else if ((GpioHelper.bitMask(index) & gpioDir) == 0x00) {
            throw new GPIOException("this gpio's dir isn't out");
        } else {
            buffer = (short) (1 << index);
            if (value == GPIO_VALUE.HIGH) {
                gpioVal = (short) (gpioVal | GpioHelper.bitMask(index));
            } else {
                gpioVal = (short) (gpioVal & (~GpioHelper.bitMask(index)));
            }
            // For index 9, buffer is 0x0200; with a level word of 0x0241, value1 = 0x02 | 0x0200 =
            // 0x0202 (level high byte over mask high byte) and value2 = 0x4100 | 0x00 = 0x4100
            // (level low byte over mask low byte).
            int value1 = (buffer & 0xff00) >> 8 | (gpioVal & 0xff00);
            int value2 = (gpioVal & 0xff) << 8 | (buffer & 0xff);
            return UsbTransfer.vendorWriteTimeout(usbConnection, valueCmd, value1, value2, 2000) >= 0;
        }
    }

    public static boolean enablePin(UsbDeviceConnection usbConnection, int index, boolean isEnable, GPIO_DIR dir) throws GPIOException {
        Logger.log("enable Chip GPIO index: " + index);
        byte[] buffer = new byte[4];
        // Bytes 0 and 1 of this reply are taken as the enable word, and bytes 2 and 3 as the
        // direction word, both big-endian.
        if (UsbTransfer.vendorRead(usbConnection, enableStatusCmd, 0, 0, buffer) < 0) {
            throw new GPIOException("failed to obtain chip GPIO enable status");
        }
        int enableHigh8 = buffer[0] & 0xff;
        int enableLow8 = buffer[1] & 0xff;
        int dirHigh8 = buffer[2] & 0xff;
        int dirLow8 = buffer[3] & 0xff;
        int gpioEnable = (enableHigh8 << 8) | (enableLow8);
        int gpioDir = (dirHigh8 << 8) | (dirLow8);
        int enable;
        int gpio;
        if (isEnable) {
            enable = gpioEnable | GpioHelper.bitMask(index);
        } else {
            enable = gpioEnable & (~GpioHelper.bitMask(index));
        }
        if (dir == GPIO_DIR.OUT) {
            gpio = gpioDir | GpioHelper.bitMask(index);
        } else {
            gpio = gpioDir & (~GpioHelper.bitMask(index));
        }
        // Each argument carries a direction byte in its high half and an enable byte in its low
        // half: direction 0x0105 with enable 0x0304 gives value1 0x0103 and value2 0x0504.
        int value1 = (gpio & 0xff00) | ((enable & 0xff00) >> 8);
        int value2 = ((gpio & 0xff) << 8) | (enable & 0xff);
        return UsbTransfer.vendorWriteTimeout(usbConnection, dirCmd, value1, value2, 2000) >= 0;
    }

    public static short readChipInfo(UsbDeviceConnection usbConnection) throws GPIOException {
        byte[] buffer = new byte[4];
        if (UsbTransfer.vendorRead(usbConnection, infoCmd, 0, 0, buffer) < 0) {
            throw new GPIOException("failed to obtain chip GPIO information");
        }
        // Returns the same reply bytes 2 and 3 that readAllStatus stores as the level word, cast
        // to short, so a set top bit yields a negative number.
        return (short) (((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff));
    }
}
