/*
 * Holds connection settings for Bluetooth, BLE, Wi-Fi, USB and serial printers, filled in through
 * a Builder whose fields the constructor copies one by one. BluetoothPrinter reads address,
 * listener, status and secure from it and writes name and status back, so the same object carries
 * a connection's results back to whoever holds it.
 */
package com.printer.config;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import com.printer.common.ConnectionType;
import com.printer.common.Listener;
import com.printer.core.CallbackMode;

public final class PrinterConfig {
    public Listener listener;
    public String address;
    /**
     * Protocol constant of the printer language, 0 when unknown; BluetoothPrinter probes when it
     * is 0 and then overwrites it.
     */
    public int status;
    private UsbDevice usbDevice;
    private int port;
    private int baudRate;
    private String serialPath;
    private String host;
    private int timeout;
    public String name;
    private Context context;
    private Handler handler;
    public boolean secure;
    private int delay;
    private ConnectionType type;

    @Override
    public final String toString() {
        // Throws NullPointerException when type is unset, or when type is USB and usbDevice is
        // null. Otherwise it gives the type on its own line followed by that transport's fields,
        // such as name and MAC for both Bluetooth variants.
        String str = type.toString() + "\n";
        switch (type) {
            case BLE_BLUETOOTH:
            case BLUETOOTH:
                str += ("Name:\t" + name + "\n" + "Mac:\t" + address + "\n");
                break;
            case WIFI:
                str += ("" +
                        host + "\n" +
                        "port:\t" + port + "\n");
                break;
            case USB:
                str += (usbDevice.getDeviceName() + "\n"
                        + "pid:\t" + String.format("", usbDevice.getProductId()) + " ("
                        + usbDevice.getProductId() + ")\n" + "vid:\t"
                        + String.format("", usbDevice.getVendorId()) + " ("
                        + usbDevice.getVendorId() + ")\n");
                break;
            case SERIALPORT:
                str += ("Path:\t" + serialPath + "\n" + "BaudRate:\t" + baudRate + "\n");
                break;

            default:
                break;
        }
        return str;
    }

    /**
     * Copies every builder field except callbackMode.
     */
    private PrinterConfig(Builder builder) {
        this.type = builder.type;
        this.address = builder.address;
        this.name = builder.name;
        this.port = builder.port;
        this.host = builder.host;
        this.usbDevice = builder.usbDevice;
        this.context = builder.context;
        this.serialPath = builder.serialPath;
        this.baudRate = builder.baudRate;
        this.timeout = builder.timeout;
        this.handler = builder.handler;
        this.listener = builder.listener;
        this.status = builder.status;
        this.delay = builder.delay;
        this.secure = builder.secure;
    }

    // Creates a configuration from the values collected by the builder.
    public PrinterConfig(Builder builder, byte unused) {
        // The byte argument is never read; this constructor only gives code outside the class a
        // way to reach the private one.
        this(builder);
    }

    /**
     * Plain holder with no checks: public fields can be set from anywhere and the rest only from
     * com.printer.config, and any field left unset reaches the config as null, 0 or false.
     */
    public static final class Builder {
        public String address;
        public ConnectionType type;
        int port;
        int timeout;
        public Context context;
        String name;
        UsbDevice usbDevice;
        String host;
        String serialPath;
        int baudRate;
        Handler handler;
        public Listener listener;
        public int status;
        int delay;
        boolean secure;
        public CallbackMode callbackMode;
    }

}
