/*
 * Adapts one USB serial device to the SerialChip interface, passing data, line-setting, DTR, RTS
 * and flow-control requests to UsbTransfer, ChipOpener and SerialControl, and pin requests to
 * GpioController. Pin numbers are translated on the way in and out: callers use a two-digit form,
 * tens digit for the group and ones digit for the position, while the device side uses a flat
 * index with six pins per group. setChipInfo must run first; it stores the ChipInfo that the
 * transfer and GPIO methods require, else they throw ChipException, and sizes the error counters
 * from StatusCounterBase. handleStatus decodes incoming status packets, updates those counters and
 * notifies the listener set by setModemListener.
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
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 芯片实现
 * 使用特殊的引脚映射策略处理GPIO
 */
public class PinMappedChip extends StatusCounterBase implements SerialChip {

    // 引脚掩码定义
    private static final byte MASK_BIT0 = 0x01;
    private static final byte MASK_BIT1 = 0x02;
    private static final byte MASK_BIT2 = 0x04;
    private static final byte MASK_BIT3 = 0x08;
    private static final byte MASK_LOW_NIBBLE = 0x0F;
    
    /**
     * Assigned only through setChipInfo; the GPIO and transfer methods throw ChipException while
     * it is still null.
     */
    private ChipInfo chipInfo;
    private IModemStatus modemStatusListener;
    /**
     * Per-interface record of the last modem nibble reported, so handleStatus can skip packets
     * that repeat it; entries are never removed.
     */
    private HashMap<Integer, Byte> lastStatusByIndex = new HashMap<>();

    /**
     * Reads the per-interface counters from StatusCounterBase; a null type yields -1 and any type
     * besides overrun, parity and frame yields -2.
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
        // No register read is made here; -1 is always returned.
        return -1;
    }

    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection connection, int pin) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        
        // 应用引脚映射
        int mappedPin = toChipGpioIndex(pin);
        
        return GpioController.readGpioValue(connection, chipInfo, mappedPin);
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
    public void handleStatus(UsbDeviceConnection connection, int interfaceNumer,
                             byte[] locals, int length) {
        // Without a listener nothing is decoded, and the error counters stay unchanged.
        if (modemStatusListener == null) return;
        
        // The smaller of the array size and the given length is used, so an oversized length
        // cannot read past the array; fewer than 4 bytes are ignored.
        int dataLength = Math.min(locals.length, length);
        if (dataLength < 4) return;
        
        byte eventType = locals[1];
        
        if (eventType == 0x08) { // Modem状态
            // Line bits come from the last valid byte of the packet, inverted and masked to the
            // low nibble; for example 0x0D becomes 0xF2 and then 0x02.
            byte pinValue = locals[dataLength - 1];
            byte reversed = (byte)(~pinValue);
            reversed = (byte)(reversed & MASK_LOW_NIBBLE);
            
            // 检查状态是否变化
            if (lastStatusByIndex.containsKey(interfaceNumer)) {
                Byte lastValue = lastStatusByIndex.get(interfaceNumer);
                // Byte and byte are compared by value after unboxing.
                if (lastValue != null && lastValue == reversed) {
                    return;
                }
            }
            lastStatusByIndex.put(interfaceNumer, reversed);
            Logger.log("---changed!");
            // Bits are handed to the listener in the order 3, 1, 0, 2.
            modemStatusListener.onStatusChanged(interfaceNumer,
                    (reversed & MASK_BIT3) != 0,
                    (reversed & MASK_BIT1) != 0,
                    (reversed & MASK_BIT0) != 0,
                    (reversed & MASK_BIT2) != 0);
        } else if (eventType == 0x02) { // 溢出错误
            // Incrementing before the callback means the listener can already read the updated
            // count through getErrorCode.
            incrementOverrunError(interfaceNumer);
            modemStatusListener.onOverrunError(interfaceNumer);
        } else if (eventType == 0x04) { // 奇偶校验错误
            incrementParityError(interfaceNumer);
            modemStatusListener.onParityError(interfaceNumer);
        } else if (eventType == 0x44) { // 帧错误
            incrementFrameError(interfaceNumer);
            modemStatusListener.onFrameError(interfaceNumer);
        } else {
            // Other event types are logged only, with no counter update and no callback.
            Logger.log("unknown status");
        }
    }

    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
        // Each call rebuilds the counters from the serial count; a null argument throws
        // NullPointerException after the field has been assigned.
        initCounters(chipInfo.getSerialCount());
    }

    @Override
    public void setModemListener(IModemStatus listener) {
        modemStatusListener = listener;
    }

    @Override
    public boolean isModemStatusSupported() {
        // Always false, independent of the status handling above.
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
        
        // 应用引脚映射
        int mappedPin = toChipGpioIndex(pin);
            
        return GpioController.writeGpioValue(connection, chipInfo, mappedPin, value);
    }

    @Override
    public boolean setPortEnabled(UsbDeviceConnection connection, int interfaceNumber, boolean isEnable) {
        // Makes no device request and always reports success.
        return true;
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection connection, int pin,
                                    boolean setIO, GPIO_DIR value) throws Exception {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        
        // 应用引脚映射
        int mappedPin = toChipGpioIndex(pin);
                
        return GpioController.configureGpio(connection, chipInfo, mappedPin, setIO, value);
    }

    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice device) {
        return true;
    }

    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice device,
                                   int baudRate, int dataBit, int stopBit, int parity,
                                   int endian, boolean isFlowControl) {
        // A missing ChipInfo is logged and returned as false rather than thrown as ChipException.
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
        
        // 应用引脚映射
        int mappedPin = toChipGpioIndex(pin);
        
        return GpioController.queryGpioStatus(connection, chipInfo, mappedPin);
    }

    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection connection) {
        // No frequency is read from the device; -1 is the only value returned.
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
        
        // 使用反向映射转换引脚索引
        List<GPIO_Status> adjustedList = new ArrayList<>();
        
        // The objects from queryAllGpioStatus have their index changed in place, and the new list
        // holds those same objects in the original order. Example: device index 23 becomes logical
        // 35.
        for (GPIO_Status status : statusList) {
            int convertedIndex = toLogicalGpioIndex(status.getGpioIndex());
            status.setGpioIndex(convertedIndex);
            adjustedList.add(status);
        }
        
        return adjustedList;
    }

    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice device,
                                    int interfaceNumer, boolean value) throws Exception {
        // Reads the chip type straight from chipInfo, with none of the null checks used by the
        // GPIO methods.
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

    /*
     * 将逻辑引脚序号（十位为组号，个位为组内序号）转换为芯片内部序号（每组6个）
     */
    private int toChipGpioIndex(int index) {
        // Example: 35 gives low 5 and high 3, so 3 * 6 + 5 = 23. For 123, high is 12 and the
        // modulo keeps 2, giving 15. Ones digits 6 to 9 are not rejected, so 7 maps to 7, the same
        // index as 11.
        int low = index % 10;
        int high = index / 10;
        high %= 10;
        int result = high * 6 + low;
        return result;
    }

    /**
     * 将芯片内部的引脚序号转换为逻辑引脚序号
     * @param index 芯片内部的引脚索引
     * @return 应用层使用的逻辑索引
     */
    private int toLogicalGpioIndex(int index) {
        // Inverse of toChipGpioIndex for ones digits 0 to 5: index 8 gives group 1 and position 2,
        // so the logical number is 12.
        int logicSerial = index / 6;
        int logicIdx = index % 6;
        int newIndex = logicSerial * 10 + logicIdx;
        return newIndex;
    }
}
