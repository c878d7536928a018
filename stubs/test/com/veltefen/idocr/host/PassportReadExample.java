/*
 * Starts the vendor server on loopback and waits up to ten seconds for either init answer. It then
 * points the SDK's HTTP travel read at the server and reads the chip with the chip's own document
 * number and dates, waiting up to thirty seconds.
 */
package com.veltefen.idocr.host;

import android.app.Application;

import com.veltefen.idocr.core.ReaderConfig;
import com.veltefen.idocr.core.VelteFenManager;
import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Example (test scope): reads the stand-in passport through the SDK as a caller would, under
 * Robolectric, and prints the holder the stand-in vendor server sends back. The server refuses
 * the SDK's init, so the example, like the tests, opens the licence gate itself. Run:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.veltefen.idocr.host.PassportReadExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportReadExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PassportReadExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric leaves threads running: end the JVM here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void read() throws Exception {
        try (VendorServer server = new VendorServer()) {
            CountDownLatch done = new CountDownLatch(1);
            VelteFenSE sdk = VelteFenManager.getInstance().initSdk(new VeltefenInitParams(RuntimeEnvironment.getApplication(),
                    "1000123", "127.0.0.1", server.tcpPort, "01"), new OnEidInitListener() {
                @Override
                public void onSuccess() {
                    System.out.println("init: accepted");
                    done.countDown();
                }

                @Override
                public void onFailed(int code, String msg) {
                    System.out.println("init: refused " + code + " " + msg);
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
            ReaderConfig.initialized = true;
            sdk.enableHttpReadTravel(true);
            sdk.setHttpReadTravelPort(server.httpPort);
            CountDownLatch read = new CountDownLatch(1);
            sdk.readTravel(new PassportChip("L898902C3", "740812", "300415"), "L898902C3", "740812", "300415", false,
                    new OnGetResultListener() {
                        @Override
                        public void onFailed(int code, String msg, String detail) {
                            System.out.println("read: failed " + code + " " + msg);
                            read.countDown();
                        }

                        @Override
                        public void onSuccess(VeltefenResult result) {
                            System.out.println("read: " + result.getTravelIdentity());
                            read.countDown();
                        }
                    });
            read.await(30, TimeUnit.SECONDS);
        }
    }
}
