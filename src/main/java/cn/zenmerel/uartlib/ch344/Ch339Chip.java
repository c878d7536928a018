/*
 * Drives a multi-port USB serial chip through the library's SerialChip interface. Outgoing bytes
 * are split into length-prefixed bulk packets, incoming packets are unwrapped into a reused
 * buffer, and status packets are decoded into modem-line changes and per-port error counts
 * reported to a listener. setChipInfo must run first, since it supplies the endpoints, the receive
 * buffer size and the port count that sets up the counters inherited from StatusCounterBase. Line
 * settings and modem lines are delegated to ChipOpener and SerialControl; GPIO calls throw, and
 * several queries return fixed values.
 */
package cn.zenmerel.uartlib.ch344;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cn.zenmerel.uartlib.base.error.SerialErrorType;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.base.other.ChipMasterFrequency;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.usb.control.SerialControl;
import cn.zenmerel.uartlib.detect.InterfaceConfigBuilder;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.util.Logger;
import cn.zenmerel.uartlib.serial.ChipOpener;
import cn.zenmerel.uartlib.transfer.UsbTransfer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

public class Ch339Chip extends StatusCounterBase implements SerialChip {
    /**
     * Last decoded modem nibble per port index, used to drop repeated identical status packets.
     */
    private HashMap<Integer, Byte> lastStatuses;

    private IModemStatus statusListener;

    /**
     * Receive scratch buffer sized to the max packet size in setChipInfo; readPacket returns views
     * of it, so each call overwrites the previous result.
     */
    private byte[] buffer;

    private ChipInfo chipInfo;

    /**
     * Bit masks applied to the inverted low nibble of a modem status packet.
     */
    private static final byte MASK_8 = 8;
    private static final byte MASK_4 = 4;
    private static final byte MASK_2 = 2;

    private static final byte MASK_1 = 1;

    private static final byte MASK_LOW_NIBBLE = 15;

    public Ch339Chip() {
        Logger.log("CH339 serial port created!");
        lastStatuses = new HashMap<>();
    }

    /**
     * Sends data on the OUT endpoint of the serial entry whose id equals port, as packets made of
     * a two-byte little-endian byte count followed by up to maxPacketSize - 2 payload bytes.
     * Returns the payload bytes sent before the first failed transfer, 0 for zero length and -2
     * when no entry matches the port. For example, with maxPacketSize 64 and 130 bytes, 62 bytes
     * fit per packet: two full packets carry 124 and a last one carries 6, returning 130.
     */
    private static int writeChunked(UsbDeviceConnection usbConnection, ChipInfo chipInfo, int port, byte[] data, int length, int timeout) {
        for (ChipInfo.EndpointHolder holder : chipInfo.getSerialEntries()) {
            if (holder.getSerialId() == port) {
                if (length == 0) {
                    return 0;
                }
                UsbEndpoint usbEndpoint = holder.getOutEndpoint();
                int maxPacketSize = usbEndpoint.getMaxPacketSize();
                int characterCount = maxPacketSize - 2;
                //最大的负载包
                byte[] adjustedData = new byte[maxPacketSize];
                // Never reads past the array, even if length is larger than data.
                int dataLength = Math.min(data.length, length);
                int chunkCount = dataLength / characterCount;
                int transferred = 0;
                for (int i = 0; i < chunkCount; i++) {
                    adjustedData[0] = (byte) (characterCount & 0xFF);
                    adjustedData[1] = (byte) ((characterCount & 0xFF00) >> 8);
                    System.arraycopy(data, i * characterCount, adjustedData, 2, characterCount);
                    boolean status = UsbTransfer.bulkSend(usbConnection, usbEndpoint, adjustedData, timeout);
                    if (!status) {
                        return transferred;
                    } else {
                        transferred += characterCount;
                    }
                }

                int remainder = dataLength % characterCount;
                if (remainder == 0) {
                    return transferred;
                } else {
                    // The final packet's header holds only the remainder, so the receiver takes
                    // just those bytes although the whole maxPacketSize array is sent.
                    adjustedData[0] = (byte) (remainder & 0xFF);
                    adjustedData[1] = (byte) ((remainder & 0xFF00) >> 8);
                    System.arraycopy(data, chunkCount * characterCount, adjustedData, 2, remainder);
                    boolean status = UsbTransfer.bulkSend(usbConnection, usbEndpoint, adjustedData, timeout);
                    if (!status) {
                        return transferred;
                    } else {
                        transferred += remainder;
                    }
                }
                return transferred;
            }
        }
        return -2;
    }

    /**
     * Returns the count kept by StatusCounterBase for the port, -1 for a null type, -2 for a type
     * other than overrun, parity or frame, and -3 when the port has no counter.
     */
    @Override
    public int getErrorCode(int port, SerialErrorType errorType) {
        if (errorType == null) {
            return -1;
        }

        if (errorType == SerialErrorType.OVERRUN) {
            return getOverrunErrors(port);
        }

        if (errorType == SerialErrorType.PARITY) {
            return getParityErrors(port);
        }
        if (errorType == SerialErrorType.FRAME) {
            return getFrameErrors(port);
        }
        return -2;
    }

    /**
     * Requires setChipInfo first; otherwise throws instead of writing.
     */
    @Override
    public int transfer(UsbDeviceConnection usbConnection, int port, byte[] data, int length, int timeout) throws ChipException {
        if (chipInfo == null) {
            throw new ChipException("this chip information is null,invoker method getChipInformation firstly?");
        }
        return writeChunked(usbConnection, chipInfo, port, data, length, timeout);
    }

    @Override
    public int readPortValue(UsbDeviceConnection usbConnection, UsbDevice usbDevice, int port) {
        return -1;
    }

    @Override
    public GPIO_VALUE getGpioValue(UsbDeviceConnection usbDeviceConnection, int portIndex) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public ChipInfo createChipInfo(UsbDevice usbDevice, ChipType2 chipType) {
        return InterfaceConfigBuilder.buildConfigForType(usbDevice, chipType);
    }

    @Override
    public ByteBuffer wrapBuffer(byte[] rawBuffer, int length) {
        return readPacket(rawBuffer, length);
    }

    /**
     * Parses a status packet and reports modem changes and line errors to the listener.
     *
     * @param usbDeviceConnection opened usb connection
     * @param portIndex           port index
     * @param buffer              buffer
     * @param length              data length
     */
    @Override
    public void handleStatus(UsbDeviceConnection usbDeviceConnection, int portIndex, byte[] buffer, int length) {
        if (statusListener == null) {
            return;
        }
        // Needs at least four valid bytes; byte 1 selects the packet kind, and for modem packets
        // the last valid byte carries the line bits.
        int dataLength = Math.min(buffer.length, length);
        if (dataLength < 4) {
            return;
        }
        byte typeCode = buffer[1];
        if (typeCode == 0x08) {
            // The line bits are inverted and only the low nibble is kept; e.g. a last byte of 0x0A
            // gives ~0x0A & 0x0F = 0x05, so the listener receives the bits 8, 2, 1, 4 as false,
            // false, true, true.
            byte finalStatusByte = (byte) (~buffer[dataLength - 1] & MASK_LOW_NIBBLE);
            //为了避免频繁多次触发，这里进行过滤
            if (lastStatuses.containsKey(portIndex)) {
                // The first packet for a port always reports; later ones report only when the
                // nibble differs from the stored one.
                Byte oldStatus = lastStatuses.get(portIndex);
                if (oldStatus != null) {
                    if (oldStatus.byteValue() == finalStatusByte) {
                        return;
                    }
                }
            }
            // Stored before the listener runs, so an identical later packet is filtered even if
            // the callback throws.
            lastStatuses.put(portIndex, finalStatusByte);
            Logger.log("---changed!");

            statusListener.onStatusChanged(portIndex,
                    (finalStatusByte & MASK_8) != 0,
                    (finalStatusByte & MASK_2) != 0,
                    (finalStatusByte & MASK_1) != 0,
                    (finalStatusByte & MASK_4) != 0);


        } else if (typeCode == 0x02) {
            //overrun
            incrementOverrunError(portIndex);
            // Error packets are counted only for ports set up by setChipInfo, but the listener is
            // called for any port index.
            statusListener.onOverrunError(portIndex);
        } else if (typeCode == 0x04) {
            //parity
            incrementParityError(portIndex);
            statusListener.onParityError(portIndex);
        } else if (typeCode == 0x44) {
            //frame
            incrementFrameError(portIndex);
            statusListener.onFrameError(portIndex);
        } else {
            Logger.log("unknown status");
        }
    }

    @Override
    public void setChipInfo(ChipInfo chipInfo) {
        // Also sizes the receive buffer and creates zeroed counters for ports 0 to serial count
        // minus 1, so calling it again resets those counts.
        this.chipInfo = chipInfo;
        int bufferSize = chipInfo.getMaxPacketSize();
        this.buffer = new byte[bufferSize];

        int portCount = chipInfo.getSerialCount();
        initCounters(portCount);
    }

    @Override
    public void setModemListener(IModemStatus listener) {
        this.statusListener = listener;
    }

    @Override
    public boolean isModemStatusSupported() {
        return true;
    }

    @Override
    public boolean isGpioSupported(UsbDeviceConnection connection) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public boolean setGpioValue(UsbDeviceConnection usbDeviceConnection, int portIndex, GPIO_VALUE gpioValue) throws Exception {
        throw new Exception("Not support yet!");
    }

    /**
     * Reports success without sending anything to the device; resetPortStates behaves the same
     * way.
     */
    @Override
    public boolean setPortEnabled(UsbDeviceConnection usbDeviceConnection, int portIndex, boolean enable) {
        return true;
    }

    @Override
    public boolean setGpioDirection(UsbDeviceConnection usbDeviceConnection, int portIndex, boolean length, GPIO_DIR direction) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public boolean resetPortStates(UsbDeviceConnection usbConnection, UsbDevice usbDevice) {
        return true;
    }

    /**
     * Logs and returns false instead of throwing when setChipInfo has not been called.
     */
    @Override
    public boolean setSerialConfig(UsbDeviceConnection usbConnection, UsbDevice usbDevice, int serialPort, int baudRate, int dataBits, int stopBits, int parity, boolean enable) {
        if (chipInfo == null) {
            Logger.log("this chip information is null,invoker method getChipInformation firstly?");
            return false;
        }
        return ChipOpener.configureSerial(usbConnection, usbDevice, serialPort, baudRate, dataBits, stopBits, parity, enable, chipInfo);
    }

    @Override
    public boolean setModemControl(UsbDeviceConnection usbDeviceConnection, UsbDevice usbDevice, int portIndex, boolean isCommonCom) throws ChipException {
        return SerialControl.setDtr(usbDeviceConnection, usbDevice, portIndex, isCommonCom);
    }

    @Override
    public GPIO_Status getGpioStatus(UsbDeviceConnection usbDeviceConnection, int portIndex) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public ChipMasterFrequency getMasterFrequency(UsbDeviceConnection usbDeviceConnection) {
        return new ChipMasterFrequency(-1);
    }

    /**
     * Extracts the payload that follows the two-byte little-endian length prefix.
     *
     * @param buffer buffer
     * @param length buffer data length
     * @return data
     */
    public ByteBuffer readPacket(byte[] buffer, int length) {
        // Example: leading bytes 0x05, 0x00 give contentLength 5, so at least 7 valid bytes are
        // needed; returns null for a short packet or before setChipInfo.
        int dataLength = Math.min(buffer.length, length);
        if (dataLength < 2) {
            return null;
        }
        byte temp1 = buffer[0];
        byte temp2 = buffer[1];
        int contentLength = (int) (temp1 & 0xFF) + 256 * (int) (temp2 & 255);
        if (dataLength < contentLength + 2) {
            return null;
        }
        if (this.buffer == null) {
            return null;
        }
        // contentLength must not exceed the buffer sized in setChipInfo, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(buffer, 2, this.buffer, 0, contentLength);
        return ByteBuffer.wrap(this.buffer, 0, contentLength);
    }

    @Override
    public boolean setLineBit(UsbDeviceConnection usbDeviceConnection, UsbDevice usbDevice, int portIndex, boolean isCommonCom) throws ChipException {
        return SerialControl.setRts(usbDeviceConnection, usbDevice, portIndex, isCommonCom);
    }

    @Override
    public List<GPIO_Status> getAllGpioStatus(UsbDeviceConnection usbDeviceConnection) throws Exception {
        throw new Exception("Not support yet!");
    }

    @Override
    public boolean setChipLineState(UsbDeviceConnection connection, UsbDevice usbDevice, int portIndex, boolean enable) throws ChipException {
        // Uses chipInfo without a null check, so setChipInfo must have been called.
        return SerialControl.setHardwareFlow(connection, usbDevice, portIndex, enable, chipInfo.getChipType());
    }

    @Override
    public int getGpioCount(UsbDeviceConnection usbDeviceConnection) throws Exception {
        throw new Exception("Not support yet!");
    }
}
