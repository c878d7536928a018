/*
 * Plays a USB serial bridge with a soil sensor behind it for the USB shadows. plugIn registers it
 * by device name, and control transfers set or read its register fields. Every eight bytes written
 * on bulk OUT form a Modbus query. Replies and modem events fill the IN requests parked by
 * UsbRequestShadow, which UsbConnectionShadow's requestWait then hands out from completed.
 */
package standin.usb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Host stand-in (test scope): a CH9102F / CH9101H USB-to-UART bridge with a Modbus-RTU soil sensor
 * (slave 1) wired to its one port. It answers the bridge's vendor control transfers from a
 * register model (line setup, modem lines, flow control, GPIO groups A-C), takes the sensor query
 * on bulk OUT and, when the line is set to 9600 8N1, answers it on bulk IN with the sensor's
 * holding registers and their CRC. Modem lines and line errors go out on the interrupt endpoint.
 * UsbConnectionShadow and UsbRequestShadow route Android's USB calls here.
 */
public final class ScriptedUartDevice {

    private static final Map<String, ScriptedUartDevice> PLUGGED = new ConcurrentHashMap<>();
    private static final int[] CLOCKS = {11719, 93750, 750000, 6000000, 0, 0, 0, 12000000};

    public final UsbDevice usbDevice;
    final UsbEndpoint interruptIn = new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 1);
    final UsbEndpoint bulkIn = new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0);
    final UsbEndpoint bulkOut = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0);

    /** Each control transfer as "bmRequestType bRequest wValue wIndex" in hex, e.g. "40 A1 C38C B202". */
    public final List<String> controlLog = new CopyOnWriteArrayList<>();
    /** Everything the host wrote on bulk OUT. */
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /** Holding registers 0-7: temperature (0.1 °C, signed), humidity (0.1 %), EC, salt, N, P, K, pH (0.01). */
    public final short[] sensorRegisters = {253, 456, 1200, 600, 30, 15, 80, 650};
    /** Reply to the 0x5F version read; null stalls it. */
    public byte[] version;
    /** GPIO groups A, B, C at indexes 1-3. */
    public final byte[] gpioEnable = new byte[4], gpioDir = new byte[4], gpioLevel = new byte[4];
    public volatile int lineControl;
    public volatile int baudDivisor;
    /** Modem output byte: DTR 0x20, RTS 0x40. */
    public volatile int modemOut;
    public volatile boolean hardwareFlow;

    private final Map<UsbEndpoint, ConcurrentLinkedQueue<Object[]>> parked = new ConcurrentHashMap<>();
    final LinkedBlockingQueue<UsbRequest> completed = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    private ScriptedUartDevice(String name, int productId) {
        UsbInterface control = new UsbInterface(0, 0, null, 2, 2, 1);
        control.setEndpoints(new UsbEndpoint[]{interruptIn});
        UsbInterface data = new UsbInterface(1, 0, null, 10, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{bulkIn, bulkOut});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{control, data});
        usbDevice = new UsbDevice.Builder(name, 0x1A86, productId, 2, 0, 0, "wch", "USB Single Serial", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        parked.put(interruptIn, new ConcurrentLinkedQueue<>());
        parked.put(bulkIn, new ConcurrentLinkedQueue<>());
    }

    /** Attaches a bridge with this product id (0x55D4 CH9102F, 0x55D8 CH9101H) to the USB host. */
    public static ScriptedUartDevice plugIn(Context context, int productId, boolean permissionGranted) {
        ScriptedUartDevice device = new ScriptedUartDevice("/dev/bus/usb/001/" + (PLUGGED.size() + 2), productId);
        PLUGGED.put(device.usbDevice.getDeviceName(), device);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device.usbDevice, permissionGranted);
        return device;
    }

    /** Plugs a CH9102F in as a phone does: attached with access granted, and the USB-attached broadcast sent. */
    public static ScriptedUartDevice attach(Context context) {
        ScriptedUartDevice device = plugIn(context, 0x55D4, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device.usbDevice));
        return device;
    }

    static ScriptedUartDevice of(UsbDevice usbDevice) {
        return PLUGGED.get(usbDevice.getDeviceName());
    }

    synchronized int control(int requestType, int request, int value, int index, byte[] buffer, int length) {
        request &= 0xFF;
        value &= 0xFFFF;
        index &= 0xFFFF;
        controlLog.add(String.format(Locale.US, "%02X %02X %04X %04X", requestType & 0xFF, request, value, index));
        if ((requestType & UsbConstants.USB_DIR_IN) != 0) {
            byte[] reply = null;
            if (request == 0x5F) {
                reply = version;
            } else if (request == 0xAD) {
                reply = new byte[]{gpioEnable[1], gpioEnable[2], gpioEnable[3], 0};
            } else if (request == 0xA9) {
                reply = new byte[]{gpioDir[1], gpioDir[2], gpioDir[3], gpioLevel[1], gpioLevel[2], gpioLevel[3], 0, 0};
            }
            if (reply == null) {
                return -1;
            }
            int count = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, 0, count);
            return count;
        }
        if (request == 0xA1) {
            lineControl = value;
            baudDivisor = index;
        } else if (request == 0xA4) {
            modemOut = ~value & 0xFF;
        } else if (request == 0xA8) {
            hardwareFlow = value == 0x80;
        } else if (request == 0xAA) {
            gpioEnable[1] = (byte) value;
            gpioDir[1] = (byte) (value >> 8);
            gpioEnable[2] = (byte) index;
            gpioDir[2] = (byte) (index >> 8);
        } else if (request == 0xAB) {
            gpioLevel[1] = (byte) (gpioLevel[1] & ~value | (value >> 8) & value);
            gpioLevel[2] = (byte) (gpioLevel[2] & ~index | (index >> 8) & index);
        } else if (request == 0xAC) {
            gpioDir[3] = (byte) value;
            gpioLevel[3] = (byte) (value >> 8);
            gpioEnable[3] = (byte) index;
        } else {
            return -1;
        }
        return 0;
    }

    int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length) {
        if (endpoint != bulkOut) {
            // Unlike a real bulk read, which waits up to its timeout for data, a read on bulk IN
            // returns 0 at once; replies reach the host only through queued requests.
            return 0; // a read on this path: nothing arrives within the timeout
        }
        byte[] query;
        synchronized (this) {
            written.write(buffer, 0, length);
            frame.write(buffer, 0, length);
            if (frame.size() < 8) {
                return length;
            }
            query = frame.toByteArray();
            frame.reset();
        }
        // the sensor sees the frame only when the UART runs at its 9600 8N1
        int divisor = baudDivisor;
        int baud = CLOCKS[divisor & 7] / Math.max(1, 256 - (divisor >> 8 & 0xFF));
        if (lineControl == 0xC38C && Math.abs(baud - 9600) < 200) {
            byte[] reply = answer(query);
            if (reply != null) {
                complete(bulkIn, reply);
            }
        }
        return length;
    }

    /** Modbus-RTU: read holding registers (function 3) of slave 1. */
    private byte[] answer(byte[] query) {
        if (query.length != 8 || query[0] != 1 || crc(query, 6) != ((query[6] & 0xFF) | (query[7] & 0xFF) << 8)) {
            return null;
        }
        int start = (query[2] & 0xFF) << 8 | query[3] & 0xFF;
        int count = (query[4] & 0xFF) << 8 | query[5] & 0xFF;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(1);
        if (query[1] != 3 || count < 1 || start + count > sensorRegisters.length) {
            reply.write(query[1] | 0x80);
            reply.write(query[1] != 3 ? 1 : 2);
        } else {
            reply.write(3);
            reply.write(count * 2);
            for (int i = start; i < start + count; i++) {
                reply.write(sensorRegisters[i] >> 8);
                reply.write(sensorRegisters[i]);
            }
        }
        int crc = crc(reply.toByteArray(), reply.size());
        reply.write(crc);
        reply.write(crc >> 8);
        return reply.toByteArray();
    }

    static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    /** Modem inputs as the chip reports them, active low in the last byte: CTS 1, DSR 2, RI 4, DCD 8. */
    public void setModemInputs(int lines) {
        complete(interruptIn, new byte[]{0x08, 0, 0, (byte) ~lines});
    }

    /** A line error event: 0x02 overrun, 0x04 parity, 0x44 frame. */
    public void reportLineError(int kind) {
        complete(interruptIn, new byte[]{(byte) kind, 0, 0, 0});
    }

    void park(UsbRequest request, ByteBuffer buffer) {
        ConcurrentLinkedQueue<Object[]> queue = parked.get(request.getEndpoint());
        // A request queued on bulk OUT is dropped here while queue still reports success, so
        // unlike a real OUT request its bytes are never sent and it never completes; writes reach
        // the device only through bulkTransfer.
        if (queue != null) {
            queue.add(new Object[]{request, buffer});
        }
    }

    /** Fills the oldest waiting IN requests of the endpoint, one packet each. */
    private void complete(UsbEndpoint endpoint, byte[] bytes) {
        for (int offset = 0; offset < bytes.length; offset += endpoint.getMaxPacketSize()) {
            Object[] request = parked.get(endpoint).poll();
            // When no IN request is waiting, this polls for about a second and then drops the rest
            // of the bytes, where a real bridge would hold them in its buffer until the host asks.
            for (int wait = 0; request == null && wait < 1000; wait++) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
                request = parked.get(endpoint).poll();
            }
            if (request == null) {
                return;
            }
            ((ByteBuffer) request[1]).put(bytes, offset, Math.min(endpoint.getMaxPacketSize(), bytes.length - offset));
            completed.add((UsbRequest) request[0]);
        }
    }

    void closed() {
        for (ConcurrentLinkedQueue<Object[]> queue : parked.values()) {
            queue.clear();
        }
        completed.clear();
    }
}
