/*
 * Connects PrinterManager2 to an SppPrinter by address before each test and disconnects after. It
 * checks the bytes a print sends, the status answers and the error codes. PrinterManager2.instance
 * and SppPrinter.current are process-wide, so Before and After set and clear both. Results come
 * back through callbacks into a copy-on-write list and are awaited with await, which idles the
 * main looper between polls.
 */
package com.jalvelio.webproject.util.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.bluetooth.SppPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SppPrinter.Device.class)
public class PrinterManager2Test {
    private final SppPrinter printer = new SppPrinter();
    private final List<Integer> results = new CopyOnWriteArrayList<>();

    /**
     * Polls up to 500 times, each time running pending main-looper work and then sleeping 20 ms,
     * about 10 s in all. It fails if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void connect() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        SppPrinter.current = printer;
        List<String> connected = new CopyOnWriteArrayList<>();
        // connect answers through its callback after it returns, so the "success" is awaited.
        PrinterManager2.instance.connect("00:11:22:33:44:55", app, connected::add);
        await(() -> !connected.isEmpty());
        assertEquals("success", connected.get(0));
        assertTrue(PrinterManager2.instance.isConnected());
    }

    @After
    public void disconnect() {
        PrinterManager2.instance.disconnect();
        SppPrinter.current = null;
    }

    @Test
    public void receiptIsSentAsEscPosAfterTheStatusProbe() throws Exception {
        PrinterManager2.instance.print("[{\"command\":\"center\"},{\"command\":\"doubleSize\"},{\"text\":\"小票\"},"
                + "{\"newLine\":0},{\"command\":\"normalSize\"},{\"array\":[\"苹果\",\"2\",\"9.00\"]},{\"newLine\":2},"
                + "{\"barCode\":\"0123\",\"position\":\"below\",\"height\":80},{\"qrCode\":\"http://x\",\"size\":5}]",
                results::add);
        await(() -> !results.isEmpty());
        // 1 means the whole job was sent.
        assertEquals(Integer.valueOf(1), results.get(0));

        // The expected job follows the command order: leading control bytes, each text line in
        // GB18030 ending in a newline, the item line with its three cells padded into columns, the
        // barcode and QR code blocks with the QR text, then the closing bytes.
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        Charset gb = Charset.forName("GB18030");
        job.write(new byte[]{0x1B, 0x40, 0x1B, 0x61, 1, 0x1D, 0x21, 0x11});
        job.write("小票\n".getBytes(gb));
        job.write(new byte[]{0x1D, 0x21, 0});
        job.write("苹果      2                 9.00\n".getBytes(gb));
        job.write(new byte[]{0x1B, 0x64, 2, 0x1D, 0x48, 2, 0x1D, 0x77, 1, 0x1D, 0x68, 80, 0x1D, 0x6B, 73, 6});
        job.write("{B0123".getBytes(gb));
        job.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 49, 69, 51, 0x1D, 0x28, 0x6B, 3, 0, 49, 67, 5,
                0x1D, 0x28, 0x6B, 11, 0, 49, 80, 48});
        job.write("http://x".getBytes(gb));
        job.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 49, 81, 48, 0x1D, 0x56, 0, 0x1B, 0x40});
        assertArrayEquals(job.toByteArray(), printer.awaitJob(job.size(), 5000));
        assertEquals(2, printer.statusRequests());
    }

    @Test
    public void paperOutIsReportedAndNothingIsPrinted() throws Exception {
        // With paper out, queryStatus reports -2 on the main thread, and a print also reports -2
        // and sends no bytes.
        printer.setPaperOut(true);
        // A one-element array lets the lambda record which thread ran it.
        boolean[] onMainThread = new boolean[1];
        PrinterManager2.instance.queryStatus(status -> {
            onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
            results.add(status);
        });
        await(() -> results.size() == 1);
        assertTrue(onMainThread[0]);
        PrinterManager2.instance.print("[{\"text\":\"x\"}]", results::add);
        await(() -> results.size() == 2);
        assertEquals(List.of(-2, -2), results);
        assertEquals(0, printer.jobBytes().length);
    }

    @Test
    public void contentThatIsNoArrayOrNoConnectionGivesMinusOne() throws Exception {
        // Content that is no JSON array fails with -1 before print returns. After disconnect a
        // print still answers -1, but through the callback later.
        PrinterManager2.instance.print("{\"text\":\"x\"}", results::add);
        assertEquals(List.of(-1), results);
        PrinterManager2.instance.disconnect();
        PrinterManager2.instance.print("[{\"text\":\"x\"}]", results::add);
        await(() -> results.size() == 2);
        assertEquals(Integer.valueOf(-1), results.get(1));
    }
}
