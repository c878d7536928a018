/*
 * Turns the service log recorder on and off around two beeps, then reads the recorded file. Status
 * must read 1 only while the recorder is open, and only the beep made while recording may reach
 * the log.
 */
package com.dorsaza.upos.sdk.logrecorder;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.dorsaza.upos.sdk.system.BeeperModeEnum;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogRecordManangeTest {

    @Test
    public void recordsTheServiceLogWhileOpen() throws Exception {
        login();
        LogRecordManange recorder = new LogRecordManange();
        assertEquals(0, recorder.getStatus());
        assertEquals(0, recorder.openRecorder());
        assertEquals(1, recorder.getStatus());
        // Made while recording, so the log is expected to contain it as "beep 2".
        BaseSystemManager.getInstance().beep(BeeperModeEnum.FAIL);
        assertEquals(0, recorder.closeRecorder());
        // Made after closeRecorder, so its "beep 4" must be absent from the file.
        BaseSystemManager.getInstance().beep(BeeperModeEnum.ERROR);
        assertEquals(0, recorder.getStatus());
        // The log file path can still be read after the recorder is closed.
        String log = new String(Files.readAllBytes(new File(recorder.getLogFilePath()).toPath()));
        assertTrue(log.contains("beep 2"));
        assertTrue(!log.contains("beep 4"));
    }
}
