// Test-scope stand-in for the phone's camera sensor behind a CameraView: Robolectric opens no camera and draws
// no preview, so this hands the screen's frame processors one preview frame (NV21, as the camera gives them)
// showing a QR code of the given text, through the view's own frame manager classes.
package standin.device;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CameraFrames {
    private static final int SIDE = 320;

    private CameraFrames() {
    }

    /** The camera of the screen in front sees a QR code holding this text. */
    public static void showQrCode(Activity screen, String text) throws WriterException {
        CameraView camera = find(screen.getWindow().getDecorView());
        if (camera == null) throw new IllegalStateException("no camera is open");
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIDE, SIDE);
        byte[] nv21 = new byte[SIDE * SIDE * 3 / 2];
        Arrays.fill(nv21, SIDE * SIDE, nv21.length, (byte) 128);
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) nv21[y * SIDE + x] = code.get(x, y) ? (byte) 16 : (byte) 235;
        }
        ByteBufferFrameManager frames = new ByteBufferFrameManager(1, null);
        Angles angles = new Angles();
        angles.setSensorOffset(Facing.BACK, 0);
        frames.setUp(ImageFormat.NV21, new Size(SIDE, SIDE), angles);
        Frame frame = frames.getFrame(nv21, System.currentTimeMillis());
        List<FrameProcessor> processors = ReflectionHelpers.getField(camera, "mFrameProcessors");
        for (FrameProcessor processor : new ArrayList<>(processors)) processor.process(frame);
        frame.release();
    }

    private static CameraView find(View view) {
        if (view instanceof CameraView) return (CameraView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CameraView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
