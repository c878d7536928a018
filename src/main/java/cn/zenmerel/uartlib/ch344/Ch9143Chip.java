/*
 * Implements the serial chip contract for a chip with no per-port enable handling. Configuration,
 * writes, line control and GPIO go to ChipOpener, UsbTransfer, SerialControl and GpioController
 * along with the stored chip details. setChipInfo must run first, because it stores those details
 * and sizes the inherited error counters. While the details are missing, the configuration, write
 * and GPIO methods throw ChipException or return false. Port enabling and resetting report success
 * without contacting the device, and the frequency, error-count and port-register queries return
 * fixed values without reading the chip.
 */
package cn.zenmerel.uartlib.ch344;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.usb.control.SerialControl;
import cn.zenmerel.uartlib.serial.ChipOpener;
import cn.zenmerel.uartlib.base.error.SerialErrorType;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.base.gpio.GpioController;
import cn.zenmerel.uartlib.base.other.ChipMasterFrequency;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

public class Ch9143Chip extends StatusCounterBase implements SerialChip {
    private IModemStatus modemListener;
    private HashMap<Integer, Byte> statusCache;
    private ChipInfo chipInfo;
    private static final byte BIT_MASK_1 = 1;
    private static final byte BIT_MASK_2 = 2;
    private static final byte BIT_MASK_4 = 4;
    private static final byte BIT_MASK_8 = 8;
    private static final byte BIT_MASK_ALL = BIT_MASK_1 | BIT_MASK_2 | BIT_MASK_4 | BIT_MASK_8;

    /**
     * Creates the status cache; chipInfo stays null until setChipInfo is called.
     */
    public Ch9143Chip() {
        Logger.log("CH9143 serial port created!");
        statusCache = new HashMap<>();
    }


    @Override
    public boolean setPortEnabled(UsbDeviceConnection connection, int serialNumber, boolean enable) {
        // No per-port enable request is made, so every call reports success whatever the
        // arguments.
        return true;
    }

    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice device) {
        // Nothing is reset on the device; the result is always true.
        return true;
    }

    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice device, int serialNumber, int baudRate, int dataBits, int stopBits, int parity, boolean flowControl) {
        // There is no enable check here: once chip details are set, any port index goes straight
        // to ChipOpener.configureSerial.
        if (chipInfo == null) {
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        return ChipOpener.configureSerial(connection, device, serialNumber, baudRate,
                dataBits, stopBits, parity, flowControl, chipInfo);
    }

    // sync method
    @Override
    public int transfer(UsbDeviceConnection connection, int serialNumber, byte[] writeBytes, int offset, int length) throws ChipException {
        // Throws when the chip details are missing, instead of returning a count.
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return UsbTransfer.writeToEndpoint(connection, chipInfo, serialNumber, writeBytes, offset, length);
    }

    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice device, int serialNumber, boolean open) throws ChipException {
        // Reads the chip type from chipInfo, so setChipInfo must have run first.
        return SerialControl.setHardwareFlow(connection, device, serialNumber, open, chipInfo.getChipType());
    }

    @Override
    public boolean setLineBit(UsbDeviceConnection connection, UsbDevice device, int serialNumber, boolean open) throws ChipException {
        // Delegates to SerialControl.setRts; the stored chip details are not used.
        return SerialControl.setRts(connection, device, serialNumber, open);
    }

    @Override
    public boolean setModemControl(UsbDeviceConnection connection, UsbDevice device, int serialNumber, boolean open) throws ChipException {
        // Delegates to SerialControl.setDtr; the stored chip details are not used.
        return SerialControl.setDtr(connection, device, serialNumber, open);
    }

    @Override
    public ChipInfo createChipInfo(UsbDevice usbDevice, ChipType2 chipType2) {
        return InterfaceConfigBuilder.buildConfigForType(usbDevice, chipType2);
    }

    @Override
    public ByteBuffer wrapBuffer(byte[] data, int length) {
        // The buffer is backed by data itself, with position 0 and limit length.
        return ByteBuffer.wrap(data, 0, length);
    }

    @Override
    public void handleStatus(UsbDeviceConnection connection, int serialNumber, byte[] data, int length) {
        if (modemListener == null) {
        }
    }

    @Override
    public boolean setGpioValue(UsbDeviceConnection usbDeviceConnection, int gpioNumber, GPIO_VALUE gpioValue) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // No pin filter is applied; every index goes straight to GpioController.
        return GpioController.writeGpioValue(usbDeviceConnection, chipInfo, gpioNumber, gpioValue);
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection usbDeviceConnection, int gpioNumber, boolean input, GPIO_DIR gpioDir) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.configureGpio(usbDeviceConnection, chipInfo, gpioNumber, input, gpioDir);
    }

    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection usbDeviceConnection, int gpioNumber) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.readGpioValue(usbDeviceConnection, chipInfo, gpioNumber);
    }

    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection usbDeviceConnection, int gpioNumber) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.queryGpioStatus(usbDeviceConnection, chipInfo, gpioNumber);
    }

    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection usbDeviceConnection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // The full list is returned without filtering.
        return GpioController.queryAllGpioStatus(usbDeviceConnection, chipInfo);
    }

    @Override
    public boolean isGpioSupported(UsbDeviceConnection usbDeviceConnection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.supportsGpio(chipInfo);
    }

    @Override
    public int getGpioCount(UsbDeviceConnection usbDeviceConnection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.getPinCount(chipInfo);
    }

    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection usbDeviceConnection) {
        // No request is sent; the result is a fixed -1 in the single-argument form, distinct from
        // the -2 Ch9114Chip uses for a failed read.
        return new ChipMasterFrequency(-1);
    }

    @Override
    public int getErrorCode(int serialNumber, SerialErrorType errorCode) {
        // Always -2, for every type and also for null, so callers never receive a count from this
        // chip.
        return -2;
    }

    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
        // Sizes the inherited counters from the port count; a null argument throws
        // NullPointerException here.
        initCounters(chipInfo.getSerialCount());
    }

    @Override
    public void setModemListener(IModemStatus modemListener) {
        this.modemListener = modemListener;
    }

    @Override
    public boolean isModemStatusSupported() {
        return false;
    }

    @Override
    public int readPortValue(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber) {
        // Fixed -1, returned without any USB request.
        return -1;
    }
}
