/*
 * Runs LogUploadTask synchronously against a loopback server and checks the GET request it makes.
 * The message parameter carries the given text as passed, followed by from=crm.
 */
package com.jalvelio.webproject.util.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadTaskTest {

    @Test
    public void theLocationErrorReachesTheLogServer() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            server.put("http://203.0.113.10:9091/log", "ok");
            // The caller encodes the message. The expected query holds it encoded only once, so
            // the task does not encode it again.
            new LogUploadTask(URLEncoder.encode("locError:定位失败", "utf-8")).run();
            assertEquals("GET 203.0.113.10:9091/log?message=locError%3A%E5%AE%9A%E4%BD%8D%E5%A4%B1%E8%B4%A5&from=crm",
                    server.received("/log", 0).get(0).toString());
        } finally {
            server.stop();
        }
    }
}
