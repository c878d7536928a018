/*
 * Shrinks bitmaps for upload.
 */
package com.icbc.financesign.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 200 * 1024;

    private ImageUtils() {
    }

    /**
     * Scales the image down to at most 1280 pixels a side, then lowers the JPEG quality until it
     * fits in 200 KB, and returns the image so compressed.
     */
    public static Bitmap compressImage(Bitmap image) {
        // For example 4000x3000 gives scale 1280/4000 = 0.32 and a size of 1280x960; an image
        // within 1280 keeps its size.
        int side = Math.max(image.getWidth(), image.getHeight());
        if (side > MAX_SIDE) {
            float scale = MAX_SIDE / (float) side;
            image = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                    Math.round(image.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls by 10 from 100 and stops at 10, so there are at most ten compressions; if
        // even quality 10 is over 200 KB, that last result is kept.
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        LogUtil.d("compressed to " + out.size() + " bytes at quality " + quality);
        // Decoding the JPEG bytes again means the result carries the compression losses, yet as a
        // Bitmap it needs far more memory than 200 KB.
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }
}
