/*
 * Adapts one USB serial device to the SerialChip interface by passing each request to shared
 * helpers: UsbTransfer for data and vendor reads, ChipOpener for line settings, SerialControl for
 * DTR, RTS and flow control, and GpioController for pins, with pin numbers passed through
 * unchanged. setChipInfo must run before the transfer and GPIO methods, which otherwise throw
 * ChipException; it also sizes the per-interface error counters inherited from StatusCounterBase.
 * Status packets fed to handleStatus update those counters, which getErrorCode reads, and are
 * reported to the listener set by setModemListener. Several methods return fixed values without
 * touching the device.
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
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.util.HexUtil;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * 芯片实现
 * 直接访问GPIO，无特殊映射
 */
public class DirectChip extends StatusCounterBase implements SerialChip {

    // 引脚掩码定义
    private static final byte MASK_BIT0 = 0x01;
    private static final byte MASK_BIT1 = 0x02;
    private static final byte MASK_BIT2 = 0x04;
    private static final byte MASK_BIT3 = 0x08;
    private static final byte MASK_LOW_NIBBLE = 0x0F;
    
    /**
     * Assigned only through setChipInfo and left null until then, which is what the repeated null
     * checks below test for.
     */
    private ChipInfo chipInfo;
    private IModemStatus modemStatusListener;
    /**
     * Last decoded modem nibble per interface number, used by handleStatus to drop reports that
     * did not change; entries are added or overwritten but never removed.
     */
    private HashMap<Integer, Byte> lastStatusByIndex = new HashMap<>();

    /**
     * Returns the count kept by StatusCounterBase for the given interface, -1 when the type is
     * null and -2 for any type other than the three counted ones.
     */
    @Override
    public int getErrorCode(int interfaceNumber, SerialErrorType errorType) {
        if (errorType == null) return -1;
        if (errorType == SerialErrorType.OVERRUN)
            return getOverrunErrors(interfaceNumber);
        else if (errorType == SerialErrorType.PARITY)
            return getParityErrors(interfaceNumber);
        else if (errorType == SerialErrorType.FRAME)
            return getFrameErrors(interfaceNumber);
        return -2;
    }

    @Override
    public int transfer(UsbDeviceConnection connection, int interfaceNumber, byte[] local,
                        int location, int direction) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return UsbTransfer.writeToEndpoint(connection, chipInfo, interfaceNumber, local, location, direction);
    }

    @Override
    public int readPortValue(UsbDeviceConnection connection, UsbDevice device, int interfaceNumber) {
        // The result is whatever readRegister decodes, or -1 when the USB read fails.
        return readRegister(connection, interfaceNumber);
    }

    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection connection, int pin) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        
        // The pin number reaches GpioController exactly as the caller gave it; no group-to-index
        // conversion is applied here.
        return GpioController.readGpioValue(connection, chipInfo, pin);
    }

    @Override
    public ChipInfo createChipInfo(UsbDevice device, ChipType2 chipType) {
        return InterfaceConfigBuilder.buildConfigForType(device, chipType);
    }

    @Override
    public ByteBuffer wrapBuffer(byte[] locals, int length) {
        return ByteBuffer.wrap(locals, 0, length);
    }

    @Override
    public void handleStatus(UsbDeviceConnection connection, int interfaceNumer, byte[] locals, int length) {
        // With no listener the packet is dropped entirely, so error counters are not incremented
        // either.
        if (modemStatusListener == null) return;
        
        // Clamping to the array length keeps a length argument larger than the buffer from
        // indexing past its end; packets shorter than 4 bytes are ignored.
        int dataLength = Math.min(locals.length, length);
        if (dataLength < 4) return;
        
        // Byte 1 selects the event; for modem status the line bits are taken from the last valid
        // byte, not from a fixed offset.
        byte eventType = locals[1];
        
        if (eventType == 0x08) { // Modem状态
            byte pinValue = locals[dataLength - 1];
            // Example: a last byte of 0x0D inverts to 0xF2 and masking keeps 0x02, so only bit 1
            // is reported as set.
            byte reversed = (byte)(~pinValue);
            reversed = (byte)(reversed & MASK_LOW_NIBBLE);
            
            // 检查状态是否变化
            if (lastStatusByIndex.containsKey(interfaceNumer)) {
                Byte lastValue = lastStatusByIndex.get(interfaceNumer);
                // The stored Byte is unboxed before comparison, so this compares values rather
                // than object identity.
                if (lastValue != null && lastValue == reversed) {
                    return;
                }
            }
            lastStatusByIndex.put(interfaceNumer, reversed);
            Logger.log("---changed!");
            // The nibble bits are passed in the order bit 3, bit 1, bit 0, bit 2, matching the
            // listener's parameter order.
            modemStatusListener.onStatusChanged(interfaceNumer,
                    (reversed & MASK_BIT3) != 0,
                    (reversed & MASK_BIT1) != 0,
                    (reversed & MASK_BIT0) != 0,
                    (reversed & MASK_BIT2) != 0);
        } else if (eventType == 0x02) { // 溢出错误
            // The counter is raised before the callback, so a getErrorCode call made inside the
            // callback already sees the new count.
            incrementOverrunError(interfaceNumer);
            modemStatusListener.onOverrunError(interfaceNumer);
        } else if (eventType == 0x04) { // 奇偶校验错误
            incrementParityError(interfaceNumer);
            modemStatusListener.onParityError(interfaceNumer);
        } else if (eventType == 0x44) { // 帧错误
            incrementFrameError(interfaceNumer);
            modemStatusListener.onFrameError(interfaceNumer);
        } else {
            // Unrecognised event types are only logged; no counter changes and the listener is not
            // called.
            Logger.log("unknown status");
        }
    }

    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
        // Counters are re-created from the serial count on each call; passing null throws
        // NullPointerException here after the field is already set.
        initCounters(chipInfo.getSerialCount());
    }

    @Override
    public void setModemListener(IModemStatus listener) {
        modemStatusListener = listener;
    }

    @Override
    public boolean isModemStatusSupported() {
        // Fixed at false regardless of whether a listener is registered or handleStatus is being
        // fed packets.
        return false;
    }

    @Override
    public boolean isGpioSupported(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        
        return GpioController.supportsGpio(chipInfo);
    }

    @Override
    public boolean setGpioValue(UsbDeviceConnection connection, int pin, GPIO_VALUE value) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
            
        return GpioController.writeGpioValue(connection, chipInfo, pin, value);
    }

    @Override
    public boolean setPortEnabled(UsbDeviceConnection connection, int interfaceNumber, boolean isEnable) {
        // No device request is made; the flag is ignored and success is always reported.
        return true;
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection connection, int pin,
                                    boolean setIO, GPIO_DIR value) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
                
        return GpioController.configureGpio(connection, chipInfo, pin, setIO, value);
    }

    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice device) {
        return true;
    }

    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice device,
                                   int baudRate, int dataBit, int stopBit, int parity,
                                   int endian, boolean isFlowControl) {
        // Unlike the GPIO methods, a missing ChipInfo is logged and reported as false instead of
        // throwing.
        if (chipInfo == null) {
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        
        return ChipOpener.configureSerial(connection, device, baudRate, dataBit, stopBit, parity, endian,
                isFlowControl, chipInfo);
    }

    @Override
    public boolean setModemControl(UsbDeviceConnection connection, UsbDevice device,
                                   int interfaceNumer, boolean isDtr) throws Exception {
        return SerialControl.setDtr(connection, device, interfaceNumer, isDtr);
    }

    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection connection, int pin) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        
        return GpioController.queryGpioStatus(connection, chipInfo, pin);
    }

    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection connection) {
        // No device query is made; -1 is the only frequency this class reports.
        return new ChipMasterFrequency(-1);
    }

    @Override
    public boolean setLineBit(UsbDeviceConnection connection, UsbDevice device,
                              int interfaceNumer, boolean isRts) throws Exception {
        return SerialControl.setRts(connection, device, interfaceNumer, isRts);
    }

    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        
        // 获取GPIO状态列表
        List<GPIO_Status> statusList = GpioController.queryAllGpioStatus(connection, chipInfo);
        
        return statusList;
    }

    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice device,
                                    int interfaceNumer, boolean value) throws Exception {
        return SerialControl.setHardwareFlow(connection, device, interfaceNumer, value,
                chipInfo.getChipType());
    }

    @Override
    public int getGpioCount(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        
        return GpioController.getPinCount(chipInfo);
    }

    /**
     * 读取寄存器值
     */
    private int readRegister(UsbDeviceConnection connection, int interfaceNumer) {
        // Example: interface 1 gives param 0x0100 and index 0x0102, so the interface number sits
        // in the high byte and 0x02 in the low byte.
        byte[] buffer = new byte[4];
        int param = (interfaceNumer & 0xff) << 8;
        int index = 0x02 | param;
        // 0xC0 is the standard USB request type for a vendor-specific read from device to host.
        int result = UsbTransfer.vendorRead(connection, 0xC0, index, 0, buffer);
        if (result < 0) {
            return -1;
        }
        // Only a negative transfer result is treated as failure; the four buffer bytes from offset
        // 0 are then converted by HexUtil.bytesToInt.
        return HexUtil.bytesToInt(buffer, 0);
    }
}
