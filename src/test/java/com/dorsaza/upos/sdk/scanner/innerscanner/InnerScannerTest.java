/*
 * Tests InnerScanner, which opens a camera preview window and decodes its frames. The start helper
 * launches a scan and waits for Robolectric's window manager to hold the preview window. It then
 * runs the SurfaceView's surface callbacks by hand. The decoding test reaches the camera through a
 * private CameraManager field and feeds preview frames until a QR code is read, while the other
 * test only lets the scan time out. Both share the result array that the scan callback fills.
 */
package com.dorsaza.upos.sdk.scanner.innerscanner;

import static com.dorsaza.upos.sdk.SdkTestSupport.qr;
import static com.dorsaza.upos.uservice.DeviceEngine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InnerScannerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Object[] result = new Object[2];

    /** Starts a scan and lets the window system create the preview surface. */
    private InnerScanner start(int timeout) throws Exception {
        InnerScanner scanner = new InnerScanner();
        scanner.initScannerContext(app);
        assertTrue(scanner.startScanner(timeout, (ret, data) -> {
            result[0] = ret;
            result[1] = data;
        }));
        // A second start while the first scan runs returns false.
        assertFalse(scanner.startScanner(timeout, (ret, data) -> { }));
        ViewGroup root = (ViewGroup) waitFor(() -> windows().isEmpty() ? null : windows().get(0));
        // The preview SurfaceView is the first child of the window's root view.
        SurfaceView surface = (SurfaceView) root.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric never creates the surface, so each registered callback is told of it
        // directly with the fake holder.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return scanner;
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    public void cameraFramesAreDecodedUntilACodeIsFound() throws Exception {
        start(60000);
        // The camera is taken from the private field of the CameraManager singleton by reflection,
        // so this field name must match.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame is width times height luminance bytes plus half as many chroma
        // bytes, so 640 by 480 would give 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // This first frame is all zeros and holds no code.
        shadowOf(camera).invokePreviewCallback(frame);
        BitMatrix code = qr("ORDER-42", Math.min(size.width, size.height));
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written: dark modules become 0 and everything else
                // 255, with the code in the top-left corner.
                frame[y * size.width + x] = x < code.getWidth() && y < code.getHeight() && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The same frame is fed again on every poll until the callback sets a result.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return result[0];
        });
        assertEquals(0, result[0]);
        assertEquals("ORDER-42", new String((byte[]) result[1]));
        // After a decode the preview window is removed, and this waits for that.
        waitFor(() -> windows().isEmpty() ? true : null);
    }

    @Test
    public void scanEndsAfterItsTimeout() throws Exception {
        start(300);
        // A 300 ms scan with no code fed ends with -3.
        assertEquals(-3, waitFor(() -> result[0]));
    }
}
