/*
 * Drives a four-port USB serial chip of the CH346 family through vendor control transfers, bulk
 * endpoint writes and a shared GPIO helper. setChipInfo must run first, since most methods read
 * chipInfo, and resetPortStates must run before per-port calls, because enabledPortMap only gains
 * keys there. setPortEnabled and readPortValue check that map before they send a command.
 * handleStatus decodes incoming status packets into per-port error counts inherited from
 * StatusCounterBase, which getErrorCode later reads back. It also turns those packets into
 * modem-line callbacks, suppressing repeats through lastStatusByPort. GPIO calls reject pin
 * indexes per chip variant before delegating to GpioController.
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
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.detect.ChipTypeDetector;
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.exception.GPIOException;
import cn.zenmerel.uartlib.util.HexUtil;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.serial.ChipOpener;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.usb.control.SerialControl;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * CH346芯片驱动实现类
 * 提供CH346芯片的串口通信、GPIO操作等功能的具体实现
 */
public class Ch346Driver extends StatusCounterBase implements SerialChip {
    /**
     * Assigned only in setChipInfo; until then the methods with an explicit null check throw
     * ChipException or return false.
     */
    private ChipInfo chipInfo;                    // 芯片信息对象
    private IModemStatus modemStatusCallback;     // Modem状态回调接口
    /**
     * Keeps the last decoded 4-bit modem status for each port, so a status packet with unchanged
     * lines produces no callback; entries are never cleared in this class.
     */
    private HashMap<Integer,Byte> lastStatusByPort = new HashMap<>();  // 记录每个端口的上次状态
    /**
     * Keys appear only through resetPortStates (ports 0 to 3, all false); setPortEnabled and
     * readPortValue reject a port with no entry, and setSerialConfig requires the entry to be
     * true.
     */
    private HashMap<Integer,Boolean> enabledPortMap = new HashMap<>(); // 记录每个端口的使能状态

    // 状态位定义
    private static final byte STATUS_BIT_1 = 0x01;
    private static final byte STATUS_BIT_2 = 0x02;
    private static final byte STATUS_BIT_4 = 0x04;
    private static final byte STATUS_BIT_8 = 0x08;
    /**
     * Applied after inverting the status byte so that only the four modem-line bits survive,
     * whatever the sign of the raw byte.
     */
    private static final byte STATUS_MASK = 0x0F;

    /**
     * 发送串口使能命令
     * @param deviceConnection USB设备连接对象
     * @param portNumber 端口号
     * @param enabled 使能状态
     * @return 执行结果
     */
    private boolean sendSerialEnableCommand(UsbDeviceConnection deviceConnection, int portNumber, boolean enabled) {
        int status;
        // The port goes in the high byte of the control value and the action code in the low byte;
        // for example, enabling port 2 sends (2 << 8) | 1 = 0x0201 = 513, and disabling it sends
        // 0x0202.
        int statusByte = enabled ? STATUS_BIT_1 : STATUS_BIT_2;
        // A negative transfer status means failure; zero or any positive count is treated as
        // success.
        status = UsbTransfer.vendorWrite(deviceConnection,193,(portNumber&0xFF)<<8 | statusByte,0);
        if (status < 0){
            return false;
        }
        return true;
    }


    /**
     * 读取串口状态值
     * 通过控制传输读取串口状态
     * @param deviceConnection USB连接对象
     * @param portNumber 串口号
     * @return 读取到的状态值，失败返回-1
     */
    private int queryPortValue(UsbDeviceConnection deviceConnection,  int portNumber) {
        // Four bytes are combined by HexUtil.bytesToInt from offset 0 into the returned int.
        byte[]buffer=new byte[4];
        int status;
        // Uses request 192 with value (port << 8) | 2; for port 1 that is 0x0102 = 258.
        status = UsbTransfer.vendorRead(deviceConnection,192,((portNumber&0xFF)<<8)|2,0,buffer);
        if (status < 0){
            return -1;
        }
        return HexUtil.bytesToInt(buffer,0);
    }

    /**
     * 读取CH346芯片的主频信息
     * 通过控制传输读取主频配置信息
     * @param deviceConnection USB连接对象
     * @return 包含主频信息的ChipMasterFrequency对象，失败时返回-2
     */
    private ChipMasterFrequency readMasterFrequency(UsbDeviceConnection deviceConnection) {
        // Byte layout used below: bytes 0 to 3 form the int, byte 4 equal to 0x01 yields the
        // boolean, and byte 5 is passed through unchanged.
        byte[] buffer = new byte[8];
        int status;
        status = UsbTransfer.vendorRead(deviceConnection,192,1,0,buffer);
        if (status < 0){
            // A failed read is reported through the single-argument constructor with -2 rather
            // than by throwing.
            return new ChipMasterFrequency(-2);
        }
        return new ChipMasterFrequency(HexUtil.bytesToInt(buffer,0),buffer[4] == 0x01,buffer[5]);
    }

    /**
     * 获取指定错误类型的错误计数
     * @param portNumber 串口号
     * @param errorType 错误类型
     * @return 错误计数，-1表示错误类型为空，-2表示不支持该类型错误
     */
    @Override
    public int getErrorCode(int portNumber,SerialErrorType errorType) {
        // Null maps to -1 and any type other than the three handled ones maps to -2; otherwise the
        // count comes from the counters that handleStatus increments.
        if (errorType == null){
            return -1;
        }else if (errorType == SerialErrorType.OVERRUN){
            return getOverrunErrors(portNumber);
        }else if (errorType == SerialErrorType.PARITY){
            return getParityErrors(portNumber);
        }else if (errorType == SerialErrorType.FRAME){
            return getFrameErrors(portNumber);
        }else {
            return -2;
        }
    }

    /**
     * 向指定端点传输数据
     * @param deviceConnection USB设备连接对象
     * @param serialNumber 串口号
     * @param data 要传输的数据
     * @param maxLength 最大传输长度
     * @param timeout 超时时间
     * @return 实际传输的字节数
     * @throws ChipException 当芯片信息为空时抛出
     */
    @Override
    public int transfer(UsbDeviceConnection deviceConnection, int serialNumber, byte[] data, int maxLength, int timeout) throws Exception {
        // writeToEndpoint needs chipInfo to find the endpoint for serialNumber, so the call is
        // refused before setChipInfo.
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return UsbTransfer.writeToEndpoint(deviceConnection,chipInfo,serialNumber,data,maxLength,timeout);
    }

    /**
     * 获取指定端口的状态值
     * @param deviceConnection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param portId 串口号
     * @return 状态值，负数表示错误
     */
    @Override
    public int readPortValue(UsbDeviceConnection deviceConnection, UsbDevice usbDevice, int portId) {
        // Returns -2 when the port has no entry (resetPortStates not yet called, or a port outside
        // 0 to 3), -3 when it is recorded as disabled, and otherwise the queryPortValue result,
        // which is -1 on transfer failure.
        if (!enabledPortMap.containsKey((Integer)portId)){
            Logger.log("enableSerialMap not contains this serialNumber");
            return -2;
        }
        if (!enabledPortMap.get((Integer)portId)){
            return -3;
        }
        return this.queryPortValue(deviceConnection,portId);
    }

    /**
     * 获取指定GPIO引脚的输入值
     * @param deviceConnection USB设备连接对象
     * @param gpioIndex GPIO引脚索引
     * @return GPIO引脚状态(HIGH/LOW)
     * @throws Exception 当GPIO引脚索引无效时抛出
     */
    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection deviceConnection, int gpioIndex) throws Exception {
        // CH346C_M0 accepts only pins 6 and 7, CH346C_M1 accepts indexes up to 7, and any other
        // chip type goes straight to GpioController; the same rule is repeated in setGpioValue,
        // setGpioDirection, getGpioStatus and the filter in getAllGpioStatus, so a change must be
        // made in all five.
        if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M0){
            if (gpioIndex != 6 && gpioIndex != 7){
                throw  new ChipException("gpioIndex are not supported!");
            }
        }else  if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M1){
            if (gpioIndex > 7){
                throw  new ChipException("gpioIndex are not supported!");
            }
        }
        return GpioController.readGpioValue(deviceConnection, chipInfo,gpioIndex);
    }

    /**
     * 创建芯片信息对象
     * 根据USB设备和芯片类型创建对应的ChipInfo对象
     *
     * @param usbDevice USB设备对象
     * @param chipType 芯片类型
     * @return 返回创建的ChipInfo对象
     */
    @Override
    public ChipInfo createChipInfo(UsbDevice usbDevice, ChipType2 chipType) {
        return InterfaceConfigBuilder.buildConfigForType(usbDevice, chipType);
    }

    /**
     * 包装字节数组为ByteBuffer
     * 将原始字节数据封装为ByteBuffer对象
     *
     * @param data 要包装的字节数组
     * @param length 有效数据长度
     * @return 返回ByteBuffer对象
     */
    @Override
    public ByteBuffer wrapBuffer(byte[] data, int length) {
        // The packet is used as-is with no header removal, and the buffer is backed by the
        // caller's array, so later writes to data show through it.
        return ByteBuffer.wrap(data, 0, length);
    }

    /**
     * Dispatches on the type byte at buffer[1]; with no listener set it returns before the
     * dispatch, so error counters are not incremented during that time either.
     */
    @Override
    public void handleStatus(UsbDeviceConnection deviceConnection, int portNumber, byte[] buffer,int actualLength) {
        if (modemStatusCallback == null){
            return;
        }
        // Bounding by the array length keeps buffer[dataLen - 1] in range even when actualLength
        // is larger than the array.
        int dataLen = Math.min(buffer.length,actualLength);
        if (dataLen < 4){
            return;
        }
        // 状态类型：8为Modem状态，2为溢出错误，4为校验错误，68为帧错误
        byte errorAlarm = buffer[1];
        if(errorAlarm == 8){
            // The modem byte is the last valid byte, inverted and masked; for example, 0xF5
            // becomes 0x0A, so the first and second callback flags (bits 8 and 2) are true and the
            // third and fourth (bits 1 and 4) are false.
            byte currentStatus = (byte)((~buffer[dataLen-1]) & STATUS_MASK);
            if (lastStatusByPort.containsKey(portNumber)){
                Byte lastStatus = lastStatusByPort.get(portNumber);
                // Comparing a Byte with a byte unboxes it, so this compares values rather than
                // references.
                if (lastStatus != null && lastStatus == currentStatus){
                    return;
                }
            }
            // The new status is stored before the callback runs, so an identical later packet
            // stays suppressed even if the callback throws.
            lastStatusByPort.put(portNumber, (Byte) currentStatus);
            Logger.log("---changed!");
            modemStatusCallback.onStatusChanged(portNumber,
                    (currentStatus & STATUS_BIT_8) != 0,
                    (currentStatus & STATUS_BIT_2) != 0,
                    (currentStatus & STATUS_BIT_1) != 0,
                    (currentStatus & STATUS_BIT_4) != 0);
        }else if(errorAlarm == 2){
            // Each error type increments its counter first and then notifies the listener; type 68
            // is 0x44.
            incrementOverrunError(portNumber);
            modemStatusCallback.onOverrunError(portNumber);
        }else if(errorAlarm == 4){
            incrementParityError(portNumber);
            modemStatusCallback.onParityError(portNumber);
        }else if(errorAlarm == 68){
            incrementFrameError(portNumber);
            modemStatusCallback.onFrameError(portNumber);
        }else{
            Logger.log("unknown status");
        }
    }

    /**
     * 设置芯片信息
     * 初始化错误计数器并设置芯片配置信息
     *
     * @param chipInfo 要设置的芯片信息对象
     */
    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
        // Sizes the per-port error counters from the chip's serial count; calling this again
        // resets them through initCounters.
        initCounters(this.chipInfo.getSerialCount());

    }

    /**
     * 设置Modem状态监听器
     * 保存Modem状态回调接口引用
     *
     * @param listener Modem状态监听器实现
     */
    @Override
    public void setModemListener(IModemStatus listener) {
        this.modemStatusCallback = listener;
    }

    /**
     * 检查是否支持Modem状态功能
     *
     * @return 固定返回false
     */
    @Override
    public boolean isModemStatusSupported() {
        return false;
    }

    /**
     * 检查是否支持GPIO功能
     * 委托给GpioController检查芯片是否支持GPIO
     *
     * @param connection USB设备连接对象
     * @return 如果支持GPIO返回true，否则返回false
     * @throws Exception 如果芯片信息为空时抛出异常
     */
    @Override
    public boolean isGpioSupported(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // Only chipInfo is consulted; the connection argument is not used.
        return GpioController.supportsGpio(chipInfo);
    }

    /**
     * 设置GPIO引脚数值
     * 委托给GpioController执行GPIO引脚数值设置操作
     *
     * @param connection USB设备连接对象
     * @param gpioIndex GPIO引脚索引
     * @param value 要设置的引脚状态值
     * @return 如果设置成功返回true，否则返回false
     * @throws Exception 如果GPIO引脚索引无效时抛出异常
     */
    @Override
    public boolean setGpioValue(UsbDeviceConnection connection, int gpioIndex, GPIO_VALUE value) throws Exception {
        if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M0){
            if (gpioIndex != 6 && gpioIndex != 7){
                throw  new ChipException("gpioIndex are not supported!");
            }
        }else  if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M1){
            if (gpioIndex > 7){
                throw  new ChipException("gpioIndex are not supported!");
            }
        }
        return GpioController.writeGpioValue(connection, chipInfo,gpioIndex, value);
    }

    /**
     * 设置串口端口的使能状态
     * 通过发送控制命令来启用或禁用串口
     *
     * @param connection USB设备连接对象
     * @param serialNumber 串口号
     * @param enabled 端口使能状态，true启用，false禁用
     * @return 如果设置成功返回true，否则返回false
     */
    @Override
    public boolean setPortEnabled(UsbDeviceConnection connection, int serialNumber, boolean enabled) {
       // An unknown port fails with no USB traffic, and a request matching the recorded state
       // succeeds with no traffic either.
       if (!enabledPortMap.containsKey((Integer)serialNumber)){
            Logger.log("enableSerialMap not contains this serialNumber");
            return false;
        }
        if (enabledPortMap.get((Integer)serialNumber) == enabled){
            return true;
        }
        // The map changes only after the command succeeds, so a failed command leaves the recorded
        // state as it was.
        if (this.sendSerialEnableCommand(connection, serialNumber,enabled)){
            enabledPortMap.remove((Integer)serialNumber);
            enabledPortMap.put((Integer)serialNumber,enabled);
            return true;
        }else{
            return false;
        }
    }

    /**
     * 设置GPIO引脚方向
     * 委托给GpioController执行GPIO引脚方向设置操作
     *
     * @param connection USB设备连接对象
     * @param gpioIndex GPIO引脚索引
     * @param isOutput 是否设置为输出模式
     * @param direction GPIO引脚方向
     * @return 如果设置成功返回true，否则返回false
     * @throws Exception 如果GPIO引脚索引无效时抛出异常
     */
    @Override
    public boolean setGpioDirection(UsbDeviceConnection connection, int gpioIndex, boolean isOutput, GPIO_DIR direction) throws Exception {
        // Same index rule as getGpioValue.
        if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M0){
            if (gpioIndex != 6 && gpioIndex != 7){
                throw  new ChipException("gpioIndex are not supported!");
            }
        }else  if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M1){
            if (gpioIndex > 7){
                throw  new ChipException("gpioIndex are not supported!");
            }
        }
        return GpioController.configureGpio(connection, chipInfo,gpioIndex, isOutput, direction);
    }

    /**
     * 重置所有串口端口的状态
     * 将所有端口的使能状态设置为禁用状态
     *
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @return 固定返回true
     */
    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice usbDevice) {
        // Only the local map is reset and no command is sent, so a later setPortEnabled(port,
        // true) always sends an enable command even if the device port is already on.
        for (int key = 0; key < 4; key++) {
            enabledPortMap.put((Integer)key, false);
        }
        return true;
    }

    /**
     * 更新串口配置参数
     * 委托给ChipOpener重新配置串口参数
     *
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param serialNumber 串口号
     * @param baudRate 波特率
     * @param dataBits 数据位
     * @param parity 校验位
     * @param stopBits 停止位
     * @param rtsCtsFlowControl 是否启用RTS/CTS流控
     * @return 如果配置成功返回true，否则返回false
     */
    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber, int baudRate, int dataBits, int parity, int stopBits, boolean rtsCtsFlowControl) {
        // A missing chipInfo is logged and reported as false rather than thrown.
        if (chipInfo == null){
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        //判断当前是否已经开启了串口
        if(!enabledPortMap.get(serialNumber)){
            return false;
        }
        return ChipOpener.configureSerial(connection,usbDevice,serialNumber,baudRate,dataBits,parity,stopBits,rtsCtsFlowControl,chipInfo);
    }

    /**
     * 设置调制解调器状态
     * 委托给SerialControl设置串口DTR状态
     *
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param serialNumber 串口号
     * @param state 调制解调器状态
     * @return 如果设置成功返回true，否则返回false
     * @throws Exception 如果设置过程中发生错误时抛出异常
     */
    @Override
    public boolean setModemControl(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber, boolean state) throws Exception {
        // Sets DTR through SerialControl; chipInfo is not consulted here.
        return SerialControl.setDtr(connection,usbDevice,serialNumber,state);
    }

    /**
     * 获取指定GPIO引脚的状态信息
     * 通过detectChipType方法检测芯片类型并获取GPIO状态信息
     *
     * @param connection USB设备连接对象
     * @param gpioIndex GPIO引脚索引
     * @return GPIO引脚状态信息对象
     * @throws GPIOException 当无法获取芯片类型或芯片不支持GPIO时抛出异常
     * @throws Exception 其他可能的异常
     */
    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection connection, int gpioIndex) throws Exception {
        // The chip type is re-detected from the device on every call; a null result or a type
        // without GPIO support raises GPIOException before the index check.
        ChipType2 chipType = ChipTypeDetector.detectChipType(connection,chipInfo.getUsbDevice());
        if (chipType == null){
            throw new GPIOException("failed to obtain chip detailed type");
        }else{
            if (!chipType.supportGPIO){
                throw new GPIOException("the library doesn't support gpio of the chip");
            }
        }
        // The index rule uses the stored chipInfo type, not the type just detected above.
        if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M0){
            if (gpioIndex != 6 && gpioIndex != 7){
                throw  new ChipException("gpioIndex are not supported!");
            }
        }else  if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M1){
            if (gpioIndex > 7){
                throw  new ChipException("gpioIndex are not supported!");
            }
        }
        return GpioController.queryGpioStatus(connection, chipInfo,gpioIndex);
    }

    /**
     * 获取CH346芯片的主频信息
     * 委托给readMasterFrequency方法读取芯片主频配置信息
     *
     * @param connection USB设备连接对象
     * @return 包含CH346芯片主频信息的ChipMasterFrequency对象
     */
    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection connection) {
        // Returns the -2 result from readMasterFrequency when the control read fails.
        return this.readMasterFrequency(connection);
    }

    /**
     * 设置RTS线路状态
     * 委托给SerialControl设置串口RTS线路状态
     *
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param serialNumber 串口号
     * @param state RTS线路状态，true为高电平，false为低电平
     * @return 如果设置成功返回true，否则返回false
     * @throws Exception 如果设置过程中发生错误时抛出异常
     */
    @Override
    public boolean setLineBit(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber, boolean state) throws Exception {
        // Sets RTS through SerialControl; chipInfo is not consulted here.
        return SerialControl.setRts(connection,usbDevice,serialNumber,state);
    }

    /**
     * 获取所有GPIO引脚的状态信息
     * 通过detectChipType方法检测芯片类型并获取所有GPIO状态信息
     *
     * @param connection USB设备连接对象
     * @return 包含所有GPIO引脚状态信息的列表
     * @throws GPIOException 当无法获取芯片类型或芯片不支持GPIO时抛出异常
     * @throws ChipException 当芯片信息为空时抛出异常
     * @throws Exception 其他可能的异常
     */
    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        this.getGpioCount(connection);
        // As in getGpioStatus, a chip type that cannot be detected or lacks GPIO support raises
        // GPIOException before any pin is queried.
        ChipType2 chipType = ChipTypeDetector.detectChipType(connection,chipInfo.getUsbDevice());
        if (chipType == null){
            throw new GPIOException("failed to obtain chip detailed type");
        }else{
            if (!chipType.supportGPIO){
                throw new GPIOException("the library doesn't support gpio of the chip");
            }
        }
        // The full pin list is queried and then trimmed in place with the same per-variant rule
        // used for single pins; removal goes through the iterator so the loop does not fail with
        // ConcurrentModificationException.
        List<GPIO_Status> statusList = GpioController.queryAllGpioStatus(connection, chipInfo);
        Iterator<GPIO_Status> iterator = statusList.iterator();
        if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M0){
            while (iterator.hasNext()) {
                GPIO_Status status = iterator.next();
                if (status.getGpioIndex() != 6 && status.getGpioIndex() != 7) {
                    iterator.remove(); // 移除符合条件的元素
                }
            }
        }else  if (chipInfo.getChipType() == ChipType2.CHIP_CH346C_M1){
            while (iterator.hasNext()) {
                GPIO_Status status = iterator.next();
                if (status.getGpioIndex() > 7) {
                    iterator.remove(); // 移除符合条件的元素
                }
            }
        }
        return statusList;
    }

    /**
     * 设置芯片硬件流控状态
     * 委托给SerialControl设置串口硬件流控状态
     *
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param serialNumber 串口号
     * @param state 硬件流控制状态，true为使能，false为禁用
     * @return 如果设置成功返回true，否则返回false
     * @throws Exception 如果设置过程中发生错误时抛出异常
     */
    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber, boolean state) throws Exception {
        // The chip type from chipInfo is passed so SerialControl can pick the hardware flow
        // setting for this variant.
        return SerialControl.setHardwareFlow(connection,usbDevice,serialNumber,state,chipInfo.getChipType());
    }

    /**
     * 获取GPIO引脚的数量
     * 委托给GpioController获取GPIO引脚数量
     *
     * @param connection USB设备连接对象
     * @return GPIO引脚的数量
     * @throws Exception 如果芯片信息为空时抛出异常
     */
    @Override
    public int getGpioCount(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        // The pin count comes from chipInfo alone, with no USB transfer.
        return GpioController.getPinCount(chipInfo);
    }
}
