/*
 * Checks that a scanner broadcast goes through ScanReceiver onto the shared EventBus as an
 * onDeviceScanResult event, and that a broadcast with no value posts nothing and shows a failure
 * toast instead. The receiver is registered on a Robolectric activity, and the main looper is
 * idled after each send so delivery finishes before the asserts run.
 */
package com.jalvelio.webproject.util.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.jalvelio.webproject.util.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanReceiverTest {

    /**
     * Subscriber for the onDeviceScanResult topic that keeps every value it is handed, in arrival
     * order.
     */
    public static class Page {
        final List<String> scans = new ArrayList<>();

        @TopicHandler(name = "onDeviceScanResult")
        public void onDeviceScanResult(String value) {
            scans.add(value);
        }
    }

    @Test
    public void scannerBroadcastReachesTheBusAndAnEmptyOneShowsTheFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScannerHelper helper = new ScannerHelper(activity);
        activity.registerReceiver(new ScanReceiver(helper, activity), new IntentFilter("android.intent.action.SCANRESULT"),
                Activity.RECEIVER_EXPORTED);
        Page page = new Page();
        // EventBus.instance is process-wide, so the page is unregistered in the finally block;
        // otherwise it would keep collecting events in later tests.
        EventBus.instance.register(page);
        try {
            activity.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "6901234567892"));
            // sendBroadcast only queues delivery; idling the main looper runs the receiver and the
            // bus dispatch.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("6901234567892"), page.scans);

            activity.sendBroadcast(new Intent("android.intent.action.SCANRESULT"));
            shadowOf(Looper.getMainLooper()).idle();
            // Still one scan: the broadcast without a value extra adds nothing to the page.
            assertEquals(1, page.scans.size());
            assertEquals("解码失败！", ShadowToast.getTextOfLatestToast());
        } finally {
            EventBus.instance.unregister(page);
        }
    }
}
