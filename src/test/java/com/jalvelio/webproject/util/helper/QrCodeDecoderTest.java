/*
 * Draws one QR code with ZXing into both an ARGB bitmap and an NV21 camera frame. It checks that
 * QrCodeDecoder reads the same text from each and returns null for a blank bitmap.
 */
package com.jalvelio.webproject.util.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeDecoderTest {

    @Test
    public void aQrCodeIsReadFromABitmapAndFromACameraFrame() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("http://app.example/pay?id=42", BarcodeFormat.QR_CODE, 200, 200);
        int size = code.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane, so
        // width*height*3/2 bytes. For 200x200 that is 60000, and only the first 40000 luminance
        // bytes are filled.
        byte[] nv21 = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                // Dark modules get luminance 0 and light ones 255, matching the black and white
                // bitmap pixels.
                nv21[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        QrCodeDecoder decoder = new QrCodeDecoder();
        assertEquals("http://app.example/pay?id=42", decoder.decode(bitmap));
        assertEquals("http://app.example/pay?id=42", decoder.decode(RuntimeEnvironment.getApplication(), nv21, size, size));
        assertNull(decoder.decode(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
    }
}
