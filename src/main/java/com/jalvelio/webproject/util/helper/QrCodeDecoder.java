/*
 * Turns a Bitmap or an NV21 frame into a ZXing luminance source and runs one QRCodeReader over it
 * with a hybrid binarizer. Any outcome other than decoded text is null. The one reader is reused
 * and reset after every call.
 */
package com.jalvelio.webproject.util.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码识别：图片或相机预览帧（NV21），识别不到时返回 null
 */
public final class QrCodeDecoder {
    private final QRCodeReader reader = new QRCodeReader();

    public String decode(Bitmap bitmap) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // One int per pixel, so a 1000x1000 bitmap needs a 4 MB array.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    public String decode(Context context, byte[] nv21, int width, int height) {
        if (nv21 == null) return null;
        // Only the Y plane at the start of the NV21 data is read, as the whole frame with no
        // offset and no mirroring.
        return decode(new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false));
    }

    private String decode(LuminanceSource source) {
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset in finally clears the reader's state whether or not decoding worked.
            reader.reset();
        }
    }
}
