/*
 * Holds the same per-device, per-port cache as the byte-based records, but stores the modem value
 * as an int, in its own shared instance with its own maps. addDevice seeds ports 0..serialNum-1
 * with 0 and false, and removeDevice clears both. The modem accessors throw UartLibException for
 * an unknown device or port. The flow accessors only log instead: setFlow then stores nothing and
 * getFlow returns false, so a missing record looks the same as flow being off.
 */
package cn.zenmerel.uartlib.usb.control;

import android.hardware.usb.UsbDevice;

import cn.zenmerel.uartlib.exception.UartLibException;
import cn.zenmerel.uartlib.util.Logger;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ModemFlowRecords {

    private volatile static ModemFlowRecords instance;

    /**
     * Int values keep the full width passed to setModem, without truncation to a byte.
     */
    private ConcurrentHashMap<UsbDevice, HashMap<Integer, Integer>> modemMap = new ConcurrentHashMap<UsbDevice, HashMap<Integer, Integer>>();
    private ConcurrentHashMap<UsbDevice, HashMap<Integer, Boolean>> flowMap = new ConcurrentHashMap<UsbDevice, HashMap<Integer, Boolean>>();

    /**
     * Creates its own instance, separate from ModemByteRecords, so the two classes never share
     * records.
     */
    public static ModemFlowRecords getInstance() {
        if (instance == null) {
            synchronized (ModemFlowRecords.class) {
                instance = new ModemFlowRecords();
            }
        }
        return instance;
    }

    public void removeDevice(UsbDevice usbDevice) {
        modemMap.remove(usbDevice);
        flowMap.remove(usbDevice);
    }

    /**
     * A device already present keeps its entries and only a log line is written; a serialNum below
     * 1 leaves the inner maps empty.
     */
    public void addDevice(UsbDevice usbDevice, int serialNum) {
        if (!modemMap.containsKey(usbDevice)) {
            HashMap<Integer, Integer> modemSerialMap = new HashMap<Integer, Integer>();
            for (int i = 0; i < serialNum; i++) {
                modemSerialMap.put(i, 0);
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
     * Overwrites the value of an existing port; a port not created by addDevice is rejected with
     * an exception rather than added.
     */
    public void setModem(UsbDevice usbDevice, int serial, int modem) throws UartLibException {
        if(modemMap.containsKey(usbDevice)){
            HashMap<Integer, Integer> modemSerialMap = modemMap.get(usbDevice);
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

    /**
     * Unlike the modem setter, an unknown device or port is only logged, and the call returns
     * normally without storing anything.
     */
    public void setFlow(UsbDevice usbDevice, int serial, boolean hardwareFlow) {
        if(flowMap.containsKey(usbDevice)){
            HashMap<Integer, Boolean> flowSerialMap = flowMap.get(usbDevice);
            if (flowSerialMap != null && flowSerialMap.containsKey(serial)) {
                flowSerialMap.put(serial, hardwareFlow);
                flowMap.put(usbDevice, flowSerialMap);
            } else {
                Logger.log("this device has no modem record about the serial");
            }
        }else {
            Logger.log("this device has no flow record");
        }
    }

    public int getModem(UsbDevice usbDevice, int serial) throws UartLibException {
        if (modemMap.containsKey(usbDevice)) {
            HashMap<Integer, Integer> modemSerialMap = modemMap.get(usbDevice);
            if (modemSerialMap != null && modemSerialMap.containsKey(serial)) {
                Integer modem = modemSerialMap.get(serial);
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
     * Three fallbacks all give false: no device record, no port entry, or a null value; callers
     * see the same result as flow disabled.
     */
    public boolean getFlow(UsbDevice usbDevice, int serial) {
        if (flowMap.containsKey(usbDevice)) {
            HashMap<Integer, Boolean> flowSerialMap = flowMap.get(usbDevice);
            if (flowSerialMap != null && flowSerialMap.containsKey(serial)) {
                Boolean hardwareFlow = flowSerialMap.get(serial);
                if (hardwareFlow == null) {
                    Logger.log("this serial's flow is null");
                    return false;
                }
                return hardwareFlow;
            } else {
                Logger.log("this device has no flow record about the serial");
                return false;
            }
        } else {
            Logger.log("this device has no flow record");
            return false;
        }
    }

}
