/*
 * Wraps the legacy android.hardware.Camera for the scanner: init creates one process-wide
 * instance, openDriver opens the camera onto a preview surface, and closeDriver releases it.
 * requestPreviewFrame arms a one-shot callback, so the caller must ask again for every frame it
 * wants, which CaptureHandler does in its loop.
 */
package com.dorsaza.upos.sdk.scanner.innerscanner.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera of the scan window: opens it on the preview surface and hands single preview
 * frames to the decoder.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;

    private Camera camera;

    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls keep its original context.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Opens the first back-facing camera, or returns null when the device has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // The holder is bound only on first open; a later call with another holder keeps the
            // old surface until closeDriver.
            camera.setPreviewDisplay(holder);
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame; it reaches handler as message what, with the frame's
     * width and height in arg1 and arg2 and its NV21 bytes in obj.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // When the camera is closed or not previewing, the request is dropped without notice, so
        // no message reaches the handler and a waiting loop stops.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // Read at delivery, so the size matches the current preview setting.
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }
}
