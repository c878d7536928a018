/*
 * Drives USB serial adapters through Android's UsbManager: init stores the service and registers a
 * receiver that forwards attach, detach and permission broadcasts to the one IUsbStateChange
 * listener. enumDevice filters attached devices by the vendor/product pairs in PairSet,
 * requestPermission asks the user, and openDevice builds and opens a SerialConnection kept in a
 * map keyed by device. Every per-device call after that finds its connection through connectionOf,
 * and fails with ChipException until the device is opened. close disconnects everything and
 * unregisters the receiver, after which init may register again.
 */
package cn.zenmerel.uartlib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import cn.zenmerel.uartlib.cache.ChipTypeMap;
import cn.zenmerel.uartlib.cache.PairSet;
import cn.zenmerel.uartlib.callback.IDataCallback;
import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.callback.IUsbStateChange;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.permission.Permissions;
import cn.zenmerel.uartlib.transfer2.SerialConnection;
import cn.zenmerel.uartlib.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 库的入口：枚举设备、申请权限、打开设备，并把每个已打开设备的串口操作交给它的 SerialConnection。
 */
public class WCHUARTManager {

    /**
     * Created lazily by getInstance, whose synchronization keeps two threads from making two
     * managers.
     */
    private static WCHUARTManager instance;

    /**
     * The application context, so the registered receiver is not tied to an Activity's lifetime.
     */
    private Context context;
    private UsbManager usbManager;
    private IUsbStateChange usbStateListener;
    /**
     * Null while no receiver is registered.
     */
    private BroadcastReceiver usbReceiver;
    /**
     * One open connection per device: an entry is added only after open() returns and removed
     * before close() runs, so lookups never find a connection that failed to open or that
     * disconnect is closing.
     */
    private final ConcurrentHashMap<UsbDevice, SerialConnection> connections = new ConcurrentHashMap<>();

    public static synchronized WCHUARTManager getInstance() {
        if (instance == null) {
            instance = new WCHUARTManager();
        }
        return instance;
    }

    public static void setDebug(boolean debug) {
        Logger.setEnabled(debug);
    }

    /**
     * Lets enumDevice list the pair and opens it as the given chip without probing it.
     */
    public static void addNewHardwareAndChipType(int vid, int pid, ChipType2 chipType) {
        PairSet.add2(vid, pid);
        ChipTypeMap.put(vid, pid, chipType);
    }

    /**
     * Keeps the USB service and registers one receiver for attach, detach and permission results.
     */
    public synchronized void init(Context context) {
        // Runs on every call, so a second init refreshes the service handle even though the
        // receiver is registered only once.
        this.context = context.getApplicationContext();
        usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        if (usbReceiver != null) {
            return;
        }
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Read once into a local so that a listener replaced or cleared between the null
                // check and the call cannot cause a NullPointerException; events that arrive while
                // no listener is set are dropped, not queued.
                IUsbStateChange listener = usbStateListener;
                if (device == null || listener == null) {
                    return;
                }
                String action = intent.getAction();
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    listener.usbDeviceAttach(device);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    listener.usbDeviceDetach(device);
                } else if (Permissions.PERMISSION.equals(action)) {
                    listener.usbDevicePermission(device, intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                }
            }
        };
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(Permissions.PERMISSION);
        // From API 33 the not-exported flag keeps other apps' broadcasts out, while the system's
        // USB broadcasts and this app's own permission broadcast still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(usbReceiver, filter);
        }
    }

    public void setUsbStateListener(IUsbStateChange listener) {
        this.usbStateListener = listener;
    }

    /**
     * The attached devices whose vendor and product id the library supports.
     */
    public ArrayList<UsbDevice> enumDevice() throws ChipException {
        if (usbManager == null) {
            throw new ChipException("WCHUARTManager is not initialized");
        }
        ArrayList<UsbDevice> devices = new ArrayList<>();
        // Returns an empty list, never null, when nothing supported is attached.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (PairSet.contains(device.getVendorId(), device.getProductId())) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * The answer comes back as a Permissions.PERMISSION broadcast, passed on to usbDevicePermission.
     */
    public void requestPermission(Context context, UsbDevice device) {
        // Limiting the intent to this package makes it explicit, which newer Android releases
        // require for a mutable PendingIntent, and keeps the result broadcast inside the app.
        Intent intent = new Intent(Permissions.PERMISSION).setPackage(context.getPackageName());
        // Mutable, because the system adds the device and the result to the intent.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
    }

    public boolean openDevice(UsbDevice device) throws ChipException {
        SerialConnection connection = new SerialConnection(usbManager, device);
        // If open throws, the device is never stored, so later calls on it still report it as not
        // opened.
        connection.open();
        connections.put(device, connection);
        return true;
    }

    public boolean isConnected(UsbDevice device) {
        SerialConnection connection = connections.get(device);
        return connection != null && connection.isOpen();
    }

    public void disconnect(UsbDevice device) {
        // Removing first means lookups stop finding the connection before it closes; a device that
        // was never opened is a no-op.
        SerialConnection connection = connections.remove(device);
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Every per-device operation goes through this check, so none of them reaches a
     * SerialConnection for a device whose openDevice did not succeed.
     */
    private SerialConnection connectionOf(UsbDevice device) throws ChipException {
        SerialConnection connection = connections.get(device);
        if (connection == null) {
            throw new ChipException("the device isn't opened");
        }
        return connection;
    }

    public ChipType2 getChipType(UsbDevice device) throws ChipException {
        return connectionOf(device).getChipInfo().getChipType();
    }

    public int getSerialCount(UsbDevice device) throws ChipException {
        return connectionOf(device).getChipInfo().getSerialCount();
    }

    /**
     * parity: 0 none, 1 odd, 2 even, 3 mark, 4 space.
     */
    public boolean setSerialParameter(UsbDevice device, int serialNumber, int baud, int dataBits, int stopBits,
                                      int parity, boolean flowControl) throws ChipException {
        return connectionOf(device).setLineConfig(serialNumber, baud, dataBits, stopBits, parity, flowControl);
    }

    public void registerModemStatusCallback(UsbDevice device, IModemStatus callback) throws ChipException {
        connectionOf(device).setModemStatusCallback(callback);
    }

    public void registerDataCallback(UsbDevice device, IDataCallback callback) throws ChipException {
        connectionOf(device).setDataCallback(callback);
    }

    /**
     * Returns the number of bytes written.
     */
    public int syncWriteData(UsbDevice device, int serialNumber, byte[] data, int length, int timeout) throws Exception {
        return connectionOf(device).write(serialNumber, data, length, timeout);
    }

    /**
     * Closes every open device and unregisters the receiver; safe to call before init.
     */
    public synchronized void close(Context context) {
        // The ConcurrentHashMap key view allows disconnect to remove entries during the loop
        // without a ConcurrentModificationException.
        for (UsbDevice device : connections.keySet()) {
            disconnect(device);
        }
        if (usbReceiver != null) {
            // Goes through the application context, the same one init registered with; clearing
            // the field lets a later init register a fresh receiver.
            context.getApplicationContext().unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
    }
}
