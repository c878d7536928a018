/*
 * Manages one opened USB serial chip. open() claims its interfaces, picks a chip driver, creates a
 * receive ByteBuffer and monitor per port and starts a pool of worker tasks. Packets flow from the
 * RequestDispatchThread into packetQueue, the EndpointReader hands them to endpointListener, and
 * bulk data goes either to the user's IDataCallback or into the port's buffer, while interrupt
 * data goes to the driver's status handling. The read methods drain a port buffer under the shared
 * fair lock with different waiting styles, and writes and control calls go through the chip
 * driver. close() stops the tasks, clears both queues and closes the connection.
 */
package cn.zenmerel.uartlib.transfer2;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import cn.zenmerel.uartlib.base.error.SerialErrorType;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.base.other.ChipMasterFrequency;
import cn.zenmerel.uartlib.ch344.SerialChip;
import cn.zenmerel.uartlib.chipinfo.ChipInfo;
import cn.zenmerel.uartlib.detect.ChipTypeDetector;
import cn.zenmerel.uartlib.detect.DriverFactory;
import cn.zenmerel.uartlib.detect.EndpointLookup;
import cn.zenmerel.uartlib.callback.IDataCallback;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.exception.UartLibException;
import cn.zenmerel.uartlib.gpio.GpioController;
import cn.zenmerel.uartlib.usb.control.ModemByteRecords;
import cn.zenmerel.uartlib.usb.control.ModemFlowRecords;
import cn.zenmerel.uartlib.util.HexUtil;
import cn.zenmerel.uartlib.util.Logger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SerialConnection {

    /**
     * Capacity of each port's receive buffer, 4 * 1024 * 1024 = 4194304 bytes; it is read only in
     * allocateBuffers, so a change applies only to buffers created by later open() calls.
     */
    public static int bufferSize = 4 * 1024 * 1024;

    private RequestDispatchThread bulkReader;
    private EndpointReader reader;
    private ReadRequestSubmitter dispatcher;
    private IDataCallback dataCallback;
    private IModemStatus modemCallback;
    private UsbDevice device;
    private boolean opened = false;
    private ThreadPoolExecutor executor;
    private UsbManager usbManager;
    /**
     * Receive buffer per port index, kept in write mode: position is the number of unread bytes,
     * which is why available() returns position and every read flips, copies and compacts.
     */
    private HashMap<Integer, ByteBuffer> deviceBuffers;
    /**
     * One fair lock guards all port buffers together, so a read on one port waits for a store into
     * any other.
     */
    private Lock lock = new ReentrantLock(true);

    /**
     * Per-port monitors: storeData notifies on them after storing, and readAvailable waits on them
     * when its buffer is empty.
     */
    private HashMap<Integer, Object> bufferLocks;
    private ChipInfo chipInfo;
    private SerialChip chipDriver = null;
    private UsbDeviceConnection connection;

    // 每个串口独有的写线程
    private HashMap<Integer, WriteThread> endpointWriters;

    /**
     * Shared by the RequestDispatchThread and ReadRequestSubmitter started in open(); cleared in
     * close() after those tasks are told to stop.
     */
    private RequestQueue controlQueue;

    /**
     * Hand-off between the RequestDispatchThread, which receives it in open(), and the
     * EndpointReader that polls it.
     */
    private PacketQueue packetQueue;

    public SerialConnection(UsbManager usbManager, UsbDevice device) {
        this.device = device;
        this.usbManager = usbManager;

        deviceBuffers = new HashMap<>();
        bufferLocks = new HashMap<>();
        endpointWriters = new HashMap<>();

        controlQueue = new RequestQueue();
        packetQueue = new PacketQueue();
    }

    /**
     * Returns 0 when startTime is not before endTime, which covers the read loops' first pass with
     * both values 0 and a clock that moves backwards.
     */
    private long elapsed(long startTime, long endTime) {

        if (startTime >= endTime) {
            return 0;
        } else {
            return endTime - startTime;
        }
    }

    /**
     * Stores received bytes with the same rule as storeData but wakes no waiter: a full buffer is
     * cleared first, discarding all unread bytes, and bytes beyond the remaining space are
     * dropped. Example: with 100 bytes free and len 300, the first 100 bytes are stored and 200
     * are lost; the next call then finds 0 remaining and clears the whole buffer.
     */
    private void bufferData(int index, byte[] data, int len) {
        ByteBuffer buffer = deviceBuffers.get(index);
        if (buffer == null) {
            return;
        }
        try {
            lock.lock();
            if (buffer.remaining() == 0) {
                buffer.clear();
                Logger.warn("no enough buffer,clear buffer!");
            }

            if (buffer.remaining() >= len) {
                buffer.put(data, 0, len);
            } else {
                buffer.put(data, 0, buffer.remaining());
                Logger.warn("no enough buffer,drop some data!");
            }
        }
        // finally保证流程的出口一定就是unlock这个点。保证锁能够被释放。
        finally {
            lock.unlock();
        }

    }

    private void allocateBuffers(ChipInfo chipInfo) {
        for (int i = 0; i < chipInfo.getSerialCount(); i++) {
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            deviceBuffers.put(i, buffer);
        }
    }

    /**
     * Removes the first size bytes: flip exposes the stored bytes, get copies size of them, and
     * compact moves the rest to the front and restores write mode. Example: position 10 and size 4
     * return bytes 0 to 3 and leave 6 bytes with position 6. size must not exceed position, or get
     * throws BufferUnderflowException.
     */
    private byte[] drainBuffer(ByteBuffer buffer, int size) {
        byte[] tmp = null;

        try {
            lock.lock();
            tmp = new byte[size];
            buffer.flip();
            buffer.get(tmp, 0, size);
            buffer.compact();
        } finally {
            lock.unlock();
        }

        return tmp;
    }

    /**
     * Same overflow rule as bufferData. The shared fair lock is always taken before the per-port
     * monitor.
     */
    private void storeData(int index, byte[] data, int len) {
        ByteBuffer buffer = deviceBuffers.get(index);
        if (buffer == null) {
            return;
        }

        try {
            lock.lock();
            Object monitor = bufferLocks.get(index);
            if (monitor != null) {
                // Storing and notifyAll happen while holding the port monitor, so a reader waiting
                // in readAvailable wakes only after the bytes are in the buffer.
                synchronized (monitor) {
                    if (buffer.remaining() == 0) {
                        buffer.clear();
                        Logger.warn("no enough buffer,clear buffer!");
                    }

                    if (buffer.remaining() >= len) {
                        buffer.put(data, 0, len);
                        Logger.debug("放入缓冲区");
                    } else {
                        buffer.put(data, 0, buffer.remaining());
                        Logger.warn("no enough buffer,drop some data!");
                    }

                    monitor.notifyAll();
                }
            } else {
                if (buffer.remaining() == 0) {
                    buffer.clear();
                    Logger.warn("no enough buffer,clear buffer!");
                }

                if (buffer.remaining() >= len) {
                    buffer.put(data, 0, len);
                } else {
                    buffer.put(data, 0, buffer.remaining());
                    Logger.warn("no enough buffer,drop some data!");
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs on the EndpointReader thread for every polled packet; an endpoint the lookup does not
     * map to a port gives a negative index and the packet is dropped.
     */
    private final EndpointReader.EndpointListener endpointListener = new EndpointReader.EndpointListener() {

        @Override
        public void onData(UsbEndpoint endpoint, byte[] data, int len) {
            int serialIndex = EndpointLookup.findEndpointIndex(chipInfo, endpoint);
            if (serialIndex < 0) {
                Logger.debug("invalid serialNumber " + serialIndex);
                return;
            }

            // For chips that report modem status, the driver's wrapBuffer result replaces the raw
            // bytes and a null result means nothing is delivered; the delivered length is the span
            // between that buffer's position and limit.
            if (chipDriver.isModemStatusSupported()) {
                ByteBuffer wrappedBuffer = chipDriver.wrapBuffer(data, len);
                if (wrappedBuffer == null) {
                    return;
                }
                int realSize = wrappedBuffer.limit() - wrappedBuffer.position();
                byte[] gData = wrappedBuffer.array();
                // A registered data callback takes the bytes instead of the port buffer, so the
                // read methods see nothing while a callback is set.
                if (dataCallback != null) {
                    dataCallback.onData(serialIndex, gData, realSize);
                } else {
                    storeData(serialIndex, gData, realSize);
                }
            } else {
                if (dataCallback != null) {
                    dataCallback.onData(serialIndex, data, len);
                } else {
                    storeData(serialIndex, data, len);
                }
            }
        }

        @Override
        public void onInterruptData(UsbEndpoint endpoint, byte[] data, int len) {
            int serialIndex = EndpointLookup.findEndpointIndex(chipInfo, endpoint);
            if (serialIndex < 0) {
                Logger.debug("invalid serialNumber " + serialIndex);
                return;
            }
            Logger.debug("receive from IntEndpoint " + serialIndex + " :" + HexUtil.toHexString(data, len));
            // Interrupt packets never reach the receive buffers; they go only to the driver's
            // handleStatus together with the connection and port index.
            chipDriver.handleStatus(connection, serialIndex, data, len);
        }
    };

    /**
     * Registered with the driver in open(); each event is forwarded to the user's modem callback
     * and dropped while none is set.
     */
    private final IModemStatus modemListener = new IModemStatus() {
        @Override
        public void onFrameError(int serialNumber) {
            if (modemCallback != null) {
                modemCallback.onFrameError(serialNumber);
            }
        }

        @Override
        public void onOverrunError(int serialNumber) {
            if (modemCallback != null) {
                modemCallback.onOverrunError(serialNumber);
            }
        }

        @Override
        public void onParityError(int serialNumber) {
            if (modemCallback != null) {
                modemCallback.onParityError(serialNumber);
            }
        }

        @Override
        public void onStatusChanged(int serialNumber, boolean isDCDRaised, boolean isDSRRaised, boolean isCTSRaised, boolean isRINGRaised) {
            Logger.debug(String.format(Locale.getDefault(),
                    "serialNumber: %d ---"
                            + "isDCDRaised: %b,"
                            + "isDSRRaised: %b,"
                            + "isCTSRaised %b,"
                            + "isRINGRaised: %b",
                    serialNumber,
                    isDCDRaised,
                    isDSRRaised,
                    isCTSRaised,
                    isRINGRaised));
            if (modemCallback != null) {
                modemCallback.onStatusChanged(serialNumber, isDCDRaised, isDSRRaised, isCTSRaised, isRINGRaised);
            }
        }
    };

    private void createBufferLocks(ChipInfo chipInfo) {
        for (int i = 0; i < chipInfo.getSerialCount(); i++) {
            bufferLocks.put(i, new Object());
        }
    }

    /**
     * 获取指定串口号的接收缓冲区的数据长度
     *
     * @param serialNumber 串口号
     * @return 接收缓冲区的数据长度
     */
    public final int available(int serialNumber) {
        // Returns the count of unread bytes for the port, or -1 when no buffer exists, as before
        // open() or for an index outside 0 to serialCount - 1.
        ByteBuffer byteBuffer = deviceBuffers.get(serialNumber);
        if (byteBuffer == null) {
            Logger.debug("未找到对应的设备缓冲区");
            return -1;
        }
        return byteBuffer.position();
    }

    /**
     * 获取错误计数
     *
     * @param serialNumber 串口号
     * @param type         错误类型
     * @return 返回错误计数
     */
    public final int getErrorCount(int serialNumber, SerialErrorType type) {
        // Every driver-backed method dereferences chipDriver, which stays null until open()
        // reaches driver creation, so calling these earlier throws NullPointerException.
        return chipDriver.getErrorCode(serialNumber, type);
    }

    /**
     * 写数据到串口。
     *
     * @param serialNumber 串口号
     * @param buffer       要发送的Byte[]
     * @param len          buffer的长度
     */
    public final int write(int serialNumber, byte[] buffer, int offset, int len) throws Exception {

        // connection is null until open() opens the device and is reset to null by failOpen, so
        // writes are rejected in both cases; the returned count is whatever the driver's transfer
        // reports.
        if (connection == null) {
            throw new ChipException("the device isn't opened");
        }

        return chipDriver.transfer(connection, serialNumber, buffer, offset, len);
    }

    /**
     * 关闭设备
     */
    public final void close() {

        // Shutdown order: writer threads, then the three tasks started in open() are told to stop,
        // then the 500 ms sleep gives their loops time to see it before the queues are cleared and
        // the connection is closed.
        for (WriteThread writeThread : endpointWriters.values()) {
            if (writeThread != null) {
                writeThread.stop();
            }
        }

        endpointWriters.clear();

        // 关闭各种线程
        if (bulkReader != null) {
            bulkReader.stop();
        }
        if (reader != null) {
            reader.stop();
        }
        if (dispatcher != null) {
            dispatcher.stop();
        }

        SystemClock.sleep(500);

        packetQueue.clear();
        controlQueue.clear();

        if (executor != null) {
            // shutdown() accepts no new tasks and lets running ones finish; it does not wait for
            // them.
            executor.shutdown();
        }
        if (connection != null) {
            connection.close();
        }

        // Receive buffers and monitors are left in place, so bytes buffered before close remain
        // readable.
        opened = false;

        GpioController.forgetDevice(device);
        ChipTypeDetector.removeCachedType(device);
    }

    /**
     * 往指定的读端点中写入指定的内容
     *
     * @param index 串口号
     * @param buffer  写入内容
     */
    public final void writeEndpoint(int index, byte[] buffer) throws UartLibException {
        // Writer threads are keyed by each port's serial id as registered in open(), and an
        // unknown id throws; the bytes are handed to that port's own thread to send.
        WriteThread writeThread = endpointWriters.get(index);
        if (writeThread == null) {
            throw new UartLibException("serial number error");
        }
        writeThread.enqueue(buffer);
    }

    /**
     * 注册串口数据接收通知
     *
     * @param callback 通知接口
     */
    public final void setDataCallback(IDataCallback callback) {
        // Setting a callback diverts all later bulk data away from the port buffers; setting null
        // sends it back to them.
        this.dataCallback = callback;
    }

    /**
     * 注册串口状态改变通知
     *
     * @param callback 通知接口
     */
    public final void setModemStatusCallback(IModemStatus callback) {
        this.modemCallback = callback;
    }

    /**
     * 串口配置。
     *
     * @param baudrate baudRate 波特率
     * @param bit_mode bitsPerFrame 数据位，较验位，停止位
     * @param stop_bit stop_bit 停止位
     * @param parity   parity 校验位
     * @param enabled  传输使能
     */
    public final boolean setLineConfig(int index, int baudrate, int bit_mode, int stop_bit, int parity, boolean enabled) {
        return chipDriver.setSerialConfig(connection, device, index, baudrate, bit_mode, stop_bit, parity, enabled);
    }

    public final boolean setGpioValue(int index, GPIO_VALUE value) throws Exception {
        return chipDriver.setGpioValue(connection, index, value);
    }

    public final boolean setControlLine(int index, boolean enable) {
        return chipDriver.setPortEnabled(connection, index, enable);
    }

    public final boolean setGpioDirection(int index, boolean enable, GPIO_DIR dir) throws Exception {
        return chipDriver.setGpioDirection(connection, index, enable, dir);
    }

    /**
     * 读取指定串口号的接收缓冲区里面的所有数据
     *
     * @param serialNumber 串口号
     * @return 接收缓冲区的数据
     * 如果缓冲区没有数据返回null
     */
    public final byte[] readAvailable(int serialNumber, int timeout) {
        ByteBuffer byteBuffer = deviceBuffers.get(serialNumber);

        if (byteBuffer == null) {
            Logger.debug("未找到对应的设备缓冲区");
            return null;
        }

        // When the buffer is empty, waits up to timeout ms on the port's monitor for storeData's
        // notifyAll; a timeout of 0 waits with no limit, as Object.wait defines, and an interrupt
        // returns null.
        if (byteBuffer.position() == 0) {
            Object monitor = bufferLocks.get(serialNumber);
            if (monitor != null) {
                synchronized (monitor) {
                    try {
                        monitor.wait(timeout);
                    } catch (InterruptedException e) {
                        return null;
                    }
                }

            } else {
                return null;
            }
        }
        // Checked again because the wait can end by timeout or spuriously with nothing stored.
        if (byteBuffer.position() == 0) {
            return null;
        } else {

            byte[] tmp = null;

            // Copies every unread byte rather than a fixed count and leaves the buffer empty in
            // write mode.
            try {
                lock.lock();
                tmp = new byte[byteBuffer.position()];
                byteBuffer.flip();
                byteBuffer.get(tmp);
                byteBuffer.compact();
            } finally {
                lock.unlock();
            }

            return tmp;
        }
    }

    /**
     * 读取指定串口号的接收缓冲区里面的全部指定数据
     *
     * @param serialNumber 串口号
     * @param len          读取长度
     * @return 接收缓冲区的数据
     */
    public final byte[] readExact(int serialNumber, int len, int tryCount) {
        // Polls about every 1 ms, up to tryCount times, and returns exactly len bytes once at
        // least len are buffered; extra bytes stay buffered. Example: len 8, tryCount 3 and only 5
        // bytes buffered give three sleeps and null. A tryCount of 0 or less returns null without
        // looking.
        ByteBuffer byteBuffer = deviceBuffers.get(serialNumber);

        byte[] bytes = null;

        if (byteBuffer == null) {
            Logger.debug("未找到对应的设备缓冲区");
            return bytes;
        }

        while (tryCount-- > 0) {
            if (byteBuffer.position() < len) {
                try {
                    // An interrupt is printed and ignored, using up one try.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    lock.lock();

                    bytes = new byte[len];
                    byteBuffer.flip();
                    byteBuffer.get(bytes);
                    byteBuffer.compact();
                } finally {
                    lock.unlock();
                }

                break;
            }
        }

        return bytes;
    }

    /**
     * 获取GPIO的值
     *
     * @param index 引脚号
     * @return 引脚状态值
     */
    public final GPIO_VALUE getGpioValue(int index) throws Exception {
        return chipDriver.getGpioValue(connection, index);
    }

    /**
     * 获取芯片信息
     *
     * @return 芯片信息对象
     */
    public final ChipInfo getChipInfo() {
        return chipInfo;
    }

    public final boolean setGpioState(int index, boolean state) throws Exception {
        return chipDriver.setChipLineState(connection, device, index, state);
    }

    /**
     * Returns all buffered bytes as soon as any arrive, polling every 10 ms, and null once
     * blockTimeout ms have passed since the first pass. A blockTimeout of 0 or less returns null
     * without reading, since elapsed is 0 on the first check.
     */
    public final byte[] readBlocking(int serialNumber, int blockTimeout) throws ChipException {
        ByteBuffer byteBuffer = deviceBuffers.get(serialNumber);

        if (byteBuffer == null) {
            Logger.debug("未找到对应的设备缓冲区");
            throw new ChipException("no corresponding device buffer was found");
        }

        long startTime = 0;
        long curTime = 0;
        byte[] tmp;

        while (blockTimeout > elapsed(startTime, curTime)) {
            int curSize = byteBuffer.position();

            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }

            if (curSize != 0) {
                Logger.debug("position:" + curSize);
                tmp = drainBuffer(byteBuffer, curSize);
                return tmp;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Logger.debug(e.getMessage());
                }
            }
            curTime = System.currentTimeMillis();
        }

        return null;
    }

    /**
     * Collects up to expectCount bytes. The deadline is an idle timeout that starts with the first
     * chunk and restarts after every partial chunk; while nothing has arrived the loop keeps
     * polling with no limit. Example: expectCount 10 and blockTimeOut 100: 4 bytes arrive and are
     * kept, expectSize drops to 6; if 6 or more arrive within 100 ms, 6 are taken and joined into
     * a 10-byte result, otherwise the 4 bytes are returned after 100 ms idle.
     */
    public final byte[] readWithDeadline(int serialNumber, int blockTimeOut, int expectCount) throws ChipException {
        ByteBuffer byteBuffer = deviceBuffers.get(serialNumber);

        if (byteBuffer == null) {
            Logger.debug("未找到对应的设备缓冲区");
            throw new ChipException("no corresponding device buffer was found");
        }

        long endTimeout = blockTimeOut;
        int expectSize = expectCount;
        long startTime = 0;
        long curTime = 0;
        byte[] result = null;

        // With blockTimeOut 0 or less the loop never runs and null is returned.
        while (endTimeout > elapsed(startTime, curTime)) {
            int currentSize = byteBuffer.position();

            if (currentSize == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Logger.debug(e.getMessage());
                }
                // 收到第一批数据后才开始计时
                if (startTime != 0) {
                    curTime = System.currentTimeMillis();
                }
            } else if (currentSize >= expectSize) {
                byte[] tmp = drainBuffer(byteBuffer, expectSize);
                if (result != null) {
                    // result plus the final expectSize bytes always total expectCount, because
                    // expectSize was reduced by every partial chunk.
                    byte[] fTmp = new byte[expectCount];
                    System.arraycopy(result, 0, fTmp, 0, result.length);
                    System.arraycopy(tmp, 0, fTmp, result.length, tmp.length);
                    tmp = fTmp;
                }
                return tmp;
            } else {
                byte[] tmp = drainBuffer(byteBuffer, currentSize);
                if (result != null) {
                    byte[] fTmp = new byte[result.length + tmp.length];
                    System.arraycopy(result, 0, fTmp, 0, result.length);
                    System.arraycopy(tmp, 0, fTmp, result.length, tmp.length);
                    result = fTmp;
                } else {
                    result = tmp;
                }

                startTime = System.currentTimeMillis();
                expectSize -= currentSize;
                curTime = System.currentTimeMillis();
            }
        }

        return result;
    }

    /**
     * The driver returns the baud rate or a negative code; -1, -2 and -3 become exceptions, and
     * any other value, including other negatives, is returned as the rate.
     */
    public final int getSerialBaud(int serialNumber) throws Exception {
        int baudRate = chipDriver.readPortValue(connection, device, serialNumber);
        switch (baudRate) {
            case -1:
                throw new ChipException("the chip not support getSerialBaud");
            case -2:
                throw new UartLibException("The serial port is abnormal");
            case -3:
                throw new UartLibException("the serial port not open");
        }

        return baudRate;
    }

    public final ChipMasterFrequency getFrequency() throws ChipException {
        ChipMasterFrequency frequency = chipDriver.getMasterFrequency(connection);
        // getRes() of -1 or -2 becomes an exception; any other result is returned with the
        // frequency object.
        switch (frequency.getRes()) {
            case -1:
                throw new ChipException("the chip not support getFrequency");
            case -2:
                throw new ChipException("get frequency error");
        }

        return frequency;
    }

    public final boolean setPortEnabled(int serialNumber, boolean enable) throws Exception {
        return chipDriver.setModemControl(connection, device, serialNumber, enable);
    }

    /**
     * Blocks until exactly expectCount bytes have been gathered, with no timeout: partial chunks
     * are drained as they come and joined, bytes beyond expectCount stay buffered, and interrupts
     * are logged and ignored, so only data ends the call.
     */
    public final byte[] readFully(int serialNumber, int expectCount) throws ChipException {
        ByteBuffer byteBuffer = deviceBuffers.get(serialNumber);

        if (byteBuffer == null) {
            Logger.debug("未找到对应的设备缓冲区");
            throw new ChipException("no corresponding device buffer was found");
        }

        int expectSize = expectCount;
        byte[] result = null;

        while (true) {
            int currentSize = byteBuffer.position();

            if (currentSize == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Logger.debug(e.getMessage());
                }
            } else if (currentSize >= expectSize) {
                byte[] tmp = drainBuffer(byteBuffer, expectSize);
                if (result != null) {
                    byte[] fTmp = new byte[result.length + tmp.length];
                    System.arraycopy(result, 0, fTmp, 0, result.length);
                    System.arraycopy(tmp, 0, fTmp, result.length, tmp.length);
                    tmp = fTmp;
                }

                return tmp;
            } else {
                byte[] tmp = drainBuffer(byteBuffer, currentSize);
                expectSize -= currentSize;
                if (result != null) {
                    byte[] fTmp = new byte[result.length + tmp.length];
                    System.arraycopy(result, 0, fTmp, 0, result.length);
                    System.arraycopy(tmp, 0, fTmp, result.length, tmp.length);
                    result = fTmp;
                } else {
                    result = tmp;
                }
            }
        }
    }

    public final UsbDevice getDevice() {
        return device;
    }

    public final GPIO_Status getGpioStatus(int index) throws Exception {
        return chipDriver.getGpioStatus(connection, index);
    }

    public final boolean setGpioOutputValue(int index, boolean value) throws Exception {
        return chipDriver.setLineBit(connection, device, index, value);
    }

    public final UsbDeviceConnection getConnection() {
        return connection;
    }

    /**
     * Non-blocking: returns every unread byte at once, or null when the buffer is empty or
     * missing.
     */
    public final byte[] readAll(int serialNumber) {
        ByteBuffer byteBuffer = deviceBuffers.get(serialNumber);

        if (byteBuffer == null) {
            Logger.debug("未找到对应的设备缓冲区");
            return null;
        }

        if (byteBuffer.position() == 0) {
            return null;
        } else {

            byte[] tmp = null;

            try {
                lock.lock();
                tmp = new byte[byteBuffer.position()];
                byteBuffer.flip();
                byteBuffer.get(tmp);
                byteBuffer.compact();
            } finally {
                lock.unlock();
            }

            return tmp;
        }
    }

    public final UsbManager getUsbManager() {
        return usbManager;
    }

    /**
     * Closes and forgets the connection so later calls see the device as not opened, and returns
     * rather than throws the exception so open() can write throw failOpen(...).
     */
    private ChipException failOpen(String message) {
        connection.close();
        connection = null;
        return new ChipException(message);
    }

    /**
     * Each step depends on the one before: the chip description from DriverFactory gives the
     * interfaces to claim and the chip type for the driver, and the driver must reset the chip
     * before buffers, locks and tasks are created. A failure after the device is opened closes the
     * connection through failOpen; a null from openDevice throws directly.
     */
    public final void open() throws ChipException {
        connection = usbManager.openDevice(device);
        if (connection == null) {
            throw new ChipException("open device fail");
        } else {

            ChipInfo chipInfo = DriverFactory.openDevice(connection, device);
            if (chipInfo == null) {
                throw failOpen("the chip contains incorrect interface or endpoint");
            } else {
                this.chipInfo = chipInfo;

                for (ChipInfo.EndpointHolder endpointHolder : chipInfo.getSerialEntries()) {

                    // For each port, the optional secondary interface and the bulk interface are
                    // claimed with force true, which lets Android detach a kernel driver holding
                    // them; either failure aborts the open.
                    if (endpointHolder.getSecondaryInterface() != null && !connection.claimInterface(endpointHolder.getSecondaryInterface(), true)) {
                        throw failOpen("claimInterface IntUsbInterface fail");
                    }

                    if (!connection.claimInterface(endpointHolder.getBulkInterface(), true)) {
                        throw failOpen("claimInterface BulkUsbInterface fail");
                    }
                }
                chipDriver = DriverFactory.createDriverFor(chipInfo.getChipType());
                if (chipDriver == null) {
                    throw failOpen("fail to get matched serial port!");
                }
                chipDriver.setChipInfo(chipInfo);
                chipDriver.setModemListener(modemListener);
                // This is the base.gpio GpioController, a different class from the imported
                // gpio.GpioController that close() calls.
                cn.zenmerel.uartlib.base.gpio.GpioController.initPinMap();
                if (!chipDriver.resetPortStates(connection, device)) {
                    throw failOpen("init chip fail!");
                }
                // Both record stores are registered with the device and its port count only after
                // the chip reset succeeds.
                ModemByteRecords.getInstance().addDevice(device, chipInfo.getSerialCount());
                ModemFlowRecords.getInstance().addDevice(device, chipInfo.getSerialCount());

                // Buffers and monitors must exist before the tasks below start, because
                // endpointListener stores incoming data through deviceBuffers and bufferLocks.
                allocateBuffers(this.chipInfo);
                createBufferLocks(chipInfo);

                // Core pool size is the port count plus 3, one thread per writer plus the three
                // reader and dispatch tasks, with one spare up to the maximum. Example: 4 ports
                // give core 7 and maximum 8. Rejected tasks are only logged and never run.
                executor = new ThreadPoolExecutor(chipInfo.getSerialCount() + 3, chipInfo.getSerialCount() + 4, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(8), Executors.defaultThreadFactory(), new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        Logger.debug("Thread pool reject!");
                    }
                });

                bulkReader = new RequestDispatchThread(chipInfo.getChipType(), connection, packetQueue, controlQueue, chipInfo.getSerialEntries());
                executor.execute(bulkReader);

                reader = new EndpointReader(packetQueue, endpointListener);
                executor.execute(reader);

                dispatcher = new ReadRequestSubmitter(controlQueue);
                executor.execute(dispatcher);

                for (ChipInfo.EndpointHolder endpoint : chipInfo.getSerialEntries()) {
                    WriteThread writeThread = new WriteThread(connection, endpoint.getOutEndpoint());
                    executor.execute(writeThread);
                    // Writers are keyed by the port's serial id, the key writeEndpoint looks up.
                    endpointWriters.put(endpoint.getSerialId(), writeThread);
                    Logger.debug("串口读取任务:" + endpoint.getSerialId());
                }

                // Set only after every step has succeeded; close() clears it.
                opened = true;
            }

        }
    }

    public final boolean isOpen() {
        return opened;
    }

    public final boolean isChipReady() throws Exception {
        return chipDriver.isGpioSupported(connection);
    }

    public final List<GPIO_Status> getGpioStatusList() throws Exception{
        return chipDriver.getAllGpioStatus(connection);
    }

    public final int getChipStatus() throws Exception {
        return chipDriver.getGpioCount(connection);
    }

}
