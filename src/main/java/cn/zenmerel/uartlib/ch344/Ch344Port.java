/*
 * Exposes a CH344-family USB serial chip through SerialChip, sharing the status codes defined in
 * Ch344LPort. Calling setChipInfo stores the ChipInfo that transfer and GPIO calls forward to
 * UsbTransfer and GpioController. Until then those calls throw ChipException, and setSerialConfig
 * returns false. handleStatus decodes each status report. A changed modem-line nibble for a port
 * goes to the listener, while overrun, parity and frame codes increment StatusCounterBase counters
 * that getErrorCode later reads. Unlike Ch344LPort, CH344L reports are not filtered by their first
 * byte.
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
import cn.zenmerel.uartlib.usb.control.SerialControl;
import cn.zenmerel.uartlib.serial.ChipOpener;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.detect.ChipTypeDetector;
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

public class Ch344Port extends StatusCounterBase implements SerialChip {
    /**
     * Bit masks applied to the inverted line nibble. The callback argument order is 0x08, 0x02,
     * 0x01, 0x04.
     */
    private static final byte BIT_ONE = 0x01;
    private static final byte BIT_TWO = 0x02;
    private static final byte BIT_FOUR = 0x04;
    private static final byte BIT_EIGHT = 0x08;

    /**
     * Strips the sign-extended upper bits left by ~ so only four line bits remain.
     */
    private static final byte LOW_NIBBLE_MASK = 0x0F;

    /**
     * Null until setChipInfo runs. Every guarded method checks it first.
     */
    private ChipInfo chipInfo;
    /**
     * With no listener, handleStatus returns at once, so no error counters change either.
     */
    private IModemStatus modemListener;
    /**
     * Per-port record of the last nibble reported, used to suppress duplicate line-change
     * callbacks.
     */
    private HashMap<Integer, Byte> lastStatus;

    /**
     * Creates the empty per-port status map; nothing is sent to the device.
     */
    public Ch344Port() {
        Logger.log("CH344 serial port created!");
        this.lastStatus = new HashMap<>();
    }

    /**
     * Returns -1 for a null type and -2 for an unhandled type. Otherwise it returns the port's
     * counter value from the base class.
     */
    @Override
    public int getErrorCode(int portIndex, SerialErrorType errorType) {
        if (errorType == null) {
            return -1;
        } else if (errorType == SerialErrorType.OVERRUN) {
            return getOverrunErrors(portIndex);
        } else if (errorType == SerialErrorType.PARITY) {
            return getParityErrors(portIndex);
        } else if (errorType == SerialErrorType.FRAME) {
            return getFrameErrors(portIndex);
        }
        return -2;
    }

    /**
     * Writes through UsbTransfer using chipInfo and returns whatever count or code it yields.
     */
    @Override
    public int transfer(UsbDeviceConnection deviceConnection, int portIndex, byte[] bytes, int offset, int length) throws ChipException {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return UsbTransfer.writeToEndpoint(deviceConnection, chipInfo, portIndex, bytes, offset, length);
    }

    /**
     * Always returns -1 without a device request.
     */
    @Override
    public int readPortValue(UsbDeviceConnection deviceConnection, UsbDevice device, int portIndex) {
        return -1;
    }

    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection deviceConnection, int gpioIndex) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.readGpioValue(deviceConnection, chipInfo, gpioIndex);
    }

    @Override
    public ChipInfo createChipInfo(UsbDevice device, ChipType2 chipType) {
        return InterfaceConfigBuilder.buildConfigForType(device, chipType);
    }

    /**
     * The returned buffer is a view over bytes from index 0 with limit length, not a copy. A
     * length past the array end throws IndexOutOfBoundsException.
     */
    @Override
    public ByteBuffer wrapBuffer(byte[] bytes, int length) {
        return ByteBuffer.wrap(bytes, 0, length);
    }

    @Override
    public void handleStatus(UsbDeviceConnection deviceConnection, int portIndex, byte[] statusBuffer, int length) {
        if (modemListener == null) {
            return;
        }
        // Using the smaller of the two lengths keeps the last-byte read inside the array. Anything
        // under four bytes is dropped.
        int minLength = Math.min(statusBuffer.length, length);
        if (minLength < 4) {
            return;
        }
        // The first byte is the code unless the freshly detected chip type is CH344L or CH344Q, in
        // which case the second byte is used.
        byte statusCode = statusBuffer[0];
        // CH344L and CH344Q carry the status code in the second byte
        ChipType2 chip = ChipTypeDetector.detectChipType(deviceConnection, chipInfo.getUsbDevice());
        // CH344L is treated the same as CH344Q here, with no check on the first byte.
        if (chip == ChipType2.CHIP_CH344L) {
            statusCode = statusBuffer[1];
        } else if (chip == ChipType2.CHIP_CH344Q) {
            statusCode = statusBuffer[1];
        }
        // Worked example: a last byte of 0xFE inverts and masks to 0x01. Only bit 0x01 is set, so
        // the callback gets false, false, true, false after the port index.
        if (statusCode == Ch344LPort.STATUS_CHANGED_CODE) {
            // modem lines are reported active low in the last byte
            byte status = (byte) (~statusBuffer[minLength - 1] & LOW_NIBBLE_MASK);
            if (lastStatus.containsKey(portIndex)) {
                Byte old = lastStatus.get(portIndex);
                // An equal stored nibble ends the call, so unchanged lines never reach the
                // listener twice in a row.
                if (old != null && old == status) {
                    return;
                }
            }
            // Recorded before notifying, so a listener exception does not cause the same state to
            // be reported again.
            lastStatus.put(portIndex, status);
            Logger.log("---changed!");
            modemListener.onStatusChanged(
                    portIndex,
                    (status & BIT_EIGHT) != 0,
                    (status & BIT_TWO) != 0,
                    (status & BIT_ONE) != 0,
                    (status & BIT_FOUR) != 0
            );
        } else if (statusCode == Ch344LPort.OVERRUN_ERROR_CODE) {
            // The counter is bumped before the callback, so a listener calling getErrorCode sees
            // the updated count.
            incrementOverrunError(portIndex);
            modemListener.onOverrunError(portIndex);
        } else if (statusCode == Ch344LPort.PARITY_ERROR_CODE) {
            incrementParityError(portIndex);
            modemListener.onParityError(portIndex);
        } else if (statusCode == Ch344LPort.FRAME_ERROR_CODE) {
            incrementFrameError(portIndex);
            modemListener.onFrameError(portIndex);
        } else {
            // No callback or counter update happens for codes outside the four matched above.
            Logger.log("unknown status");
        }
    }

    @Override
    public void setChipInfo(ChipInfo info) {
        this.chipInfo = info;
        // Forwards the port count from info to the base class's initCounters.
        initCounters(info.getSerialCount());
    }

    @Override
    public void setModemListener(IModemStatus listener) {
        this.modemListener = listener;
    }

    @Override
    public boolean isModemStatusSupported() {
        // Reports false regardless of listener state.
        return false;
    }

    @Override
    public boolean isGpioSupported(UsbDeviceConnection deviceConnection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // The connection argument is unused; support is decided from chipInfo.
        return GpioController.supportsGpio(chipInfo);
    }

    @Override
    public boolean setGpioValue(UsbDeviceConnection deviceConnection, int gpioIndex, GPIO_VALUE value) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.writeGpioValue(deviceConnection, chipInfo, gpioIndex, value);
    }

    @Override
    public boolean setPortEnabled(UsbDeviceConnection deviceConnection, int portIndex, boolean enable) {
        // Does nothing on the device and returns true.
        return true;
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection deviceConnection, int portIndex, boolean isInput, GPIO_DIR pin) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.configureGpio(deviceConnection, chipInfo, portIndex, isInput, pin);
    }

    @Override
    public boolean resetPortStates(UsbDeviceConnection deviceConnection, UsbDevice device) {
        // Does nothing on the device and returns true.
        return true;
    }

    @Override
    public boolean setSerialConfig(UsbDeviceConnection deviceConnection, UsbDevice device, int baudRate, int dataBits, int stopBits, int parity, int flowControl, boolean rs485) {
        // Logs and returns false instead of throwing when chipInfo is missing.
        if (chipInfo == null) {
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        return ChipOpener.configureSerial(deviceConnection, device, baudRate, dataBits, stopBits, parity, flowControl, rs485, chipInfo);
    }

    @Override
    public boolean setModemControl(UsbDeviceConnection deviceConnection, UsbDevice device, int line, boolean value) {
        // Forwards the line index and value to SerialControl.setDtr.
        return SerialControl.setDtr(deviceConnection, device, line, value);
    }

    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection deviceConnection, int portIndex) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.queryGpioStatus(deviceConnection, chipInfo, portIndex);
    }

    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection deviceConnection) {
        // Returns a ChipMasterFrequency of -1 without any device query.
        return new ChipMasterFrequency(-1);
    }

    @Override
    public boolean setLineBit(UsbDeviceConnection deviceConnection, UsbDevice device, int lineBit, boolean value) {
        // Forwards the bit and value to SerialControl.setRts.
        return SerialControl.setRts(deviceConnection, device, lineBit, value);
    }

    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection deviceConnection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.queryAllGpioStatus(deviceConnection, chipInfo);
    }

    @Override
    public boolean setChipLineState(UsbDeviceConnection deviceConnection, UsbDevice device, int value, boolean enabled) throws ChipException {
        // Supplies chipInfo's chip type to SerialControl.setHardwareFlow.
        return SerialControl.setHardwareFlow(deviceConnection, device, value, enabled, chipInfo.getChipType());
    }

    @Override
    public int getGpioCount(UsbDeviceConnection deviceConnection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // Derived from chipInfo only; no transfer is made.
        return GpioController.getPinCount(chipInfo);
    }

}
