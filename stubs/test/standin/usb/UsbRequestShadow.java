/*
 * Binds a request to its endpoint and connection and parks its queued buffers on the scripted
 * device.
 */
package standin.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in (test scope): replaces Robolectric's UsbRequest shadow; a queued IN request waits
 * on its ScriptedUartDevice endpoint until the device fills it.
 */
@Implements(UsbRequest.class)
public class UsbRequestShadow {

    @RealObject
    private UsbRequest realRequest;

    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        ReflectionHelpers.setField(realRequest, "mEndpoint", endpoint);
        ReflectionHelpers.setField(realRequest, "mConnection", connection);
        return true;
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer) {
        UsbDeviceConnection connection = ReflectionHelpers.getField(realRequest, "mConnection");
        UsbConnectionShadow.deviceOf(connection).park(realRequest, buffer);
        return true;
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        // The length is ignored here.
        return queue(buffer);
    }

    @Implementation
    protected void close() {
    }
}
