/*
 * Runs WCHUARTManager against scripted USB serial devices under Robolectric. Each test plugs in a
 * device by product id, opens and configures it, then checks the manager's answers against what
 * the device recorded: its control transfers in controlLog and its written bytes in written.
 * Callbacks arrive on other threads, so they are gathered in blocking queues polled with a 5
 * second limit. Broadcasts reach their receivers only once the main looper is idled.
 */
package cn.zenmerel.uartlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import cn.zenmerel.uartlib.callback.IModemStatus;
import cn.zenmerel.uartlib.callback.IUsbStateChange;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.exception.ChipException;
import cn.zenmerel.uartlib.permission.Permissions;

import standin.usb.ScriptedUartDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Robolectric supplies the Android framework on the JVM, and the plain Application keeps app
 * startup code out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WCHUARTManagerTest {

    /**
     * An 8-byte frame that the device answers with a scripted 21-byte reply; the tests treat it as
     * opaque bytes.
     */
    private static final byte[] QUERY = {0x01, 0x03, 0x00, 0x00, 0x00, 0x08, 0x44, 0x0C};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Obtained through getInstance rather than a constructor; tearDown closes it after every test.
     */
    private final WCHUARTManager manager = WCHUARTManager.getInstance();

    @Before
    public void setUp() {
        // Pairs product id 21972 (0x55D4, the id the tests plug in) with CHIP_CH9102F, so opening
        // that device sends no version probe, as the controlLog checked in
        // opensAndSetsTheLineOf9600_8N1 shows; 0x55D3 stays unregistered.
        WCHUARTManager.addNewHardwareAndChipType(6790, 21972, ChipType2.CHIP_CH9102F);
        manager.init(context);
    }

    @After
    public void tearDown() {
        manager.close(context);
    }

    /**
     * Shared open step: it asserts both the open and port 0's line setup (9600 baud, 8 data bits,
     * 1 stop bit, parity 0, no flow control), so a failure shows up here rather than later.
     */
    private UsbDevice openConfigured(ScriptedUartDevice device) throws Exception {
        assertTrue(manager.openDevice(device.usbDevice));
        assertTrue(manager.setSerialParameter(device.usbDevice, 0, 9600, 8, 1, 0, false));
        return device.usbDevice;
    }

    @Test
    public void opensAndSetsTheLineOf9600_8N1() throws Exception {
        ScriptedUartDevice device = ScriptedUartDevice.plugIn(context, 0x55D4, true);

        // enumDevice lists exactly the plugged-in device, even before it is opened.
        assertEquals(Arrays.asList(device.usbDevice), manager.enumDevice());
        openConfigured(device);

        assertTrue(manager.isConnected(device.usbDevice));
        assertEquals(ChipType2.CHIP_CH9102F, manager.getChipType(device.usbDevice));
        assertEquals(1, manager.getSerialCount(device.usbDevice));
        // line control C3 (8 data bits, no parity, 1 stop) with divisor B2 / clock 2, then the modem register
        assertEquals(Arrays.asList("40 A1 C38C B202", "40 A4 FFFF 0000"), device.controlLog);
        // getSerialCount is 1, so index 1 does not exist, and setSerialParameter answers false
        // instead of throwing.
        assertFalse(manager.setSerialParameter(device.usbDevice, 1, 9600, 8, 1, 0, false));

        // Closing the manager disconnects the open device; the @After close then runs on a manager
        // that is already closed.
        manager.close(context);
        assertFalse(manager.isConnected(device.usbDevice));
    }

    @Test
    public void writtenQueryIsAnsweredThroughTheDataCallback() throws Exception {
        ScriptedUartDevice device = ScriptedUartDevice.plugIn(context, 0x55D4, true);
        UsbDevice usbDevice = openConfigured(device);
        LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        // Copies the first length bytes, so the queued array holds only the reply even if the
        // callback's buffer is larger.
        manager.registerDataCallback(usbDevice, (port, data, length) -> replies.add(Arrays.copyOf(data, length)));

        // syncWriteData, given a timeout argument of 2000, returns the count written, 8 here, and
        // the device must record exactly QUERY with nothing added.
        assertEquals(8, manager.syncWriteData(usbDevice, 0, QUERY, QUERY.length, 2000));

        assertArrayEquals(QUERY, device.written.toByteArray());
        // The reply comes on another thread; if it does not arrive within 5 seconds, poll returns
        // null, and hex then fails.
        byte[] reply = replies.poll(5, TimeUnit.SECONDS);
        assertEquals("01 03 10 00 FD 01 C8 04 B0 02 58 00 1E 00 0F 00 50 02 8A 70 42", hex(reply));
    }

    @Test
    public void modemLinesAndLineErrorsReachTheCallback() throws Exception {
        ScriptedUartDevice device = ScriptedUartDevice.plugIn(context, 0x55D4, true);
        UsbDevice usbDevice = openConfigured(device);
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        manager.registerModemStatusCallback(usbDevice, new IModemStatus() {
            @Override
            public void onStatusChanged(int index, boolean dcd, boolean dsr, boolean cts, boolean ri) {
                events.add(index + " dcd=" + dcd + " dsr=" + dsr + " cts=" + cts + " ri=" + ri);
            }

            @Override
            public void onParityError(int index) {
                events.add(index + " parity");
            }

            @Override
            public void onFrameError(int index) {
                events.add(index + " frame");
            }

            @Override
            public void onOverrunError(int index) {
                events.add(index + " overrun");
            }
        });

        // Sets the 0x01 and 0x08 inputs, which the manager must report as dcd and cts on port 0.
        device.setModemInputs(0x01 | 0x08);
        assertEquals("0 dcd=true dsr=false cts=true ri=false", events.poll(5, TimeUnit.SECONDS));
        device.setModemInputs(0x01 | 0x08); // unchanged lines are not reported again
        // 0x44 must come back as a frame error, with no parity or overrun event polled before it.
        device.reportLineError(0x44);
        assertEquals("0 frame", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void permissionIsAskedAndItsAnswerAttachAndDetachArePassedOn() throws Exception {
        ScriptedUartDevice device = ScriptedUartDevice.plugIn(context, 0x55D4, false);
        List<String> notices = new ArrayList<>();
        manager.setUsbStateListener(new IUsbStateChange() {
            @Override
            public void usbDeviceAttach(UsbDevice usbDevice) {
                notices.add("attach " + usbDevice.getProductId());
            }

            @Override
            public void usbDeviceDetach(UsbDevice usbDevice) {
                notices.add("detach " + usbDevice.getProductId());
            }

            @Override
            public void usbDevicePermission(UsbDevice usbDevice, boolean granted) {
                notices.add("permission " + granted);
            }
        });

        // Permission is requested first; the test then sends the grant broadcast itself, scoped to
        // the app's package, in place of the system's answer.
        manager.requestPermission(context, device.usbDevice);
        context.sendBroadcast(new Intent(Permissions.PERMISSION).setPackage(context.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device.usbDevice).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device.usbDevice));
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device.usbDevice));
        // Robolectric queues broadcasts on the main looper, and idling it runs the receivers, so
        // all three notices exist before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("permission true", "attach 21972", "detach 21972"), notices);
        // After close, a new attach broadcast reaches no receiver, and the count stays at 3.
        manager.close(context);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device.usbDevice));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, notices.size());
    }

    @Test
    public void noSupportedDeviceAndUnknownChipAreReported() throws Exception {
        assertTrue(manager.enumDevice().isEmpty());
        try {
            // The device is plugged in but never opened, so the write throws ChipException instead
            // of returning a count.
            manager.syncWriteData(ScriptedUartDevice.plugIn(context, 0x55D4, true).usbDevice, 0, QUERY, 8, 2000);
            fail("written to a device that is not open");
        } catch (ChipException expected) {
        }

        // listed by the library, but neither registered nor answering the version probe
        ScriptedUartDevice unknown = ScriptedUartDevice.plugIn(context, 0x55D3, true);
        try {
            manager.openDevice(unknown.usbDevice);
            fail("opened a chip of unknown type");
        } catch (ChipException expected) {
            assertEquals("the chip contains incorrect interface or endpoint", expected.getMessage());
        }
        assertFalse(manager.isConnected(unknown.usbDevice));
        // The single control transfer shows that the open stopped after the probe and sent no line
        // setup.
        assertEquals(Arrays.asList("C0 5F 0000 0000"), unknown.controlLog);
    }

    /**
     * Formats the bytes as uppercase two-digit hex separated by spaces; an empty array gives "",
     * and a null one throws.
     */
    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns a negative byte into the range 0 to 255: for example, (byte) 0xFD,
            // which is -3, becomes 253 and prints as FD.
            text.append(String.format("%02X ", b & 0xFF));
        }
        return text.toString().trim();
    }
}
