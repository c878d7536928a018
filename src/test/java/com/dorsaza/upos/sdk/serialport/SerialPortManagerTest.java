/*
 * Logs in, then drives a SerialPortManager through init, connect, send, recv, clrBuffer and
 * disconnect on a port that echoes back what is sent. The order matters: connect before init
 * throws, and send after disconnect throws.
 */
package com.dorsaza.upos.sdk.serialport;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.dorsaza.upos.sdk.exception.SdkException;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerialPortManagerTest {

    @Test
    public void portLoopsBackWhatIsSent() throws Exception {
        login();
        SerialPortManager port = new SerialPortManager();
        assertThrows(SdkException.class, () -> port.connect("9600,8,N,1"));
        port.init(SerialPortEnum.values()[1]);
        // The port refuses 9601 as a baud rate with -1 and opens at 115200 with 0.
        assertEquals(-1, port.connect("9601,8,N,1"));
        assertEquals(0, port.connect("115200,8,N,1"));
        assertEquals(0, port.send(new byte[0], 0));
        // send writes only the count given, 3 of the 4 bytes, so {1, 2, 3} come back.
        assertEquals(3, port.send(new byte[] {1, 2, 3, 4}, 3));
        byte[] buf = new byte[8];
        // recv stops at its length of 2 and leaves byte 3 for the next call, which returns 1
        // although 8 would fit.
        assertEquals(2, port.recv(buf, 2, 100));
        assertEquals(1, port.recv(buf, 8, 100));
        assertArrayEquals(new byte[] {3}, Arrays.copyOf(buf, 1));
        // With nothing left, recv waits its 50 ms and returns 0.
        assertEquals(0, port.recv(buf, 8, 50));
        port.send(new byte[] {9}, 1);
        // clrBuffer discards the byte 9 just sent, so the next recv finds nothing.
        port.clrBuffer();
        assertEquals(0, port.recv(buf, 8, 10));
        assertEquals(0, port.disconnect());
        assertThrows(SdkException.class, () -> port.send(null, 0));
    }
}
