/*
 * Drives SerialConnection against a scripted USB UART and checks what reaches the device:
 * modem-line bits, bulk writes and reads, line-error counts per kind and GPIO levels. Each test
 * calls open() first, which registers two product ids with WCHUARTManager, plugs in the scripted
 * device, opens the connection and sets a line configuration. tearDown closes whatever is still
 * open. Assertions read the scripted device's public fields (modemOut, written, gpioLevel,
 * hardwareFlow) to see the effect of each connection call.
 */
package cn.zenmerel.uartlib.transfer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;

import cn.zenmerel.uartlib.WCHUARTManager;
import cn.zenmerel.uartlib.base.error.SerialErrorType;
import cn.zenmerel.uartlib.base.gpio.GPIO_DIR;
import cn.zenmerel.uartlib.base.gpio.GPIO_Status;
import cn.zenmerel.uartlib.base.gpio.GPIO_VALUE;
import cn.zenmerel.uartlib.chip.type.ChipType2;
import cn.zenmerel.uartlib.exception.GPIOException;

import standin.usb.ScriptedUartDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerialConnectionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ScriptedUartDevice device;
    private SerialConnection connection;

    private void open(int productId) throws Exception {
        // 21972 and 21976 are 0x55D4 and 0x55D8, the product ids the tests pass to open(), so each
        // device opens as the chip type registered here.
        WCHUARTManager.addNewHardwareAndChipType(6790, 21972, ChipType2.CHIP_CH9102F);
        WCHUARTManager.addNewHardwareAndChipType(6790, 21976, ChipType2.CHIP_CH9101H);
        device = ScriptedUartDevice.plugIn(context, productId, true);
        connection = new SerialConnection((UsbManager) context.getSystemService(Context.USB_SERVICE), device.usbDevice);
        connection.open();
        // A failing line configuration fails the test here, before any test body runs.
        assertTrue(connection.setLineConfig(0, 9600, 8, 1, 0, false));
    }

    @After
    public void tearDown() {
        // Guarded so that a test which failed before open() or already closed the connection does
        // not fail a second time in tearDown.
        if (connection != null && connection.isOpen()) {
            connection.close();
        }
    }

    @Test
    public void dtrRtsAndHardwareFlowSetTheChipsLines() throws Exception {
        open(0x55D4);

        assertTrue(connection.setPortEnabled(0, true));
        // Each call changes only its own bit. Enabling port 0 sets 0x20, the GPIO output adds 0x40
        // to give 0x60, and disabling the port clears 0x20 and leaves 0x40.
        assertEquals(0x20, device.modemOut);
        assertTrue(connection.setGpioOutputValue(0, true));
        assertEquals(0x60, device.modemOut);
        assertTrue(connection.setPortEnabled(0, false));
        assertEquals(0x40, device.modemOut);
        assertTrue(connection.setGpioState(0, true));
        assertTrue(device.hardwareFlow);
    }

    @Test
    public void queuedWriteGoesOutAndTheReplyWaitsInThePortBuffer() throws Exception {
        open(0x55D4);
        byte[] query = {0x01, 0x03, 0x00, 0x00, 0x00, 0x08, 0x44, 0x0C};

        // The write goes through the connection's queue; the test never waits for it directly,
        // only for the reply.
        connection.writeEndpoint(0, query);

        // Waits up to 5000 for the scripted device's answer. The written bytes are checked only
        // after the read returns, so by then they have gone out.
        byte[] reply = connection.readAvailable(0, 5000);
        assertArrayEquals(query, device.written.toByteArray());
        assertEquals(21, reply.length);
        // The read took the whole 21-byte reply, so nothing is left buffered for port 0.
        assertEquals(0, connection.available(0));
    }

    @Test
    public void lineErrorsAreCountedPerKind() throws Exception {
        open(0x55D4);

        device.reportLineError(0x02);
        device.reportLineError(0x02);
        device.reportLineError(0x04);

        // Errors are reported asynchronously. The test polls up to 500 times at 10 ms, about five
        // seconds, until the last report, the single parity error, has been counted.
        for (int i = 0; i < 500 && connection.getErrorCount(0, SerialErrorType.PARITY) == 0; i++) {
            Thread.sleep(10);
        }
        // The two 0x02 reports count as OVERRUN and the 0x04 report as PARITY. FRAME stays zero
        // because no report mapped to it.
        assertEquals(2, connection.getErrorCount(0, SerialErrorType.OVERRUN));
        assertEquals(1, connection.getErrorCount(0, SerialErrorType.PARITY));
        assertEquals(0, connection.getErrorCount(0, SerialErrorType.FRAME));
    }

    @Test
    public void gpioOutputReadsBackWhatWasWritten() throws Exception {
        open(0x55D4);
        // CH9102F GPIO1 is bit 7 of group B
        assertTrue(connection.setGpioDirection(1, true, GPIO_DIR.OUT));
        assertTrue(connection.setGpioValue(1, GPIO_VALUE.HIGH));

        // Bit 7 of group B is 0x80, held in gpioLevel[2], and reading the pin back through
        // getGpioValue must agree with the driven level.
        assertEquals((byte) 0x80, device.gpioLevel[2]);
        assertEquals(GPIO_VALUE.HIGH, connection.getGpioValue(1));
        GPIO_Status status = connection.getGpioStatus(1);
        assertTrue(status.isEnabled());
        assertEquals(GPIO_DIR.OUT, status.getDir());
        assertTrue(connection.setGpioValue(1, GPIO_VALUE.LOW));
        assertEquals(GPIO_VALUE.LOW, connection.getGpioValue(1));
        // Pin 0 was never given a direction, so driving it must throw GPIOException with this
        // message rather than return false.
        try {
            connection.setGpioValue(0, GPIO_VALUE.HIGH);
            fail("drove a pin that is not an output");
        } catch (GPIOException expected) {
            assertEquals("this gpio isn't enabled", expected.getMessage());
        }
    }

    @Test
    public void ch9101hGpioUsesItsThirdGroup() throws Exception {
        open(0x55D8);
        // CH9101H GPIO0 is bit 2 of group C
        assertTrue(connection.setGpioDirection(0, true, GPIO_DIR.OUT));
        assertTrue(connection.setGpioValue(0, GPIO_VALUE.HIGH));

        // Bit 2 of group C is 0x04, held in gpioLevel[3], one index past the group B slot used for
        // CH9102F.
        assertEquals(0x04, device.gpioLevel[3]);
        assertEquals(GPIO_VALUE.HIGH, connection.getGpioValue(0));
        assertEquals(6, connection.getChipStatus());
    }
}
