/*
 * Drives SoilChecker.INSTANCE against a scripted UART sensor plugged into Robolectric's USB
 * manager, and checks the SoilTestResult events it posts on the onGetSoilTestResult topic. The
 * checker is a singleton that polls from its own thread. Each test therefore collects the
 * checker's log lines through its listener, pumps the main looper until readings arrive, and
 * releases the checker in tearDown. Polling time is moved forward with the main looper's clock,
 * with short real sleeps so the background thread can catch up.
 */
package com.jalvelio.webproject.util.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import cn.zenmerel.uartlib.WCHUARTManager;
import cn.zenmerel.uartlib.permission.Permissions;

import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.jalvelio.webproject.model.SoilTestResult;
import com.jalvelio.webproject.util.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.page.PageHost;
import standin.page.PageShadow;
import standin.usb.ScriptedUartDevice;

/** The soil tester on the scripted sensor, in the running app (WebApplication). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class SoilCheckerTest {
    /**
     * One query's length in bytes; sensor.written grows by this much per query, so dividing by it
     * counts the queries sent.
     */
    private static final int QUERY_LENGTH = SoilChecker.REQUEST_FRAME.length;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both lists are filled from threads other than the test's, hence the synchronized wrappers.
     */
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final List<SoilTestResult> readings = Collections.synchronizedList(new ArrayList<>());

    @TopicHandler(name = "onGetSoilTestResult")
    public void onSoil(SoilTestResult result) {
        readings.add(result);
    }

    @Before
    public void setUp() {
        // Clears the process-wide default uncaught-exception handler before each test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        EventBus.instance.register(this);
        // Every log line the checker emits is kept so awaitLine can wait for a given one.
        SoilChecker.INSTANCE.listener = lines::add;
    }

    @After
    public void tearDown() {
        // Releasing the singleton stops polling and closes the device, so the next test starts
        // with nothing open.
        SoilChecker.INSTANCE.release();
        EventBus.instance.unregister(this);
    }

    /** Runs the main looper until this many readings came, or the wait is over. */
    private void awaitReadings(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (readings.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the app's clock move on, once the watchdog's thread has scheduled its next query. */
    private void passTime(long millis) throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(200);
    }

    /**
     * Waits up to 5 s of real time for an exact log line, and fails with the lines seen so far if
     * it never appears.
     */
    private void awaitLine(String line) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!lines.contains(line) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(line + " in " + lines, lines.contains(line));
    }

    @Test
    public void pollsTheSensorEvery800msIntoSoilTestResultsUntilReleased() throws Exception {
        ScriptedUartDevice sensor = ScriptedUartDevice.plugIn(app, 0x55D4, true);
        // Register 0 set to -200 must come back as -20.0 °C, which is the register divided by ten;
        // the other fields keep the sensor's own register values.
        sensor.sensorRegisters[0] = -200;

        SoilChecker.INSTANCE.init2();
        awaitReadings(1, 5000);

        assertEquals(1, readings.size());
        SoilTestResult result = readings.get(0);
        assertEquals(-20.0f, result.temperature, 0);
        assertEquals(45.6f, result.humidity, 0);
        assertEquals(1200, result.ec);
        assertEquals(600, result.salt);
        assertEquals(30, result.n);
        assertEquals(15, result.p);
        assertEquals(80, result.k);
        assertEquals(6.5f, result.ph, 0);

        // the watchdog's looper runs on the app's clock: the next query goes out 800 ms later
        passTime(799);
        // After 799 ms only the first query has been written.
        assertEquals(QUERY_LENGTH, sensor.written.size());
        // The 800th millisecond sends the second query.
        passTime(1);
        awaitReadings(2, 5000);
        assertEquals(2, readings.size());

        SoilChecker.INSTANCE.release();
        // Two more periods pass after release, and the written count stays at two queries.
        passTime(1600);
        assertEquals(2 * QUERY_LENGTH, sensor.written.size());
        assertFalse(WCHUARTManager.getInstance().isConnected(sensor.usbDevice));
    }

    @Test
    public void withoutDeviceOrPermissionNothingIsOpenedAndAGrantOpensIt() throws Exception {
        // With no device plugged in, the enumeration logs an empty list and nothing is opened.
        SoilChecker.INSTANCE.init2();
        awaitLine("enumDevice:[]");

        // The device is plugged in without USB permission, so the second init2 lists it but has to
        // ask for access.
        ScriptedUartDevice sensor = ScriptedUartDevice.plugIn(app, 0x55D8, false);
        SoilChecker.INSTANCE.init2();
        awaitLine("enumDevice:[" + sensor.usbDevice + "]");
        // The answer carries the permission action and the app's package, so the app's own
        // receiver gets it; this first answer denies.
        Intent answer = new Intent(Permissions.PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, sensor.usbDevice).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        app.sendBroadcast(answer);
        shadowOf(Looper.getMainLooper()).idle();
        awaitLine("权限：false,");
        Thread.sleep(300);
        // After the denial and 300 ms more, not one byte has gone to the sensor.
        assertEquals(0, sensor.written.size());

        // The shadow UsbManager is made to grant permission before the granted answer is sent; the
        // same intent is reused with the flag flipped.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(sensor.usbDevice, true);
        app.sendBroadcast(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        awaitReadings(1, 5000);
        assertEquals(1, readings.size());
        // No register was changed in this test, so the temperature is the sensor's default.
        assertEquals(25.3f, readings.get(0).temperature, 0);
    }

    @Test
    public void thePagesStartSoilCheckPollsTheSensorAndStopSoilCheckEndsIt() throws Exception {
        // The page is launched with the user agreement already stored under IS_USER_AGREE.
        PrefsUtil.put(app, "IS_USER_AGREE", true);
        PageHost host = new PageHost();
        try {
            host.launch();
            ScriptedUartDevice sensor = ScriptedUartDevice.plugIn(app, 0x55D4, true);

            // Start and stop come from the loaded page through host.call, not from SoilChecker
            // directly.
            host.call("startSoilCheck()");
            awaitReadings(1, 5000);
            assertEquals(1, readings.size());
            assertEquals(6.5f, readings.get(0).ph, 0);

            host.call("stopSoilCheck()");
            assertFalse(WCHUARTManager.getInstance().isConnected(sensor.usbDevice));
        } finally {
            host.close();
        }
    }
}
