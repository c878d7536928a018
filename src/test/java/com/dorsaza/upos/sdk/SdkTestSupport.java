package com.dorsaza.upos.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.dorsaza.upos.uservice.DeviceEngine;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

/** Logs the SDK in to the stand-in device service and waits for callbacks, as an app would. */
public final class SdkTestSupport {

    public static final String STATION = "20240001";

    private SdkTestSupport() {
    }

    /** Binds the stand-in service, logs in with STATION and waits until the SDK reports it. */
    public static DeviceEngine login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceEngine engine = DeviceEngine.install(app, "SN0001", STATION);
        int[] status = {-1};
        BaseSystemManager.getInstance().deviceServiceLogin(app, null, STATION, s -> status[0] = s);
        assertEquals(0, (int) waitFor(() -> status[0] >= 0 ? status[0] : null));
        return engine;
    }

    /** Runs the main looper, 10 ms a step, until value gives something other than null (at most 5 s). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no callback");
    }
}
