/*
 * Requests a signature from the external pad through ExternalEquipmentManager twice. Each call
 * returns 0 at once, and the callback later delivers a state and data. With no strokes queued the
 * callback gives state 1 and no data. Once the engine holds a stroke it gives state 0 and PNG
 * bytes that decode to a 64 by 32 image.
 */
package com.dorsaza.upos.sdk.externalEquipment;

import static com.dorsaza.upos.sdk.SdkTestSupport.login;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dorsaza.upos.uservice.DeviceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalEquipmentManagerTest {

    @Test
    public void signatureComesBackAsAnImage() throws Exception {
        DeviceEngine engine = login();
        ExternalEquipmentManager pad = new ExternalEquipmentManager();
        Object[] result = new Object[2];
        assertEquals(0, pad.showExScreenSignature(new Bundle(), (state, data) -> {
            result[0] = state;
            result[1] = data;
        }));
        // State 1 with null data is the outcome when no stroke is waiting.
        assertEquals(1, waitFor(() -> result[0]));
        assertNull(result[1]);
        engine.signature.add(new int[] {4, 20, 60, 10});
        // Only the state is cleared because it is what waitFor watches; the data slot is
        // overwritten by the same callback.
        result[0] = null;
        pad.showExScreenSignature(new Bundle(), (state, data) -> {
            result[0] = state;
            result[1] = data;
        });
        assertEquals(0, waitFor(() -> result[0]));
        byte[] png = (byte[]) result[1];
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The bytes are checked by decoding them as an image and reading its size.
        assertEquals(64, signature.getWidth());
        assertEquals(32, signature.getHeight());
    }
}
