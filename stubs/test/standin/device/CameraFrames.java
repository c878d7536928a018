// Test-scope stand-in for the phone's camera sensor: what the camera sees (a picture, or a QR code of a text, UTF-8)
// and the preview frames it gives the camera view of the screen in front. Robolectric opens no camera and draws no
// preview, so this hands a CameraView's frame processors a preview frame (NV21, as the camera gives them) through the
// view's own frame manager classes, or a QRCodeReaderView's camera (Robolectric's Camera) its preview callback; an app
// without the camera permission gets no frames.
// CameraSensor answers a CameraView's shutter and recordings with what the camera sees.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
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

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public final class CameraFrames {
    private static final int SIDE = 320;
    /** What the camera sees: a grey wall until an event sets it. */
    private static BufferedImage scene = blank();

    private CameraFrames() {
    }

    private static BufferedImage blank() {
        BufferedImage wall = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = wall.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        return wall;
    }

    /**
     * The camera of the screen in front sees a QR code holding this text, or with "@file" that picture (JPEG or
     * PNG), from now on, and its view gets a preview frame of it if the app may use the camera.
     */
    public static void show(Activity screen, String what) throws WriterException, IOException {
        View camera = find(screen.getWindow().getDecorView());
        Camera open = camera instanceof QRCodeReaderView ? ReflectionHelpers.getField(camera, "camera") : null;
        if (!(camera instanceof CameraView) && open == null) throw new IllegalStateException("no camera is open");
        if (what.startsWith("@")) {
            BufferedImage picture = ImageIO.read(new File(what.substring(1)));
            if (picture == null) throw new IOException("not a picture: " + what.substring(1));
            scene = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
            scene.createGraphics().drawImage(picture, 0, 0, null);
        } else {
            BitMatrix code = new QRCodeWriter().encode(what, BarcodeFormat.QR_CODE, SIDE, SIDE,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            scene = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < SIDE; y++) {
                for (int x = 0; x < SIDE; x++) scene.setRGB(x, y, code.get(x, y) ? 0x101010 : 0xEBEBEB);
            }
        }
        // the camera gives frames only to an app that holds the camera permission
        if (screen.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        if (camera instanceof CameraView) {
            toFrameProcessors((CameraView) camera);
            ((CameraSensor) Shadow.extract(camera)).sceneChanged();
        } else {
            Camera.Size size = open.getParameters().getPreviewSize();
            shadowOf(open).invokePreviewCallback(nv21(fit(size.width, size.height)));
        }
    }

    /** Hands the view's frame processors one preview frame of what the camera sees, as the running camera does. */
    static void toFrameProcessors(CameraView camera) {
        int width = scene.getWidth() & ~1, height = scene.getHeight() & ~1;
        ByteBufferFrameManager frames = new ByteBufferFrameManager(1, null);
        Angles angles = new Angles();
        angles.setSensorOffset(Facing.BACK, 0);
        frames.setUp(ImageFormat.NV21, new Size(width, height), angles);
        Frame frame = frames.getFrame(nv21(scene.getSubimage(0, 0, width, height)), System.currentTimeMillis());
        List<FrameProcessor> processors = ReflectionHelpers.getField(camera, "mFrameProcessors");
        for (FrameProcessor processor : new ArrayList<>(processors)) processor.process(frame);
        frame.release();
    }

    /** What the camera sees, as it is. */
    static BufferedImage scene() {
        return scene;
    }

    /** What the camera sees, scaled to fit a frame of this size (grey around it). */
    static BufferedImage fit(int width, int height) {
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, width, height);
        double scale = Math.min(width / (double) scene.getWidth(), height / (double) scene.getHeight());
        int w = (int) (scene.getWidth() * scale), h = (int) (scene.getHeight() * scale);
        g.drawImage(scene, (width - w) / 2, (height - h) / 2, w, h, null);
        g.dispose();
        return frame;
    }

    static byte[] jpeg(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The image as an NV21 preview frame: its luma (BT.601), grey chroma. */
    private static byte[] nv21(BufferedImage image) {
        int width = image.getWidth(), height = image.getHeight();
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                frame[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            }
        }
        return frame;
    }

    private static View find(View view) {
        if (view instanceof CameraView || view instanceof QRCodeReaderView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
