/*
 * Drives the page's print calls through PageHost, with either a Bluetooth SPP printer or a
 * terminal's built-in printer, and reads from the log the print states the page was told.
 * SppPrinter.current is the printer the Bluetooth path reaches. It is static, so tearDown clears
 * it.
 */
package com.jalvelio.webproject.util.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.util.List;

import standin.bluetooth.SppPrinter;
import standin.page.PageHost;
import standin.page.PageShadow;
import standin.start.DeviceEvents;

/** The page's receipt printing: a picked bluetooth printer, or the terminal's built-in one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadow.class, SppPrinter.Device.class})
public class PrintJobsTest {
    // A page call whose argument is a JSON command list, escaped twice: once for the page's string
    // literal and once for Java.
    private static final String RECEIPT = "btPrintTask(\"[{\\\"command\\\":\\\"center\\\"},{\\\"text\\\":\\\"小票\\\"},{\\\"newLine\\\":1}]\")";
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        SppPrinter.current = null;
        host.close();
    }

    /** The print states the page was told, in order. */
    private static List<String> states() {
        // Takes the text between the first and last quote of each onPrintStateChange line.
        return PageHost.log().stream().filter(line -> line.startsWith("page> onPrintStateChange("))
                .map(line -> line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'))).collect(java.util.stream.Collectors.toList());
    }

    // Waits up to 100 times 50 ms for that many states and never fails on timeout; the asserts
    // that follow do.
    private void awaitStates(int count) {
        for (int i = 0; i < 100 && states().size() < count; i++) host.waitFor(50);
    }

    @Test
    public void aPickedBluetoothPrinterPrintsTheReceiptAndReportsItsState() throws Exception {
        // With no printer connected, both the state query and a print report -1.
        host.call("btPrintState()");
        host.call(RECEIPT);
        assertEquals(List.of("-1", "-1"), states());
        // With Bluetooth off, connecting only shows a toast and stays on MainActivity.
        host.call("btPrintConn()");
        assertTrue(PageHost.log().contains("toast> 请打开蓝牙"));
        assertEquals("MainActivity", host.current().getClass().getSimpleName());

        // The "printer" event makes a printer available. Connecting then opens BtDeviceActivity,
        // and picking item 0 connects it, reported as 0.
        DeviceEvents.run(host, "printer");
        host.call("btPrintConn()");
        assertEquals("BtDeviceActivity", host.current().getClass().getSimpleName());
        DeviceEvents.run(host, "item 0");
        assertEquals(List.of("-1", "-1", "0"), states());
        host.call(RECEIPT);
        // A receipt reports 1 and text that is not JSON reports -1. The receipt reaches the
        // printer as GB18030 bytes.
        host.call("btPrintTask(\"not json\")");
        assertEquals(List.of("-1", "-1", "0", "1", "-1"), states());
        String printed = new String(SppPrinter.current.awaitJob(10, 3000), Charset.forName("GB18030"));
        assertTrue(printed, printed.contains("小票"));

        // With paper out, a print reports -2.
        SppPrinter.current.setPaperOut(true);
        host.call(RECEIPT);
        assertEquals("-2", states().get(5));
    }

    @Test
    public void aTerminalPrintsOnItsBuiltInPrinter() throws Exception {
        // On a terminal every step answers from the built-in printer: 0 for the state and the
        // connect, 1 for the receipt and -1 for "{}". The answers arrive later, hence the waits.
        DeviceEvents.run(host, "pos");
        host.call("btPrintState()");
        host.call("btPrintConn()");
        host.call(RECEIPT);
        awaitStates(3);
        host.call("btPrintTask(\"{}\")");
        awaitStates(4);
        assertEquals(List.of("0", "0", "1", "-1"), states());
    }
}
