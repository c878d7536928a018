/*
 * Posts a repeating task to a WatchDog before starting it. It checks that the task runs at least
 * three times on the thread named "WatchDog:" and that no more runs happen after stop(). The
 * repeats are timed on Robolectric's clock, so the test moves that clock forward while it waits in
 * real time.
 */
package com.evdetra.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchDogTest {

    @Test
    public void taskPostedBeforeStartRepeatsOnTheWatchDogThreadUntilStopped() throws Exception {
        WatchDog dog = new WatchDog();
        CountDownLatch threeRuns = new CountDownLatch(3);
        AtomicInteger runs = new AtomicInteger();
        String[] thread = new String[1];
        WatchDogTask task = new WatchDogTask() {
            @Override
            public void doWork() {
                thread[0] = Thread.currentThread().getName();
                runs.incrementAndGet();
                threeRuns.countDown();
            }
        };
        // With a 20 ms interval, each SystemClock.sleep(20) makes one more repeat due.
        task.repeating = true;
        task.interval = 20;
        dog.post(task);
        dog.start2();
        // the repeats are delayed on Robolectric's clock, which moves only when told
        for (int i = 0; i < 250 && threeRuns.getCount() > 0; i++) {
            SystemClock.sleep(20);
            // Each round moves the clock 20 ms and waits 20 ms of real time, up to 250 rounds,
            // before the count is checked.
            threeRuns.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, threeRuns.getCount());
        assertEquals("WatchDog:", thread[0]);

        // The real-time sleep lets a run already under way finish before the count is taken.
        dog.stop();
        assertEquals(WatchDog.State.STOPPED, dog.state);
        Thread.sleep(50);
        int afterStop = runs.get();
        // Moving the clock 200 ms, ten intervals, would make about ten more runs due if the task
        // were still scheduled.
        SystemClock.sleep(200);
        Thread.sleep(50);
        assertEquals(afterStop, runs.get());
    }
}
