/* Stand-in for the barcode scanner of the POS terminal's device service (test host): see DeviceEngine. */
package com.dorsaza.upos.uservice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.dorsaza.upos.uapi.device.scanner.OnScannedListener;
import com.dorsaza.upos.uapi.device.scanner.Scanner;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * A scanner that looks at the images held up to it, in order, and decodes the first barcode it
 * finds (zxing); images without one are passed over. -3 reports the timeout.
 */
public class SimScanner implements Scanner {

    private final DeviceEngine engine;
    private final ArrayDeque<Bitmap> images = new ArrayDeque<>();
    private volatile Object scan;
    public Bundle config;

    SimScanner(DeviceEngine engine) {
        this.engine = engine;
    }

    public void show(Bitmap image) {
        synchronized (engine) {
            images.add(image);
        }
        engine.changed();
    }

    @Override
    public void initScanner(Bundle config) {
        this.config = config;
    }

    @Override
    public void startScan(int timeout, OnScannedListener listener) {
        Object token = new Object();
        scan = token;
        long deadline = System.currentTimeMillis() + timeout;
        DeviceEngine.later(() -> {
            String text = null;
            while (text == null && engine.await(() -> !images.isEmpty(), deadline - System.currentTimeMillis(), () -> scan == token)) {
                Bitmap image;
                synchronized (engine) {
                    image = images.poll();
                }
                text = decode(image);
            }
            if (scan != token) {
                return;
            }
            scan = null;
            try {
                listener.onScanResult(text != null ? 0 : -3, text != null ? text.getBytes(StandardCharsets.UTF_8) : null);
            } catch (RemoteException e) {
                engine.trace("scan listener gone");
            }
        });
    }

    private static String decode(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void stopScan() {
        scan = null;
        engine.changed();
    }
}
