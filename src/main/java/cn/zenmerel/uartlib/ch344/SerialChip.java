/*
 * Declares the operations a per-chip USB serial driver offers, so callers can drive different
 * chips through one type. These cover port enabling and setup, synchronous writes, RTS, DTR and
 * flow-control switches, GPIO access, status queries, and hooks that create and store chip details
 * and register a status listener. In the shown implementations, setChipInfo must come before
 * configuration, write and GPIO calls.
 */
package cn.zenmerel.uartlib.ch344;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import cn.zenmerel.uartlib.base.error.SerialErrorType;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.base.other.ChipMasterFrequency;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chip.type.ChipType2;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 串口芯片接口
 */
public interface SerialChip {
    // basic serial port operations

    /**
     * 设置串口是否使能
     *
     * @param serialNumber index of the port number
     * @param enable       启用串口
     * @return 操作成功或失败
     */
    boolean setPortEnabled(UsbDeviceConnection connection, int serialNumber, boolean enable);

    /**
     * 初始化串口状态
     *
     * @return 成功或失败
     */
    boolean resetPortStates(UsbDeviceConnection connection, UsbDevice usbDevice);

    /**
     * 串口初始化，设置波特率等信息
     *
     * @param serialNumber index of the serial number
     * @param baudRate     波特率
     * @param dataBit      数据位
     * @param stopBit      停止位
     * @param parityType   校验位类型
     * @param isFlowOn     数据流控制，true: 允许流控
     * @return 成功或失败
     */
    boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice usbDevice, int serialNumber,
                            int baudRate, int dataBit, int stopBit, int parityType, boolean isFlowOn);

    // data transmission methods
    int transfer(UsbDeviceConnection connection, int serialNumber,
                 byte[] dataBytes, int position, int length) throws Exception;

    // status control methods
    boolean setChipLineState(UsbDeviceConnection usbDeviceConnection, UsbDevice usbDevice,
                             int serialNumber, boolean state) throws Exception;

    /**
     * The shown implementations route this to RTS control.
     */
    boolean setLineBit(UsbDeviceConnection usbDeviceConnection, UsbDevice usbDevice,
                       int serialNumber, boolean state) throws Exception;

    /**
     * The shown implementations route this to DTR control.
     */
    boolean setModemControl(UsbDeviceConnection usbDeviceConnection, UsbDevice usbDevice,
                            int serialNumber, boolean state) throws Exception;

    // GPIO operations
    boolean setGpioValue(UsbDeviceConnection usbDeviceConnection,
                         int gpioNumber, GPIO_VALUE gpioValue) throws Exception;

    /**
     * The shown implementations pass enable on to GpioController as the input flag.
     */
    boolean setGpioDirection(UsbDeviceConnection usbDeviceConnection, int gpioNumber,
                             boolean enable, GPIO_DIR gpioDir) throws Exception;

    GPIO_VALUE getGpioValue(UsbDeviceConnection usbDeviceConnection, int gpioNumber) throws Exception;

    GPIO_Status getGpioStatus(UsbDeviceConnection usbDeviceConnection, int gpioNumber) throws Exception;

    List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection usbDeviceConnection) throws Exception;

    boolean isGpioSupported(UsbDeviceConnection usbDeviceConnection) throws Exception;

    int getGpioCount(UsbDeviceConnection usbDeviceConnection) throws Exception;

    // status monitoring
    ChipMasterFrequency getMasterFrequency(UsbDeviceConnection usbDeviceConnection);

    /**
     * A non-negative result is a count; in the shown implementations, negative codes such as -1
     * and -2 mean no count is available.
     */
    int getErrorCode(int serialNumber, SerialErrorType errorCode);

    boolean isModemStatusSupported();

    // utility methods
    ChipInfo createChipInfo(UsbDevice usbDevice, ChipType2 chipType);

    /**
     * The shown implementations also size their per-port error counters here.
     */
    void setChipInfo(ChipInfo chipInfo);

    ByteBuffer wrapBuffer(byte[] data, int length);

    void setModemListener(IModemStatus listener);

    /**
     * Receives raw status packets; in the shown implementations, the registered listener is
     * notified only when one is set.
     */
    void handleStatus(UsbDeviceConnection usbDeviceConnection, int serialNumber,
                      byte[] data, int length);

    /**
     * The shown implementations return negative codes such as -1, -2 and -3 when no register value
     * is read.
     */
    int readPortValue(UsbDeviceConnection connection, UsbDevice usbDevice, int port);
}
