// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview, not served): a camera preview view that decodes
// each preview frame with zxing and tells its listener the text and the points of the code it read.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeReaderView extends SurfaceView implements Camera.PreviewCallback {
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodingEnabled = true;
    private boolean torchEnabled;
    private long autofocusInterval;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();
    private final Runnable autofocus = new Runnable() {
        @Override
        public void run() {
            if (camera != null && autofocusInterval > 0) {
                try {
                    camera.autoFocus(null);
                } catch (RuntimeException ignored) {
                    // the camera refused to focus now; the next round tries again
                }
                postDelayed(this, autofocusInterval);
            }
        }
    };

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodingEnabled = enabled;
    }

    public void setAutofocusInterval(long intervalMs) {
        autofocusInterval = intervalMs;
    }

    public void setTorchEnabled(boolean enabled) {
        // Read only in startCamera here, so an open camera is not changed, unlike the real view.
        torchEnabled = enabled;
    }

    public void setPreviewCameraId(int id) {
        cameraId = id;
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(torchEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
            post(autofocus);
        } catch (Exception e) {
            stopCamera();
        }
    }

    public void stopCamera() {
        removeCallbacks(autofocus);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!decodingEnabled || listener == null || data == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // Decodes every frame on the preview callback's thread, where the real view hands
            // frames to a background task and skips them while one is running.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] found = result.getResultPoints();
            PointF[] points = new PointF[found.length];
            for (int i = 0; i < found.length; i++) {
                // Points stay in preview-frame pixels here, where the real view maps them into its
                // own coordinates.
                points[i] = new PointF(found[i].getX(), found[i].getY());
            }
            listener.onQRCodeRead(result.getText(), points);
        } catch (Exception e) {
            // no code in this frame
        }
    }
}
