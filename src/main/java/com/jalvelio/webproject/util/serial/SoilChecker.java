/*
 * Drives a soil sensor over a USB serial adapter through the WCH UART manager. The process is:
 * init2 resets state, registers two chip types, tries to connect and listens for attach, detach
 * and permission events. connect runs on a TaskDispatcher async chain: it opens the first
 * enumerated device, configures serial port 0 and registers ModemStatusAdapter and
 * SoilDataCallback. It then starts the watchdog, which sends REQUEST_FRAME repeatedly, and
 * SoilDataCallback parses each reply. connectedDevice is shared state: send writes only while it
 * is set. Log text goes to the optional SoilListener.
 */
package com.jalvelio.webproject.util.serial;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.zenmerel.uartlib.WCHUARTManager;
import cn.zenmerel.uartlib.callback.IUsbStateChange;
import cn.zenmerel.uartlib.chip.type.ChipType2;

import com.jalvelio.webproject.WebApplication;
import com.evdetra.core.AppLog;
import com.evdetra.task.AsyncTask2;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.watchdog.WatchDog;
import com.evdetra.watchdog.WatchDogTask;
import com.evdetra.ztool.codec.Hex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public final class SoilChecker {
    // Query frame sent to the sensor by the watchdog
    public static final byte[] REQUEST_FRAME = new byte[]{0x01, 0x03, 0x00, 0x00, 0x00, 0x08, 0x44, 0x0C};
    /**
     * A single shared instance; callers use INSTANCE instead of constructing their own.
     */
    public static SoilChecker INSTANCE = new SoilChecker();
    public SoilListener listener = null;
    UsbManager usbManager;
    UsbDevice connectedDevice;
    private WatchDog watchdog = new WatchDog();

    /**
     * Divides value by 10 to the power scale using the text "1" followed by scale zeros. For
     * example, 253 with scale 1 gives 25.3, 712 with scale 2 gives 7.12, and scale 0 divides by 1.
     * Dividing by a power of ten always terminates, so the exact BigDecimal divide does not throw.
     */
    public static float scaleValue(int value, int scale) {
        BigDecimal bigDecimal = new BigDecimal(value);
        StringBuilder sb = new StringBuilder();
        sb.append("1");
        for (int i = 0; i < scale; i++) {
            sb.append("0");
        }
        return bigDecimal.divide(new BigDecimal(sb.toString())).floatValue();
    }

    /**
     * Joins the hex text of high then low and parses it as base 16; for example, 0x12 and 0x34
     * give "1234", which is 4660.
     */
    public static int combineBytes(byte high, byte low) {
        return Integer.valueOf(Hex.toHex(high) + Hex.toHex(low), 16);
    }

    public final void init2() {
        // Releasing first stops the watchdog and disconnects open devices, so calling init2 again
        // starts from a clean state.
        release();
        usbManager = ((UsbManager) WebApplication.instance.getSystemService(Context.USB_SERVICE));
        WCHUARTManager.getInstance().init(WebApplication.instance);
        WCHUARTManager.setDebug(true);
        WCHUARTManager.addNewHardwareAndChipType(6790, 21976, ChipType2.CHIP_CH9101H);
        WCHUARTManager.addNewHardwareAndChipType(6790, 21972, ChipType2.CHIP_CH9102F);
        connect();
        WCHUARTManager.getInstance().setUsbStateListener(new IUsbStateChange() {
            @Override
            public final void usbDeviceAttach(UsbDevice usbDevice) {
                log("连接上：");
                connect();
            }

            @Override
            public final void usbDeviceDetach(UsbDevice usbDevice) {
                log("断开：");
                // Only a device the manager still reports as connected is disconnected.
                if (WCHUARTManager.getInstance().isConnected(usbDevice)) {
                    WCHUARTManager.getInstance().disconnect(usbDevice);
                    if (usbDevice.equals(connectedDevice)) {
                        startWatchdog();
                        // Clearing connectedDevice makes send skip every write until connect opens
                        // a device again.
                        connectedDevice = null;
                    }
                }
            }

            @Override
            public final void usbDevicePermission(UsbDevice usbDevice, boolean granted) {
                log("权限：" + granted + ",");
                // Permission requested in connect leads here; when it is granted, connect runs
                // again and now passes the permission check.
                if (granted) {
                    connect();
                }
            }
        });
    }

    public final void log(String string) {
        SoilListener current = listener;
        // With no listener set, log messages are dropped.
        if (current != null) {
            current.onLog(string);
        }
    }

    public final void send(byte[] bytes) {
        UsbDevice device = connectedDevice;
        if (device != null) {
            try {
                // Writes to serial port 0 with a timeout of 2000; any failure is only printed, so
                // callers never see an exception.
                WCHUARTManager.getInstance().syncWriteData(device, 0, bytes, bytes.length, 2000);
                log("发送成功！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void connect() {
        TaskDispatcher.instance.runChain(new AsyncTask2() {
            @Override
            public final void process(HashMap<String, Object> args) {
                try {
                    ArrayList<UsbDevice> enumDevice = WCHUARTManager.getInstance().enumDevice();
                    log("enumDevice:" + enumDevice);
                    if (enumDevice.size() != 0) {
                        SoilChecker checker = SoilChecker.this;
                        // Only the first enumerated device is used, and a device that is already
                        // connected is left alone.
                        UsbDevice device = enumDevice.get(0);
                        if (!WCHUARTManager.getInstance().isConnected(device)) {
                            try {
                                if (!checker.usbManager.hasPermission(device)) {
                                    WCHUARTManager.getInstance().requestPermission(WebApplication.instance, device);
                                    // Returns without opening; the permission callback in init2
                                    // calls connect again once access is granted.
                                    return;
                                }
                                boolean openDevice = WCHUARTManager.getInstance().openDevice(device);
                                checker.log("isOpen:" + openDevice);
                                if (openDevice) {
                                    // connectedDevice is set before the port count is checked, so
                                    // send can write even if setup stops at the zero-port return
                                    // below.
                                    checker.connectedDevice = device;
                                    WCHUARTManager.getInstance().getChipType(device);
                                    if (WCHUARTManager.getInstance().getSerialCount(device) <= 0) {
                                        checker.log("串口数目为0或者更低");
                                        return;
                                    }
                                    // Configures port 0 at 9600 baud with the other fixed
                                    // parameters and logs the returned status.
                                    checker.log("设置状态：" + WCHUARTManager.getInstance().setSerialParameter(device, 0, 9600, 8, 1, 0, false));
                                    WCHUARTManager.getInstance().registerModemStatusCallback(device, new ModemStatusAdapter(checker));
                                    WCHUARTManager.getInstance().registerDataCallback(device, new SoilDataCallback(checker));
                                    checker.log("初始化完成！");
                                    // Polling starts only after the data callback is registered,
                                    // so replies to the first request are received.
                                    checker.startWatchdog();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                checker.log("！！！！" + e.getMessage() + "\r\n");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void startWatchdog() {
        // The watchdog is stopped before the new repeating task is posted and the watchdog
        // restarted; each tick, at interval 800, sends REQUEST_FRAME.
        watchdog.stop();
        WatchDogTask task = new WatchDogTask() {
            @Override
            public final void doWork() {
                AppLog.log("sendCmd..from.watch.dog..");
                send(REQUEST_FRAME);
            }
        };
        task.repeating = true;
        task.interval = 800L;
        watchdog.post(task);
        watchdog.start2();
    }

    public final void release() {
        watchdog.stop();
        try {
            // A failure while enumerating or disconnecting is only printed, and the manager is
            // still closed afterwards.
            for (UsbDevice device : WCHUARTManager.getInstance().enumDevice()) {
                if (WCHUARTManager.getInstance().isConnected(device)) {
                    WCHUARTManager.getInstance().disconnect(device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WCHUARTManager.getInstance().close(WebApplication.instance);
    }
}
