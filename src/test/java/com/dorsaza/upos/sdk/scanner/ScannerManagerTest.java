/*
 * Runs ScannerManager scans against the engine's scanner, whose frames the test supplies through
 * show. A scan that gets no frame ends with -3 and no data after its 100 ms timeout. A later scan
 * passes over a blank frame and returns 0 with the text of a QR code drawn pixel by pixel into a
 * bitmap.
 */
package com.dorsaza.upos.sdk.scanner;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.sdk.SdkTestSupport.qr;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.dorsaza.upos.uservice.DeviceEngine;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerManagerTest {

    @Test
    public void scanDecodesTheCodeShownOrTimesOut() throws Exception {
        DeviceEngine engine = login();
        ScannerManager scanner = new ScannerManager();
        scanner.initScanner(new Bundle());
        Object[] result = new Object[2];
        scanner.startScan(100, (ret, data) -> {
            result[0] = ret;
            result[1] = data;
        });
        // -3 with null data is what the timeout reports.
        assertEquals(-3, waitFor(() -> result[0]));
        assertNull(result[1]);

        result[0] = null;
        scanner.startScan(3000, (ret, data) -> {
            result[0] = ret;
            result[1] = data;
        });
        // A blank 50 by 50 frame holds no code, so the scan keeps waiting.
        engine.scanner.show(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        BitMatrix code = qr("PAY-0001", 120);
        Bitmap image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // Copies the 120 by 120 module matrix into the bitmap, black for set modules and white
        // otherwise.
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        engine.scanner.show(image);
        assertEquals(0, waitFor(() -> result[0]));
        // The decoded payload arrives as UTF-8 bytes.
        assertEquals("PAY-0001", new String((byte[]) result[1], "UTF-8"));
    }
}
