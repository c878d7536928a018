/*
 * Installs DeviceEngine for a terminal with a serial number and the manager's station id, then
 * logs PrintDeviceManager in with a receipt in the JSON command format. It checks the print states
 * posted on EventBus under onPrintStateChange and the lines the engine's printer received.
 */
package com.jalvelio.webproject.util.printer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.dorsaza.upos.uservice.DeviceEngine;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.jalvelio.webproject.util.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintDeviceManagerTest {

    public static class Page {
        final List<Integer> states = new CopyOnWriteArrayList<>();

        @TopicHandler(name = "onPrintStateChange")
        public void onPrintStateChange(int state) {
            states.add(state);
        }
    }

    @Test
    public void theReceiptIsPrintedOnTheTerminalAfterTheLogin() throws Exception {
        DeviceEngine engine = DeviceEngine.install(RuntimeEnvironment.getApplication(), "SN0001", PrintDeviceManager.STATION_ID);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        EventBus.instance.register(page);
        try {
            PrintDeviceManager.instance.login(activity, "[{\"command\":\"doubleSize\"},{\"text\":\"小票\"},"
                    + "{\"command\":\"normalSize\"},{\"array\":[\"苹果\",\"9.00\"]},{\"newLine\":2},{\"qrCode\":\"http://x\",\"size\":4}]");
            // Printing completes after login returns, so the first state is awaited: 1 for the
            // printed receipt.
            assertEquals(Integer.valueOf(1), DeviceEngine.waitFor(() -> page.states.isEmpty() ? null : page.states.get(0)));
            // The lines show the mapping: doubleSize prints big and normalSize middle, and an
            // array becomes one padded line. A QR code of size 4 becomes a 160x160 image, and the
            // job ends with a cut.
            assertEquals(List.of("<big> 小票", "<middle> 苹果                        9.00", "<middle> ", "[feed 2 line]",
                    "[image 160x160]", "[cut]"), engine.printer.jobs.get(0));

            // Content that is no array gets -1, and it is already posted when login returns, so no
            // wait is needed.
            PrintDeviceManager.instance.login(activity, "{}");
            assertEquals(List.of(1, -1), page.states);
        } finally {
            EventBus.instance.unregister(page);
        }
    }
}
