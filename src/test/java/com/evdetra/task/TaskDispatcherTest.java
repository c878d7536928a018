/*
 * Runs a chain of an AsyncTask2 and a SyncTask through TaskDispatcher. It checks that the first
 * runs off the main thread, the second on the main looper, and that the result the first set
 * reaches the second through getResult. Threads and the seen value are kept in one-element arrays
 * because the anonymous classes can only capture effectively final locals.
 */
package com.evdetra.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDispatcherTest {

    @Test
    public void chainRunsWorkerThenMainLooperWithTheWorkersResult() throws Exception {
        CountDownLatch workerDone = new CountDownLatch(1);
        Thread[] threads = new Thread[2];
        Object[] seen = new Object[1];
        AsyncTask2 worker = new AsyncTask2() {
            @Override
            public void process(HashMap<String, Object> map) {
                threads[0] = Thread.currentThread();
                // The UI task never calls setSuccess itself, yet isSuccess is asserted true on it
                // after the chain.
                setResult("fetched");
                setSuccess(true);
                workerDone.countDown();
            }
        };
        SyncTask ui = new SyncTask() {
            @Override
            public void process(HashMap<String, Object> map) {
                threads[1] = Thread.currentThread();
                seen[0] = getResult();
            }
        };
        TaskDispatcher.instance.runChain(worker, ui);
        // The worker runs on its own thread, so the test waits for it before driving the main
        // looper.
        assertTrue(workerDone.await(5, TimeUnit.SECONDS));
        // Robolectric's main looper runs posted work only when idled, so it is idled every 20 ms,
        // up to 50 times, until the UI task has run.
        for (int i = 0; i < 50 && threads[1] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
        assertEquals("fetched", seen[0]);
        assertTrue(ui.isSuccess());
    }
}
