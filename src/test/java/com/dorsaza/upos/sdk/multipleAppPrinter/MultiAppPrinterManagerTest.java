/*
 * Sends text lines, a print script and a bitmap through MultiAppPrinterManager, one call each.
 * Every call must become its own job on the engine's printer and report 0 through its own
 * callback. An empty line list must be refused.
 */
package com.dorsaza.upos.sdk.multipleAppPrinter;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.Bitmap;

import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.uapi.device.printer.MulPrintStrEntity;
import com.dorsaza.upos.uservice.DeviceEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiAppPrinterManagerTest {

    @Test
    public void eachCallIsOnePrintJob() throws Exception {
        DeviceEngine engine = login();
        MultiAppPrinterManager printer = new MultiAppPrinterManager();
        List<Integer> results = new ArrayList<>();
        // Size 2 with bold set prints as big bold, while size 0 without bold prints plain, as the
        // first job shows.
        List<MulPrintStrEntity> lines = Arrays.asList(new MulPrintStrEntity("SHOP", 2, true), new MulPrintStrEntity("1.00", 0, false));
        assertEquals(0, printer.setPrnText(lines, results::add, null));
        assertEquals(0, printer.setPrnScript("!qrcode 123", results::add, null));
        assertEquals(0, printer.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), results::add, null));
        // The supplier returns null until all three callbacks have added their result.
        waitFor(() -> results.size() == 3 ? results : null);
        assertEquals(Arrays.asList(0, 0, 0), results);
        assertEquals(Arrays.asList("<big bold> SHOP", "1.00"), engine.printer.jobs.get(0));
        assertEquals(3, engine.printer.jobs.size());
        // An empty list of lines throws SdkException instead of queueing an empty job.
        assertThrows(SdkException.class, () -> printer.setPrnText(new ArrayList<>(), results::add, null));
    }
}
