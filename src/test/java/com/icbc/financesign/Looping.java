/*
 * Keeps a Robolectric test's main looper running while background threads finish, polling a
 * condition until a deadline passes.
 */
package com.icbc.financesign;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper while the app's worker threads do their part.
 */
public final class Looping {
    private Looping() {
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Idling once before the first check lets work already posted settle, so a condition met
        // at once returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The short sleep gives worker threads time to post to the main looper before it is
            // idled again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
