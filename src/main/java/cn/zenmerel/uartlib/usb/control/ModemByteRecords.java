/*
 * Keeps a cached modem-control byte and a hardware-flow flag for each USB device and port index,
 * in a shared instance returned by getInstance. addDevice must run first, creating entries 0 to
 * serialNum-1 set to 0 and false. The setters only overwrite existing entries and the getters only
 * read them; both throw UartLibException when the device or port index was never registered.
 * removeDevice drops both records, so a later addDevice starts again from zero. SerialControl
 * reads the byte, changes one bit, and stores it back here after the device accepts it.
 */
package cn.zenmerel.uartlib.usb.control;

import android.hardware.usb.UsbDevice;

import cn.zenmerel.uartlib.exception.UartLibException;
import cn.zenmerel.uartlib.util.Logger;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ModemByteRecords {

    /**
     * volatile makes an instance published by one thread visible to the others.
     */
    private volatile static ModemByteRecords instance;

    /**
     * Outer keys are devices; inner keys are port indexes 0..serialNum-1, each holding the last
     * modem byte recorded.
     */
    private ConcurrentHashMap<UsbDevice, HashMap<Integer, Byte>> modemMap = new ConcurrentHashMap<UsbDevice, HashMap<Integer, Byte>>();
    /**
     * Same layout, holding whether hardware flow control is on for each port.
     */
    private ConcurrentHashMap<UsbDevice, HashMap<Integer, Boolean>> flowMap = new ConcurrentHashMap<UsbDevice, HashMap<Integer, Boolean>>();

    /**
     * Creates the instance on first use and returns the stored one afterwards.
     */
    public static ModemByteRecords getInstance() {
        if (instance == null) {
            synchronized (ModemByteRecords.class) {
                instance = new ModemByteRecords();
            }
        }
        return instance;
    }

    /**
     * Removing a device that has no record changes neither map.
     */
    public void removeDevice(UsbDevice usbDevice) {
        modemMap.remove(usbDevice);
        flowMap.remove(usbDevice);
    }

    /**
     * Each map is filled only when the device has no record yet, so a repeated call keeps the
     * existing values and ignores the new serialNum. With serialNum 0 or less the inner maps stay
     * empty, and every later get or set for that device throws for the port.
     */
    public void addDevice(UsbDevice usbDevice, int serialNum) {
        if (!modemMap.containsKey(usbDevice)) {
            HashMap<Integer, Byte> modemSerialMap = new HashMap<Integer, Byte>();
            for (int i = 0; i < serialNum; i++) {
                modemSerialMap.put(i, (byte)0);
            }
            modemMap.put(usbDevice, modemSerialMap);
        }else {
            Logger.log("the device already has modem record");
        }

        if (!flowMap.containsKey(usbDevice)) {
            HashMap<Integer, Boolean> flowSerialMap = new HashMap<Integer, Boolean>();
            for (int i = 0; i<serialNum; i++) {
                flowSerialMap.put(i, false);
            }
            flowMap.put(usbDevice, flowSerialMap);
        }else {
            Logger.log("the device already has flow record");
        }
    }

    /**
     * Only ports created by addDevice are updated; an unknown port index is not added but raises
     * UartLibException, as does an unregistered device.
     */
    public void setModem(UsbDevice usbDevice, int serial, byte modem) throws UartLibException {
        if(modemMap.containsKey(usbDevice)){
            HashMap<Integer, Byte> modemSerialMap = modemMap.get(usbDevice);
            if (modemSerialMap != null&&modemSerialMap.containsKey(serial)) {
                modemSerialMap.put(serial, modem);
                modemMap.put(usbDevice, modemSerialMap);
            } else {
                throw new UartLibException("this device has no modem record about the serial");
            }
        }else {
            throw new UartLibException("this device has no modem record");
        }
    }

    public void setFlow(UsbDevice usbDevice, int serial, boolean hardwareFlow) throws UartLibException {
        if (flowMap.containsKey(usbDevice)) {
            HashMap<Integer, Boolean> flowSerialMap = flowMap.get(usbDevice);
            if (flowSerialMap != null && flowSerialMap.containsKey(serial)) {
                flowSerialMap.put(serial, hardwareFlow);
                flowMap.put(usbDevice, flowSerialMap);
            } else {
                throw new UartLibException("this device has no modem record about the serial");
            }
        }else {
            throw new UartLibException("this device has no flow record");
        }
    }

    /**
     * The stored Byte unboxes to a signed value, so 0x80 comes back as -128; SerialControl masks
     * it with 0xff before sending.
     */
    public byte getModem(UsbDevice usbDevice, int serial) throws UartLibException {
        if (modemMap.containsKey(usbDevice)) {
            HashMap<Integer, Byte> modemSerialMap = modemMap.get(usbDevice);
            if (modemSerialMap != null && modemSerialMap.containsKey(serial)) {
                // A port that is present but mapped to null gives its own exception, separate from
                // a missing port.
                Byte modem = modemSerialMap.get(serial);
                if (modem == null) {
                    throw new UartLibException("this serial's modem is null");
                }
                return modem;
            } else {
                throw new UartLibException("this device has no modem record about the serial");
            }
        } else {
            throw new UartLibException("this device has no modem record");
        }
    }

    /**
     * Mirrors getModem for the flow map: addDevice seeds false, and a missing device or port
     * throws instead of defaulting.
     */
    public boolean getFlow(UsbDevice usbDevice, int serial) throws UartLibException {
        if (flowMap.containsKey(usbDevice)) {
            HashMap<Integer, Boolean> flowSerialMap = flowMap.get(usbDevice);
            if (flowSerialMap != null && flowSerialMap.containsKey(serial)) {
                Boolean hardwareFlow = flowSerialMap.get(serial);
                if (hardwareFlow == null) {
                    throw new UartLibException("this serial's flow is null");
                }
                return hardwareFlow;
            } else {
                throw new UartLibException("this device has no flow record about the serial");
            }
        } else {
            throw new UartLibException("this device has no flow record");
        }
    }

}
