/*
 * Implements SerialChip for a USB-serial chip by delegating data writes, GPIO, line settings and
 * DTR, RTS and flow control to shared helpers. It also decodes status packets into modem-line
 * callbacks and per-port error counts. The ChipInfo set through setChipInfo is shared by the
 * transfer, GPIO, configuration and flow-control paths, and setting it also initialises the
 * inherited error counters. handleStatus needs both that chip info and a listener from
 * setModemListener. It remembers the last modem nibble per interface so that unchanged states are
 * not re-reported.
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
import cn.zenmerel.uartlib.transfer.UsbTransfer;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.detect.ChipTypeDetector;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.util.Logger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：9102芯片的串口类
 */
public class Ch9102Port extends StatusCounterBase implements SerialChip{
    /**
     * Masks the low nibble of the status byte, before and after bitwise inversion, so
     * sign-extended upper bits from ~ are removed.
     */
    private static final byte FLAG_MASK=0x0F;
    /**
     * Single-bit masks that handleStatus tests against the inverted nibble: 0x01 gives DSR, 0x02
     * CTS, 0x04 RI and 0x08 DTR.
     */
    private static final byte FLAG_1=0x01;
    private static final byte FLAG_2=0x02;
    private static final byte FLAG_4=0x04;
    private static final byte FLAG_8=0x08;

    /**
     * Null until setChipInfo. Guarded methods throw ChipException while it is null, except
     * setSerialConfig, which returns false.
     */
    private ChipInfo chipInformation;
    /**
     * Without a listener, handleStatus exits first, so no error counter moves.
     */
    private IModemStatus modemListener;
    /**
     * Maps an interface number to its last reported inverted modem nibble, used to suppress
     * repeats.
     */
    private HashMap<Integer, Byte> lastStatusMap;

    /**
     * 构造函数：初始化变量并打印日志。
     */
    public Ch9102Port(){
        Logger.log("CH9102 serial port created!");
        lastStatusMap = new HashMap<>();
    }

    /**
     * Counts come from StatusCounterBase. A null type yields -1, distinct from a zero count.
     */
    @Override
    public int getErrorCode(int portIndex, SerialErrorType type) {
        if (type==null)
            return -1;
        if (type== SerialErrorType.OVERRUN) {
            return getOverrunErrors(portIndex);
        } else if (type== SerialErrorType.PARITY){
            return getParityErrors(portIndex);
        } else if (type== SerialErrorType.FRAME) {
            return getFrameErrors(portIndex);
        } else {
            return -2; //参数为-2说明没有支持此项功能
        }
    }

    /**
     * Requires setChipInfo first. Returns whatever UsbTransfer.writeToEndpoint reports for this
     * interface and data slice.
     */
    @Override
    public int transfer(UsbDeviceConnection conn, int interfaceNum, byte[] data, int off, int len) throws ChipException {
        if(null==chipInformation){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return UsbTransfer.writeToEndpoint(conn,chipInformation,interfaceNum, data, off, len);
    }

    /**
     * Returns -1 for every input.
     */
    @Override
    public int readPortValue(UsbDeviceConnection connection, UsbDevice usbDevice, int portIndex) {
        return -1;
    }

    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection connection, int pinIndex) throws Exception {
        if(null==chipInformation){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.readGpioValue(connection,chipInformation,pinIndex);
    }

    /**
     * The built ChipInfo is only returned; storing it requires setChipInfo.
     */
    @Override
    public ChipInfo createChipInfo(UsbDevice usbDevice, ChipType2 chipType) {
        return InterfaceConfigBuilder.buildConfigForType(usbDevice,chipType);
    }

    /**
     * The returned buffer is backed by data itself, starting at 0 with limit length.
     */
    @Override
    public ByteBuffer wrapBuffer(byte[] data, int length) {
        return ByteBuffer.wrap(data, 0, length);
    }

    @Override
    public void handleStatus(UsbDeviceConnection connection,int interfaceNum, byte[] buffer,int count) {
        if(null==modemListener){
            return;
        }

        // Limits the read to the real array size. With count 10 and an 8-byte buffer, validCount
        // is 8.
        int validCount=Math.min(buffer.length,count);
        // Packets under four valid bytes carry no usable flag and are ignored.
        if(validCount<4){
            return;
        }

        byte flag=buffer[0];
        //根据芯片类型，取正确的标志位
        ChipType2 chipType= ChipTypeDetector.detectChipType(connection,chipInformation.getUsbDevice());
        // CH344L packets need a zero first byte, and their flag is the second byte; a non-zero
        // first byte drops the packet.
        if(chipType== ChipType2.CHIP_CH344L){
            if(flag!=(byte)0x00){
                return;
            }
            //需要取得正确的索引
            flag=buffer[1];
        }else if(chipType== ChipType2.CHIP_CH344Q){
            // CH344Q takes the flag from the second byte with no zero check. Other chip types use
            // byte 0.
            flag=buffer[1];
        }


        // 判断类型
        if (flag==(byte) 0x08) {// MoDem 类型的按位取反后的低四位
            // Uses the last valid byte. Example: 0xF6 masks to 0x06, then inverts to 0x09, setting
            // FLAG_1 and FLAG_8, so dsrChanged and dtrChanged are true.
            byte lastData=(byte) (buffer[validCount-1] & FLAG_MASK);
            byte realStatus = (byte) (~lastData & FLAG_MASK);

            //检查状态是否变化
            if(lastStatusMap.containsKey(interfaceNum)){
                // Equal to the stored nibble means no change, so no callback. An interface with no
                // entry always reports its first modem packet.
                Byte value=lastStatusMap.get(interfaceNum);
                if(null!=value&&value==realStatus){
                    //数据没有变化，直接退出
                    return;
                }
            }
            // Updated before notifying, so the next packet compares against this value.
            lastStatusMap.put(interfaceNum, realStatus);
            Logger.log("---changed!");


            // 解析状态位
            boolean dtrChanged = (realStatus & FLAG_8) != 0;
            // Bits are independent, so one packet can flag several lines at once.
            boolean ctsChanged = (realStatus & FLAG_2) != 0;
            boolean dsrChanged = (realStatus & FLAG_1) != 0;
            boolean riChanged = (realStatus & FLAG_4) != 0;
            modemListener.onStatusChanged(
                    interfaceNum,
                    dtrChanged,
                    ctsChanged,
                    dsrChanged,
                    riChanged
            );
        } else if (flag==(byte) 0x02) {
            // The count rises before the listener is called, so a query from inside the callback
            // sees it.
            incrementOverrunError(interfaceNum);
            modemListener.onOverrunError(interfaceNum);
        } else if (flag==(byte) 0x04) {
            incrementParityError(interfaceNum);
            modemListener.onParityError(interfaceNum);
        } else if (flag==(byte) 0x44) {
            // The full byte 0x44 must match, so a parity packet 0x04 is not taken as a frame
            // error.
            incrementFrameError(interfaceNum);
            modemListener.onFrameError(interfaceNum);

        } else {
            // Flags outside the four handled values change nothing beyond this log line.
            Logger.log("unknown status");
        }

    }

    /**
     * Must precede transfers, GPIO calls, configuration and status handling; the serial count goes
     * to initCounters.
     */
    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInformation=chipInfo;
        initCounters(chipInfo.getSerialCount());
    }

    @Override
    public void setModemListener(IModemStatus modemListener) {
        this.modemListener=modemListener;
    }

    /**
     * Reports false although handleStatus parses modem packets.
     */
    @Override
    public boolean isModemStatusSupported() {
        return false;
    }

    /**
     * The connection is ignored; the result comes from the stored chip info.
     */
    @Override
    public boolean isGpioSupported(UsbDeviceConnection conn) throws Exception {
        if(null==chipInformation){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.supportsGpio(chipInformation);
    }

    @Override
    public boolean setGpioValue(UsbDeviceConnection conn, int index, GPIO_VALUE level) throws Exception {
        if(null==chipInformation){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.writeGpioValue(conn,chipInformation,index,level);
    }

    /**
     * Returns true without any device request.
     */
    @Override
    public boolean setPortEnabled(UsbDeviceConnection conn, int index, boolean flag) {
        return true;
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection conn, int index, boolean flag, GPIO_DIR gpio_dir) throws Exception {
        if(null==chipInformation){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.configureGpio(conn,chipInformation,index,flag,gpio_dir);
    }

    /**
     * Returns true without touching the device.
     */
    @Override
    public boolean resetPortStates(UsbDeviceConnection connection, UsbDevice usbDevice) {
        return true;
    }

    /**
     * A missing chip info gives false plus a log line instead of an exception.
     */
    @Override
    public boolean setSerialConfig(UsbDeviceConnection connection, UsbDevice usbDevice, int baudrate, int dataBits, int parity, int stopBits, int flowCtrl,boolean autoCompute) {
        if(null==chipInformation){
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        return ChipOpener.configureSerial(connection,usbDevice,baudrate,dataBits,parity,stopBits,flowCtrl,autoCompute,chipInformation);
    }

    /**
     * Sets DTR via SerialControl; chipInformation is not needed here.
     */
    @Override
    public boolean setModemControl(UsbDeviceConnection connection, UsbDevice usbDevice, int portIndex, boolean value) {
        return SerialControl.setDtr(connection,usbDevice,portIndex,value);
    }

    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection connection, int pinIndex) throws Exception {
        if(null==chipInformation){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.queryGpioStatus(connection,chipInformation,pinIndex);
    }

    /**
     * Nothing is queried; -1 is returned inside a new ChipMasterFrequency.
     */
    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection connection) {
        return new ChipMasterFrequency(-1);
    }

    /**
     * Sets RTS via SerialControl for the port.
     */
    @Override
    public boolean setLineBit(UsbDeviceConnection connection, UsbDevice usbDevice, int portIndex, boolean value) {
        return SerialControl.setRts(connection,usbDevice,portIndex,value);
    }

    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection connection) throws Exception {
        if(null==chipInformation){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.queryAllGpioStatus(connection,chipInformation);
    }

    /**
     * Hardware flow control is set using the chip type from chipInformation.
     */
    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice usbDevice, int portIndex, boolean value) throws ChipException {
        return SerialControl.setHardwareFlow(connection,usbDevice,portIndex,value,chipInformation.getChipType());
    }

    /**
     * The pin count is derived from chipInformation; the connection is not passed on.
     */
    @Override
    public int getGpioCount(UsbDeviceConnection connection) throws Exception {
        if(null==chipInformation){
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return GpioController.getPinCount(chipInformation);
    }
}
