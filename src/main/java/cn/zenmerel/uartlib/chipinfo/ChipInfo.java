/*
 * Describes one attached USB device: its chip type and a list of per-port endpoint groups, one
 * EndpointHolder per serial port. The list is supplied whole through setSerialEntries, and the
 * class reads it without copying it. getSerialCount tolerates a list that was never set.
 * getSerialEntry and getMaxPacketSize need the list to be set first. EndpointHolder collects the
 * interfaces and endpoints found for one port, together with its serial id, and reports whether
 * the set is complete.
 */
package cn.zenmerel.uartlib.chipinfo;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import cn.zenmerel.uartlib.chip.type.ChipType2;

import java.util.ArrayList;

public class ChipInfo {

    private UsbDevice usbDevice;
    private ChipType2 chipType;
    private ArrayList<EndpointHolder> serialEntries;

    /**
     * index must lie in [0, getSerialCount()); anything else throws IndexOutOfBoundsException from
     * the list.
     */
    public EndpointHolder getSerialEntry(int index) {
        return serialEntries.get(index);
    }

    public ChipType2 getChipType() {
        return chipType;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public void setChipType(ChipType2 chipType) {
        this.chipType = chipType;
    }

    public void setSerialEntries(ArrayList<EndpointHolder> serialEntries) {
        this.serialEntries = serialEntries;
    }

    /**
     * Returns the largest inbound bulk packet size over all ports. For example, ports of 64 and
     * 512 give 512, and an empty list gives 0. Every entry must have its inEndpoint set.
     */
    public int getMaxPacketSize() {
        int tempSize = 0;
        for (int i = 0; i < serialEntries.size(); i++) {
            tempSize = Math.max(tempSize, serialEntries.get(i).inEndpoint.getMaxPacketSize());
        }
        return tempSize;
    }

    /**
     * Returns 0 both when the list was never set and when it is empty.
     */
    public int getSerialCount() {
        return serialEntries == null ? 0 : serialEntries.size();
    }

    public ArrayList<EndpointHolder> getSerialEntries() {
        return serialEntries;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    @Override
    public String toString() {
        return "ChipEntity{" +
                "chipType=" + chipType +
                ", serialEntries=" + serialEntries +
                '}';
    }

    /**
     * Groups the USB pieces for one serial port. Every field except serialId starts null and is
     * filled by setters.
     */
    public static class EndpointHolder {

        private UsbInterface bulkInterface;
        private UsbEndpoint outEndpoint;
        private UsbEndpoint inEndpoint;
        private UsbEndpoint interruptEndpoint;
        private UsbInterface secondaryInterface;
        private int serialId;

        public EndpointHolder(int serialId) {
            this.serialId = serialId;
        }

        public UsbInterface getBulkInterface() {
            return bulkInterface;
        }

        public void setInEndpoint(UsbEndpoint inEndpoint) {
            this.inEndpoint = inEndpoint;
        }

        public void setBulkInterface(UsbInterface bulkInterface) {
            this.bulkInterface = bulkInterface;
        }

        public UsbEndpoint getInEndpoint() {
            return inEndpoint;
        }

        public void setInterruptEndpoint(UsbEndpoint interruptEndpoint) {
            this.interruptEndpoint = interruptEndpoint;
        }

        public void setSecondaryInterface(UsbInterface secondaryInterface) {
            this.secondaryInterface = secondaryInterface;
        }

        public UsbEndpoint getInterruptEndpoint() {
            return interruptEndpoint;
        }

        public void setOutEndpoint(UsbEndpoint outEndpoint) {
            this.outEndpoint = outEndpoint;
        }

        public UsbInterface getSecondaryInterface() {
            return secondaryInterface;
        }

        public UsbEndpoint getOutEndpoint() {
            return outEndpoint;
        }

        public int getSerialId() {
            return serialId;
        }

        /**
         * Also requires the interrupt endpoint, where hasBulkEndpoints needs only the two bulk
         * endpoints.
         */
        public boolean hasAllEndpoints() {
            return this.outEndpoint != null && this.inEndpoint != null && this.interruptEndpoint != null;
        }

        public boolean hasBulkEndpoints() {
            return this.outEndpoint != null && this.inEndpoint != null;
        }

        /**
         * Calls methods on bulkInterface, outEndpoint and inEndpoint, so all three must be set
         * before this is printed.
         */
        @Override
        public String toString() {
            return "SerialEntry{" +
                    "serialId=" + serialId +
                    ",bulkUsbInterface id: " + bulkInterface.getId() +
                    ", outEndpoint=" + outEndpoint.getEndpointNumber() +
                    ", inEndpoint=" + inEndpoint.getEndpointNumber() +
                    '}';
        }
    }
}
