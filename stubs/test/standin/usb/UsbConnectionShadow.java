/*
 * Routes a connection's transfers and request waits to the ScriptedUartDevice found by the name of
 * the connection's mDevice.
 */
package standin.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in (test scope): replaces Robolectric's UsbDeviceConnection shadow, whose request
 * wait blocks forever, by the connection to a ScriptedUartDevice.
 */
@Implements(UsbDeviceConnection.class)
public class UsbConnectionShadow {

    @RealObject
    private UsbDeviceConnection realConnection;

    static ScriptedUartDevice deviceOf(UsbDeviceConnection connection) {
        return ScriptedUartDevice.of((UsbDevice) ReflectionHelpers.getField(connection, "mDevice"));
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        // Claiming and releasing an interface never fail here.
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        // The timeout is ignored by both transfer methods.
        return deviceOf(realConnection).control(requestType, request, value, index, buffer, length);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return deviceOf(realConnection).bulkTransfer(endpoint, buffer, length);
    }

    @Implementation
    protected UsbRequest requestWait(long timeout) throws TimeoutException {
        UsbRequest request = null;
        try {
            request = deviceOf(realConnection).completed.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        if (request == null) {
            throw new TimeoutException();
        }
        return request;
    }

    @Implementation
    protected UsbRequest requestWait() {
        try {
            return deviceOf(realConnection).completed.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Implementation
    protected void close() {
        deviceOf(realConnection).closed();
    }
}
