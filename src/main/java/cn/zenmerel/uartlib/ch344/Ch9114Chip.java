/*
 * Drives a four-port USB serial chip of the CH9114 family through vendor control transfers and
 * shared helper classes. A caller first supplies chip details with setChipInfo, which also sizes
 * the per-port error counters. Next, resetPortStates marks ports 0 to 3 as disabled, and
 * setPortEnabled must switch a port on before setSerialConfig or readPortValue will act on it.
 * Data writes, RTS, DTR, flow control and GPIO calls go to UsbTransfer, SerialControl and
 * GpioController along with the stored chip details. Incoming status packets pass through
 * handleStatus, which updates the inherited error counters and notifies the registered modem
 * listener.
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
import cn.zenmerel.uartlib.util.HexUtil;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Ch9114Chip extends StatusCounterBase implements SerialChip {
    private IModemStatus modemListener;
    private ChipInfo chipInfo;
    /**
     * Last modem line nibble reported for each port; handleStatus compares against it so the
     * listener hears only changes.
     */
    private HashMap<Integer, Byte> statusCache = new HashMap<>();
    private static final byte BIT_MASK_1 = 1;
    private static final byte BIT_MASK_2 = 2;
    private static final byte BIT_MASK_4 = 4;
    private static final byte BIT_MASK_8 = 8;
    private static final byte BIT_MASK_ALL = BIT_MASK_1 | BIT_MASK_2 | BIT_MASK_4 | BIT_MASK_8;
    /**
     * Enable state per port index, filled only by resetPortStates; setPortEnabled and
     * readPortValue reject a port missing from this map, and setSerialConfig treats a missing port
     * as disabled.
     */
    private HashMap<Integer, Boolean> portEnabled = new HashMap<>();

    @Override
    public boolean setPortEnabled(UsbDeviceConnection connection, int serialNumber, boolean enable) {
        // Ports not seeded by resetPortStates are refused, so resetPortStates must run first.
        if (!portEnabled.containsKey(serialNumber)) {
            Logger.log("enableSerialMap not contains this serialNumber");
            return false;
        }
        // 避免重复操作
        if (portEnabled.get(serialNumber) == enable) {
            // The port is already in the requested state, so success is reported without any USB
            // request.
            return true;
        }
        // The map changes only after the device accepted the request, so a failed write leaves the
        // recorded state as it was.
        if (!writePortEnable(connection, serialNumber, enable)) {
            return false;
        }
        portEnabled.remove(serialNumber);
        portEnabled.put(serialNumber, enable);
        return true;
    }

    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice device) {
        // Only local bookkeeping: no request is sent, the connection and device are not used, and
        // any port previously enabled is recorded as disabled again.
        int portNum = 4;
        for (int i = 0; i < portNum; i++) {
            portEnabled.put(i, false);
        }
        return true;
    }

    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice device,
                                   int serialNumber, int baudRate, int dataBits, int stopBits,
                                   int parity, boolean flowControl) {
        // Missing chip details give false here, while transfer and the GPIO methods throw
        // ChipException instead.
        if (chipInfo == null) {
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        Boolean enabled = portEnabled.get(serialNumber);
        // A port absent from the map (resetPortStates not called, or an index above 3) counts as
        // disabled.
        if (enabled == null || !enabled) {
            return false;
        }
        return ChipOpener.configureSerial(connection, device, serialNumber, baudRate,
                dataBits, stopBits, parity, flowControl, chipInfo);
    }

    /**
     * 启用串口
     * wValue : serial | usage
     * usage: 1 - enable, 2 - disable
     *
     * @param enable true is enable
     * @return 成功或失败
     */
    private boolean writePortEnable(UsbDeviceConnection connection, int serialNumber, boolean enable) {
        int usage = 0x01;
        // The port index goes in the high byte and the action in the low byte: enabling port 2
        // gives (2 << 8) | 1 = 0x0201, and disabling it gives 0x0202. Only the low eight bits of
        // serialNumber survive the mask.
        int uiValue = ((serialNumber & 0xFF) << 8) | (enable ? usage : 0x02);
        int length = UsbTransfer.vendorWrite(connection, 193,
                uiValue, 0x0000);
        // Any non-negative transfer length, zero included, counts as success.
        return length >= 0;
    }

    /**
     * 读取指定串口的状态 需要知道串口号
     * wValue : serial | usage
     * usage: read : 2
     *
     * @return state of this serial
     */
    private int readPortRegister(UsbDeviceConnection connection, int serialNumber) {
        int usage = 0x02;
        byte[] buffer = new byte[4];
        // Same layout as writePortEnable with action 2 in the low byte: port 1 gives 0x0102.
        int uiValue = ((serialNumber & 0xFF) << 8) | usage;
        int retBytes = UsbTransfer.vendorRead(connection, 192,
                uiValue, 0x0000, buffer);
        // -1 marks a failed request to readPortValue's caller.
        if (retBytes < 0) {
            return -1;
        }
        // The first four bytes of the reply form the returned value.
        return HexUtil.bytesToInt(buffer, 0);
    }

    private ChipMasterFrequency readMasterFrequency(UsbDeviceConnection connection) {
        // Read request with wValue 1 and index 0 into an eight-byte reply buffer.
        int value = 0x0001;
        int index = 0x0000;
        byte[] buffer = new byte[8];
        int retBytes = UsbTransfer.vendorRead(connection, 192,
                value, index, buffer);
        if (retBytes < 0) {
            // A failed read yields the single-argument form with -2; Ch9143Chip uses a fixed -1 in
            // the same form.
            return new ChipMasterFrequency(-2);
        }
        // Bytes 0 to 3 hold the frequency, byte 4 equal to 1 marks it as modifiable, and byte 5 is
        // passed on as the minimum.
        int frequency = HexUtil.bytesToInt(buffer, 0);
        boolean modifiable = (buffer[4] == 1);
        byte min = buffer[5];
        return new ChipMasterFrequency(frequency, modifiable, min);
    }

    // sync method
    @Override
    public int transfer(UsbDeviceConnection connection, int serialNumber, byte[] writeBytes, int offset, int length) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // Returns whatever writeToEndpoint reports for the write on this port's endpoint.
        return UsbTransfer.writeToEndpoint(connection, chipInfo, serialNumber, writeBytes, offset, length);
    }

    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice device, int serialNumber, boolean open) throws Exception {
        // Reads the chip type from chipInfo, so setChipInfo must have run first.
        return SerialControl.setHardwareFlow(connection, device, serialNumber, open, chipInfo.getChipType());
    }

    @Override
    public boolean setLineBit(UsbDeviceConnection connection, UsbDevice device, int serialNumber, boolean open) throws Exception {
        // Delegates to SerialControl.setRts; the stored chip details are not used.
        return SerialControl.setRts(connection, device, serialNumber, open);
    }

    @Override
    public boolean setModemControl(UsbDeviceConnection connection, UsbDevice device, int serialNumber, boolean open) throws Exception {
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
        // With no listener registered the packet is dropped before any counter is incremented, so
        // the error counts do not change.
        if (modemListener == null) {
            return;
        }
        // length is clamped to the array size so that data[length - 1] stays in bounds.
        if (length >= data.length) {
            length = data.length;
        }
        // Shorter packets are ignored; byte 1 holds the packet kind and the modem bits sit in the
        // last byte.
        if (length < 4) {
            return;
        }
        byte status = data[1];
        // modem status report
        if (status == 8) {
            int lastIndex = length - 1;
            // The line bits arrive inverted: a last byte of 0xFD inverts to 0x02, the low nibble
            // stays 0x02, and only DSR reads as set.
            byte currentState = (byte) (~data[lastIndex]);
            currentState = (byte) (currentState & 0x0F);
            // If the nibble for this port has not changed, processing stops here, so repeated
            // identical reports reach the listener once.
            if (statusCache.containsKey(serialNumber)) {
                Byte cachedState = statusCache.get(serialNumber);
                if (cachedState != null && cachedState == currentState) {
                    return;
                }
            }
            statusCache.put(serialNumber, currentState);
            Logger.log("---changed!");
            // 0: CTS
            // 1: DSR
            // 2: RI
            // 3: DCD
            boolean ctsState = (currentState & BIT_MASK_1) != 0;
            boolean dsrState = (currentState & BIT_MASK_2) != 0;
            boolean ringState = (currentState & BIT_MASK_4) != 0;
            boolean dcdState = (currentState & BIT_MASK_8) != 0;
            modemListener.onStatusChanged(serialNumber, dcdState, dsrState, ctsState, ringState);
            return;
        }
        // overrun error
        if (status == 2) {
            incrementOverrunError(serialNumber);
            modemListener.onOverrunError(serialNumber);
            return;
        }
        // parity error
        if (status == 4) {
            incrementParityError(serialNumber);
            modemListener.onParityError(serialNumber);
            return;
        }
        // frame error
        if (status == 68) {
            incrementFrameError(serialNumber);
            modemListener.onFrameError(serialNumber);
            return;
        }
        // Any other packet kind is only logged.
        Logger.log("unknown status");
    }

    @Override
    public boolean setGpioValue(UsbDeviceConnection usbDeviceConnection, int gpioNumber, GPIO_VALUE gpioValue) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // On CH9114F, pin indexes whose remainder modulo 6 is 3 or 4 are refused: pin 9 (9 % 6 =
        // 3) and pin 10 throw, while pin 8 (remainder 2) proceeds. Other chip types pass every
        // index on.
        if (chipInfo.getChipType() == ChipType2.CHIP_CH9114F) {
            int operateGpio = gpioNumber % 6;
            if (operateGpio == 3 || operateGpio == 4) {
                throw new ChipException("gpioIndex are not supported!");
            }
        }
        return GpioController.writeGpioValue(usbDeviceConnection, chipInfo, gpioNumber, gpioValue);
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection usbDeviceConnection, int gpioNumber, boolean input, GPIO_DIR gpioDir) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // Same pin filter as setGpioValue.
        if (chipInfo.getChipType() == ChipType2.CHIP_CH9114F) {
            int operateGpio = gpioNumber % 6;
            if (operateGpio == 3 || operateGpio == 4) {
                throw new ChipException("gpioIndex are not supported!");
            }
        }
        return GpioController.configureGpio(usbDeviceConnection, chipInfo, gpioNumber, input, gpioDir);
    }

    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection usbDeviceConnection, int gpioNumber) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // Same pin filter as setGpioValue.
        if (chipInfo.getChipType() == ChipType2.CHIP_CH9114F) {
            int operateGpio = gpioNumber % 6;
            if (operateGpio == 3 || operateGpio == 4) {
                throw new ChipException("gpioIndex are not supported!");
            }
        }
        return GpioController.readGpioValue(usbDeviceConnection, chipInfo, gpioNumber);
    }

    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection usbDeviceConnection, int gpioNumber) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // Same pin filter as setGpioValue.
        if (chipInfo.getChipType() == ChipType2.CHIP_CH9114F) {
            int operateGpio = gpioNumber % 6;
            if (operateGpio == 3 || operateGpio == 4) {
                throw new ChipException("gpioIndex are not supported!");
            }
        }
        return GpioController.queryGpioStatus(usbDeviceConnection, chipInfo, gpioNumber);
    }

    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection usbDeviceConnection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // On CH9114F the full list is fetched, and entries whose index modulo 6 is 3 or 4 are
        // removed in place through the iterator. These are the same pins the single-pin methods
        // refuse.
        if (chipInfo.getChipType() == ChipType2.CHIP_CH9114F) {
            List<GPIO_Status> allGpioStatus = GpioController.queryAllGpioStatus(usbDeviceConnection, chipInfo);
            Iterator<GPIO_Status> iterator = allGpioStatus.iterator();
            while (iterator.hasNext()) {
                GPIO_Status gpioStatus = iterator.next();
                if (gpioStatus.getGpioIndex() % 6 == 3 || gpioStatus.getGpioIndex() % 6 == 4) {
                    iterator.remove();
                }
            }
            return allGpioStatus;
        } else {
            return GpioController.queryAllGpioStatus(usbDeviceConnection, chipInfo);
        }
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
        // Sends a USB request on every call; nothing is cached.
        return readMasterFrequency(usbDeviceConnection);
    }

    @Override
    public int getErrorCode(int serialNumber, SerialErrorType errorCode) {
        // Returns -1 for a null type and -2 for a type without a counter; otherwise it returns the
        // inherited count for the port.
        if (errorCode == null) {
            return -1;
        }
        if (errorCode == SerialErrorType.OVERRUN) {
            return getOverrunErrors(serialNumber);
        }
        if (errorCode == SerialErrorType.PARITY) {
            return getParityErrors(serialNumber);
        }
        if (errorCode == SerialErrorType.FRAME) {
            return getFrameErrors(serialNumber);
        }
        return -2;
    }

    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
        // Counters are sized from the port count of the new details; a null argument throws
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
        // Returns -2 for a port never seeded by resetPortStates and -3 for a disabled port;
        // otherwise the register value, or -1 on a failed read.
        if (!portEnabled.containsKey(serialNumber)) {
            Logger.log("enableSerialMap not contains this serialNumber");
            return -2;
        }
        if (!portEnabled.get(serialNumber)) {
            return -3;
        }
        return readPortRegister(connection, serialNumber);
    }
}
