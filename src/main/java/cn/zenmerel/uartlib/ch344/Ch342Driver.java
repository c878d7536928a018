/*
 * Serves a multi-port USB serial chip by checking that chip information is present and forwarding
 * serial setup, modem lines and GPIO to the helpers ChipOpener, SerialControl and GpioController.
 * setChipInfo must run first. transfer and the GpioController calls throw ChipException while
 * chipInfo is null, setSerialConfig returns false, and handleStatus and setChipLineState read
 * chipInfo directly. Status packets are decoded by chip type, turned into listener callbacks and
 * error counts, and deduplicated per port through statusCache.
 */
package cn.zenmerel.uartlib.ch344;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.base.error.SerialErrorType;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.base.gpio.GpioController;
import cn.zenmerel.uartlib.base.other.ChipMasterFrequency;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.detect.ChipTypeDetector;
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.usb.control.SerialControl;
import cn.zenmerel.uartlib.serial.ChipOpener;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * <p> {@link  ChipDriver} of CH342 </p>
 */

public class Ch342Driver extends StatusCounterBase implements SerialChip {

    /**
     * statusCache is created here, so it exists before any packet reaches handleStatus.
     */
    public Ch342Driver() {
        Logger.log("CH342 serial port created!");
        statusCache = new HashMap<>();
    }

    /**
     * Last inverted status nibble for each port. A port with no entry always has its first report
     * delivered.
     */
    private HashMap<Integer, Byte> statusCache;

    private static final byte BIT_1 = 1;
    private static final byte BIT_2 = 2;
    private static final byte BIT_4 = 4;
    private static final byte BIT_8 = 8;
    private static final byte MASK_LOW4 = 15;


    private ChipInfo chipInfo;
    private IModemStatus modemListener;

    /**
     * Returns -1 for a null type and -2 for any other unhandled type.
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
    public int transfer(UsbDeviceConnection connection, int portNum, byte[] buffer, int offset, int length)
            throws ChipException {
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

    /**
     * Like the other GpioController delegates, this checks chipInfo first and throws ChipException
     * rather than passing null on.
     */
    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection connection, int gpioNum) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method " +
                    "getChipInformation firstly?");
        }
        return GpioController.readGpioValue(connection, chipInfo, gpioNum);
    }

    @Override
    public ChipInfo createChipInfo(UsbDevice UsbDevice, ChipType2 chipType2) {
        return InterfaceConfigBuilder.buildConfigForType(UsbDevice, chipType2);
    }

    @Override
    public ByteBuffer wrapBuffer(byte[] data, int len) {
        return ByteBuffer.wrap(data, 0, len);
    }

    /**
     * Decodes one status packet whose layout depends on the chip type. With no listener, or fewer
     * than 4 usable bytes, it returns without counting anything.
     */
    @Override
    public void handleStatus(UsbDeviceConnection connection, int portNum, byte[] buffer, int read) {
        if (modemListener == null) {
            return;
        }
        int length = Math.min(buffer.length, read);
        if (length < 4) {
            return;
        }
        byte disp = buffer[0];
        // The chip type is detected again for every packet from the connection and the device held
        // in chipInfo, so chipInfo must already be set.
        ChipType2 cpt = ChipTypeDetector.detectChipType(connection, chipInfo.getUsbDevice());
        // CH344 chips carry the status type in the second byte
        if (cpt == ChipType2.CHIP_CH344L) {
            // CH344L packets are only handled when the first byte is 0, while CH344Q takes
            // buffer[1] unconditionally. For any other type the kind stays buffer[0].
            if (disp != 0) {
                return;
            }
            disp = buffer[1];
        } else if (cpt == ChipType2.CHIP_CH344Q) {
            disp = buffer[1];
        }
        if (disp == 8) {
            // Modem lines come from the last usable byte rather than a fixed index, complemented
            // in the low nibble. A byte of 0x0E gives 0x01, so only the third boolean argument is
            // true.
            byte clo = buffer[length - 1];
            byte mStatus = (byte) (~clo & 0xf);
            // The comparison is per port, so a repeat on one port does not hide a change on
            // another.
            if (statusCache.containsKey(portNum)) {
                Byte oc = statusCache.get(portNum);
                if (oc != null && oc == mStatus) {
                    return;
                }
            }
            statusCache.put(portNum, mStatus);
            Logger.log("---changed!");
            modemListener.onStatusChanged(portNum
                    , (mStatus & 8) != 0, (mStatus & 2) != 0, (mStatus & 1) != 0, (mStatus & 4) != 0);
        } else if (disp == 2) {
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
     * Sizes the inherited error counters by the chip's serial count; chipInfo is dereferenced at
     * once, so a null argument fails here.
     */
    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
        initCounters(chipInfo.getSerialCount());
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
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method " +
                    "getChipInformation firstly?");
        }
        return GpioController.supportsGpio(chipInfo);

    }

    @Override
    public boolean setGpioValue(UsbDeviceConnection connection, int pinNum, GPIO_VALUE pinValue)
            throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method " +
                    "getChipInformation firstly?");
        }
        return GpioController.writeGpioValue(connection, chipInfo, pinNum, pinValue);
    }

    @Override
    public boolean setPortEnabled(UsbDeviceConnection connection, int gpioNum, boolean enable) {
        return true;
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection connection, int pinNumber, boolean gpioMode, GPIO_DIR direction)
            throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method " +
                    "getChipInformation firstly?");
        }
        return GpioController.configureGpio(connection, chipInfo, pinNumber, gpioMode, direction);
    }

    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice usbDevice) {
        return true;
    }

    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum, int baudRate,
                                   int dataBits, int parity, int stopBits, boolean flowControl) {
        // A missing chipInfo is logged and answered with false instead of an exception. Otherwise
        // the arguments, in this method's parity-then-stopBits order, go unchanged to
        // ChipOpener.configureSerial.
        if (chipInfo == null) {
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        return ChipOpener.configureSerial(connection, usbDevice, portNum, baudRate, dataBits,
                parity, stopBits, flowControl, chipInfo);
    }

    @Override
    public boolean setModemControl(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum, boolean enable) {
        // Routes to SerialControl.setDtr for the given port without needing chipInfo.
        return SerialControl.setDtr(connection, usbDevice, portNum, enable);
    }

    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection connection, int gpioNum) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method " +
                    "getChipInformation firstly?");
        }
        return GpioController.queryGpioStatus(connection, chipInfo, gpioNum);
    }

    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection connection) {
        return new ChipMasterFrequency(-1);
    }

    @Override
    public boolean setLineBit(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum, boolean enable) {
        // Routes to SerialControl.setRts, also without a chipInfo check.
        return SerialControl.setRts(connection, usbDevice, portNum, enable);
    }

    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method " +
                    "getChipInformation firstly?");
        }
        return GpioController.queryAllGpioStatus(connection, chipInfo);
    }

    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice usbDevice, int portNum
            , boolean enable) throws ChipException {
        // Passes the stored chip type to SerialControl.setHardwareFlow. chipInfo is read here with
        // no null check, so setChipInfo must already have run.
        return SerialControl.setHardwareFlow(connection, usbDevice, portNum, enable, chipInfo.getChipType());
    }

    @Override
    public int getGpioCount(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method " +
                    "getChipInformation firstly?");
        }
        return GpioController.getPinCount(chipInfo);
    }

}
