/*
 * Configures one serial port of a USB serial chip through vendor control transfers. The steps run
 * in a fixed order. The port index is checked first. Then a two-byte baud encoding is derived,
 * with the formula chosen by chip family and rate. For some chips the clock is then read back and
 * checked, and if the check fails the port may be reset and checked again. After that the line
 * settings and the baud encoding go out in one request whose code depends on the port. Last, the
 * modem register is updated for flow control, using the per-device, per-port bytes cached in
 * ModemByteRecords.
 */
package cn.zenmerel.uartlib.serial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.exception.UartLibException;
import cn.zenmerel.uartlib.util.HexUtil;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.usb.control.ModemByteRecords;
import cn.zenmerel.uartlib.usb.control.SerialControl;

import java.util.Locale;

public class ChipOpener {

    /**
     * These two bits in the modem byte are set together when flow control is on.
     */
    private static byte modemMaskHigh = (byte) 0x80;
    private static byte modemMaskLow = (byte) 0x40;

    public static boolean configureSerial(UsbDeviceConnection connection, UsbDevice device, int serialNumber, int baudRate, int dataBits, int stopBits, int parity, boolean flowCtrl, ChipInfo chipEntity) {

        // The port must be below both the detected port count and 4, since only four request codes
        // are mapped further down.
        if (serialNumber < 0 || serialNumber >= chipEntity.getSerialCount() || serialNumber >= 4) {
            Logger.log("serialNumber error");
            return false;
        }
        Logger.log(String.format(Locale.getDefault(), "set serial %d :%d %d %d %d " + flowCtrl, serialNumber, baudRate, dataBits, stopBits, parity));

        int requestInt;
        byte valueLow = 0x00, valueHigh = 0x00;
        byte lcrLowByte = 0, lcrHighByte = 0;
        short lcrValue, valueValue;

        ChipType2 chipType = chipEntity.getChipType();

        // For these chips, rates of 358400 and above use a direct encoding instead of the divisor
        // search.
        if ((chipType == ChipType2.CHIP_CH339W
                || chipType == ChipType2.CHIP_CH347TF
                || chipType == ChipType2.CHIP_CH344L || chipType == ChipType2.CHIP_CH344Q
                || chipType == ChipType2.CHIP_CH9104L || chipType == ChipType2.CHIP_CH9114L
                || chipType == ChipType2.CHIP_CH9114F || chipType == ChipType2.CHIP_CH9114W
                || chipType == ChipType2.CHIP_CH9111L_MODE0 || chipType == ChipType2.CHIP_CH9111L_MODE1
                || chipType == ChipType2.CHIP_CH346C_M0 || chipType == ChipType2.CHIP_CH346C_M1 || chipType == ChipType2.CHIP_CH346C_M2
        ) && baudRate >= 358400) {
            // Example for this branch: 15000000 gives (15000000 + 500000) / 1000000 - 13 = 2 as
            // the high byte, while 0xFF in the low byte marks this mode.
            if ((chipType == ChipType2.CHIP_CH9114L
                    || chipType == ChipType2.CHIP_CH9114F || chipType == ChipType2.CHIP_CH9114W
                    || chipType == ChipType2.CHIP_CH9111L_MODE0 || chipType == ChipType2.CHIP_CH9111L_MODE1
                    || chipType == ChipType2.CHIP_CH346C_M0 || chipType == ChipType2.CHIP_CH346C_M1 || chipType == ChipType2.CHIP_CH346C_M2
            ) && baudRate > 13000000) {
                // baud rate rounded to whole MHz, offset by 13
                valueHigh = (byte) ((baudRate + 500000) / 1000000 - 13);
                valueLow = (byte) 0xFF;
            } else {
                // The factor counts 200 Hz steps, and its low byte goes into valueHigh with its
                // high byte into valueLow. For example, 921600 / 200 = 4608 = 0x1200, which gives
                // valueHigh 0x00 and valueLow 0x12.
                int factor = baudRate / 200;
                valueHigh = (byte) factor;
                valueLow = (byte) (factor >> 8);
            }
        } else {
            long c, divisor;
            byte filter;
            // Six listed rates use the 12 MHz base with filter 7. Any other rate picks a base and
            // filter by range, with a slower base for lower rates.
            switch (baudRate) {
                case 256000:
                case 307200:
                case 921600:
                case 2400000:
                case 4000000:
                case 6000000:
                    c = 12000000;
                    filter = 7;
                    break;
                default:
                    if (baudRate > 23529) {
                        c = 6000000;
                        filter = 3;
                    } else if (baudRate > 2941) {
                        c = 750000;
                        filter = 2;
                    } else if (baudRate > 367) {
                        c = 93750;
                        filter = 1;
                    } else {
                        c = 11719;
                        filter = 0;
                    }
                    break;
            }
            divisor = baudRate;
            // Worked example: 115200 falls in the 6000000 range, so the factor is 6000000 / 115200
            // = 52.
            byte factorValue = (byte) (c / divisor);
            // A factor of 0, where the rate is above the base, or one whose low byte is 0xFF
            // cannot be encoded, so the call fails.
            if (factorValue == 0 || (factorValue & 0xFF) == 0xFF) {
                return false;
            }

            // pick the divisor (factor or factor + 1) closer to the requested rate
            long errorA = c / factorValue - divisor;
            // For 115200, factor 52 gives 115384, an error of 184, and factor 53 gives 113207, an
            // error of 1993. So 52 is kept.
            int nextFactor = factorValue + 1;
            long errorB = divisor - c / nextFactor;
            if (errorA > errorB) {
                factorValue = (byte) nextFactor;
            }
            // The divisor is sent as its complement from 256; 52 becomes 204 (0xCC), so 115200
            // yields valueValue 0xCC03.
            int baudD = 256 - (factorValue & 0xFF);

            valueHigh = (byte) baudD;
            valueLow = filter;
        }

        // For these chips the rate is checked against the chip's reported clock before anything is
        // written.
        if (chipType == ChipType2.CHIP_CH9114L
                || chipType == ChipType2.CHIP_CH9114F || chipType == ChipType2.CHIP_CH9114W
                || chipType == ChipType2.CHIP_CH9111L_MODE0 || chipType == ChipType2.CHIP_CH9111L_MODE1
                || chipType == ChipType2.CHIP_CH346C_M0 || chipType == ChipType2.CHIP_CH346C_M1 || chipType == ChipType2.CHIP_CH346C_M2
        ) {
            int retry = validateBaudRate(connection, baudRate);
            if (retry == -1) {
                return false;
            }
            // The rate does not divide the current clock, so two requests with 0xC1 are issued for
            // this port, value (port << 8) | 2 and then | 1. The clock is then checked again, and
            // anything but 0 aborts.
            if (retry == -2) {
                requestInt = ((serialNumber & 0xFF) << 8) | 2;
                int result = UsbTransfer.vendorWrite(connection, 0xC1, requestInt, 0);
                if (result < 0) {
                    return false;
                }
                requestInt = ((serialNumber & 0xFF) << 8) | 1;
                result = UsbTransfer.vendorWrite(connection, 0xC1, requestInt, 0);
                if (result < 0) {
                    return false;
                }

                //recheck
                retry = validateBaudRate(connection, baudRate);
                if (retry == -1 || retry == -2) {
                    return false;
                }
            }
        }

        // Stop bits other than 2 encode the same as 1. Parity outside 0 to 4 adds no bits, and
        // data bits outside 5 to 8 fall back to 8.
        int valueByte = 0;
        switch (stopBits) {
            case 1:
                valueByte = 0x00;
                break;
            case 2:
                valueByte = 0x04;
                break;
            default:
                break;
        }
        switch (parity) {
            case 0:
                valueByte |= 0x00;
                break;
            case 1:
                valueByte |= 0x08; //奇的意思
                break;
            case 2:
                valueByte |= 0x18; //偶的意思
                break;
            case 3:
                valueByte |= 0x28; //标志的意思
                break;
            case 4:
                valueByte |= 0x38; //空格的意思
                break;
            default:
                break;
        }

        switch (dataBits) {
            case 5:
                valueByte |= 0x00;
                break;
            case 6:
                valueByte |= 0x01;
                break;
            case 7:
                valueByte |= 0x02;
                break;
            case 8:
                valueByte |= 0x03;
                break;
            default:
                valueByte |= 0x03;
                break;
        }
        // For example, 8 data bits, no parity and 1 stop bit give 0x03 | 0xC0 = 0xC3, so lcrValue
        // is 0xC38C.
        valueByte |= 0xC0;
        lcrLowByte = (byte) 0x8C;
        lcrHighByte = (byte) (valueByte & 0xFF);
        lcrValue = (short) (((lcrHighByte & 0xFF) << 8) | (lcrLowByte & 0xFF));
        valueValue = (short) (((valueHigh & 0xFF) << 8) | (valueLow & 0xFF));
        // Ports 0 and 1 map to requests 0xA1 and 0xA2, and ports 2 and 3 map to 0xB1 and 0xB2.
        if (serialNumber <= 1) {
            requestInt = 0xA1 + serialNumber;
        } else if (serialNumber <= 3) {
            requestInt = 0xA1 + 0x10 + serialNumber - 2;
        } else {
            // will not happen, already checked above
            requestInt = 0xA1;
        }
        final int vendorReadTimeOut = 2000;
        // A single request carries both words, the line settings as value and the baud encoding as
        // index.
        int result = UsbTransfer.vendorWriteTimeout(connection, requestInt, lcrValue, valueValue, vendorReadTimeOut);
        if (result < 0) {
            Logger.log("set baudRate fail:" + result);
            return false;
        }
        try {
            // The cached modem byte is the starting point, so any bits set earlier for this port
            // are kept.
            byte modemVal = ModemByteRecords.getInstance().getModem(device, serialNumber);
            boolean oldFlowSwitch = ModemByteRecords.getInstance().getFlow(device, serialNumber);

            if (flowCtrl) {
                modemVal |= modemMaskHigh | modemMaskLow;
            } else {
                modemVal &= ~modemMaskHigh;
                if (oldFlowSwitch) { //当前开启了硬件流且打开另外一路时要把之前的硬件流关闭
                    modemVal &= ~modemMaskLow;
                }
            }
            // The cache is updated only after the register write succeeds, so a failed write
            // leaves the cached byte and flow flag unchanged.
            result = SerialControl.writeModemRegister(connection, serialNumber, modemVal);
            if (result < 0) {
                Logger.log("set flow fail:" + result);
                return false;
            }
            ModemByteRecords.getInstance().setModem(device, serialNumber, modemVal);
            ModemByteRecords.getInstance().setFlow(device, serialNumber, flowCtrl);
        } catch (UartLibException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * @return 0 means normal, -1 means io error, -2 means the baud rate does not divide the current clock
     */
    private static int validateBaudRate(UsbDeviceConnection connection, int baudRate) {
        int timeout = 2000;
        byte[] buffer = new byte[8];
        // Reads 8 bytes with request 0xC0, value 1 and index 0. The first four bytes are decoded
        // as the maximum clock, and byte 4 as the current clock status.
        int len = UsbTransfer.vendorReadTimeout(connection, 0xC0, 0x0001, 0x0000, buffer, timeout);
        if (len <= 0) return -1;
        int maxBaud = HexUtil.bytesToInt(buffer, 0);
        byte curCo = buffer[4];
        // Only when the status byte is 0 and the clock is one of three known values are rates
        // above 1 MHz checked. For 120000000, a rate must divide 15000000 evenly. For example,
        // 3000000 passes, while 4000000 leaves 3000000 and returns -2. All other readings return
        // 0.
        if (curCo == 0 && (maxBaud == 120000000)) {
            if (baudRate > 1000000) {
                if ((15000000 % baudRate) > 0) {
                    return -2;
                }
            }
        } else if (curCo == 0 && (maxBaud == 96000000)) {
            if (baudRate > 1000000) {
                if ((12000000 % baudRate) > 0) {
                    return -2;
                }
            }
        } else if (curCo == 0 && (maxBaud == 80000000)) {
            if (baudRate > 1000000) {
                if ((10000000 % baudRate) > 0) {
                    return -2;
                }
            }
        }
        return 0;
    }
}
