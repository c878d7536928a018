/*
 * Drives a single-port USB serial chip through vendor control transfers sent with UsbTransfer, and
 * turns its status packets into listener callbacks and inherited error counts. setChipInfo must
 * run first, because transfer, setModemLines and setBaudRate read the stored chipInfo or the
 * device taken from it. Serial setup runs from setSerialConfig into setBaudRate. setBaudRate
 * writes the line register, then the flow-control parameter, then the DTR_BIT line through
 * setModemLines. Modem-line and flow-control state is kept per device in the ModemFlowRecords
 * singleton, so each line change starts from the last recorded state rather than from a read of
 * the chip.
 */
package cn.zenmerel.uartlib.ch344;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.base.error.SerialErrorType;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.base.other.ChipMasterFrequency;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.exception.UartLibException;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.usb.control.ModemFlowRecords;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.gpio.GpioHelper;

import java.nio.ByteBuffer;
import java.util.List;

public class Ch341Driver extends StatusCounterBase implements SerialChip {

    public static final byte CODE_3 = 3;
    public static final byte CODE_2 = 2;
    public static final byte CODE_1 = 1;
    public static final byte CODE_0 = 0;
    /**
     * Set by setChipInfo and null until then; transfer refuses to run without it.
     */
    private ChipInfo chipInfo;
    /**
     * While this is null, handleStatus discards every packet, error packets included, so the error
     * counters only advance once a listener is set.
     */
    private IModemStatus modemListener = null;

    /**
     * Bit positions in the modem state word that setModemLines builds: mask 4 in its arguments
     * maps to DTR_BIT (64) and mask 2 maps to RTS_BIT (32).
     */
    final class ControlBits {
        public static final int RTS_BIT = 32;
        public static final int DTR_BIT = 64;

        private ControlBits() {
        }
    }

    final class StatusBits {
        public static final int BIT_1 = 1;
        public static final int BIT_2 = 2;
        public static final int BIT_4 = 4;
        public static final int BIT_8 = 8;
        public static final int BIT_16 = 16;
        public static final int BIT_32 = 32;
        public static final int BIT_64 = 64;
        public static final int BIT_128 = 128;
        public static final int BIT_256 = 256;
        public static final int CONTROL_64 = 64;
        public static final int CONTROL_128 = 128;
        public static final int BIT_8192 = 8192;
        public static final int BIT_16384 = 16384;
        public static final int BIT_32768 = 32768;

        private StatusBits() {
        }
    }

    /**
     * Last inverted low nibble reported by handleStatus, held once for the whole chip rather than
     * per port. Because it starts at 0, a first packet whose inverted nibble is also 0 triggers no
     * callback.
     */
    byte lastStatus = 0;

    /**
     * Numerator in setBaudDivisor: dividing it by the baud rate gives the factor that is then
     * shifted down into 16-bit range.
     */
    public final static long BASE_CLOCK_HZ = 1532620800L;

    /**
     * Upper limit on the right-shifts by 3 that setBaudDivisor may apply; it is also the starting
     * shift count that ends up in the low bits of the encoded word.
     */
    public final static short DIVISOR_SHIFT_MAX = (short) 3;

    public static final byte REQ_WRITE_REG = (byte) 0x9a;
    public static final int REG_FLAG_64 = 64;
    public static final int REG_FLAG_192 = 192;

    public static final int REQ_READ_PARAM = (int) 0x00000095;          //vendor command 0x95 ,R ,read param
    public static final int REQ_WRITE_PARAM = (int) 0x0000009a;          //vendor command 0x9a ,W ,write param
    public static final int REQ_SET_LINE = (int) 0x000000a1;          //vendor command
    public static final int REQ_SET_MODEM = (int) 0x000000a4;          //vendor command

    public static final int REQ_READ_VERSION = (int) 0x0000005f;          //vendor command 0x5f, reads the chip version

    public static final byte FLAG_5 = 5;
    public static final byte FLAG_24 = 24;
    public static final byte FLAG_1A = 1;

    public static final byte FLAG_1B = 1;

    public static final byte FLAG_2 = 2;

    public static final byte FLAG_4 = 4;

    public static final byte FLAG_8 = 8;

    public static final byte MASK_LOW4 = 15;
    public static final byte FLAG_NEG128 = -128;

    public static final byte FLAG_64 = 64;

    public static final byte FLAG_32 = 32;

    public static final byte FLAG_16 = 16;

    public static final byte FLAG_8B = 8;

    public static final byte FLAG_4B = 4;

    private UsbDevice usbDevice = null;


    /**
     * Returns -1 for a null type and -2 for any other unhandled type, so these two cases stay
     * distinct from each other.
     */
    @Override
    public int getErrorCode(int portNum, SerialErrorType errorType) {

        if (errorType == null) {
            return -1;
        }
        if (errorType == SerialErrorType.OVERRUN) {
            return getOverrunErrors(portNum);
        } else if (errorType == SerialErrorType.PARITY) {
            return getParityErrors(portNum);
        } else if (errorType == SerialErrorType.FRAME) {
            return getFrameErrors(portNum);
        } else {
            return -2;
        }
    }

    @Override
    public int transfer(UsbDeviceConnection connection,
                        final int portNum, byte[] buffer, int offset, int length) throws ChipException {
        // UsbTransfer needs the chip layout to pick the endpoint, so a call before setChipInfo
        // fails with a ChipException instead of writing.
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method " +
                    "getChipInformation firstly?");
        }
        return UsbTransfer.writeToEndpoint(connection, chipInfo, portNum, buffer, offset, length);
    }

    @Override
    public int readPortValue(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum) {
        return -1;
    }

    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection connection, int gpioNum) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public ChipInfo createChipInfo(UsbDevice UsbDevice, ChipType2 chipType2) {
        return InterfaceConfigBuilder.buildConfigForType(UsbDevice, chipType2);
    }

    @Override
    public ByteBuffer wrapBuffer(byte[] data, int len) {
        return ByteBuffer.wrap(data, 0, len);
    }

    @Override
    public void handleStatus(UsbDeviceConnection connection, int portNum, byte[] buffer, int read) {
        if (modemListener == null) {
            return;
        }
        // Taking the smaller of the array size and the reported count protects the buffer[2] read
        // below against both a short read and a count larger than the array.
        if (Math.min(buffer.length, read) < 4) {
            return;
        }
        // buffer[0] selects the packet kind. 8 is a modem status report; 2, 4 and 68 are overrun,
        // parity and frame errors; anything else is only logged.
        byte disp = buffer[0];
        if (disp == 8) {
            // The lines arrive inverted, so the low nibble of buffer[2] is complemented. A byte of
            // 0x0D gives 0x02, which reaches the listener as only the second flag true, because
            // bits 8, 2, 1 and 4 feed the four boolean arguments in that order.
            byte status = (byte) (~buffer[2] & MASK_LOW4);
            if (status == lastStatus) {
                return;
            }
            lastStatus = status;
            modemListener.onStatusChanged(portNum, (status & 8) != 0, (status & 2) != 0, (status & 1) != 0, (status & 4) != 0);
        } else if (disp == 2) {
            // Each error kind updates the inherited per-port counter before the listener is told.
            incrementOverrunError(portNum);
            modemListener.onOverrunError(portNum);
        } else if (disp == 4) {
            incrementParityError(portNum);
            modemListener.onParityError(portNum);
        } else if (disp == 68) {
            incrementFrameError(portNum);
            modemListener.onFrameError(portNum);
        } else {
            Logger.log("unknown status");
        }

    }

    /**
     * Caches the device for the ModemFlowRecords lookups in setBaudRate and sizes the inherited
     * error counters by the chip's serial count. chipInfo must not be null here.
     */
    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
        this.usbDevice = chipInfo.getUsbDevice();
        this.initCounters(chipInfo.getSerialCount());
    }

    @Override
    public void setModemListener(IModemStatus listener) {
        this.modemListener = listener;
    }

    @Override
    public boolean isModemStatusSupported() {
        return false;
    }

    @Override
    public boolean isGpioSupported(UsbDeviceConnection connection) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public boolean setGpioValue(UsbDeviceConnection connection, int gpioNum, GPIO_VALUE gpioValue) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public boolean setPortEnabled(UsbDeviceConnection connection, int gpioNum, boolean enable) {
        return true;
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection connection, int gpioNum, boolean enable, GPIO_DIR gpioDir) throws Exception {
        throw new Exception("Not support yet!");
    }

    /**
     * Runs a fixed sequence of vendor reads and writes and returns false at the first transfer
     * that reports a negative result, so each step only runs after the previous one succeeded.
     * Read results land in the shared 8-byte buffer and are never inspected; only the success of
     * each transfer counts.
     */
    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice usbDevice) {
        byte[] buffer = new byte[8];

        if (UsbTransfer.vendorReadTimeout(connection, REQ_READ_VERSION, 0x0000, 0x0000, buffer, 2000) < 0) {
            return false;
        }

        if (UsbTransfer.vendorWrite(connection, REQ_SET_LINE, 0x0000, 0x0000) < 0) {
            return false;
        }

        if (UsbTransfer.vendorWrite(connection, REQ_WRITE_PARAM, 0x1312, 0xd982)
                < 0)
        {
            return false;
        }

        if (UsbTransfer.vendorWrite(connection, REQ_WRITE_PARAM, 0x0f2c, 7)
                < 0)
        {
            return false;
        }
        if (UsbTransfer.vendorReadTimeout(connection, REQ_READ_PARAM, 0x2518, 0, buffer, 2000)
                < 0)
        {
            return false;
        }

        // Writes the same 0x2727 parameter and the same value that setBaudRate writes there when
        // flowControl is false.
        if (UsbTransfer.vendorWrite(connection, REQ_WRITE_PARAM, 0x2727, 0)
                < 0)
        {
            return false;
        }
        // The final read decides the result, which is true only if it also succeeds.
        return UsbTransfer.vendorReadTimeout(connection, REQ_READ_PARAM, 0x0706, 0, buffer, 2000)
                >= 0;
    }

    /**
     * Encodes the rate as a 16-bit word derived from BASE_CLOCK_HZ / rate, then sends it and the
     * low byte of baud_div as two register writes. Example for 9600: 1532620800 / 9600 = 159648,
     * which is above 0xfff0. One shift gives 19956 with shift count 2. Then 0x10000 - 19956 =
     * 0xB20C, masked to 0xB200, and OR with 2 gives 0xB202 before GpioHelper.bitMask(7) is added.
     * A rate of 0 throws ArithmeticException.
     */
    private static int setBaudDivisor(UsbDeviceConnection connection, int nBaudrate, byte baud_div)
    {
        long factor = BASE_CLOCK_HZ / nBaudrate;
        int divisor = DIVISOR_SHIFT_MAX;
        // shift the factor down until it fits into 16 bits
        while (factor > 0xfff0 && divisor != 0) {
            factor >>= 3;
            --divisor;
        }
        // A factor still too large after three shifts gives -1 with nothing written; a rate of 1,
        // for instance, leaves 2993400.
        if (factor > 0xfff0) {
            return -1;
        }

        // high byte: 0x10000 - factor, low bits: shift count and bit 7
        short value = (short) ((short) (divisor | 0xff00 & (0x10000 - factor)) | GpioHelper.bitMask(7));
        int ret = UsbTransfer.vendorWrite(connection, REQ_WRITE_REG, 0x1312,
                nBaudrate == 921600 ? (short) 0xf387 : value);
        // Any non-zero result, not only a negative one, is returned as is, and the second write is
        // skipped.
        if (ret != 0) {
            return ret;
        }
        return UsbTransfer.vendorWrite(connection, REQ_WRITE_REG, 0x2518, baud_div & 0x00ff);
    }

    /**
     * Starts from the state last recorded for port 0 of the device, sets bits, then clears bits,
     * and writes the result. Clearing runs after setting, so a bit named in both arguments ends up
     * cleared. Example: a recorded 0 with linesToSet 4|2 gives 96. Returns the negative transfer
     * result on failure, otherwise 0.
     */
    private int setModemLines(UsbDeviceConnection connection, int linesToSet, int linesToClear) {
        int newState = 0;
        try {
            newState = ModemFlowRecords.getInstance().getModem(chipInfo.getUsbDevice(), 0);
        } catch (UartLibException e) {
            Logger.log(e.getMessage());
        }
        if ((linesToSet & 4) == 4) {
            newState |= ControlBits.DTR_BIT;
        }
        if ((linesToSet & 2) == 2) {
            newState |= ControlBits.RTS_BIT;
        }
        if ((linesToClear & 4) == 4) {
            newState &= ~ControlBits.DTR_BIT;
        }
        if ((linesToClear & 2) == 2) {
            newState &= ~ControlBits.RTS_BIT;
        }
        int ret = writeModemControl(connection, newState);
        if (ret < 0) {
            return ret;
        }
        // The record is only updated after the write succeeds, so a failed write leaves the
        // recorded state unchanged. A failure to record is printed and otherwise ignored.
        try {
            ModemFlowRecords.getInstance().setModem(chipInfo.getUsbDevice(), 0, newState);
        } catch (UartLibException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds the line-control byte and sends it in one REQ_SET_LINE write, together with a divisor
     * from baudDivisorCode and a prescaler from baudPrescaler. Parity 1 to 4 gives 8, 24, 40 or
     * 56; two stop bits add 4; 5 to 8 data bits add 0 to 3. For 8N1, lcr is 3 and the value is
     * 0xC39C. With flowControl, both DTR_BIT and RTS_BIT are set, but the result only reflects the
     * line write.
     */
    private boolean setLineFormat(UsbDeviceConnection connection, final int speed, final int dataBits, final int stopBits,
                                  final int parity, boolean flowControl) {
        char lcr;
        switch (parity) {
            case 1:
                lcr = 8;
                break;
            case 2:
                lcr = 24;
                break;
            case 3:
                lcr = 40;
                break;
            case 4:
                lcr = 56;
                break;
            default:
                lcr = 0;
                break;
        }
        if (stopBits == 2) {
            lcr |= 4;
        }
        switch (dataBits) {
            case 5:
                lcr |= 0;
                break;
            case 6:
                lcr |= 1;
                break;
            case 7:
                lcr |= 2;
                break;
            case 8:
                lcr |= 3;
                break;
            default:
                break;
        }
        int value = (char) (lcr | 0xc0) << 8 | 0x9c;
        char prescaler = (char) baudPrescaler(speed);
        int ret = UsbTransfer.vendorWrite(connection, REQ_SET_LINE, value,
                (char) baudDivisorCode(speed) << 8 | (prescaler | 0x88));
        if (flowControl) {
            setModemLines(connection, 4 | 2, 0);
        }
        return ret >= 0;
    }

    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum, int baudRate,
                                   int dataBits, int stopBits, int parity, boolean flowControl) {
        // Only port 0 is accepted; any other number is logged and rejected before anything is
        // sent.
        if (portNum != 0) {
            Logger.log("CH340 series only support one serial!");
            return false;
        }
        return setBaudRate(connection, baudRate, dataBits, stopBits, parity, flowControl);
    }

    /**
     * Returns 0x100 minus the rounded quotient of a tier base over the rate, with fixed codes for
     * 307200 and 921600. Example for 9600: base 750000 gives 78. 750000/78 = 9615 is 15 off and
     * 750000/79 = 9493 is 107 off, so 78 stays and the code is 0x100 - 78 = 0xB2.
     */
    private static byte baudDivisorCode(int baudrate) {
        switch (baudrate) {
            case 307200:
                return (byte) (0xd9);
            case 921600:
                return (byte) (0xf3);
            default:
                long base;
                if (baudrate > 23529) {
                    base = 6000000L;
                } else if (baudrate > 2941) {
                    base = 750000L;
                } else if (baudrate > 367) {
                    base = 93750L;
                } else {
                    base = 11719L;
                }

                // The byte cast keeps only the low 8 bits of the quotient, so a quotient of 255
                // shows up as -1. Either that or 0 returns code 0.
                int factor = (byte) (base / baudrate);
                if (factor == 0 || factor == -1) {
                    return (byte) 0;
                }
                int unsignedFactor = factor & 0xff;
                // round to the nearer divisor
                if (base / unsignedFactor - baudrate > baudrate - base / (unsignedFactor + 1)) {
                    factor = (byte) (factor + 1);
                }

                return (byte) (0x100 - (factor & 0xff));
        }
    }

    /**
     * Picks clock tier 3, 2, 1 or 0 using the same rate thresholds as baudDivisorCode, or 7 for
     * 307200 and 921600. A quotient whose low byte is 0 yields 0 instead of the tier.
     */
    private static byte baudPrescaler(int baudrate) {
        int clock;
        switch (baudrate) {
            case 307200:
            case 921600:
                clock = 7;
                break;
            default:
                long base;
                if (baudrate > 23529) {
                    clock = 3;
                    base = 6000000L;
                } else if (baudrate > 2941) {
                    clock = 2;
                    base = 750000L;
                } else if (baudrate > 367) {
                    clock = 1;
                    base = 93750L;
                } else {
                    base = 11719L;
                    clock = 0;
                }

                byte factor = (byte) (base / baudrate);
                if (factor == 0 || factor == 255) {
                    return (byte) 0;
                }
                break;
        }
        return (byte) clock;
    }

    /**
     * Sends the complement of newState, so a line that is set in the state word goes out as a
     * cleared bit: DTR_BIT 64 is sent as ~64 = -65.
     */
    private static int writeModemControl(UsbDeviceConnection connection, int newState) {
        int ret;
        int val = ~newState;
        ret = UsbTransfer.vendorWrite(connection, REQ_SET_MODEM, val, 0x0000);
        return ret;
    }

    /**
     * Writes the line format and divisor in one REQ_SET_LINE transfer, then the flow-control
     * parameter, then adjusts DTR_BIT through setModemLines, and finally records the flow flag.
     * Any failure returns false and skips the later steps. Unlike setLineFormat, any data-bit
     * count other than 5, 6 or 7 is treated as 8.
     */
    private boolean setBaudRate(UsbDeviceConnection connection, final int speed, final int dataBits, final int stopBits,
                                final int parity, boolean flowControl) {
        int ret;
        long base;
        int prescaler = 3;
        int lcr;
        switch (parity) {
            case 1:
                lcr = 8;
                break;
            case 2:
                lcr = 24;
                break;
            case 3:
                lcr = 40;
                break;
            case 4:
                lcr = 56;
                break;
            default:
                lcr = 0;
                break;
        }
        switch (dataBits) {
            case 5:
                lcr |= 0;
                break;
            case 6:
                lcr |= 1;
                break;
            case 7:
                lcr |= 2;
                break;
            default:
                lcr |= 3;
                break;
        }
        char lcrChar = (char) lcr;
        if (stopBits == 2) {
            lcrChar |= 4;
        }

        int valueFinal = (char) (lcrChar | 0xc0) << 8 | 0x9c;
        // Six listed rates use prescaler 7 with base 12000000. Other rates pick a tier by
        // threshold; above 23529, prescaler 3 is kept from its initial value.
        switch (speed) {
            case 256000:
            case 307200:
            case 921600:
            case 2400000:
            case 4000000:
            case 6000000:
                prescaler = 7;
                base = 12000000L;
                break;
            default:
                if (speed > 23529) {
                    base = 6000000L;
                } else if (speed > 2941) {
                    prescaler = 2;
                    base = 750000L;
                } else if (speed > 367) {
                    prescaler = 1;
                    base = 93750L;
                } else {
                    prescaler = 0;
                    base = 11719L;
                }
                break;
        }
        // A zero quotient means the rate exceeds the base, for example 7000000 against 6000000,
        // and is rejected along with a low byte of 255. A rate of 0 throws ArithmeticException.
        byte divisor = (byte) (base / speed);
        if (divisor == 0 || (divisor & 0xff) == 255) {
            return false;
        }
        // round to the nearer divisor
        int next = divisor + 1;
        // Example for 115200: 6000000/52 = 115384 is 184 above, and 6000000/53 = 113207 is 1993
        // below, so 52 is kept.
        byte chosen = base / divisor - speed > speed - base / next ? (byte) next : divisor;
        // The index holds 256 minus the divisor in the high byte and the prescaler with bit 7 set
        // in the low byte. For 115200 its low 16 bits are 0xCC83; for 921600, with divisor 13,
        // they are 0xF387, the same word setBaudDivisor sends for that rate.
        if (UsbTransfer.vendorWrite(connection, REQ_SET_LINE,
                valueFinal, (byte) (256 - (chosen & 0xff)) << 8 | (prescaler | 0x80)) < 0
        )
        {
            return false;

        }
        if (flowControl) {
            ret = UsbTransfer.vendorWrite(connection, REQ_WRITE_PARAM, 0x2727, 0x101); //flow control
        } else {
            ret = UsbTransfer.vendorWrite(connection, REQ_WRITE_PARAM, 0x2727, 0); //flow control
        }
        if (ret < 0) {
            return false;
        }
        // Enabling flow control raises DTR_BIT. Disabling only lowers it when the record shows
        // flow control was on; otherwise DTR is left alone and ret still holds the earlier
        // successful write.
        if (flowControl) {
            ret = setModemLines(connection, 4, 0);
        } else if (ModemFlowRecords.getInstance().getFlow(usbDevice, 0)) {
            ret = setModemLines(connection, 0, 4);
        }
        if (ret < 0) {
            return false;
        }
        // Recorded under the device cached by setChipInfo, so the next call can tell whether flow
        // control was on before.
        ModemFlowRecords.getInstance().setFlow(usbDevice, 0, flowControl);
        return true;
    }

    /**
     * Drives RTS_BIT (mask 2) through setModemLines, which also keeps the recorded state in step.
     */
    @Override
    public boolean setModemControl(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum, boolean enable) throws ChipException {
        int ret = -1;
        if (enable) {
            ret = setModemLines(connection, 2, 0);
        } else {
            ret = setModemLines(connection, 0, 2);
        }
        return ret >= 0;
    }

    /**
     * Reads the two-byte register, changes its two bits and writes it back as high*256+low; enable
     * clears the bits and disable sets them. Example: reading {0x03, 0x41} with enable gives
     * {0x02, 0x01} and a value of 0x0102. A failed read returns false before any write.
     */
    public boolean setDtrState(UsbDeviceConnection connection, boolean enable) {
        // register 0x1805: bit 0 of the low byte and bit 6 of the high byte
        byte[] tmp5 = new byte[2];
        int ret1 = UsbTransfer.vendorReadTimeout(connection, REQ_READ_PARAM, 0x1805, 0, tmp5, 2);
        if (ret1 < 0) {
            return false;
        }
        if (enable) {
            tmp5[0] = (byte) (tmp5[0] & (~FLAG_1A));
            tmp5[1] = (byte) (tmp5[1] & (~FLAG_64));
        } else {
            tmp5[0] = (byte) (tmp5[0] | FLAG_1A);
            tmp5[1] = (byte) (tmp5[1] | FLAG_64);
        }

        int value = (tmp5[1] & 0xff) * 256 + (tmp5[0] & 0xff);
        int ret = UsbTransfer.vendorWrite(connection, REQ_WRITE_PARAM, 0x1805, value & 0xffff);

        return ret >= 0;

    }

    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection connection, int gpioNum) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection connection) {
        return new ChipMasterFrequency(-1);
    }

    /**
     * Drives DTR_BIT (mask 4) through setModemLines.
     */
    @Override
    public boolean setLineBit(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum, boolean enable) throws ChipException {
        int ret = -1;
        if (enable) {
            ret = setModemLines(connection, 4, 0);
        } else {
            ret = setModemLines(connection, 0, 4);
        }
        return ret >= 0;
    }

    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection connection) throws Exception {
        throw new Exception("Not support yet!");
    }


    /**
     * Goes straight to the chip register through setDtrState and bypasses the state kept in
     * ModemFlowRecords.
     */
    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum, boolean enable) throws ChipException {
        return setDtrState(connection, enable);
    }

    @Override
    public int getGpioCount(UsbDeviceConnection connection) throws Exception {
        throw new Exception("Not support yet!");
    }

}
