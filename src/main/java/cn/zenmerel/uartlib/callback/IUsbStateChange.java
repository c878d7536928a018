package cn.zenmerel.uartlib.callback;

import android.hardware.usb.UsbDevice;

/**
 * Callbacks for USB attach, detach and the outcome of a permission request for a device.
 */
@SuppressWarnings({"unused", "all"})
public interface IUsbStateChange {

    /**
     * usb attached
     *
     * @param usbDevice device
     */
    void usbDeviceAttach(UsbDevice usbDevice);

    /**
     * usb detached
     *
     * @param usbDevice device
     */
    void usbDeviceDetach(UsbDevice usbDevice);

    /**
     * usb permission callback
     *
     * @param usbDevice          device
     * @param hasUsbDevicePermission has permission
     */
    void usbDevicePermission(UsbDevice usbDevice, boolean hasUsbDevicePermission);
}
