package cn.zenmerel.uartlib.ch344;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.base.error.SerialErrorType;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.base.gpio.GpioController;
import cn.zenmerel.uartlib.base.other.ChipMasterFrequency;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.serial.ChipOpener;
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.usb.control.SerialControl;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * CH347芯片驱动类
 * 负责处理CH347系列芯片的USB通信操作，包括数据传输、错误处理、GPIO操作等功能
 */
public class Ch347Driver extends StatusCounterBase implements SerialChip {
    private ChipInfo chipInfo;                        // 芯片信息对象
    /**
     * Sized in setChipInfo and reused by every unwrapPacket call.
     */
    private byte[] packetBuffer;                      // 数据包缓冲区
    private IModemStatus modemStatusCallback;         // Modem状态回调接口
    /**
     * Keyed by port number. It holds the last inverted, masked modem nibble reported for each
     * port.
     */
    private HashMap<Integer, Byte> lastStatusByPort;  // 记录每个端口的上次状态

    public Ch347Driver() {
        Logger.log("CH347TF serial port created!");
        this.lastStatusByPort = new HashMap<>();
    }

    /**
     * 向指定端点发送批量数据
     * 将数据按照端点最大包大小进行分包处理，并添加包头信息后发送
     * @param deviceConnection USB设备连接对象
     * @param chipInfo 芯片信息对象
     * @param endpointIndex 端点索引
     * @param data 要发送的数据
     * @param maxLength 最大传输长度
     * @param timeout 超时时间
     * @return 实际发送的数据长度
     */
    private static int writeBulkData(UsbDeviceConnection deviceConnection, ChipInfo chipInfo, int endpointIndex, byte[] data, int maxLength, int timeout) {
        ChipInfo.EndpointHolder[] endpoints = chipInfo.getSerialEntries().toArray(new ChipInfo.EndpointHolder[0]);
        UsbEndpoint outEndpoint = null;
        int packetSize;
        boolean success;
        byte[] tempBuffer = null;
        int endpointCount = endpoints.length;

        for(int endpointPos = 0; endpointPos < endpointCount; ++endpointPos) {
            ChipInfo.EndpointHolder endpoint = endpoints[endpointPos];
            if (endpoint.getSerialId() == endpointIndex) {
                if (maxLength == 0) {
                    return 0;
                }

                outEndpoint = endpoint.getOutEndpoint();
                packetSize = outEndpoint.getMaxPacketSize();
                int realMaxPacketSize = packetSize - 2; // 为包头保留2个字节
                tempBuffer = new byte[packetSize];
                int index = 0;
                // The length is clamped to data.length, so a maxLength larger than the array
                // cannot overrun it.
                maxLength = Math.min(data.length, maxLength);
                int totalPackets = maxLength / realMaxPacketSize;

                int i;
                for(i = 0; i < totalPackets; ++i) {
                    tempBuffer[0] = (byte)(realMaxPacketSize & 255);
                    // 65280 is 0xFF00, so this byte holds bits 8 to 15 of the length.
                    tempBuffer[1] = (byte)((65280 & realMaxPacketSize) >> 8);
                    System.arraycopy(data, i * realMaxPacketSize, tempBuffer, 2, realMaxPacketSize);
                    success = UsbTransfer.bulkSend(deviceConnection, outEndpoint, tempBuffer, timeout);
                    if (!success) {
                        return index;
                    }

                    index += realMaxPacketSize;
                }

                i = maxLength % realMaxPacketSize;
                if (i != 0) {
                    tempBuffer[0] = (byte)(i & 255);
                    tempBuffer[1] = (byte)((i & 65280) >> 8);
                    System.arraycopy(data, totalPackets * realMaxPacketSize, tempBuffer, 2, i);
                    // The whole packetSize buffer is sent. Bytes past the tail length still hold
                    // data from the previous packet, and only the header marks how many count.
                    boolean done = UsbTransfer.bulkSend(deviceConnection, outEndpoint, tempBuffer, timeout);
                    if (!done) {
                        return index;
                    }

                    index += i;
                }

                return index;
            }
        }

        return -2;
    }

    private static final byte STATUS_BIT_1 = 0x01;
    private static final byte STATUS_BIT_2 = 0x02;
    private static final byte STATUS_BIT_4 = 0x04;
    private static final byte STATUS_BIT_8 = 0x08;
    private static final byte STATUS_MASK = 0x0F;

    /**
     * 获取指定错误类型的错误计数
     * 根据传入的错误类型调用相应的错误计数获取方法
     * @param portNumber 端口号
     * @param errorType 错误类型
     * @return 对应错误类型的计数值，-1表示错误类型为空，-2表示不支持的错误类型
     */
    @Override
    public int getErrorCode(int portNumber,SerialErrorType errorType) {
        // A null type gives -1 and an unlisted type gives -2. Counts come from the counters that
        // handleStatus increments.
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
     * 验证芯片信息后调用UsbTransfer工具类执行实际的数据传输
     * @param deviceConnection USB设备连接对象
     * @param endpointIndex 端点索引
     * @param data 要传输的数据
     * @param maxLength 最大传输长度
     * @param timeout 超时时间
     * @return 实际传输的字节数
     * @throws ChipException 当芯片信息为空时抛出异常
     */
    @Override
    public int transfer(UsbDeviceConnection deviceConnection, int endpointIndex, byte[] data, int maxLength, int timeout) throws ChipException {
        // chipInfo supplies the endpoints, so setChipInfo must run first.
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return writeBulkData(deviceConnection,chipInfo,endpointIndex,data,maxLength,timeout);
    }

    /**
     * 获取指定端口的状态值
     * CH347系列芯片暂不支持此功能，始终返回-1
     * @param deviceConnection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param portNumber 端口号
     * @return 固定返回-1，表示不支持该功能
     */
    @Override
    public int readPortValue(UsbDeviceConnection deviceConnection, UsbDevice usbDevice,int portNumber) {
        // Always -1 on this chip, whatever the port.
        return -1;
    }

    /**
     * 获取指定GPIO引脚的输入值
     * 验证芯片信息后调用GpioController执行实际的GPIO读取操作
     * @param deviceConnection USB设备连接对象
     * @param gpioIndex GPIO引脚索引
     * @return GPIO引脚状态(HIGH/LOW)
     * @throws Exception 当芯片信息为空或无效GPIO引脚索引时抛出异常
     */
    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection deviceConnection, int gpioIndex) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.readGpioValue(deviceConnection, chipInfo,gpioIndex);
    }

    /**
     * 创建芯片信息对象
     * 使用InterfaceConfigBuilder根据USB设备和芯片类型构建芯片配置信息
     * @param usbDevice USB设备对象
     * @param chipType 芯片类型
     * @return 芯片信息对象
     */
    @Override
    public ChipInfo createChipInfo(UsbDevice usbDevice, ChipType2 chipType) {
        return InterfaceConfigBuilder.buildConfigForType(usbDevice, chipType);
    }

    /**
     * 包装字节数组为ByteBuffer
     * 将原始字节数据包装到ByteBuffer中以便进行数据处理
     * @param data 要包装的字节数据
     * @param length 数据长度
     * @return 包装好的ByteBuffer对象
     */
    @Override
    public ByteBuffer wrapBuffer(byte[] data, int length) {
        return unwrapPacket(data, length);
    }

    /**
     * 处理设备返回的状态信息
     * 根据不同的状态码分发给相应的错误处理回调方法
     * @param deviceConnection USB设备连接对象
     * @param portNumber 端口号
     * @param buffer 状态数据缓冲区
     * @param actualLength 数据长度
     */
    @Override
    public void handleStatus(UsbDeviceConnection deviceConnection, int portNumber, byte[] buffer,int actualLength) {
        if (modemStatusCallback == null){
            return;
        }
        // Packets under four bytes after clamping are ignored, so both indexed reads are in range.
        int dataLen = Math.min(buffer.length,actualLength);
        if (dataLen < 4){
            return;
        }
        // 状态类型：8为Modem状态，2为溢出错误，4为校验错误，68为帧错误
        byte errorAlarm = buffer[1];
        if(errorAlarm == 8){
            // A last byte of 0xF5 gives ~0xF5 & 0x0F = 0x0A, which sets bits 0x08 and 0x02.
            byte currentStatus = (byte)((~buffer[dataLen-1]) & STATUS_MASK);
            // The listener is called only when the nibble changes for this port. The first packet
            // per port is always reported.
            if (lastStatusByPort.containsKey(portNumber)){
                Byte lastStatus = lastStatusByPort.get(portNumber);
                if (lastStatus != null && lastStatus == currentStatus){
                    return;
                }
            }
            lastStatusByPort.put(portNumber, (Byte) currentStatus);
            Logger.log("---changed!");
            // The flags are passed in the order bit 0x08, 0x02, 0x01, 0x04.
            modemStatusCallback.onStatusChanged(portNumber,
                    (currentStatus & STATUS_BIT_8) != 0,
                    (currentStatus & STATUS_BIT_2) != 0,
                    (currentStatus & STATUS_BIT_1) != 0,
                    (currentStatus & STATUS_BIT_4) != 0);
        }else if(errorAlarm == 2){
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
     * 保存芯片配置信息并初始化相关数据结构
     * @param chipInfo 芯片信息对象
     */
    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
        // The reassembly buffer is as large as the chip's maximum packet, and unwrapPacket rejects
        // any payload longer than this.
        this.packetBuffer = new byte[this.chipInfo.getMaxPacketSize()];
        initCounters(this.chipInfo.getSerialCount());
    }

    /**
     * 设置Modem状态监听器
     * 保存回调接口用于接收端口状态变化通知
     * @param listener Modem状态回调接口
     */
    @Override
    public void setModemListener(IModemStatus listener) {
        this.modemStatusCallback = listener;
    }

    /**
     * 检查是否支持Modem状态功能
     * 始终返回true
     * @return true表示支持Modem状态功能
     */
    @Override
    public boolean isModemStatusSupported() {
        // Always true. handleStatus reports modem changes once a listener is set.
        return true;
    }

    /**
     * 检查是否支持GPIO功能
     * 委托给GpioController检查芯片是否支持GPIO
     * @param connection USB设备连接对象
     * @return true表示支持GPIO功能，false表示不支持
     * @throws Exception 当芯片信息为空时抛出异常
     */
    @Override
    public boolean isGpioSupported(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.supportsGpio(chipInfo);
    }

    /**
     * 设置GPIO引脚数值
     * 验证芯片信息后调用GpioController执行实际的GPIO写入操作
     * @param connection USB设备连接对象
     * @param gpioIndex GPIO引脚索引
     * @param value 要设置的引脚状态值
     * @return true表示设置成功
     * @throws Exception 当芯片信息为空时抛出异常
     */
    @Override
    public boolean setGpioValue(UsbDeviceConnection connection, int gpioIndex,GPIO_VALUE value) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.writeGpioValue(connection, chipInfo,gpioIndex, value);
    }

    /**
     * 设置串口端口的使能状态
     * CH347系列芯片不支持此功能，始终返回true
     * @param connection USB设备连接对象
     * @param serialNumber 端口号
     * @param enabled 端口使能状态
     * @return 固定返回true
     */
    @Override
    public boolean setPortEnabled(UsbDeviceConnection connection, int serialNumber, boolean enabled) {
        //the function is not existed.we return true as default.
        return true;
    }

    /**
     * 设置GPIO引脚方向
     * 验证芯片信息后调用GpioController设置GPIO引脚的输入输出方向
     * @param connection USB设备连接对象
     * @param gpioIndex GPIO引脚索引
     * @param isOutput 是否设置为输出模式
     * @param direction GPIO引脚方向
     * @return true表示设置成功，false表示设置失败
     * @throws Exception 当芯片信息为空时抛出异常
     */
    @Override
    public boolean setGpioDirection(UsbDeviceConnection connection, int gpioIndex, boolean isOutput,GPIO_DIR direction) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.configureGpio(connection, chipInfo,gpioIndex, isOutput, direction);
    }

    /**
     * 重置所有串口端口的状态
     * CH347系列芯片不支持此功能，始终返回true
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @return 固定返回true
     */
    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice usbDevice) {
        //not existed.we return true as default.
        return true;
    }

    /**
     * 更新串口配置参数
     * 验证芯片信息后调用ChipOpener重新配置串口参数
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param serialNumber 端口号
     * @param baudRate 波特率
     * @param dataBits 数据位
     * @param parity 校验位
     * @param stopBits 停止位
     * @param rtsCtsFlowControl 是否启用RTS/CTS流控
     * @return true表示更新成功，false表示更新失败
     */
    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber, int baudRate, int dataBits, int parity, int stopBits, boolean rtsCtsFlowControl) {
        if (chipInfo == null){
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        return ChipOpener.configureSerial(connection,usbDevice,serialNumber,baudRate,dataBits,parity,stopBits,rtsCtsFlowControl,chipInfo);
    }

    /**
     * 设置调制解调器状态
     * 委托给SerialControl设置串口的调制解调器状态
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param serialNumber 端口号
     * @param state 调制解调器状态
     * @return true表示设置成功，false表示设置失败
     * @throws ChipException 当设置过程中发生错误时抛出异常
     */
    @Override
    public boolean setModemControl(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber, boolean state) throws ChipException {
        return SerialControl.setDtr(connection,usbDevice,serialNumber,state);
    }

    /**
     * 获取指定GPIO引脚的状态信息
     * 验证芯片信息后调用GpioController获取GPIO引脚的详细状态
     * @param connection USB设备连接对象
     * @param gpioIndex GPIO引脚索引
     * @return GPIO引脚状态信息对象
     * @throws Exception 当芯片信息为空或无效GPIO引脚索引时抛出异常
     */
    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection connection, int gpioIndex) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.queryGpioStatus(connection, chipInfo,gpioIndex);
    }

    /**
     * 获取芯片的主频信息
     * CH347系列芯片不支持此功能，返回表示不支持的实例
     * @param connection USB设备连接对象
     * @return 表示不支持的ChipMasterFrequency对象
     */
    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection connection) {
        // -1 marks the call as unsupported, unlike -2, which Ch346Driver uses for a failed read.
        return new ChipMasterFrequency(-1);
    }

    /**
     * 解包USB数据包
     * 从原始数据包中提取实际的数据内容
     * @param buffer 包含数据包的缓冲区
     * @param length 数据包总长度
     * @return 包装提取后数据的ByteBuffer对象，数据长度不足时返回null
     */
    public ByteBuffer unwrapPacket(byte[] buffer, int length) {
        length = Math.min(buffer.length, length);
        if (length < 2) {
            return null;
        } else {
            // The length is little-endian. A header of 0x05, 0x01 gives 5 + 256 = 261 payload
            // bytes.
            int dataLength = (buffer[0] & 0xFF) + (buffer[1] & 0xFF) * 0x100;
            if (length < dataLength + 2) {
                return null;
            } else {
                if (this.packetBuffer == null || dataLength > this.packetBuffer.length) {
                    return null;
                }
                // The payload is copied into the shared packetBuffer, so the returned ByteBuffer
                // is overwritten by the next call and must be consumed first.
                System.arraycopy(buffer, 2, this.packetBuffer, 0, dataLength);
                return ByteBuffer.wrap(this.packetBuffer, 0, dataLength);
            }
        }
    }

    /**
     * 设置RTS线路状态
     * 委托给SerialControl设置串口的RTS线路状态
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param serialNumber 端口号
     * @param state RTS状态，true为高电平，false为低电平
     * @return true表示设置成功，false表示设置失败
     * @throws ChipException 当设置过程中发生错误时抛出异常
     */
    @Override
    public boolean setLineBit(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber, boolean state) throws ChipException {
        return SerialControl.setRts(connection,usbDevice,serialNumber,state);
    }

    /**
     * 获取所有GPIO引脚的状态信息
     * 验证芯片信息后调用GpioController获取所有GPIO引脚的详细状态
     * @param connection USB设备连接对象
     * @return 包含所有GPIO引脚状态信息的列表
     * @throws Exception 当芯片信息为空时抛出异常
     */
    @Override
    public  List<GPIO_Status>  getAllGpioStatus(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.queryAllGpioStatus(connection, chipInfo);
    }

    /**
     * 设置芯片线路状态
     * 委托给SerialControl设置串口芯片的硬件流控状态
     * @param connection USB设备连接对象
     * @param usbDevice USB设备对象
     * @param serialNumber 端口号
     * @param state 硬件流控状态，true为启用，false为禁用
     * @return true表示设置成功，false表示设置失败
     * @throws ChipException 当设置过程中发生错误时抛出异常
     */
    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber,boolean state) throws ChipException {
        // The chip type comes from chipInfo, so setChipInfo must have run.
        return SerialControl.setHardwareFlow(connection,usbDevice,serialNumber,state,chipInfo.getChipType());
    }

    /**
     * 获取GPIO引脚数量
     * 验证芯片信息后调用GpioController获取GPIO引脚总数
     * @param connection USB设备连接对象
     * @return GPIO引脚总数
     * @throws Exception 当芯片信息为空时抛出异常
     */
    @Override
    public int getGpioCount(UsbDeviceConnection connection) throws Exception {
        if (chipInfo == null){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.getPinCount(chipInfo);
    }
}
