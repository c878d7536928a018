/*
 * Dials the simulated modem through ModemManager, then sends, receives, clears the buffer and
 * hangs up. The engine's modem refuses one number and answers each request with its first byte
 * followed by 0x39. That lets the test check both the fallback to the second number and the data
 * path.
 */
package com.dorsaza.upos.sdk.modem;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uservice.DeviceEngine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModemManagerTest {

    @Test
    public void dialsSendsReceivesAndHangsUp() throws Exception {
        DeviceEngine engine = login();
        // This is the first number once the outside-line digit is put in front of it.
        engine.modem.unreachable.add("995501");
        engine.modem.peer = req -> new byte[] {req[0], 0x39};
        ModemManager modem = new ModemManager();
        // Before initModem the manager throws rather than reporting that it is not connected.
        assertThrows(SdkException.class, modem::isConnected);
        Bundle config = new Bundle();
        config.putInt(ConfigEntity.COMMON_TIMEOUT, 30);
        modem.initModem(config);
        DialParamEntity dial = new DialParamEntity();
        dial.setPhoneNumber1("95501");
        dial.setPhoneNumber2("95502");
        dial.setNeedOutLine(true);
        dial.setOutLineNumber("9");
        Integer[] result = new Integer[1];
        modem.connect(dial, r -> result[0] = r);
        assertEquals(0, (int) waitFor(() -> result[0]));
        // The outside line "9" plus "95501" gives the unreachable "995501", so the second number
        // is dialled as "995502".
        assertEquals("995502", engine.modem.dialled);
        assertTrue(modem.isConnected());
        assertEquals(2, modem.send(new byte[] {0x30, 0x31}));
        byte[] buf = new byte[8];
        assertEquals(2, modem.recv(buf));
        // The peer echoed request byte 0x30 and appended 0x39.
        assertArrayEquals(new byte[] {0x30, 0x39}, Arrays.copyOf(buf, 2));
        modem.send(new byte[] {0x31});
        // The reply to this send is thrown away by clrBuffer, so the next recv finds 0 bytes.
        modem.clrBuffer();
        assertEquals(0, modem.recv(buf));
        modem.disconnect();
        assertFalse(modem.isConnected());
    }
}
