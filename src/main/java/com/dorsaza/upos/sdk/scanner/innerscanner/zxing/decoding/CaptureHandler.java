/*
 * Couples the camera, a ZXing reader and the UI through two handlers: the camera delivers each
 * frame to decodeHandler on a private thread, decode posts DECODED or FAILED back to this handler
 * on the main thread, and a failure asks the camera for the next frame. The loop thus keeps at
 * most one frame in flight and ends at the first success or at quitSynchronously. The
 * MultiFormatReader is used only on the decode thread.
 */
package com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.camera.CameraManager;
import com.dorsaza.upos.sdk.scanner.innerscanner.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan loop: asks the camera for a frame, decodes it on a worker thread, and either
 * reports the result on the main thread or asks for the next frame.
 */
public final class CaptureHandler extends Handler {

    private static final int FRAME = 1;
    private static final int DECODED = 2;
    private static final int FAILED = 3;

    private final ViewfinderView viewfinderView;

    private final CaptureListener listener;

    private final MultiFormatReader reader = new MultiFormatReader();

    private final HandlerThread decodeThread = new HandlerThread("InnerScannerDecode");

    private final Handler decodeHandler;

    /**
     * Cleared by the first success or by quitSynchronously; once it is false, results still queued
     * are ignored and no further frame is requested.
     */
    private volatile boolean running = true;

    public CaptureHandler(ViewfinderView viewfinderView, CaptureListener listener,
            Collection<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.viewfinderView = viewfinderView;
        this.listener = listener;
        // Without POSSIBLE_FORMATS the reader tries every format it supports, and without
        // CHARACTER_SET it picks the text encoding itself.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // The thread must be started before getLooper, which waits for its looper and gives null
        // for a thread that was never started.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        // Starts the loop; CameraManager.init and openDriver must already have run, or get() is
        // null or no frame comes.
        CameraManager.get().requestPreviewFrame(decodeHandler, FRAME);
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Only the first width*height bytes of the NV21 buffer, the luminance plane, are used,
            // as a greyscale image of the whole frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears the reader's per-decode state so it does not carry over into the next frame.
            reader.reset();
        }
        // A null result becomes FAILED, which simply triggers the next frame request.
        obtainMessage(result != null ? DECODED : FAILED, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (msg.what == DECODED) {
            // Cleared before the callback so that a result arriving later cannot report a second
            // code.
            running = false;
            listener.decodeSuccess((Result) msg.obj);
        } else {
            if (viewfinderView != null) {
                viewfinderView.invalidate();
            }
            CameraManager.get().requestPreviewFrame(decodeHandler, FRAME);
        }
    }

    public void quitSynchronously() {
        running = false;
        // Quitting drops frames still queued for decoding, and join waits up to 500 ms for a
        // decode in progress to finish.
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Removes results already posted; any that slip through are ignored anyway, because
        // running is false.
        removeMessages(DECODED);
        removeMessages(FAILED);
    }
}
