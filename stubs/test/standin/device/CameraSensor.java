// Test-scope stand-in for the camera behind a CameraView (a Robolectric shadow of the view's picture and video calls,
// registered in robolectric.properties with the view's package instrumented): Robolectric opens no camera, so the
// shutter and a recording are answered here through the view's own engine callbacks (its picture and video listeners)
// with what CameraFrames says the camera sees: a JPEG of it, or a small MP4 video of it (Motion JPEG frames, one for
// each scene the recording saw, each held for as long as it was seen; no sound). The camera answers only once the app
// may use it (the camera permission, and the microphone's for a video with sound), as CameraView opens it only then.
package standin.device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.size.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(value = CameraView.class, isInAndroidSdk = false)
public class CameraSensor extends ShadowViewGroup {
    private static final int VIDEO_WIDTH = 640, VIDEO_HEIGHT = 480;
    @RealObject
    private CameraView view;
    private File recording;
    private final List<byte[]> frames = new ArrayList<>();
    private final List<Long> frameTimes = new ArrayList<>();

    @Implementation
    protected void takePicture() {
        picture(false);
    }

    @Implementation
    protected void takePictureSnapshot() {
        picture(true);
    }

    private void picture(boolean snapshot) {
        if (!granted(Manifest.permission.CAMERA)) return;
        // the running camera's preview went to the frame processors before the shutter
        CameraFrames.toFrameProcessors(view);
        BufferedImage scene = CameraFrames.scene();
        PictureResult.Stub stub = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        stub.isSnapshot = snapshot;
        stub.facing = view.getFacing();
        stub.format = PictureFormat.JPEG;
        stub.size = new Size(scene.getWidth(), scene.getHeight());
        stub.data = CameraFrames.jpeg(scene);
        callbacks().dispatchOnPictureShutter(true);
        callbacks().dispatchOnPictureTaken(stub);
    }

    @Implementation
    protected void takeVideo(File file) {
        if (view.getMode() == Mode.PICTURE) throw new IllegalStateException("Can't record video while in PICTURE mode");
        if (recording != null || !granted(Manifest.permission.CAMERA)
                || view.getAudio() != Audio.OFF && !granted(Manifest.permission.RECORD_AUDIO)) return;
        recording = file;
        frames.clear();
        frameTimes.clear();
        sceneChanged();
        callbacks().dispatchOnVideoRecordingStart();
    }

    @Implementation
    protected boolean isTakingVideo() {
        return recording != null;
    }

    @Implementation
    protected void stopVideo() {
        if (recording == null) return;
        frameTimes.add(SystemClock.uptimeMillis());
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(mp4());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        VideoResult.Stub stub = ReflectionHelpers.callConstructor(VideoResult.Stub.class);
        stub.file = recording;
        stub.facing = view.getFacing();
        stub.size = new Size(VIDEO_WIDTH, VIDEO_HEIGHT);
        stub.videoCodec = view.getVideoCodec();
        stub.endReason = VideoResult.REASON_USER;
        recording = null;
        callbacks().dispatchOnVideoRecordingEnd();
        callbacks().dispatchOnVideoTaken(stub);
    }

    /** What the camera sees changed (or the recording began): a recording takes it as its next frame. */
    void sceneChanged() {
        if (recording == null) return;
        frames.add(CameraFrames.jpeg(CameraFrames.fit(VIDEO_WIDTH, VIDEO_HEIGHT)));
        frameTimes.add(SystemClock.uptimeMillis());
    }

    private boolean granted(String permission) {
        return view.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private CameraEngine.Callback callbacks() {
        return ReflectionHelpers.getField(view, "mCameraCallbacks");
    }

    /** The frames as an MP4 file (ISO/IEC 14496-12/14): one video track of JPEG samples, times in ms. */
    private byte[] mp4() {
        int duration = 0;
        Box samples = new Box("mdat");
        for (byte[] frame : frames) samples.bytes(frame);
        Box stts = new Box("stts").ints(0, frames.size());
        Box stsz = new Box("stsz").ints(0, 0, frames.size());
        for (int i = 0; i < frames.size(); i++) {
            int shown = (int) Math.max(1, frameTimes.get(i + 1) - frameTimes.get(i));
            duration += shown;
            stts.ints(1, shown);
            stsz.ints(frames.get(i).length);
        }
        Box ftyp = new Box("ftyp").text("isom").ints(0x200).text("isommp41");
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        Box esds = new Box("esds").ints(0).bytes(new byte[]{3, 21, 0, 1, 0, 4, 13, 0x6C, 0x11, 0, 0, 0})
                .ints(0, 0).bytes(new byte[]{6, 1, 2});
        Box sampleEntry = new Box("mp4v").bytes(new byte[6]).shorts(1, 0, 0).ints(0, 0, 0)
                .shorts(VIDEO_WIDTH, VIDEO_HEIGHT).ints(0x480000, 0x480000, 0).shorts(1).bytes(new byte[32])
                .shorts(0x18, -1).add(esds);
        Box stbl = new Box("stbl").add(new Box("stsd").ints(0, 1).add(sampleEntry)).add(stts)
                .add(new Box("stsc").ints(0, 1, 1, frames.size(), 1)).add(stsz)
                .add(new Box("stco").ints(0, 1, ftyp.size() + 8));
        Box minf = new Box("minf").add(new Box("vmhd").ints(1, 0, 0))
                .add(new Box("dinf").add(new Box("dref").ints(0, 1).add(new Box("url ").ints(1)))).add(stbl);
        Box mdia = new Box("mdia").add(new Box("mdhd").ints(0, 0, 0, 1000, duration).shorts(0x55C4, 0))
                .add(new Box("hdlr").ints(0, 0).text("vide").ints(0, 0, 0).text("VideoHandler\0")).add(minf);
        Box tkhd = new Box("tkhd").ints(3, 0, 0, 1, 0, duration, 0, 0, 0, 0).ints(matrix)
                .ints(VIDEO_WIDTH << 16, VIDEO_HEIGHT << 16);
        Box mvhd = new Box("mvhd").ints(0, 0, 0, 1000, duration, 0x10000).shorts(0x100, 0).ints(0, 0).ints(matrix)
                .ints(0, 0, 0, 0, 0, 0, 2);
        Box moov = new Box("moov").add(mvhd).add(new Box("trak").add(tkhd).add(mdia));
        return new Box("").add(ftyp).add(samples).add(moov).content.toByteArray();
    }

    /** An MP4 box: its content, written big-endian; its size and type go first when it is added to its parent. */
    private static final class Box {
        final String type;
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(content);

        Box(String type) {
            this.type = type;
        }

        int size() {
            return 8 + content.size();
        }

        Box ints(int... values) {
            try {
                for (int value : values) data.writeInt(value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return this;
        }

        Box shorts(int... values) {
            try {
                for (int value : values) data.writeShort(value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return this;
        }

        Box bytes(byte[] value) {
            content.write(value, 0, value.length);
            return this;
        }

        Box text(String value) {
            return bytes(value.getBytes(StandardCharsets.US_ASCII));
        }

        Box add(Box child) {
            return ints(child.size()).text(child.type).bytes(child.content.toByteArray());
        }
    }
}
