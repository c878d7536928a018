/*
 * Exercises the page's device jobs through the bridge: NFC ID card reading, a UART soil sensor,
 * camera and hardware scanning, and push messages. Device conditions are scripted with
 * DeviceEvents.run, and results are read back from the host's log. Some of the work finishes off
 * the test thread, so several tests poll. They sleep in real time, then settle or advance the
 * host, with an iteration bound so a missing callback fails instead of hanging. Static reader
 * state that a test sets is reset in finally, so later tests start from an unset reader.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.nfc.NfcAdapter;

import com.veltefen.idocr.core.ReaderConfig;
import com.veltefen.idocr.core.VelteFenManager;
import com.veltefen.idocr.host.IdCard;
import com.veltefen.idocr.host.ShadowCardIsoDep;
import com.veltefen.idocr.host.VendorServer;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.page.PageHost;
import standin.page.PageShadow;
import standin.start.DeviceEvents;
import standin.usb.ScriptedUartDevice;

/** The page's jobs with the device's readers and sensors: NFC ID card, soil sensor, scanners, push messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadow.class, ShadowCardIsoDep.class})
public class DeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // JUnit builds a new instance per test method, so this initializer launches a fresh agreed
    // host for every test.
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        host.close();
    }

    private boolean logged(String line) {
        return PageHost.log().contains(line);
    }

    // Counts by prefix rather than exact line, for callbacks whose payload varies or which fire
    // repeatedly.
    private long count(String prefix) {
        return PageHost.log().stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void idCardReadingNeedsNfcOnAndTellsThePageTheReaderSdkRefused() throws Exception {
        // NFC is walked through none, off and on in that order, and each startIdCard error names
        // the first condition that fails.
        DeviceEvents.run(host, "nfc none");
        assertFalse((Boolean) host.call("isSupNfc()"));
        host.call("startIdCard()");
        assertTrue(logged("page> onIdCardError(\"noNfc\")"));
        DeviceEvents.run(host, "nfc off");
        assertTrue((Boolean) host.call("isSupNfc()"));
        assertFalse((Boolean) host.call("isOpenNfc()"));
        host.call("startIdCard()");
        assertTrue(logged("page> onIdCardError(\"nfcOff\")"));

        DeviceEvents.run(host, "nfc on");
        assertTrue((Boolean) host.call("isOpenNfc()"));
        host.call("startIdCard()");
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(host.current());
        // With NFC on, startIdCard puts the adapter into reader mode; stopIdCard at the end must
        // take it out again.
        assertTrue(shadowOf(adapter).isInReaderMode());
        DeviceEvents.run(host, "tag");
        // the reader SDK's start failed (no vendor server answers here): the page hears the SDK's answer
        assertEquals(null, AppInitializer.velteFen);
        // The expected error is whatever AppInitializer recorded, so the test does not pin the
        // SDK's wording.
        assertTrue(logged("page> onIdCardError(\"" + AppInitializer.initError + "\")"));
        host.call("stopIdCard()");
        assertFalse(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void behindTheReaderSdksLicenceGateACardReadGoesToThePage() throws Exception {
        try (VendorServer server = new VendorServer()) {
            // A one-element array lets the anonymous listener write the code back; the latch
            // releases on either callback.
            int[] refusal = {0};
            CountDownLatch done = new CountDownLatch(1);
            VelteFenManager.getInstance().initSdk(new VeltefenInitParams(app, "1000123", "127.0.0.1", server.tcpPort, "01"),
                    new OnEidInitListener() {
                        @Override
                        public void onSuccess() {
                            done.countDown();
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            refusal[0] = code;
                            done.countDown();
                        }
                    });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The init against the local VendorServer is expected to end in onFailed with -13001,
            // and within 10 seconds, or the await assertion fails.
            assertEquals(-13001, refusal[0]);
            // the test opens the gate itself
            ReaderConfig.initialized = true;
            AppInitializer.velteFen = VelteFenManager.getInstance();
            ShadowCardIsoDep.card = new IdCard("张三", "1", "01", "19900101", "北京市东城区景山前街4号", "11010119900101123X",
                    "北京市公安局东城分局", "20200101", "20400101");
            DeviceEvents.run(host, "nfc on");
            host.call("startIdCard()");
            DeviceEvents.run(host, "tag");
            // Polls at most 100 × 100 ms, about 10 s of real time, stopping as soon as any
            // onIdCard line appears.
            for (int i = 0; i < 100 && count("page> onIdCard") == 0; i++) {
                Thread.sleep(100);
                host.settle();
            }
            String info = PageHost.log().stream().filter(line -> line.startsWith("page> onIdCard")).findFirst().get();
            // The card JSON travels inside a JavaScript string literal, so its quotes are logged
            // as \" and written here as \\\" in Java source.
            assertTrue(info, info.contains("\\\"name\\\":\\\"张三\\\"") && info.contains("\\\"idNum\\\":\\\"11010119900101123X\\\""));
        } finally {
            ShadowCardIsoDep.card = null;
            AppInitializer.velteFen = null;
            ReaderConfig.initialized = false;
        }
    }

    @Test
    public void soilReadingsReachThePageUntilTheCheckStops() throws Exception {
        // The sensor is plugged in before startSoilCheck; the next test reverses this order.
        ScriptedUartDevice.plugIn(app, 0x55D4, true);
        host.call("startSoilCheck()");
        // the sensor is polled from the watchdog's own thread: real time passes as well as the app's clock
        for (int i = 0; i < 50 && count("page> onGetSoilTestResult(") == 0; i++) {
            Thread.sleep(100);
            host.waitFor(1000);
        }
        // Quotes inside the JSON payload are escaped because it is passed to the page as a string
        // literal.
        assertTrue(logged("page> onGetSoilTestResult(\"{\\\"temperature\\\":25.3,\\\"humidity\\\":45.6,\\\"ec\\\":1200,"
                + "\\\"salt\\\":600,\\\"n\\\":30,\\\"p\\\":15,\\\"k\\\":80,\\\"ph\\\":6.5}\")"));
        host.call("stopSoilCheck()");
        // The count is taken right after stopping; 300 ms of real time and 5000 ms of app time
        // must then add no readings.
        long readings = count("page> onGetSoilTestResult(");
        Thread.sleep(300);
        host.waitFor(5000);
        assertEquals(readings, count("page> onGetSoilTestResult("));
    }

    @Test
    public void aSensorPluggedInAfterThePageAskedIsReadAtOnceAndEvery800ms() throws Exception {
        host.call("startSoilCheck()");
        ScriptedUartDevice.attach(app);
        host.waitFor(1600);
        // One reading on attach plus one every 800 ms gives readings at 0, 800 and 1600 ms, which
        // is 3 in 1600 ms.
        assertEquals(3, count("page> onGetSoilTestResult("));
        host.call("stopSoilCheck()");
    }

    @Test
    public void scannedCodesReachThePageFromTheCameraScreenOrTheHardwareScanner() throws Exception {
        host.call("requestScan()");
        // requestScan switches to the camera screen, which waits on the permission answer before
        // the camera event can deliver a code.
        assertEquals("QrcodeActivity", host.current().getClass().getSimpleName());
        host.answerPermissions(true);
        DeviceEvents.run(host, "camera 货号 GOODS-42");
        assertEquals("MainActivity", host.current().getClass().getSimpleName());
        assertTrue(logged("page> onScanResult(\"货号 GOODS-42\")"));

        // The hardware scanner reports alive only after the install event.
        assertFalse((Boolean) host.call("isDeviceScanAlive()"));
        DeviceEvents.run(host, "install iscan");
        assertTrue((Boolean) host.call("isDeviceScanAlive()"));
        DeviceEvents.run(host, "scan 6901234567892");
        assertTrue(logged("page> onDeviceScanResult(\"6901234567892\")"));
        // A scan event without a code ends in a toast, not a page callback.
        DeviceEvents.run(host, "scan");
        assertTrue(logged("toast> 解码失败！"));
    }

    @Test
    public void thePushClientIdIsKeptAndAMessageReachesThePageWhenItIsInFront() throws Exception {
        String cid = (String) host.call("cid()");
        // The client id is 32 lowercase hex characters and is stored in the shared preferences
        // file read on the next line.
        assertTrue(cid, cid.matches("[0-9a-f]{32}"));
        assertEquals(cid, app.getSharedPreferences("getui_sdk", 0).getString("cid", null));

        DeviceEvents.run(host, "push hello");
        assertEquals(1, count("page> onNewMsg()"));
        host.call("requestScan()");
        DeviceEvents.run(host, "push hello again");
        // While the scan screen is in front, the second message adds no page callback; going back
        // to the page raises the count to 2.
        assertEquals(1, count("page> onNewMsg()"));
        host.back();
        assertEquals(2, count("page> onNewMsg()"));
    }
}
